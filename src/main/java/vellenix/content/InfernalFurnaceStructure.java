/*
 * Builds and tears down a 3×3×3 furnace multiblock. form searches for a cube around the clicked
 * block that fits the pattern from material and match. It checks edit rights and a first wand
 * charge, then rewrites every cell except the top centre as furnace blocks tagged with part, layer
 * and facing. It then makes the final charge and undoes all writes if any step fails. dismantle
 * turns furnace blocks back through restoredMaterial and spawns a blaze, and a per-thread depth
 * counter makes dismantle ignore calls made while such a bulk rewrite runs.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

public class InfernalFurnaceStructure {
    /**
     * Nesting depth of quietly on the current thread; it is above zero only while a form or
     * dismantle rewrite is running.
     */
    private static final ThreadLocal<Integer> MUTATING = ThreadLocal.withInitial(() -> 0);

    private InfernalFurnaceStructure() {
    }

    /**
     * dismantle checks this, so block changes made inside quietly cannot start a second teardown.
     */
    static boolean mutating() {
        return MUTATING.get() > 0;
    }

    /**
     * Raises the depth by one around work and restores the previous depth even if work throws, so
     * nested calls unwind correctly; e.g. an inner call moves depth from 1 to 2 and back to 1.
     */
    private static <T> T quietly(Supplier<T> work) {
        int depth = MUTATING.get();
        MUTATING.set(depth + 1);
        try {
            return work.get();
        } finally {
            // The outermost call clears the slot instead of leaving a zero behind.
            if (depth == 0)
                MUTATING.remove();
            else
                MUTATING.set(depth);
        }
    }

    /**
     * Returns PASS when the clicked block is not one of the three pattern block kinds, the user is
     * not a server player, the INFERNALFURNACE research marker is missing, or no cube matches and
     * can be paid for. Once a matching cube passes the charge check, the result is FAIL on a
     * denied cell or a failed build and SUCCESS otherwise.
     */
    public static InteractionResult form(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        BlockState block = level.m_8055_(clicked);
        if (!block.m_60713_(Blocks.f_50080_) && !block.m_60713_(Blocks.f_50197_)
                && !block.m_60713_(Blocks.f_50183_))
            return InteractionResult.PASS;
        if (!(context.m_43723_() instanceof ServerPlayer player))
            return InteractionResult.PASS;
        if (!KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.researchMarkers().contains("INFERNALFURNACE")).orElse(false))
            return InteractionResult.PASS;
        // Each of the 27 origins puts the clicked block somewhere inside the cube
        // origin..origin+2, so a click on any cell of the furnace is found.
        for (int x = -2; x <= 0; ++x) {
            for (int y = -2; y <= 0; ++y) {
                for (int z = -2; z <= 0; ++z) {
                    BlockPos origin = clicked.m_7918_(x, y, z);
                    Optional<Direction> direction = match(level, origin);
                    if (direction.isEmpty())
                        continue;
                    // Snapshot of all 27 states in y, z, x order; it is both the list of cells to
                    // rewrite and the rollback data.
                    LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
                    for (int yy = 0; yy < 3; ++yy) {
                        for (int zz = 0; zz < 3; ++zz)
                            for (int xx = 0; xx < 3; ++xx) {
                                BlockPos pos = origin.m_7918_(xx, yy, zz);
                                // One denied cell ends the whole attempt with FAIL instead of
                                // trying another origin.
                                if (!level.m_7966_(player, pos)
                                        || !player.m_36204_(pos, context.m_43719_(), stack))
                                    return InteractionResult.FAIL;
                                states.put(pos, level.m_8055_(pos));
                            }
                    }
                    CastingWandItem wand = (CastingWandItem) stack.m_41720_();
                    // 50 ignis and 50 terra. The first call passes false as its last argument, and
                    // the same call with true is made only after every block is placed. If this
                    // first call fails, the search moves on to the next origin.
                    Map<Aspect, Integer> cost = Map.of(TCAspects.catalog().require("ignis"), 50,
                            TCAspects.catalog().require("terra"), 50);
                    if (!wand.consumeForPlayer(stack, player, cost, true, true, false))
                        continue;
                    boolean formed = quietly(() -> {
                        boolean committed = false;
                        try {
                            for (BlockPos pos : states.keySet()) {
                                int dx = pos.m_123341_() - origin.m_123341_();
                                int dy = pos.m_123342_() - origin.m_123342_();
                                int dz = pos.m_123343_() - origin.m_123343_();
                                // The top centre cell, which the pattern requires to be air, is
                                // left untouched.
                                if (dx == 1 && dy == 2 && dz == 1)
                                    continue;
                                // Layer is the cell's height in the cube, 0 to 2, and part comes
                                // from part; e.g. cell (0,1,1) with a WEST outlet gets part 10.
                                BlockState state = TCArcane.INFERNAL_FURNACE.get().m_49966_()
                                        .m_61124_(InfernalFurnaceBlock.PART, part(dx, dy, dz, direction.get()))
                                        .m_61124_(InfernalFurnaceBlock.LAYER, dy)
                                        .m_61124_(InfernalFurnaceBlock.FACING, direction.get());
                                // A write counts only if the level reports success and then holds
                                // exactly the requested state; otherwise the build stops here and
                                // the finally block rolls back.
                                if (!level.m_7731_(pos, state, 18)
                                        || !level.m_8055_(pos).equals(state))
                                    return false;
                            }
                            // The furnace block entity must exist at the core before the final
                            // charge, so the wand is only charged once the structure is in place.
                            if (!(level.m_7702_(origin.m_7918_(1, 1, 1)) instanceof InfernalFurnaceBlockEntity)
                                    || !wand.consumeForPlayer(stack, player, cost, true, true, true))
                                return false;
                            committed = true;
                            return true;
                        } finally {
                            // Runs on a false return and on any exception: each cell that differs
                            // from its snapshot is written back, and a cell that still differs
                            // afterwards throws rather than leaving a half-built furnace.
                            if (!committed)
                                for (Map.Entry<BlockPos, BlockState> entry : states.entrySet())
                                    if (!level.m_8055_(entry.getKey()).equals(entry.getValue())) {
                                        level.m_7731_(entry.getKey(), entry.getValue(), 18);
                                        if (!level.m_8055_(entry.getKey()).equals(entry.getValue()))
                                            throw new IllegalStateException(
                                                    "Cannot restore infernal furnace at " + entry.getKey());
                                    }
                        }
                    });
                    // FAIL here comes after every cell has been returned to its snapshot.
                    if (!formed)
                        return InteractionResult.FAIL;
                    // The two follow-up calls run only after the whole structure is committed, and
                    // only on cells that now hold the furnace block.
                    for (BlockPos pos : states.keySet())
                        if (level.m_8055_(pos).m_60713_(TCArcane.INFERNAL_FURNACE.get())) {
                            level.m_7696_(pos, TCArcane.INFERNAL_FURNACE.get(), 1, 4);
                            level.m_46672_(pos, TCArcane.INFERNAL_FURNACE.get());
                        }
                    level.m_5594_(null, origin, TCSounds.WAND.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                    return InteractionResult.SUCCESS;
                }
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Expected block at offset (x,y,z) from the origin. From bottom to top the centre column holds
     * the side block, the core block and air. Other cells with x or z equal to 1 use the side
     * block, and the four corner columns use the corner block.
     */
    public static Block material(int x, int y, int z) {
        if (x == 1 && z == 1)
            return y == 2 ? Blocks.f_50016_ : y == 1 ? Blocks.f_49991_ : Blocks.f_50080_;
        return x == 1 || z == 1 ? Blocks.f_50080_ : Blocks.f_50197_;
    }

    /**
     * Scans the cube top layer first and fails on the first cell that fails either level check or
     * does not fit. Two mismatches are allowed: any air in the top centre, and one outlet block on
     * a middle-layer face centre whose side gives the direction, e.g. (2,1,1) gives EAST. Returns
     * empty when no outlet was found, so a cube with every cell as material expects still fails.
     */
    public static Optional<Direction> match(Level level, BlockPos origin) {
        Direction outlet = null;
        for (int y = 2; y >= 0; --y)
            for (int x = 0; x < 3; ++x)
                for (int z = 0; z < 3; ++z) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (level.m_151570_(pos) || !level.m_46805_(pos))
                        return Optional.empty();
                    BlockState state = level.m_8055_(pos);
                    Block expected = material(x, y, z);
                    // At the core the right block is not enough; its fluid state must also pass
                    // the test.
                    if (!state.m_60713_(expected)
                            || (expected == Blocks.f_49991_ && !state.m_60819_().m_76170_()))
                        if (expected == Blocks.f_50016_ && state.m_60795_()) {
                            // Any kind of air is accepted here.
                        } else if (y == 1 && outlet == null && state.m_60713_(Blocks.f_50183_)
                                && x != z && (x == 1 || z == 1))
                            outlet = x == 0 ? Direction.WEST
                                    : x == 2 ? Direction.EAST : z == 0 ? Direction.NORTH : Direction.SOUTH;
                        else
                            return Optional.empty();
                }
        return Optional.ofNullable(outlet);
    }

    /**
     * Part numbers are 0 for the core and 10 for the outlet cell, which is the core moved one step
     * toward outlet. Everything else gets 1 + x + 3z, so parts 1 to 9 lay out each layer's grid;
     * e.g. (2,0,1) gives 6, and the centre cells below and above the core both give 5.
     */
    public static int part(int x, int y, int z, Direction outlet) {
        if (x == 1 && y == 1 && z == 1)
            return 0;
        if (y == 1 && x == 1 + outlet.m_122429_() && z == 1 + outlet.m_122431_())
            return 10;
        return 1 + x + z * 3;
    }

    /**
     * Maps a part back to a block for dismantle: 10 gives the outlet block, 5 and even parts
     * (cells with x or z equal to 1) the side block, and odd parts the corner block. Part 0 gives
     * the same block material expects in the top centre.
     */
    public static Block restoredMaterial(int part) {
        if (part == 0)
            return Blocks.f_50016_;
        if (part == 10)
            return Blocks.f_50183_;
        return part % 2 == 0 || part == 5 ? Blocks.f_50080_ : Blocks.f_50197_;
    }

    /**
     * Core is the cube centre, and the core and the cell above it are skipped; every other cell
     * must still be a furnace block. An unloaded cell returns true at once, so the furnace counts
     * as intact when part of it cannot be read.
     */
    static boolean intact(Level level, BlockPos core) {
        for (int y = -1; y <= 1; ++y)
            for (int x = -1; x <= 1; ++x)
                for (int z = -1; z <= 1; ++z) {
                    if ((y == 1 || y == 0) && z == 0 && x == 0)
                        continue;
                    BlockPos pos = core.m_7918_(x, y, z);
                    if (!level.m_46805_(pos))
                        return true;
                    if (!level.m_8055_(pos).m_60713_(TCArcane.INFERNAL_FURNACE.get()))
                        return false;
                }
        return true;
    }

    static void dismantle(Level level, BlockPos center) {
        // Does nothing while quietly is active, so a teardown set off by the writes of form or of
        // this method itself is ignored.
        if (level.f_46443_ || mutating())
            return;
        // Only loaded cells that still hold the furnace block are replaced, each by the default
        // state of the block restoredMaterial gives for its part.
        quietly(() -> {
            for (int y = -1; y <= 1; ++y)
                for (int x = -1; x <= 1; ++x)
                    for (int z = -1; z <= 1; ++z) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        if (level.m_46805_(pos)) {
                            BlockState state = level.m_8055_(pos);
                            if (state.m_60713_(TCArcane.INFERNAL_FURNACE.get()))
                                level.m_7731_(pos, restoredMaterial(state.m_61143_(InfernalFurnaceBlock.PART)).m_49966_(),
                                        18);
                        }
                    }
            return true;
        });
        // The blaze is placed centred one block above the core with two effects lasting 6000 and
        // 12000 ticks; if the entity cannot be created, the blocks stay restored.
        Blaze blaze = EntityType.f_20551_.m_20615_(level);
        if (blaze != null) {
            blaze.m_7678_(center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5, 0.0f, 0.0f);
            blaze.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 6000, 2));
            blaze.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000));
            level.m_7967_(blaze);
        }
        // The follow-up calls run in a separate pass outside quietly, only after every cell has
        // been replaced.
        for (int y = -1; y <= 1; ++y)
            for (int x = -1; x <= 1; ++x)
                for (int z = -1; z <= 1; ++z) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (level.m_46805_(pos)) {
                        level.m_46672_(pos, level.m_8055_(pos).m_60734_());
                        level.m_8055_(pos).m_60701_(level, pos, 3);
                    }
                }
    }
}
