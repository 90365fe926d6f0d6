/*
 * Runs a furnace that burns fuel from slot 1 to turn the item in slot 0 into stored aspect
 * amounts, capped at 50 total vis, and pushes single units of those aspects into up to five
 * alembics stacked directly above. The server-side tick drives everything: it counts down burn
 * time, refuels only when the input can be smelted, advances cook progress toward a smelt time
 * derived from the input's aspect total and nearby bellows, and runs distribution every 20 or 40
 * ticks. A five-value data view feeds the menu, and per-side wrappers expose the two slots to
 * automation.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;

public class AlchemyFurnaceBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    /**
     * Slot 0 holds the item being rendered into aspects and slot 1 holds fuel.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private AspectAmounts aspects = new AspectAmounts();
    /**
     * Ticks of fuel left; currentBurn below keeps the full length of the last fuel so the menu can
     * scale its flame gauge.
     */
    private int burn;
    private int currentBurn;
    private int cook;
    /**
     * Recomputed each time canSmelt succeeds; 100 only applies before the first check.
     */
    private int smeltTime = 100;
    /**
     * Free-running server tick counter, used only to space out distribution.
     */
    private int ticks;
    /**
     * Set when the last consumed fuel was alumentum, which halves the distribution interval from
     * 40 to 20 ticks.
     */
    private boolean speedBoost;
    private String customName = "";
    /**
     * One lazily built wrapper per direction, rebuilt by reviveCaps and invalidated together.
     */
    private final EnumMap<Direction, LazyOptional<IItemHandlerModifiable>> automation = new EnumMap<>(Direction.class);

    public AlchemyFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ALCHEMY_FURNACE_ENTITY.get(), pos, state);
        this.initCaps();
    }

    /**
     * Truncates the long total to int; canSmelt only admits input that keeps the total within 50.
     */
    public int vis() {
        return (int) this.aspects.total();
    }

    public boolean burning() {
        return this.burn > 0;
    }

    /**
     * Returns a copy, so callers cannot alter the furnace's own amounts.
     */
    public AspectAmounts aspects() {
        return this.aspects.copy();
    }

    /**
     * The index order is the contract with the menu: 0 cook, 1 burn, 2 full burn, 3 vis, 4 smelt
     * time; writes are ignored, so values only flow out.
     */
    public final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> AlchemyFurnaceBlockEntity.this.cook;
                case 1 -> AlchemyFurnaceBlockEntity.this.burn;
                case 2 -> AlchemyFurnaceBlockEntity.this.currentBurn;
                case 3 -> AlchemyFurnaceBlockEntity.this.vis();
                case 4 -> AlchemyFurnaceBlockEntity.this.smeltTime;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {}

        @Override
        public int m_6499_() {
            return 5;
        }
    };

    public void tick() {
        // Only the server runs the furnace logic.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        this.ticks++;
        // Captured before the decrement, so fuel running out this tick still counts as a lit-state
        // change.
        boolean wasBurning = this.burning();
        if (this.burn > 0) this.burn--;
        // With the boost off, distribution fires on ticks 40, 80 and so on; the counter is never
        // reset, so switching the boost only changes the divisor.
        if (this.ticks % (this.speedBoost ? 20 : 40) == 0 && !this.aspects.isEmpty()) {
            this.distribute();
        }
        // Fuel is consumed only when something can be smelted, so an idle furnace keeps its fuel;
        // a zero fuel time leaves it unlit.
        if (this.burn == 0 && this.canSmelt()) {
            this.currentBurn = this.burn = fuelTime(this.items.get(1));
            if (this.burn > 0) {
                ItemStack fuel = this.items.get(1);
                this.speedBoost = fuel.m_150930_(TCItems.ALUMENTUM.get());
                // The remainder is read before shrinking and only replaces the slot once the last
                // item is used.
                ItemStack remainder = fuel.hasCraftingRemainingItem()
                        ? fuel.getCraftingRemainingItem() : ItemStack.f_41583_;
                fuel.m_41774_(1);
                if (fuel.m_41619_()) this.items.set(1, remainder);
            }
        }
        // canSmelt is checked again after refuelling, which also refreshes smeltTime for the
        // current input and bellows.
        if (this.burning() && this.canSmelt()) {
            // An input worth 5 aspects with no bellows completes after 50 ticks; progress drops to
            // zero whenever burning stops or the input becomes unsmeltable.
            if (++this.cook >= this.smeltTime) {
                this.cook = 0;
                this.aspects.add(inputAspects(this.items.get(0)));
                this.items.get(0).m_41774_(1);
                this.changed();
            }
        } else this.cook = 0;
        if (wasBurning != this.burning()) this.changed();
        if (this.burning() || wasBurning || this.cook > 0) this.m_6596_();
    }

    /**
     * Empty stacks and items without aspect data both give an empty amount, which slot validation
     * and canSmelt treat as unsmeltable.
     */
    public static AspectAmounts inputAspects(ItemStack stack) {
        return stack.m_41619_() ? new AspectAmounts() : ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new);
    }

    /**
     * Uses the standard smelting burn time through Forge, so ordinary furnace fuels work; an empty
     * stack gives zero.
     */
    public static int fuelTime(ItemStack stack) {
        return stack.m_41619_() ? 0 : ForgeHooks.getBurnTime(stack, RecipeType.f_44108_);
    }

    /**
     * Refuses input whose total would push stored vis past 50: at 45 vis an item worth 6 is
     * refused and one worth 5 accepted. It also sets smeltTime, each counted bellows cutting 12.5
     * percent, so a 4-aspect item with two bellows takes 4 * 10 * 0.75 = 30 ticks.
     */
    private boolean canSmelt() {
        AspectAmounts input = inputAspects(this.items.get(0));
        long amount = input.total();
        if (input.isEmpty() || amount < 0 || amount > 50 - this.vis()) return false;
        int bellows = BellowsBlockEntity.count(this.f_58857_, this.f_58858_, List.of(Direction.values()));
        this.smeltTime = (int)(amount * 10L * (1.0F - 0.125F * bellows));
        return true;
    }

    /**
     * Removes one unit and drops the entry at zero, so the aspect stops appearing in listings and
     * random picks.
     */
    private boolean take(Aspect aspect) {
        if (this.aspects.amount(aspect) < 1) return false;
        this.aspects.reduce(aspect, 1);
        if (this.aspects.amount(aspect) == 0) this.aspects.remove(aspect);
        return true;
    }

    // Moves single units of essentia into the column of alembics stacked above the furnace.
    private void distribute() {
        // Collects alembics from one to five blocks up, stopping at the first unloaded position or
        // non-alembic block, so only an unbroken stack counts.
        ArrayList<AlembicBlockEntity> column = new ArrayList<>();
        for (int height = 1; height <= 5; height++) {
            BlockPos pos = this.f_58858_.m_6630_(height);
            if (!this.f_58857_.m_46805_(pos) || !(this.f_58857_.m_7702_(pos) instanceof AlembicBlockEntity alembic)) break;
            column.add(alembic);
        }
        // Aspects handed out in the first pass, kept out of the random choice in the second pass.
        HashSet<Aspect> exclude = new HashSet<>();
        boolean moved = false;
        // First pass: each alembic already holding an aspect with room left gets one unit of that
        // aspect if the furnace has any.
        for (AlembicBlockEntity alembic : column) {
            if (alembic.aspect() != null && alembic.amount() < alembic.capacity() && this.take(alembic.aspect())) {
                Aspect selected = alembic.aspect();
                alembic.addToContainer(selected, 1);
                exclude.add(selected);
                moved = true;
            }
        }
        // Second pass considers only empty alembics: a labelled one asks for its filter aspect, an
        // unlabelled one gets a random remaining aspect, and the break fills at most one per call.
        for (AlembicBlockEntity alembic : column) {
            if (alembic.aspect() != null && alembic.amount() != 0) continue;
            Aspect selected = alembic.filter();
            if (selected == null) {
                List<Aspect> available = this.aspects.aspects().stream()
                        .filter(aspect -> !exclude.contains(aspect) && this.aspects.amount(aspect) > 0).toList();
                if (available.isEmpty()) continue;
                // Uses the level's random source, so which aspect an unlabelled alembic receives
                // is not predictable.
                selected = available.get(this.f_58857_.f_46441_.m_188503_(available.size()));
            }
            if (this.take(selected)) {
                alembic.addToContainer(selected, 1);
                moved = true;
                break;
            }
        }
        if (moved) this.changed();
    }

    /**
     * Marks the entity changed, then on the server sets LIT from burn time and CONTENTS from
     * whether any vis is stored. A new state is written with flag 3; an unchanged state is still
     * resent to clients with flag 2 so they refresh the entity, and neighbouring blocks are
     * notified last.
     */
    private void changed() {
        this.m_6596_();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        BlockState state = this.m_58900_();
        BlockState updated = state
                .m_61124_(AlchemyFurnaceBlock.LIT, this.burning())
                .m_61124_(AlchemyFurnaceBlock.CONTENTS, this.vis() > 0);
        if (state != updated) this.f_58857_.m_7731_(this.f_58858_, updated, 3);
        else this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        this.f_58857_.m_46717_(this.f_58858_, state.m_60734_());
    }

    @Override
    public int m_6643_() {
        return 2;
    }

    @Override
    public boolean m_7983_() {
        return this.items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int quantity) {
        // Only a non-empty removal triggers changed, avoiding needless block updates.
        ItemStack removed = ContainerHelper.m_18969_(this.items, slot, quantity);
        if (!removed.m_41619_()) this.changed();
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Unlike the split above, this removal does not call changed.
        return ContainerHelper.m_18966_(this.items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The stack is stored first and then capped, so the slot holds at most 64.
        this.items.set(slot, stack);
        if (stack.m_41613_() > 64) stack.m_41764_(64);
        this.changed();
    }

    @Override
    public void m_6211_() {
        this.items.clear();
        this.changed();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Valid only while this entity is still the one at its position and the player is within 8
        // blocks of its centre (squared distance 64).
        return this.f_58857_ != null && this.f_58857_.m_7702_(this.f_58858_) == this
                && player.m_20275_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5,
                this.f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Slot 0 takes anything with aspects, slot 1 anything with a burn time, and any other
        // index is refused.
        return slot == 0 ? !inputAspects(stack).isEmpty() : slot == 1 && fuelTime(stack) > 0;
    }

    @Override
    public int[] m_7071_(Direction side) {
        // The top exposes no slots, the bottom exposes fuel, and each horizontal side exposes the
        // input slot.
        return side == Direction.UP ? new int[0] : side == Direction.DOWN ? new int[] {1} : new int[] {0};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        // Inserting from below therefore only reaches fuel and from the sides only input, each
        // still subject to slot validity.
        return side != Direction.UP && this.m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // Extraction is allowed everywhere except that the fuel slot, pulled from below, only
        // releases the one item type named here.
        return side != Direction.DOWN || slot != 1 || stack.m_150930_(Items.f_42446_);
    }

    public void setCustomName(String name) {
        this.customName = name;
        this.m_6596_();
    }

    @Override
    public Component m_5446_() {
        // An empty custom name falls back to the translated default title.
        return this.customName.isEmpty() ? Component.m_237115_("container.alchemyfurnace")
                : Component.m_237113_(this.customName);
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new AlchemyFurnaceMenu(id, inventory, this, this.data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // currentBurn and smeltTime are not saved; load and the next smelt check rebuild them.
        ContainerHelper.m_18973_(tag, this.items);
        AspectNbt.write(tag, this.aspects);
        tag.m_128405_("BurnTime", this.burn);
        tag.m_128405_("CookTime", this.cook);
        tag.m_128379_("speedBoost", this.speedBoost);
        if (!this.customName.isEmpty()) tag.m_128359_("CustomName", this.customName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.items.clear();
        ContainerHelper.m_18980_(tag, this.items);
        this.aspects = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        // Entries with zero or negative amounts from the tag are dropped, so stored vis only
        // counts positive units.
        for (Aspect aspect : this.aspects.aspects()) {
            if (this.aspects.amount(aspect) <= 0) this.aspects.remove(aspect);
        }
        // Negative saved times are clamped to zero.
        this.burn = Math.max(0, tag.m_128451_("BurnTime"));
        this.cook = Math.max(0, tag.m_128451_("CookTime"));
        // The full burn length is rebuilt from whatever fuel remains in slot 1, not from the fuel
        // that was burning.
        this.currentBurn = fuelTime(this.items.get(1));
        this.speedBoost = tag.m_128471_("speedBoost");
        this.customName = tag.m_128461_("CustomName");
    }

    private void initCaps() {
        for (Direction side : Direction.values()) {
            // Each wrapper is bound to its side, so it follows the face rules and the insert and
            // extract checks above.
            this.automation.put(side, LazyOptional.of(() -> new SidedInvWrapper(this, side)));
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // A null side or a removed entity gets nothing from here and falls through to the parent.
        if (capability == ForgeCapabilities.ITEM_HANDLER && side != null && !this.m_58901_()) {
            return this.automation.get(side).cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.automation.values().forEach(LazyOptional::invalidate);
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        this.initCaps();
    }
}
