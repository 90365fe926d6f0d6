/*
 * Holds up to 32 units of one aspect and hands it out to neighbouring essentia pipes, while
 * refusing all piped input. The stored aspect and amount change only through addToContainer and
 * takeFromContainer. takeEssentia wraps takeFromContainer for pipe pulls from any side that
 * connectable allows, and label pins an optional filter aspect. Each mutation ends in changed(),
 * which flags the entity and, where f_58857_.f_46443_ is false, notifies the level so the tag
 * built by m_5995_ can reach clients. Saving and loading round-trip the aspect, filter, amount and
 * facing through NBT.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class AlembicBlockEntity extends BlockEntity implements EssentiaVessel, EssentiaTransport, RevealedAspectContainer, WandInteractable {
    private Aspect aspect;
    private Aspect filter;
    /**
     * The methods below keep one rule: amount > 0 implies that aspect is non-null. Aspect may stay
     * set with amount 0 after a zero-quantity insert.
     */
    private int amount;
    private Direction facing = Direction.NORTH;

    public AlembicBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ALEMBIC_ENTITY.get(), pos, state);
    }

    @Override
    public Aspect aspect() {
        return aspect;
    }

    public Aspect filter() {
        return filter;
    }

    public Direction facing() {
        return facing;
    }

    /**
     * Any side that fails the axis test is ignored. Loading uses the same test to fall back to
     * NORTH, so facing never holds a side that a reload would reset.
     */
    public void face(Direction side) {
        if (side.m_122434_().m_122479_()) {
            facing = side;
            changed();
        }
    }

    @Override
    public int amount() {
        return amount;
    }

    @Override
    public int capacity() {
        return 32;
    }

    @Override
    public boolean accepts(Aspect selected) {
        return selected != null;
    }

    @Override
    public boolean acceptsPhials() {
        return false;
    }

    @Override
    public AspectAmounts revealedAspects() {
        return aspect == null ? new AspectAmounts() : new AspectAmounts().add(aspect, amount);
    }

    /**
     * Acts only when no filter is set. An empty alembic adopts the chosen aspect. A non-empty one
     * keeps its contents and takes its current aspect as the label, ignoring selected. For
     * example, while holding 5 of one aspect, labelling with another still filters on the held
     * one.
     */
    public void label(Aspect selected) {
        if (filter == null && selected != null) {
            if (amount == 0) {
                aspect = selected;
            }
            filter = aspect;
            changed();
        }
    }

    public void removeLabel() {
        filter = null;
        changed();
    }

    public void empty() {
        amount = 0;
        aspect = null;
        changed();
    }

    @Override
    public int addToContainer(Aspect selected, int quantity) {
        if (selected == null || quantity < 0) {
            return quantity;
        }
        if (amount > 0 && !selected.equals(aspect)) {
            return quantity;
        }
        int inserted = Math.min(quantity, capacity() - amount);
        aspect = selected;
        amount += inserted;
        changed();
        return quantity - inserted;
    }

    @Override
    public boolean contains(Aspect selected, int quantity) {
        return selected != null && selected.equals(aspect) && quantity >= 0 && amount >= quantity;
    }

    @Override
    public boolean takeFromContainer(Aspect selected, int quantity) {
        if (!contains(selected, quantity)) {
            return false;
        }
        // contains has already ensured that quantity lies between 0 and amount, so amount cannot
        // go negative. Reaching zero clears the aspect so that a different one may be added next.
        amount -= quantity;
        if (amount == 0) {
            aspect = null;
        }
        changed();
        return true;
    }

    @Override
    public boolean connectable(Direction side) {
        // Pipes may attach on every side except the facing side and DOWN.
        return side != facing && side != Direction.DOWN;
    }

    @Override
    public boolean canInput(Direction side) {
        return false;
    }

    @Override
    public boolean canOutput(Direction side) {
        // Output is allowed exactly where a connection is. canInput and addEssentia reject all
        // input, so the alembic only ever drains into pipes.
        return connectable(side);
    }

    @Override
    public Aspect suctionType(Direction side) {
        return null;
    }

    @Override
    public int suction(Direction side) {
        return 0;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction side) {
        return aspect;
    }

    @Override
    public int essentiaAmount(Direction side) {
        return amount;
    }

    @Override
    public int takeEssentia(Aspect selected, int quantity, Direction side) {
        // All or nothing: asking for 5 with 3 stored returns 0 and removes nothing. A side that
        // cannot output also returns 0.
        return canOutput(side) && takeFromContainer(selected, quantity) ? quantity : 0;
    }

    @Override
    public int addEssentia(Aspect selected, int quantity, Direction side) {
        return 0;
    }

    /**
     * Every state change routes through here. m_6596_ flags the entity. The m_7260_ call, with the
     * current state passed twice and flag 2, is made only when f_58857_ is set and its f_46443_
     * flag is false.
     */
    public void changed() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // A null aspect or filter is omitted rather than written, and loading maps any lookup miss
        // to null through orElse.
        if (aspect != null) {
            tag.m_128359_("aspect", aspect.tag());
        }
        if (filter != null) {
            tag.m_128359_("AspectFilter", filter.tag());
        }
        // The short cast loses nothing because amount never exceeds capacity() of 32.
        tag.m_128376_("amount", (short) amount);
        tag.m_128344_("facing", (byte) facing.m_122411_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        aspect = TCAspects.catalog().find(tag.m_128461_("aspect")).orElse(null);
        filter = TCAspects.catalog().find(tag.m_128461_("AspectFilter")).orElse(null);
        // Amount is clamped to 0..32 and forced to 0 when no aspect was found. A saved 40 loads as
        // 32, a negative value loads as 0, and an unknown aspect leaves the alembic empty.
        amount = aspect == null ? 0 : Math.max(0, Math.min(capacity(), tag.m_128448_("amount")));
        facing = Direction.m_122376_(tag.m_128445_("facing"));
        if (!facing.m_122434_().m_122479_()) {
            facing = Direction.NORTH;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The render box is the block's own box grown by 1 on x and z and not at all on y. It
        // covers the 3 by 3 ring of blocks around the alembic at its own height.
        return new AABB(f_58858_).m_82377_(1.0D, 0.0D, 1.0D);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Both permission checks, the level's and the player's, must pass before anything changes;
        // otherwise the wand use fails.
        if (!f_58857_.m_7966_(player, f_58858_) || !player.m_36204_(f_58858_, context.m_43719_(), stack)) {
            return InteractionResult.FAIL;
        }
        // Facing changes only where f_46443_ is false. face() then ignores faces that fail its
        // axis test, so some clicks leave the facing as it was.
        if (!f_58857_.f_46443_) {
            face(context.m_43719_());
        }
        return InteractionResult.m_19078_(f_58857_.f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack stack, Player player) {
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack stack, Player player, int remainingTicks) {
    }

    @Override
    public void onWandRelease(ItemStack stack, Level level, Player player, int remainingTicks) {
    }

    // vanilla update packet hook, delegating to getUpdatePacket
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
