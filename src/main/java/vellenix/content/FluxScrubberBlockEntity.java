/*
 * Block entity that spends aer drawn from the vis network to remove flux goo and gas near it, one
 * quantum per tick at a cost of 5 power. Every 4 removals give a one-in-four chance of one
 * praecantatio essentia, held up to 4. Positions come from a shuffled checklist of the surrounding
 * cube, 16 per tick, rebuilt when empty. Essentia can only be taken out through the facing side.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;

public class FluxScrubberBlockEntity extends BlockEntity implements EssentiaTransport {
    /**
     * Stays between 0 and 4; only charge conversion raises it and only takeEssentia lowers it.
     */
    private int essentia;
    private int charges;
    private int power;
    /**
     * Not saved and reset on load; only read through phase().
     */
    private int phase;
    /**
     * Cube positions still to visit in the current pass, in shuffled order; not saved, so a
     * reloaded scrubber starts a new pass.
     */
    private final ArrayDeque<BlockPos> checklist = new ArrayDeque<>();

    public FluxScrubberBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.FLUX_SCRUBBER_ENTITY.get(), pos, state);
    }

    public Direction facing() {
        return m_58900_().m_61143_(FluxScrubberBlock.FACING);
    }

    public int power() {
        return power;
    }

    public int charges() {
        return charges;
    }

    public int phase() {
        return phase;
    }

    public int uncheckedCount() {
        return checklist.size();
    }

    public void tick() {
        if (f_58857_ == null) {
            return;
        }

        if (phase == 0) {
            // A roll of 0 leaves phase at 0, so it is rolled again next tick.
            phase = f_58857_.f_46441_.m_188503_(1000);
        }

        if (f_58857_.f_46443_) {
            return;
        }

        // All four charges are spent even when the one-in-four roll fails.
        if (charges >= 4) {
            charges -= 4;
            if (f_58857_.f_46441_.m_188503_(4) == 0) {
                essentia = Math.min(4, essentia + 1);
            }
            m_6596_();
        }

        if (power < 5) {
            var aer = TCAspects.catalog().require("aer");
            // Asks for up to 10, so power can overshoot 5: a full draw from 4 gives 14, enough for
            // two removals before the next draw.
            var drawn = VisNetwork.drain(f_58857_, f_58858_, aer, 10);
            if (drawn > 0) {
                power += drawn;
                m_6596_();
            }
        }

        if (power >= 5) {
            checkFlux();
        }
    }

    private void checkFlux() {
        if (checklist.isEmpty()) {
            // 33 × 33 × 33 = 35937 offsets, from -16 to 16 on each axis.
            var cells = new ArrayList<BlockPos>(35937);
            for (var x = -16; x <= 16; ++x) {
                for (var y = -16; y <= 16; ++y) {
                    for (var z = -16; z <= 16; ++z) {
                        cells.add(f_58858_.m_7918_(x, y, z));
                    }
                }
            }
            // Shuffle so the cube is scanned in random order.
            for (var i = cells.size(); i > 1; --i) {
                Collections.swap(cells, i - 1, f_58857_.f_46441_.m_188503_(i));
            }
            checklist.addAll(cells);
        }

        // Skipped positions are still removed from the checklist, so each position is looked at
        // once per pass.
        for (var attempt = 0; attempt < 16 && !checklist.isEmpty(); ++attempt) {
            var target = checklist.removeFirst();
            if (f_58858_.m_123331_(target) >= 256 || f_58857_.m_151570_(target) || !f_58857_.m_46805_(target)) {
                continue;
            }

            var state = f_58857_.m_8055_(target);
            if (!(state.m_60713_(TCArcane.FLUX_GOO.get()) || state.m_60713_(TCArcane.FLUX_GAS.get()))) {
                continue;
            }

            var quanta = state.m_61143_(FiniteFluidBlock.QUANTA);
            var next = quanta > 1
                    ? state.m_61124_(FiniteFluidBlock.QUANTA, quanta - 1)
                    : Blocks.f_50016_.m_49966_();
            // Power and charges change only when the new state is accepted. The sparkle then goes
            // to players within 32 blocks in this dimension, and the return limits each tick to
            // one removal.
            if (f_58857_.m_7731_(target, next, 3)) {
                power -= 5;
                ++charges;
                m_6596_();
                var at = Vec3.m_82528_(target);
                TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(
                        () -> new PacketDistributor.TargetPoint(
                                at.f_82479_, at.f_82480_, at.f_82481_, 32,
                                f_58857_.m_46472_())),
                        new FocusEffectPacket(f_58857_.m_46472_().m_135782_(),
                                FocusEffectPacket.Kind.BLOCK_SPARKLE, at, at, 1,
                                0xdd00ffL));
                return;
            }
        }
    }

    @Override
    public boolean connectable(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canInput(Direction face) {
        return false;
    }

    @Override
    public boolean canOutput(Direction face) {
        return face == facing();
    }

    @Override
    public Aspect suctionType(Direction face) {
        return null;
    }

    @Override
    public int suction(Direction face) {
        return 0;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return TCAspects.catalog().require("praecantatio");
    }

    @Override
    public int essentiaAmount(Direction face) {
        return essentia;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // A negative request takes nothing, and an oversized one takes what is left; aspect and
        // face are ignored.
        var taken = Math.max(0, Math.min(essentia, amount));
        if (taken > 0) {
            essentia -= taken;
            m_6596_();
        }
        return taken;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("charges", charges);
        tag.m_128405_("power", power);
        tag.m_128405_("essentia", essentia);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Negative stored values become 0. The checklist is emptied and phase reset, so the next
        // tick rolls a new phase and builds a fresh pass.
        charges = Math.max(0, tag.m_128451_("charges"));
        power = Math.max(0, tag.m_128451_("power"));
        essentia = Math.max(0, tag.m_128451_("essentia"));
        checklist.clear();
        phase = 0;
    }
}
