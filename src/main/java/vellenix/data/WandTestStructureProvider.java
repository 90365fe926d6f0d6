/*
 * Writes two structure templates as NBT into the data pack, each a box of the given size in which
 * every position holds the single air palette entry. write builds the tag tree, using xyz for both
 * the size and each block position, then serializes it and hands the bytes and their SHA-1 hash to
 * the cache. Writes run synchronously, and an IOException from the first skips the second and is
 * returned as a failed future.
 */
package vellenix.data;

import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

public class WandTestStructureProvider implements DataProvider {

    private final PackOutput output;

    public WandTestStructureProvider(PackOutput output) {
        this.output = output;
    }

    private static ListTag xyz(int x, int y, int z) {
        ListTag list = new ListTag();
        list.add(IntTag.m_128679_(x));
        list.add(IntTag.m_128679_(y));
        list.add(IntTag.m_128679_(z));
        return list;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            // Both templates are boxes filled only with air.
            write(cache, "wand_test_empty", 7, 5, 7);
            // The larger box lists 35 × 52 × 35 = 63,700 block entries, against 245 for the
            // smaller one.
            write(cache, "tree_test_empty", 35, 52, 35);
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private void write(CachedOutput cache, String name, int x, int y, int z) throws IOException {
        CompoundTag root = new CompoundTag();
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        root.m_128365_("size", xyz(x, y, z));
        root.m_128365_("entities", new ListTag());

        // Air at palette index 0 is the state that every block entry below points to.
        ListTag palette = new ListTag();
        CompoundTag air = new CompoundTag();
        air.m_128359_("Name", "minecraft:air");
        palette.add(air);
        root.m_128365_("palette", palette);

        ListTag blocks = new ListTag();
        // Every position inside the box gets an entry, with x outermost and z innermost.
        for (int sx = 0; sx < x; sx++) {
            for (int sy = 0; sy < y; sy++) {
                for (int sz = 0; sz < z; sz++) {
                    CompoundTag block = new CompoundTag();
                    block.m_128405_("state", 0);
                    block.m_128365_("pos", xyz(sx, sy, sz));
                    blocks.add(block);
                }
            }
        }
        root.m_128365_("blocks", blocks);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.m_128947_(root, out);
        byte[] data = out.toByteArray();
        cache.m_213871_(output.m_247566_(PackOutput.Target.DATA_PACK)
                .resolve("thaumcraft/structures/" + name + ".nbt"), data,
                Hashing.sha1().hashBytes(data));
    }

    @Override
    public String m_6055_() {
        return "TC4 wand server test structure";
    }
}
