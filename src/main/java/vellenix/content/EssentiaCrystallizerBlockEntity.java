/*
 * Block entity that holds at most one unit of essentia and turns it into an essence crystal. Every
 * fifth server tick, while powered() is false, it either pulls one unit from the neighbour on its
 * FACING side or adds progress from terra vis drained through VisNetwork. Once progress reaches
 * 200 it makes a crystal of that aspect and inserts it into an inventory on the opposite side, or
 * drops it as an item there. The client branch of tick only moves the colour, spin and vent
 * fields. changed() marks the entity dirty and sends a block update whenever the stored aspect
 * changes.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.client.EssentiaCrystallizerRenderer;

/** Suction-driven chamber that crystallizes one stored aspect using terra vis and ejects the crystal. */
public class EssentiaCrystallizerBlockEntity extends BlockEntity
        implements EssentiaTransport, EssentiaVessel, RevealedAspectContainer {
    /**
     * Null means empty; otherwise this is the single stored unit.
     */
    private Aspect aspect;
    /**
     * Counts server ticks so the work runs every fifth tick; it is not saved.
     */
    private int count;
    /**
     * Crystallizing progress toward 200. It is not saved, so a reload starts the work over.
     */
    private int progress;
    /**
     * Client-side frame count for the vent effect, set to 7 by a block event.
     */
    private int venting;

    /**
     * Animation state changed only by the client branch of tick.
     */
    public float spin;
    public float spinIncrement;
    public float red = 1.0F;
    public float green = 1.0F;
    public float blue = 1.0F;

    public EssentiaCrystallizerBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ESSENTIA_CRYSTALLIZER_ENTITY.get(), pos, state);
    }

    public Direction facing() {
        return m_58900_().m_61143_(EssentiaCrystallizerBlock.FACING);
    }

    public int progress() {
        return progress;
    }

    public boolean powered() {
        return f_58857_ != null && f_58857_.m_276867_(f_58858_);
    }

    /**
     * Marks the entity changed, then sends a block update with the same old and new state and flag
     * 2 so the new aspect reaches others.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public AspectAmounts revealedAspects() {
        return aspect == null ? new AspectAmounts() : new AspectAmounts().add(aspect, 1);
    }

    @Override
    public Aspect aspect() {
        return aspect;
    }

    @Override
    public int amount() {
        return aspect == null ? 0 : 1;
    }

    @Override
    public int capacity() {
        return 1;
    }

    @Override
    public boolean accepts(Aspect value) {
        return true;
    }

    @Override
    public boolean acceptsPhials() {
        return false;
    }

    @Override
    public boolean contains(Aspect value, int amount) {
        // Only an amount of exactly 1 of the stored aspect counts as contained.
        return amount == 1 && aspect != null && aspect.equals(value);
    }

    @Override
    public int addToContainer(Aspect value, int amount) {
        // Takes one unit of any non-null aspect while empty and returns the leftover. For example,
        // adding 3 when empty stores one and returns 2; when full it returns 3 unchanged.
        if (value != null && amount > 0 && aspect == null) {
            aspect = value;
            changed();
            return amount - 1;
        }
        return amount;
    }

    @Override
    public boolean takeFromContainer(Aspect value, int amount) {
        // Empties the chamber whatever aspect is asked for, as long as the amount is 1.
        if (aspect != null && amount == 1) {
            aspect = null;
            changed();
            return true;
        }
        return false;
    }

    @Override
    public boolean connectable(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        return null;
    }

    @Override
    public int suction(Direction face) {
        // Suction is 0 while powered. It is 128 on the facing side while empty, and 64 everywhere
        // else, including the facing side when full.
        return powered() ? 0 : face == facing() && aspect == null ? 128 : 64;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return aspect;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return amount();
    }

    @Override
    public int takeEssentia(Aspect value, int amount, Direction face) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect value, int amount, Direction face) {
        // Returns how much was taken. For example, 5 offered on the facing side while empty gives
        // 5 - 4 = 1; any other side gives 0.
        return canInput(face) ? amount - addToContainer(value, amount) : 0;
    }

    public void tick() {
        if (f_58857_ == null) {
            return;
        }
        // The client branch only animates and returns before any server logic.
        if (f_58857_.f_46443_) {
            int color = aspect == null ? 0xFFFFFF : aspect.color();
            // With an aspect the divisor is 220, so bright channels go above 1.0 (255/220 ≈ 1.16).
            // Empty gives exactly white.
            float divisor = aspect == null ? 255F : 220F;
            red = approach(red, ((color >> 16) & 0xFF) / divisor);
            green = approach(green, ((color >> 8) & 0xFF) / divisor);
            blue = approach(blue, (color & 0xFF) / divisor);
            spin += spinIncrement;
            if (spin > 360F) {
                spin -= 360F;
            }
            // Spin speeds up by 0.1 per tick to a cap of 20 while holding essentia and unpowered,
            // and slows by 0.2 down to 0 otherwise.
            spinIncrement = aspect != null && !powered()
                    ? Math.min(20F, spinIncrement + 0.1F)
                    : Math.max(0F, spinIncrement - 0.2F);
            if (venting > 0) {
                venting--;
                EssentiaCrystallizerRenderer.vent(this);
            }
            return;
        }
        // count advances every tick, even while powered, so the fifth-tick rhythm doesn't reset
        // when power is removed.
        if (++count % 5 == 0 && !powered()) {
            if (aspect == null) {
                fill();
                progress = 0;
            } else {
                // Progress gains 1 plus twice the drained amount. The request is (200 - progress)
                // / 2 clamped to 1..20: at 0 it asks 20 (so up to +41), at 170 it asks 15, and at
                // 199 it asks 1.
                progress += 1 + VisNetwork.drain(f_58857_, f_58858_,
                        TCAspects.catalog().require("terra"),
                        Math.min(20, Math.max(1, (200 - progress) / 2))) * 2;
            }
        }
        // Checked every tick. If eject fails, the aspect and progress stay, and the next tick
        // tries again.
        if (aspect != null && progress >= 200 && eject()) {
            aspect = null;
            progress = 0;
            changed();
        }
    }

    /**
     * Moves by a fixed 0.05 and then corrects. For example, 0.98 toward 1.0 goes to 1.03 and back
     * to 0.98, so values within 0.05 of the target stay put.
     */
    private static float approach(float value, float target) {
        if (value < target) {
            value += 0.05F;
        }
        if (value > target) {
            value -= 0.05F;
        }
        return value;
    }

    private void fill() {
        BlockPos pos = f_58858_.m_121945_(facing());
        if (!f_58857_.m_46805_(pos)) {
            return;
        }
        // Only a loaded neighbour that is an EssentiaTransport and can connect and output toward
        // us is a source.
        if (!(f_58857_.m_7702_(pos) instanceof EssentiaTransport source)) {
            return;
        }
        Direction side = facing().m_122424_();
        if (!source.connectable(side) || !source.canOutput(side)) {
            return;
        }
        Aspect value = source.essentiaType(side);
        // The pull needs this side's suction to be strictly above the source's and at least the
        // source's minimum. One unit is taken, and whatever takeEssentia returns goes into
        // addToContainer.
        int suction = suction(facing());
        if (value != null && source.essentiaAmount(side) > 0
                && source.suction(side) < suction
                && suction >= source.minimumSuction()) {
            addToContainer(value, source.takeEssentia(value, 1, side));
        }
    }

    private boolean eject() {
        ItemStack stack = TCItems.ESSENCE_CRYSTAL.get().of(aspect, 1);
        Direction out = facing().m_122424_();
        BlockPos targetPos = f_58858_.m_121945_(out);
        BlockEntity target =
                f_58857_.m_46805_(targetPos) ? f_58857_.m_7702_(targetPos) : null;
        if (target != null) {
            // The inventory is asked for with facing() as the side, and whatever it can't take
            // stays in stack.
            Optional<IItemHandler> inventory = target.getCapability(ForgeCapabilities.ITEM_HANDLER, facing())
                    .resolve();
            if (inventory.isPresent()) {
                stack = ItemHandlerHelper.insertItemStacked(inventory.get(), stack, false);
            }
        }
        // Leftover crystals appear 0.65 past the block centre on the output side, moving outward
        // at 0.04.
        if (!stack.m_41619_()) {
            ItemEntity item = new ItemEntity(f_58857_,
                    f_58858_.m_123341_() + 0.5 + out.m_122429_() * 0.65,
                    f_58858_.m_123342_() + 0.5 + out.m_122430_() * 0.65,
                    f_58858_.m_123343_() + 0.5 + out.m_122431_() * 0.65, stack);
            item.m_20334_(out.m_122429_() * 0.04, out.m_122430_() * 0.04,
                    out.m_122431_() * 0.04);
            // If the item can't be added, this returns false; tick keeps the aspect and a new
            // crystal is made next time.
            if (!f_58857_.m_7967_(item)) {
                return false;
            }
            // Block event id 0 goes through the block's m_8133_ to m_7531_ and starts the vent
            // animation. It is sent only when a crystal is dropped, not when all of it was
            // inserted.
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 0, 0);
        }
        // The sound plays whether the crystal was inserted or dropped, with a pitch of 2.6 ± 0.8.
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_,
                SoundSource.BLOCKS, 0.25F,
                2.6F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.8F);
        return true;
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Every non-negative id is handled here. Only clients set venting; negative ids go to
        // super.
        if (id >= 0) {
            if (f_58857_ != null && f_58857_.f_46443_) {
                venting = 7;
            }
            return true;
        }
        return super.m_7531_(id, value);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (aspect != null) {
            // Only the aspect's tag is saved, under "Aspect"; progress and count are not.
            tag.m_128359_("Aspect", aspect.tag());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing or unknown "Aspect" string leaves the chamber empty, and the counters reset
        // whenever data is loaded.
        aspect = TCAspects.catalog().find(tag.m_128461_("Aspect")).orElse(null);
        progress = 0;
        count = 0;
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is built from m_187482_, so clients get the same "Aspect" key through
        // load.
        return m_187482_();
    }

    /**
     * Both the packet from this method and m_58483_ come from
     * ClientboundBlockEntityDataPacket.m_195640_(this).
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
