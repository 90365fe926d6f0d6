/*
 * Holds a 5000 mB fluid tank and one bath-salts slot, and on every 40th server tick tries to turn
 * 1000 mB of the tank into a fluid block above the spa. In mix mode it needs water in the tank and
 * bath salts in the slot, places pure water and uses up one item; otherwise it places the tank
 * fluid's own block. tick picks the spot, valid checks it, and place writes the block and pays the
 * cost. sync then marks the entity changed and pushes a block update so clients and the menu see
 * the new state.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public class ArcaneSpaBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /**
     * Every fill or drain calls sync, so tank contents reach clients with no extra handling.
     */
    private final FluidTank tank = new FluidTank(5000) {
        @Override
        protected void onContentsChanged() {
            sync();
        }
    };
    private LazyOptional<IFluidHandler> fluid = LazyOptional.of(() -> tank);
    /**
     * This down-facing wrapper serves every side except the top; the slot rules only single out
     * UP, so any other face gets the same access.
     */
    private LazyOptional<IItemHandler> sideItems = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
    private LazyOptional<IItemHandler> topItems = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    private boolean mix = true;
    /**
     * Lets the placement logic run once per 40 ticks. It is reset to 0 on load, so the first tick
     * after loading runs a check.
     */
    private int counter;

    public ArcaneSpaBlockEntity(final BlockPos pos, final BlockState state) {
        super(TCArcane.ARCANE_SPA_ENTITY.get(), pos, state);
    }

    public FluidTank tank() {
        return this.tank;
    }

    public boolean mix() {
        return this.mix;
    }

    public void toggleMix() {
        ArcaneSpaBlockEntity.this.mix = !this.mix;
        this.sync();
    }

    public void tick() {
        // Returns early on the client, on 39 of every 40 calls, while the block has a redstone
        // signal, and when less than one bucket (1000 mB) is stored. The counter only advances
        // once the level checks pass: at 0 the check runs and it becomes 1, then 1 to 39 are
        // skipped.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.counter++ % 40 != 0 || this.f_58857_.m_276867_(this.f_58858_) || this.tank.getFluidAmount() < 1000) return;
        if (this.mix && (this.tank.getFluid().getFluid() != Fluids.f_76193_ || !(this.m_8020_(0).m_41720_() instanceof BathSaltsItem))) return;
        // Mix mode always places pure water. Otherwise the tank fluid's default block form is
        // used, so a fluid with no placeable block gives air and is rejected below.
        final BlockState output = this.mix ?
            TCCleansing.PURE_WATER.get().m_49966_() :
            this.tank.getFluid().getFluid().m_76145_().m_76188_();
        // Water is also refused in dimensions where it would evaporate.
        if (output.m_60795_() || (output.m_60713_(Blocks.f_49990_) && this.f_58857_.m_6042_().f_63857_())) return;
        final BlockPos center = this.f_58858_.m_7494_();
        // When the space above already holds a source of the output, the pool spreads instead. It
        // scans the 5x5 layer around that space, x then z from -2 to 2, and fills only the first
        // valid spot that touches an existing source, one block per run. If none qualifies,
        // nothing is placed or drained.
        if (legacySource(this.f_58857_.m_8055_(center), output.m_60734_())) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    final BlockPos target = center.m_7918_(x, 0, z);
                    if (this.valid(target, output.m_60734_(), true)) {
                        this.place(target, output);
                        return;
                    }
                }
            }
            return;
        }
        // Otherwise the block directly above is filled if valid, with no neighbour requirement.
        if (this.valid(center, output.m_60734_(), false)) this.place(center, output);
    }

    // A source block of the given fluid: one quanta for finite fluids, level 0 for vanilla liquids.
    private static boolean legacySource(final BlockState state, final Block block) {
        if (!state.m_60713_(block)) return false;
        if (state.m_61138_(FiniteFluidBlock.QUANTA)) return state.m_61143_(FiniteFluidBlock.QUANTA) == 1;
        // A block of the fluid with no level property counts as a source.
        return !state.m_61138_(LiquidBlock.f_54688_) || state.m_61143_(LiquidBlock.f_54688_) == 0;
    }

    private boolean valid(final BlockPos pos, final Block block, final boolean adjacent) {
        // A spot must be loaded, inside build height, and above a block whose top face is sturdy,
        // so the fluid has a floor.
        if (this.f_58857_.m_151570_(pos) || !this.f_58857_.m_46805_(pos) || !this.f_58857_.m_8055_(pos.m_7495_())
            .m_60783_(this.f_58857_, pos.m_7495_(), Direction.UP)) return false;
        final BlockState current = this.f_58857_.m_8055_(pos);
        // The current block must be replaceable and not already a source, so solid blocks and
        // existing sources are left alone.
        if (!current.m_247087_() || legacySource(current, block)) return false;
        // Spreading also needs a source of the same block on one of the six faces, which keeps the
        // pool connected.
        if (!adjacent) return true;
        for (final Direction face : Direction.values()) {
            if (legacySource(this.f_58857_.m_8055_(pos.m_121945_(face)), block)) return true;
        }
        return false;
    }

    private void place(final BlockPos pos, BlockState output) {
        // Finite fluid blocks are placed full, at their capacity, not at the default quanta.
        if (output.m_60734_() instanceof FiniteFluidBlock finite) output = output.m_61124_(FiniteFluidBlock.QUANTA, finite.capacity());
        // Flag 3 updates neighbours and clients. If the placement is refused, no salts or fluid
        // are used.
        if (!this.f_58857_.m_7731_(pos, output, 3)) return;
        if (this.mix) this.m_8020_(0).m_41774_(1);
        this.tank.drain(1000, IFluidHandler.FluidAction.EXECUTE);
        this.sync();
    }

    /**
     * Called after every change to items, tank or mode. Marking changed gets the data saved, and
     * on the server flag 2 sends the update to clients.
     */
    public void sync() {
        this.m_6596_();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
    }

    @Override public int m_6643_() {return 1;}
    @Override public boolean m_7983_() {return this.m_8020_(0).m_41619_();}
    @Override public ItemStack m_8020_(final int slot) {return slot == 0 ? this.items.get(0) : ItemStack.f_41583_;}
    @Override public ItemStack m_7407_(final int slot, final int amount) {final ItemStack result = ContainerHelper.m_18969_(this.items, slot, amount); if (!result.m_41619_()) this.sync(); return result;}
    @Override public ItemStack m_8016_(final int slot) {return ContainerHelper.m_18966_(this.items, slot);}
    /**
     * Stored stacks are copied down to at most 64 items.
     */
    @Override public void m_6836_(final int slot, final ItemStack item) {if (slot == 0) {this.items.set(0, item.m_255036_(Math.min(64, item.m_41613_()))); this.sync();}}
    @Override public void m_6211_() {this.items.clear(); this.sync();}
    /**
     * Usable only while this entity is still the one at its position and the player is within 8
     * blocks (squared distance 64).
     */
    @Override public boolean m_6542_(final Player player) {return this.f_58857_ != null && this.f_58857_.m_7702_(this.f_58858_) == this && player.m_20238_(this.f_58858_.m_252807_()) <= 64.0D;}
    @Override public boolean m_7013_(final int slot, final ItemStack item) {return slot == 0 && item.m_41720_() instanceof BathSaltsItem;}
    /**
     * The top exposes no slots, so automation from above can neither insert nor extract.
     */
    @Override public int[] m_7071_(final Direction face) {return face == Direction.UP ? new int[0] : new int[] {0};}
    @Override public boolean m_7155_(final int slot, final ItemStack item, final Direction face) {return face != Direction.UP && this.m_7013_(slot, item);}
    @Override public boolean m_7157_(final int slot, final ItemStack item, final Direction face) {return face != Direction.UP && slot == 0;}

    @Override public Component m_5446_() {return Component.m_237115_("block.thaumcraft.arcane_spa");}
    @Override public AbstractContainerMenu m_7208_(final int id, final Inventory inventory, final Player player) {return new ArcaneSpaMenu(id, inventory, this);}

    /**
     * Mode goes under "mix" and the tank under "Tank"; loading reads the same keys.
     */
    @Override protected void m_183515_(final CompoundTag tag) {super.m_183515_(tag); ContainerHelper.m_18973_(tag, this.items); tag.m_128379_("mix", this.mix); tag.m_128365_("Tank", this.tank.writeToNBT(new CompoundTag()));}
    /**
     * Items are cleared first so that an empty saved slot leaves no stale stack.
     */
    @Override public void m_142466_(final CompoundTag tag) {super.m_142466_(tag); this.items.clear(); ContainerHelper.m_18980_(tag, this.items); this.mix = tag.m_128471_("mix"); this.tank.readFromNBT(tag.m_128469_("Tank")); this.counter = 0;}
    @Override public CompoundTag m_5995_() {return this.m_187482_();}
    public ClientboundBlockEntityDataPacket getUpdatePacket() {return ClientboundBlockEntityDataPacket.m_195640_(this);}

    @Override
    public <T> LazyOptional<T> getCapability(final Capability<T> capability, final Direction side) {
        // A removed entity falls through to the default capabilities.
        if (!this.m_58901_()) {
            // The top side gets no fluid access.
            if (capability == ForgeCapabilities.FLUID_HANDLER) return side == Direction.UP ? LazyOptional.empty() : this.fluid.cast();
            if (capability == ForgeCapabilities.ITEM_HANDLER) return (side == Direction.UP ? this.topItems : this.sideItems).cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.fluid.invalidate();
        this.sideItems.invalidate();
        this.topItems.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated optionals can't be reused, so fresh ones are made.
        this.fluid = LazyOptional.of(() -> this.tank);
        this.sideItems = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
        this.topItems = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
