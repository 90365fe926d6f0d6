/*
 * Forms an infusion altar from a 3×3×3 arrangement around a clicked infusion matrix. form finds
 * the cube, checks edit rights and a first charge of 25 each of six aspects, then hands over to
 * convert. convert swaps the four corner columns for pillar blocks, makes the final charge and
 * puts every swapped block back if any step fails. matches defines the pattern: a matrix on top, a
 * pedestal at the bottom centre, brick and stone corner columns, and air everywhere else.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

public class InfusionAltar {
    private InfusionAltar() {
    }

    /**
     * Returns PASS when the click is not on the matrix block, the user is not a server player, the
     * INFUSION marker is missing, no cube matches, or the first matching cube fails the first
     * charge. A failed first charge does not try further origins. A denied cell or a failed
     * conversion gives FAIL.
     */
    public static InteractionResult form(ItemStack wand, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        if (!level.m_8055_(clicked).m_60713_(TCArcane.INFUSION_MATRIX.get())
                || !(context.m_43723_() instanceof ServerPlayer player))
            return InteractionResult.PASS;
        if (!KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_())
                .map(k -> k.researchMarkers().contains("INFUSION")).orElse(false))
            return InteractionResult.PASS;
        for (int x = -2; x <= 0; ++x)
            for (int y = -2; y <= 0; ++y)
                for (int z = -2; z <= 0; ++z) {
                    BlockPos origin = clicked.m_7918_(x, y, z);
                    if (!matches(level, origin))
                        continue;
                    // All 27 cells must be editable by the player before anything is charged or
                    // written.
                    for (BlockPos pos : BlockPos.m_121940_(origin, origin.m_7918_(2, 2, 2)))
                        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, context.m_43719_(), wand))
                            return InteractionResult.FAIL;
                    LinkedHashMap<Aspect, Integer> costs = new LinkedHashMap<>();
                    // Insertion order keeps the six aspects in this fixed order for both charge
                    // calls.
                    for (String name : new String[]{"ignis", "terra", "ordo", "aer", "perditio", "aqua"})
                        costs.put(TCAspects.catalog().require(name), 25);
                    CastingWandItem casting = (CastingWandItem) wand.m_41720_();
                    if (!casting.consumeForPlayer(wand, player, costs, true, true, false))
                        return InteractionResult.PASS;
                    // The final charge is passed in so convert makes it only after the pillars are
                    // in place; placement here and the rollback inside convert both write with
                    // flag 2.
                    if (!convert(level, origin,
                            () -> casting.consumeForPlayer(wand, player, costs, true, true, true),
                            (pos, state) -> level.m_7731_(pos, state, 2)))
                        return InteractionResult.FAIL;
                    level.m_5594_(null, origin, TCSounds.WAND.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                    return InteractionResult.SUCCESS;
                }
        return InteractionResult.PASS;
    }

    /**
     * Returns false without touching the level if the pattern no longer matches. On success the
     * corners hold pillars, each base is oriented and the matrix is activated. On any failure,
     * including an exception from charge or write, the recorded states are put back.
     */
    static boolean convert(Level level, BlockPos origin, BooleanSupplier charge,
                           BiPredicate<BlockPos, BlockState> write) {
        if (!matches(level, origin))
            return false;
        // Captured before the writes so the step after them can check that the same block entity
        // instance is still there.
        InfusionMatrixBlockEntity matrix =
                (InfusionMatrixBlockEntity) level.m_7702_(origin.m_7918_(1, 2, 1));
        LinkedHashMap<BlockPos, BlockState> before = new LinkedHashMap<>();
        // Records, for each corner, the cell above the base first and then the base, eight entries
        // in all; the rollback walks them in reverse.
        for (int dx : new int[]{0, 2})
            for (int dz : new int[]{0, 2}) {
                BlockPos base = origin.m_7918_(dx, 0, dz);
                before.put(base.m_7494_(), level.m_8055_(base.m_7494_()));
                before.put(base, level.m_8055_(base));
            }
        boolean committed = false;
        try {
            for (BlockPos pos : before.keySet()) {
                var block = pos.m_123342_() == origin.m_123342_()
                        ? TCArcane.INFUSION_PILLAR.get() : TCArcane.INFUSION_PILLAR_TOP.get();
                if (!write.test(pos, block.m_49966_()) || !level.m_8055_(pos).m_60713_(block))
                    return false;
                // Each base must carry its pillar block entity, because the orient step after
                // commit casts to it.
                if (pos.m_123342_() == origin.m_123342_()
                        && !(level.m_7702_(pos) instanceof InfusionPillarBlockEntity))
                    return false;
            }
            if (level.m_7702_(origin.m_7918_(1, 2, 1)) != matrix || !charge.getAsBoolean())
                return false;
            committed = true;
        } finally {
            if (!committed) {
                var positions = new ArrayList<>(before.keySet());
                for (int i = positions.size() - 1; i >= 0; --i) {
                    var pos = positions.get(i);
                    var state = before.get(pos);
                    // States are compared by reference; a cell that still differs after the write
                    // throws instead of leaving a partial altar.
                    if (level.m_8055_(pos) != state)
                        level.m_7731_(pos, state, 2);
                    if (level.m_8055_(pos) != state)
                        throw new IllegalStateException(
                                "Cannot restore infusion altar at " + pos);
                }
            }
        }
        for (int dx : new int[]{0, 2})
            for (int dz : new int[]{0, 2}) {
                // Each base is oriented with 2 + dx + dz/2: 2 for corner (0,0), 3 for (0,2), 4 for
                // (2,0) and 5 for (2,2).
                var base = origin.m_7918_(dx, 0, dz);
                var top = base.m_7494_();
                ((InfusionPillarBlockEntity) level.m_7702_(base)).orient(2 + dx + dz / 2);
                level.m_46672_(base, TCArcane.INFUSION_PILLAR.get());
                level.m_46672_(top, TCArcane.INFUSION_PILLAR_TOP.get());
                level.m_7696_(base, TCArcane.INFUSION_PILLAR.get(), 1, 0);
                level.m_7696_(top, TCArcane.INFUSION_PILLAR_TOP.get(), 1, 0);
            }
        // Activation happens only after every pillar is committed and oriented.
        matrix.activate();
        return true;
    }

    /**
     * Checks all 27 cells and fails on the first that fails either level check or is out of place.
     * Corner columns need bricks at y 0, stone at y 1 and air at y 2. The top centre needs a
     * matrix block entity and the bottom centre a pedestal block entity, whatever their blocks,
     * and every other cell must be air.
     */
    static boolean matches(Level level, BlockPos origin) {
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 3; ++x)
                for (int z = 0; z < 3; ++z) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (level.m_151570_(pos) || !level.m_46805_(pos))
                        return false;
                    BlockState state = level.m_8055_(pos);
                    boolean center = x == 1 && z == 1;
                    boolean corner = x != 1 && z != 1;
                    if (y == 2 && center) {
                        if (!(level.m_7702_(pos) instanceof InfusionMatrixBlockEntity))
                            return false;
                    } else if (y == 0 && center) {
                        if (!(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity))
                            return false;
                    } else if (y < 2 && corner) {
                        if (!state.m_60713_(y == 0
                                ? TCArcane.ARCANE_STONE_BRICKS.get() : TCArcane.ARCANE_STONE.get()))
                            return false;
                    } else if (!state.m_60795_())
                        return false;
                }
        return true;
    }
}
