// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    /** Keeps each saved data in `<folder>/<name>.dat`; with no folder, in memory only. */
    public DimensionDataStorage(Path folder) { this.folder = folder; }

    // On first access the data is read from its file through the load function (its tag under "data"), or created when there is none.
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            if (folder == null || !Files.exists(file(key))) return create.get();
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file(key))))) {
                return load.apply(NbtIo.m_128928_(in).m_128469_("data"));
            } catch (IOException failure) {
                // Rethrows, where vanilla logs it and creates fresh data.
                throw new UncheckedIOException(failure);
            }
        });
    }
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) { return m_164861_(load, create, name); }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes each dirty saved data to its file. */
    public void save() { if (folder != null) cache.forEach((name, data) -> data.save(file(name))); }

    private Path file(String name) { return folder.resolve(name + ".dat"); }
}
