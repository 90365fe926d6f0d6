/*
 * Drives a bellows block that animates on one branch of its tick and, when marked as attached,
 * speeds up the vanilla furnace in front of it. The tick first checks the level. One branch runs
 * the breathing cycle in `inflation` and plays a quiet sound at the top of each breath. The other
 * branch, every second tick, reads the furnace's private cooking counter by reflection and adds
 * one to it. The furnace flag is saved, loaded and sent in the update packet, and `count` lets
 * other code ask how many bellows point at a position.
 */
package vellenix.content;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

public class BellowsBlockEntity extends BlockEntity {
    // Vanilla furnace cooking progress, read and advanced reflectively
    private static final Field COOKING =
            ObfuscationReflectionHelper.findField(AbstractFurnaceBlockEntity.class, "f_58318_");
    /**
     * Set only through `setFurnaceAttachment` or when loading, and read by the tick before
     * touching any furnace.
     */
    private boolean furnaceAttachment;
    /**
     * Direction of the breathing cycle: false while deflating, true while refilling.
     */
    private boolean expanding;
    /**
     * Makes the first animated tick pick a random start point, so several bellows placed at the
     * same time do not breathe in step.
     */
    private boolean first = true;
    /**
     * Tick counter for the furnace boost. It wraps back to 0 each time it reaches 2.
     */
    private int delay;
    /**
     * Breathing scale, kept roughly between 0.35 and 1.
     */
    private float inflation = 1F;

    public BellowsBlockEntity(BlockPos position, BlockState state) {
        super(TCArcane.BELLOWS_ENTITY.get(), position, state);
    }

    public Direction facing() {
        return m_58900_().m_61143_(BellowsBlock.FACING);
    }

    public float inflation() {
        return inflation;
    }

    public boolean furnaceAttachment() {
        return furnaceAttachment;
    }

    /**
     * Marks the entity dirty so the flag is saved. The level notification is skipped while the
     * entity has no level yet, for example before placement.
     */
    public void setFurnaceAttachment(boolean attachment) {
        furnaceAttachment = attachment;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public void tick() {
        // With no level, or when the level reports true for this position, the bellows neither
        // animates nor boosts.
        if (f_58857_ == null || f_58857_.m_276867_(f_58858_)) {
            return;
        }
        if (f_58857_.f_46443_) {
            if (first) {
                // Start value is in [0.35, 0.9), so the cycle may begin part way through a
                // deflation.
                inflation = 0.35F + f_58857_.f_46441_.m_188501_() * 0.55F;
                first = false;
            }
            // The four checks run one after another in the same tick, so the step that crosses
            // 0.35 also flips `expanding` and adds the first refill step at once. Example: 0.40 -
            // 0.075 = 0.325, then expanding, then 0.35. Deflating from 1 takes about 9 ticks and
            // refilling about 26.
            if (!expanding && inflation > 0.35F) inflation -= 0.075F;
            if (!expanding && inflation <= 0.35F) expanding = true;
            if (expanding && inflation < 1F) inflation += 0.025F;
            // Reaching 1 starts the next deflation and plays the breath sound at very low volume,
            // with a pitch spread of about 0.5 ± 0.2.
            if (expanding && inflation >= 1F) {
                expanding = false;
                f_58857_.m_7785_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                        f_58858_.m_123343_() + 0.5, SoundEvents.f_11923_, SoundSource.BLOCKS,
                        0.01F, 0.5F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.2F, false);
            }
            return;
        }
        // The increment happens inside the `&&`, so `delay` only advances while attached. The
        // boost runs on every second tick.
        if (furnaceAttachment && ++delay >= 2) {
            delay = 0;
            // The target is only the horizontal neighbour along the facing, using the x and z
            // steps with 0 vertical offset. A bellows facing up or down therefore targets its own
            // position.
            BlockPos target = f_58858_.m_7918_(facing().m_122429_(), 0, facing().m_122431_());
            // The target must be loaded and must hold a `FurnaceBlockEntity` exactly, so other
            // `AbstractFurnaceBlockEntity` subclasses are not boosted.
            if (f_58857_.m_46805_(target) && f_58857_.m_7702_(target) instanceof FurnaceBlockEntity furnace) {
                try {
                    int cooking = COOKING.getInt(furnace);
                    // Progress 0 means the furnace is not cooking, so it is left alone. Stopping
                    // below 199 leaves the last step to the furnace's own tick, so the bellows
                    // never pushes the counter past 199 itself.
                    if (cooking > 0 && cooking < 199) {
                        COOKING.setInt(furnace, cooking + 1);
                        furnace.m_6596_();
                    }
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException("Cannot access vanilla furnace progress", exception);
                }
            }
        }
    }

    /**
     * Counts neighbours that are loaded bellows facing back toward `position` and not excluded by
     * the same level check that stops `tick`. Example: checking NORTH, a bellows directly north
     * counts only if it faces SOUTH.
     */
    public static int count(Level level, BlockPos position, Iterable<Direction> directions) {
        int count = 0;
        for (Direction direction : directions) {
            BlockPos neighbor = position.m_121945_(direction);
            if (level.m_46805_(neighbor)
                    && level.m_7702_(neighbor) instanceof BellowsBlockEntity bellows
                    && bellows.facing() == direction.m_122424_()
                    && !level.m_276867_(neighbor)) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void m_183515_(CompoundTag data) {
        super.m_183515_(data);
        // The orientation byte is written, but loading reads back only the furnace flag; the
        // facing itself comes from the block state.
        data.m_128344_("orientation", (byte) facing().m_122411_());
        data.m_128379_("onVanillaFurnace", furnaceAttachment);
    }

    @Override
    public void m_142466_(CompoundTag data) {
        super.m_142466_(data);
        furnaceAttachment = data.m_128471_("onVanillaFurnace");
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
