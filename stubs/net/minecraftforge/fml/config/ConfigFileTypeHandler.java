// Stand-in for Forge's net.minecraftforge.fml.config.ConfigFileTypeHandler: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ConfigFileTypeHandler {
    public static void backUpConfig(CommentedFileConfig commentedFileConfig) { backUpConfig(commentedFileConfig, 5); }
    /**
     * Keeps one .bak, never uses maxBackups, and throws on failure; Forge rotates numbered backups
     * and only logs failures.
     */
    public static void backUpConfig(CommentedFileConfig commentedFileConfig, int maxBackups) {
        Path file = commentedFileConfig.getNioPath();
        if (!Files.isRegularFile(file)) return;
        try { Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }
}
