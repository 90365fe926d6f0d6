// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: only what this mod calls, with plain bodies.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }
    public CompoundTag save(CompoundTag tag) { return tag; }
    public void m_77762_() { m_77760_(true); }
    public void setDirty() { m_77762_(); }
    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    /** When dirty, writes the data's tag under "data" (with the game's "DataVersion") to the file, compressed, and is clean again. */
    public void save(Path file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) { NbtIo.m_128947_(root, out); }
        } catch (IOException failure) {
            // Rethrows, unlike vanilla, which logs the failure.
            throw new UncheckedIOException(failure);
        }
        m_77760_(false);
    }
}
