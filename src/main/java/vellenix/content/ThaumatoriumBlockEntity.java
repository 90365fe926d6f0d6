/*
 * Runs one half of a two-block machine. The non-UPPER half is the controller: it owns the live
 * ThaumatoriumProcess and the single input stack, and on the server it drives the process by
 * passing itself in as its Host. The upper half forwards slot, essentia and process calls through
 * controller(), and it turns itself into the alchemical construct block once no controller is
 * found. As host it supplies recipes, the input, heat, redstone power, a recipe limit counted from
 * neighbouring matrices, and essentia pulled from neighbours, and it delivers finished output to
 * an inventory in front or drops it. On the client only the venting countdown and its particles
 * run.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.client.EssentiaVentParticles;

public class ThaumatoriumBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider, EssentiaTransport, RevealedAspectContainer, ThaumatoriumProcess.Host {
    /**
     * Both halves build one, but process() and the server tick use the controller's; an upper
     * half's own copy is returned only while its controller is missing.
     */
    private final ThaumatoriumProcess process = new ThaumatoriumProcess();
    /**
     * Only the controller's value matters, since every slot method reads and writes core.input.
     */
    private ItemStack input = ItemStack.f_41583_;
    /**
     * Client-only particle countdown, set to 7 by m_7531_ and decremented once per tick in tick().
     */
    private int venting;
    /**
     * Replaced in reviveCaps because invalidateCaps invalidates this instance.
     */
    private LazyOptional<IItemHandler> automation = LazyOptional.of(() -> new InvWrapper(this));

    public ThaumatoriumBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.THAUMATORIUM_ENTITY.get(), pos, state);
    }

    public boolean upper() {
        return m_58900_().m_61143_(ThaumatoriumBlock.UPPER);
    }

    /**
     * Null means the pair is broken: the neighbour position is unloaded, holds no Thaumatorium, or
     * holds another upper half. Callers treat null as "do nothing" or "empty".
     */
    public ThaumatoriumBlockEntity controller() {
        if (!upper())
            return this;
        return f_58857_ != null
            && f_58857_.m_46805_(f_58858_.m_7495_())
            && f_58857_.m_7702_(f_58858_.m_7495_()) instanceof ThaumatoriumBlockEntity core
            && !core.upper()
            ? core
            : null;
    }

    public ThaumatoriumProcess process() {
        ThaumatoriumBlockEntity core = controller();
        return core == null ? process : core.process;
    }

    /**
     * Read from the controller's state so both halves report the same direction; a detached upper
     * half falls back to its own FACING.
     */
    public Direction facing() {
        ThaumatoriumBlockEntity core = controller();
        return (core == null ? m_58900_() : core.m_58900_()).m_61143_(ThaumatoriumBlock.FACING);
    }

    public void tick() {
        if (f_58857_ == null)
            return;
        if (f_58857_.f_46443_) {
            // Only the lower half vents, one particle per tick, so a venting of 7 gives seven
            // particles.
            if (!upper() && venting > 0) {
                venting--;
                // Each jitter term is 0.1 - r * 0.2 with r in [0, 1), which gives a value in
                // (-0.2, 0.1] (approaching -0.1 only as r approaches 1). The base position and
                // velocity are pushed toward the facing side by half and a quarter of its step.
                float x = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                float z = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                float y = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                float dx = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                float dz = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                float dy = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
                EssentiaVentParticles.emit(f_58857_, f_58858_.m_123341_() + 0.5D + x + facing().m_122429_() / 2.0F, f_58858_.m_123342_() + 0.5D + y, f_58858_.m_123343_() + 0.5D + z + facing().m_122431_() / 2.0F, facing().m_122429_() / 4.0F + dx, dy, facing().m_122431_() / 4.0F + dz, 16777215);
            }
            return;
        }
        if (upper()) {
            // Flag 3 is passed to m_7731_; the detached upper half stops being a Thaumatorium
            // here.
            if (controller() == null)
                f_58857_.m_7731_(f_58858_, TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 3);
            return;
        }
        // Only the server-side lower half advances the machine.
        process.tick(this);
    }

    @Override
    public Optional<CrucibleRecipe> recipe(ResourceLocation id) {
        if (f_58857_ == null)
            return Optional.empty();
        // Empty when the id is unknown or names a recipe of another class.
        return f_58857_.m_7465_().m_44043_(id).filter(CrucibleRecipe.class::isInstance).map(CrucibleRecipe.class::cast);
    }

    @Override
    public ItemStack input() {
        return input;
    }

    @Override
    public void consumeInput() {
        // Goes through the container method so the removal lands on the controller's stack and
        // fires changed().
        m_7407_(0, 1);
    }

    @Override
    public boolean heated() {
        // Heat source is read two blocks below the lower half's own position, under the crucible;
        // only lava, fire and nitor count.
        BlockPos pos = f_58858_.m_6625_(2);
        if (!f_58857_.m_46805_(pos))
            return false;
        BlockState state = f_58857_.m_8055_(pos);
        return state.m_60713_(Blocks.f_49991_)
            || state.m_60713_(Blocks.f_50083_)
            || state.m_60713_(TCArcane.NITOR.get());
    }

    @Override
    public boolean powered() {
        // True if the check passes at this position or at either of the two neighbouring positions
        // tested.
        return f_58857_.m_276867_(f_58858_)
            || f_58857_.m_276867_(f_58858_.m_7495_())
            || f_58857_.m_276867_(f_58858_.m_7494_());
    }

    /**
     * Starts at 1 and adds 2 for each mnemonic matrix beside either level whose FACING points back
     * at this column. DOWN and the front side are skipped. For example, two matching matrices give
     * 1 + 2 + 2 = 5.
     */
    @Override
    public int recipeLimit() {
        int capacity = 1;
        for (int y = 0; y <= 1; y++)
            for (Direction side : Direction.values()) {
                if (side == Direction.DOWN || side == facing())
                    continue;
                BlockPos pos = f_58858_.m_6630_(y).m_121945_(side);
                if (f_58857_.m_46805_(pos)
                    && f_58857_.m_8055_(pos).m_60713_(TCArcane.MNEMONIC_MATRIX.get())
                    && f_58857_.m_8055_(pos).m_61143_(MnemonicMatrixBlock.FACING) == side.m_122424_())
                    capacity += 2;
            }
        return capacity;
    }

    /**
     * Looks at the block one step toward facing on the same level and tries three sources in
     * order: its item-handler capability on the face turned back toward us, then a
     * WorldlyContainer through SidedInvWrapper, then a plain Container. Empty if the position is
     * unloaded or none of them apply.
     */
    private Optional<IItemHandler> outputInventory() {
        BlockPos pos = f_58858_.m_7918_(facing().m_122429_(), 0, facing().m_122431_());
        if (!f_58857_.m_46805_(pos))
            return Optional.empty();
        net.minecraft.world.level.block.entity.BlockEntity target = f_58857_.m_7702_(pos);
        if (target == null)
            return Optional.empty();
        Optional<IItemHandler> capability = target.getCapability(ForgeCapabilities.ITEM_HANDLER, facing().m_122424_()).resolve();
        if (capability.isPresent())
            return capability;
        if (target instanceof WorldlyContainer sided)
            return Optional.of(new SidedInvWrapper(sided, facing().m_122424_()));
        if (target instanceof Container container)
            return Optional.of(new InvWrapper(container));
        return Optional.empty();
    }

    @Override
    public boolean outputFits(CrucibleRecipe recipe) {
        if (!f_58857_.m_46805_(f_58858_.m_7918_(facing().m_122429_(), 0, facing().m_122431_())))
            return false;
        return outputInventory()
            .map(target -> ItemHandlerHelper.insertItemStacked(target, recipe.m_8043_(f_58857_.m_9598_()), true).m_41619_())
            .orElse(true);
    }

    @Override
    public int draw(Aspect aspect) {
        for (int y = 0; y <= 1; y++)
            for (Direction side : Direction.values()) {
                if (side == facing() || side == Direction.DOWN || (y == 0 && side == Direction.UP))
                    continue;
                BlockPos pos = f_58858_.m_6630_(y).m_121945_(side);
                if (!f_58857_.m_46805_(pos)
                    || !(f_58857_.m_7702_(pos) instanceof EssentiaTransport source)
                    || !source.connectable(side.m_122424_())
                    || source.essentiaAmount(side.m_122424_()) <= 0
                    || source.suction(side.m_122424_()) >= process.suctionAmount()
                    || source.minimumSuction() > process.suctionAmount())
                    continue;
                int drawn = source.takeEssentia(aspect, 1, side.m_122424_());
                if (drawn > 0)
                    return drawn;
            }
        return 0;
    }

    @Override
    public void complete(CrucibleRecipe recipe, String author) {
        ItemStack output = recipe.m_8043_(f_58857_.m_9598_());
        if (f_58857_ instanceof ServerLevel server) {
            ServerPlayer player = server.m_7654_().m_6846_().m_11255_(author);
            if (player != null && player.m_9236_() == f_58857_)
                ForgeEventFactory.firePlayerCraftingEvent(player, output,
                                                          new SimpleContainer(input.m_41777_()));
        }
        // Without an output inventory the whole result counts as remainder and is dropped.
        ItemStack remainder = output;
        Optional<IItemHandler> inventory = outputInventory();
        if (inventory.isPresent())
            remainder = ItemHandlerHelper.insertItemStacked(inventory.get(), output, false);
        if (!remainder.m_41619_()) {
            // The leftover is spawned just in front of the facing side with a small outward push.
            ItemEntity entity = new ItemEntity(f_58857_,
                                               f_58858_.m_123341_() + 0.5D + facing().m_122429_() * 0.66D,
                                               f_58858_.m_123342_() + 0.33D + facing().m_122424_().m_122430_(),
                                               f_58858_.m_123343_() + 0.5D + facing().m_122431_() * 0.66D,
                                               remainder.m_41777_());
            entity.m_20334_(0.075F * facing().m_122429_(),
                            0.025000000372529030D,
                            0.075F * facing().m_122431_());
            f_58857_.m_7967_(entity);
            // Event id 0 is the one m_7531_ answers on clients by starting the venting particles.
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 0, 0);
        }
        // The sound plays on every completion, whether or not anything was dropped.
        f_58857_.m_5594_(null,
                         f_58858_,
                         SoundEvents.f_11937_,
                         SoundSource.BLOCKS,
                         0.25F,
                         2.6F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.8F);
    }

    @Override
    public void changed() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    public AspectAmounts revealedAspects() {
        return process().stored();
    }

    @Override
    public boolean connectable(Direction face) {
        // Essentia can enter from any face except the front, and only while the pair is intact.
        return controller() != null && face != facing();
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        // The machine only takes essentia in: it never outputs, reports no stored type or amount,
        // and gives nothing from takeEssentia.
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        return process().suction();
    }

    @Override
    public int suction(Direction face) {
        // Every face reports the controller's suction, whichever half is asked.
        return process().suctionAmount();
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        ThaumatoriumBlockEntity core = controller();
        // Returns amount minus the value process.add gives back. For example, offering 5 when add
        // returns 2 reports 3.
        return core == null || !canInput(face) ? 0 : amount - core.process.add(aspect, amount, core);
    }

    /**
     * A single slot, index 0, the input.
     */
    public int m_6643_() {
        return 1;
    }

    public boolean m_7983_() {
        return m_8020_(0).m_41619_();
    }

    public ItemStack m_8020_(int slot) {
        ThaumatoriumBlockEntity core = controller();
        // Any other index, or a broken pair, reads as empty.
        return slot == 0 && core != null ? core.input : ItemStack.f_41583_;
    }

    public ItemStack m_7407_(int slot, int amount) {
        ThaumatoriumBlockEntity core = controller();
        if (slot != 0 || core == null || amount <= 0)
            return ItemStack.f_41583_;
        // Splits off up to amount from the controller's stack and replaces a used-up stack with
        // the shared empty one.
        ItemStack taken = core.input.m_41620_(amount);
        if (core.input.m_41619_())
            core.input = ItemStack.f_41583_;
        core.changed();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        ThaumatoriumBlockEntity core = controller();
        if (slot == 0 && core != null) {
            // Swaps the stack out and returns it whole.
            ItemStack old = core.input;
            core.input = ItemStack.f_41583_;
            return old;
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        ThaumatoriumBlockEntity core = controller();
        if (slot != 0 || core == null)
            return;
        // The count is capped after storing; because the same object is stored, the cap applies to
        // the held input.
        core.input = stack;
        if (stack.m_41613_() > 64)
            stack.m_41764_(64);
        core.changed();
    }

    public void m_6211_() {
        m_6836_(0, ItemStack.f_41583_);
    }

    public boolean m_6542_(Player player) {
        ThaumatoriumBlockEntity core = controller();
        // The controller must still be the block entity at its own position, and the player within
        // a squared distance of 64 of its centre.
        return core != null && f_58857_ != null && f_58857_.m_7702_(core.f_58858_) == core
            && player.m_20275_(core.f_58858_.m_123341_() + 0.5D, core.f_58858_.m_123342_() + 0.5D, core.f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    public int[] m_7071_(Direction side) {
        // Every side exposes slot 0, and the next two methods accept insertion and extraction of
        // any stack there.
        return new int[] { 0 };
    }

    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        return slot == 0;
    }

    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return slot == 0;
    }

    public net.minecraft.network.chat.Component m_5446_() {
        return net.minecraft.network.chat.Component.m_237115_("container.alchemyfurnace");
    }

    public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int id, net.minecraft.world.entity.player.Inventory inventory, Player player) {
        // The controller may be null here when the pair is broken.
        return new ThaumatoriumMenu(id, inventory, controller());
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the controller writes process state and input, so an upper half's tag holds only
        // the base data.
        if (upper())
            return;
        process.save(tag);
        tag.m_128365_("Input", input.m_41739_(new CompoundTag()));
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        process.load(tag);
        input = ItemStack.m_41712_(tag.m_128469_("Input"));
    }

    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public boolean m_7531_(int event, int parameter) {
        if (event >= 0) {
            // Any non-negative event id counts as handled; on the client it also restarts a 7-tick
            // vent.
            if (f_58857_ != null && f_58857_.f_46443_)
                venting = 7;
            return true;
        }
        return super.m_7531_(event, parameter);
    }

    public AABB getRenderBoundingBox() {
        // Spans one block out on each horizontal side and two blocks up, covering both halves.
        return new AABB(f_58858_.m_123341_() - 1,
                        f_58858_.m_123342_(),
                        f_58858_.m_123343_() - 1,
                        f_58858_.m_123341_() + 2,
                        f_58858_.m_123342_() + 2,
                        f_58858_.m_123343_() + 2);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // The wrapper is offered only while m_58901_ is false; other capabilities fall to the
        // superclass.
        return capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_() ? automation.cast() : super.getCapability(capability, side);
    }

    public void invalidateCaps() {
        super.invalidateCaps();
        automation.invalidate();
    }

    public void reviveCaps() {
        super.reviveCaps();
        // A fresh wrapper is needed because the previous LazyOptional was invalidated.
        automation = LazyOptional.of(() -> new InvWrapper(this));
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
