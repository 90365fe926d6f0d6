/*
 * A block entity that periodically picks a random nearby position at its own height and restores
 * that column's biome. The column is restored only if it is currently eerie, tainted or magical
 * forest, and it returns to the biome the world generator would produce there. tick chooses the
 * target, and the static helpers read the stored and generated biomes, choose the replacement and
 * apply it through WorldBiomeChanges.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Periodically restores a random nearby affected biome column to its generated biome. */
public class EtherealBloomBlockEntity extends BlockEntity {
    public int counter;
    public int growthCounter;

    public EtherealBloomBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) TCArcane.ETHEREAL_BLOOM_ENTITY.get(), pos, state);
    }

    public void tick() {
        if (f_58857_ == null) return;
        // Seeding counter with a random value from 0 to 99 staggers blooms placed together, so
        // their every-twentieth-tick checks do not coincide.
        if (counter == 0) counter = f_58857_.f_46441_.m_188503_(100);
        counter++;
        if (f_58857_ instanceof ServerLevel server && counter % 20 == 0) {
            // Each offset is the difference of two values from 0 to 7. That ranges from -7 to 7
            // and clusters near 0, so nearby columns are tried most often.
            int dx = f_58857_.f_46441_.m_188503_(8) - f_58857_.f_46441_.m_188503_(8);
            int dz = f_58857_.f_46441_.m_188503_(8) - f_58857_.f_46441_.m_188503_(8);
            cleanse(server, f_58858_, f_58858_.m_7918_(dx, 0, dz));
        }
        // growthCounter is zero only before its first increment, so the roots sound plays once on
        // the client, on the entity's first tick.
        if (f_58857_.f_46443_ && growthCounter == 0) {
            f_58857_.m_7785_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D,
                TCSounds.ROOTS.get(), SoundSource.BLOCKS, 1.0F, 0.6F, false);
        }
        growthCounter++;
    }

    public static boolean affected(Holder<Biome> biome) {
        // Eerie has no key constant here, so it is matched by the string form of the biome's
        // resource location.
        return biome.m_203565_(TCBiomes.TAINTED_LAND) || biome.m_203565_(TCBiomes.MAGICAL_FOREST)
            || biome.m_203543_().map(key -> key.m_135782_().toString().equals("thaumcraft:eerie")).orElse(false);
    }

    public static ResourceKey<Biome> restoration(Holder<Biome> original) {
        // A tainted generated biome falls back to a fixed vanilla biome instead of being restored
        // as tainted. The same fallback is used when the holder has no key.
        return original.m_203565_(TCBiomes.TAINTED_LAND)
            ? Biomes.f_48202_ : original.m_203543_().orElse(Biomes.f_48202_);
    }

    public static Holder<Biome> generatedBiome(ServerLevel level, BlockPos pos) {
        // The generator's biome source is queried at quart coordinates, block coordinate shifted
        // right by two, so x=10 becomes 2. The climate sampler comes from the level's random
        // state.
        return level.m_7726_().m_8481_().m_62218_().m_203407_(
            QuartPos.m_175400_(pos.m_123341_()),
            QuartPos.m_175400_(pos.m_123342_()),
            QuartPos.m_175400_(pos.m_123343_()),
            level.m_7726_().m_214994_().m_224579_());
    }

    public static Holder<Biome> storedBiome(ServerLevel level, BlockPos pos) {
        return level.m_7062_().m_204216_(pos);
    }

    /**
     * Returns false without changing anything unless the target is on the origin's level, within
     * radius 9 horizontally, loaded and currently affected. Differences are widened to long so
     * that distant positions cannot overflow the squares.
     */
    public static boolean cleanse(ServerLevel level, BlockPos origin, BlockPos target) {
        long dx = (long) target.m_123341_() - origin.m_123341_();
        long dz = (long) target.m_123343_() - origin.m_123343_();
        // The 0.25 margin excludes a distance exactly on the boundary. For offset (6,6), 72.25
        // passes, while (7,7) gives 98.25 and is rejected, so offsets at the corners of tick's
        // range never cleanse.
        if (target.m_123342_() != origin.m_123342_() || dx * dx + dz * dz + 0.25D > 81.0D
            || !level.m_46805_(target) || !affected(storedBiome(level, target))) return false;
        Holder<Biome> generated = generatedBiome(level, target);
        return WorldBiomeChanges.changeColumn(level, target, restoration(generated));
    }
}
