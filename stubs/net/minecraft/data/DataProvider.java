// Stand-in for Minecraft's net.minecraft.data.DataProvider: only what this mod calls, with plain bodies.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> m_213708_(CachedOutput output);
    String m_6055_();

    static CompletableFuture<?> m_253162_(CachedOutput output, JsonElement json, Path path) {
        // This stub writes compact JSON at once on the calling thread, while Minecraft writes
        // indented JSON with sorted keys on a background thread.
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        try {
            output.m_213871_(path, data, Hashing.sha1().hashBytes(data));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
