/*
 * Rewrites biome entries inside existing chunks in place, working on quart cells, four per chunk
 * axis. changeNodeBiome paints one quart column of the target's chunk, limited to a vertical band
 * chosen from where a node sits relative to the surface; changeColumns groups many positions by
 * chunk into 16-bit column masks and paints every height of each marked column. Both first scan
 * each section's 64 stored biomes and skip sections with nothing to change. They then refill the
 * section through a resolver that returns either the replacement or the copied original. Finally
 * they flag the touched chunks and resend them together.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

/** Repaints runtime biome data without structurally replacing block storage. */
public class WorldBiomeChanges {
    private WorldBiomeChanges() {}

    /**
     * Returns false without touching anything when any of the three guard checks fails or no chunk
     * is returned; true means at least one section was refilled. The node's height picks the mode:
     * at or above its own column's surface quart, it paints from the target's surface upward;
     * below it, it paints only a band around the node.
     */
    public static boolean changeNodeBiome(ServerLevel level, BlockPos nodePos, BlockPos targetPos,
            ResourceKey<Biome> target) {
        if (!level.m_46805_(nodePos) || !level.m_46805_(targetPos)
                || !level.m_6857_().m_61937_(targetPos)) return false;
        int nodeSurface = surfaceQuart(level, nodePos);
        int targetSurface = surfaceQuart(level, targetPos);
        int nodeQuart = QuartPos.m_175400_(nodePos.m_123342_());
        boolean surfaceLayer = nodeQuart >= nodeSurface;
        LevelChunk chunk = level.m_7726_().m_7131_(
                targetPos.m_123341_() >> 4, targetPos.m_123343_() >> 4);
        if (chunk == null) return false;

        var biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder.Reference<Biome> replacement = biomes.m_246971_(target);
        // Position of the target cell within its chunk's 4x4 quart grid; for example, a quart X of
        // 13 gives 13 & 3 = 1.
        int lx = QuartPos.m_175400_(targetPos.m_123341_()) & 3;
        int lz = QuartPos.m_175400_(targetPos.m_123343_()) & 3;
        boolean changed = false;
        var sampler = level.m_7726_().m_214994_().m_224579_();

        for (int i = 0; i < chunk.m_7103_().length; i++) {
            LevelChunkSection section = chunk.m_7103_()[i];
            // quartY is the lowest quart row of this section, so quartY + y below is the absolute
            // quart height compared against the surface and node values.
            int quartY = QuartPos.m_175404_(chunk.m_151568_(i));
            // All 64 entries are copied in y, z, x order, matching the index (y & 3) * 16 + (z &
            // 3) * 4 + (x & 3) that the resolver uses, because the refill asks for every cell and
            // unchanged cells must be handed back as they were.
            ArrayList<Holder<Biome>> original = new ArrayList<>(64);
            boolean dirty = false;
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    for (int x = 0; x < 4; x++) {
                        Holder<Biome> biome = section.m_204433_(x, y, z);
                        original.add(biome);
                        // Only the target column at allowed heights counts, and a cell already
                        // holding the target does not, so a repeat call on a painted column leaves
                        // the section alone and reports false.
                        if (x == lx && z == lz && nodeQuartAllowed(surfaceLayer, nodeQuart, targetSurface, quartY + y)
                                && !biome.m_203565_(target)) dirty = true;
                    }
                }
            }
            if (!dirty) continue;
            changed = true;
            // Resolver coordinates are masked with & 3 to index into this section's copy; matching
            // cells get the replacement and the rest get their saved biome.
            section.m_280631_((x, y, z, noise) ->
                (x & 3) == lx && (z & 3) == lz && nodeQuartAllowed(surfaceLayer, nodeQuart, targetSurface, y) ? replacement :
                original.get((y & 3) * 16 + (z & 3) * 4 + (x & 3)), sampler, QuartPos.m_175400_(chunk.m_7697_().m_45604_()), quartY,
                QuartPos.m_175400_(chunk.m_7697_().m_45605_()));
        }
        // The chunk is flagged and resent once, after all sections are done, and only if one of
        // them changed.
        if (changed) {
            chunk.m_8092_(true);
            level.m_7726_().f_8325_.m_274524_(List.of(chunk));
        }
        return changed;
    }

    /**
     * Surface mode allows any height at or above the target's surface quart; otherwise the height
     * must be below that surface and within two quarts of the node. Example: node quart 10 and
     * surface 16 allow heights 8 through 12 only.
     */
    static boolean nodeQuartAllowed(boolean surfaceLayer, int nodeQuart, int surfaceQuart, int y) {
        return surfaceLayer ? y >= surfaceQuart : y < surfaceQuart && Math.abs(y - nodeQuart) <= 2;
    }

    /**
     * Starts one below the heightmap value and walks down past blocks in either of the two tags
     * and past blocks that neither pass the m_280555_ test nor hold a fluid. It stops at the first
     * other block or at the level's lower limit, then converts that block height to a quart.
     */
    private static int surfaceQuart(ServerLevel level, BlockPos pos) {
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.m_123341_(), pos.m_123343_()) - 1;
        while (surface > level.m_141937_()) {
            BlockState state = level.m_8055_(new BlockPos(pos.m_123341_(), surface, pos.m_123343_()));
            if (!state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13035_)
                    && (state.m_280555_() || !state.m_60819_().m_76178_())) break;
            surface--;
        }
        return QuartPos.m_175400_(surface);
    }

    /** Applies exact columns in each chunk, resends each touched chunk once, and returns the number of painted columns. */
    public static int changeColumns(ServerLevel level, Collection<BlockPos> columns, ResourceKey<Biome> target) {
        // One registry lookup serves every column.
        Holder<Biome> replacement = level.m_9598_()
                .m_175515_(Registries.f_256952_).m_246971_(target);
        // Edits are keyed by the chunk position's long form, and insertion order keeps chunks in
        // first-seen order.
        LinkedHashMap<Long, ColumnEdits> edits = new LinkedHashMap<>();
        for (BlockPos pos : columns) {
            // Positions that fail the bounds check, or whose chunk is not returned, are dropped
            // silently.
            if (!level.m_6857_().m_61937_(pos)) continue;
            LevelChunk chunk = level.m_7726_().m_7131_(
                    pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            if (chunk == null) continue;
            ColumnEdits e = edits.computeIfAbsent(chunk.m_7697_().m_45588_(), k -> new ColumnEdits(chunk));
            int lx = QuartPos.m_175400_(pos.m_123341_()) & 3;
            int lz = QuartPos.m_175400_(pos.m_123343_()) & 3;
            // Each chunk holds 4x4 quart columns, one bit apiece; lx 1 and lz 2 set bit 9.
            // Duplicate positions set the same bit, so they are painted and counted once.
            e.mask |= 1 << ((lz * 4) + lx);
        }
        List<ChunkAccess> changed = new ArrayList<>();
        int count = 0;
        var sampler = level.m_7726_().m_214994_().m_224579_();
        for (ColumnEdits e : edits.values()) {
            int updated = 0;
            LevelChunk chunk = e.chunk;
            int baseX = QuartPos.m_175400_(chunk.m_7697_().m_45604_());
            int baseZ = QuartPos.m_175400_(chunk.m_7697_().m_45605_());
            for (int i = 0; i < chunk.m_7103_().length; i++) {
                LevelChunkSection section = chunk.m_7103_()[i];
                int sectionMask = 0;
                ArrayList<Holder<Biome>> original = new ArrayList<>(64);
                for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++)
                    for (int x = 0; x < 4; x++) {
                        Holder<Biome> biome = section.m_204433_(x, y, z);
                        original.add(biome);
                        int bit = 1 << ((z * 4) + x);
                        // sectionMask keeps only the marked columns that still differ from the
                        // target in this section.
                        if ((e.mask & bit) != 0 && !biome.m_203565_(target)) sectionMask |= bit;
                    }
                if (sectionMask == 0) continue;
                // updated is an OR across sections, so a column changed in several sections still
                // counts once in the bitCount below.
                updated |= sectionMask;
                int quartY = QuartPos.m_175404_(chunk.m_151568_(i));
                // Unlike changeNodeBiome, this resolver ignores height: each marked column is
                // filled through the whole section.
                section.m_280631_((x, y, z, noise) -> (e.mask & 1 << ((z & 3) * 4 + (x & 3))) != 0
                    ? replacement : original.get((y & 3) * 16 + (z & 3) * 4 + (x & 3)),
                    sampler, baseX, quartY, baseZ);
            }
            // Chunks where every marked column already held the target are neither flagged nor
            // resent.
            if (updated == 0) continue;
            chunk.m_8092_(true);
            changed.add(chunk);
            count += Integer.bitCount(updated);
        }
        // All changed chunks go out in one call.
        if (!changed.isEmpty()) level.m_7726_().f_8325_.m_274524_(changed);
        return count;
    }

    /**
     * True when the single column changed anywhere in its chunk; false if it was rejected or
     * already held the target everywhere.
     */
    public static boolean changeColumn(ServerLevel level, BlockPos column, ResourceKey<Biome> target) {
        return changeColumns(level, List.of(column), target) > 0;
    }

    /**
     * Per-chunk accumulator: the chunk plus a 16-bit mask of the quart columns to paint.
     */
    private static class ColumnEdits {
        final LevelChunk chunk;
        int mask;

        ColumnEdits(LevelChunk chunk) {
            this.chunk = chunk;
        }
    }
}
