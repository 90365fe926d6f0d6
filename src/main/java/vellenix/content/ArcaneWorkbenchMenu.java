package vellenix.content;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

import vellenix.aspect.Aspect;
import vellenix.client.ClientKnowledge;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/**
 * Arcane workbench menu. Slot 0 is the output, 1 the wand (table slot 10), 2..10 the grid (table
 * slots 0..8) and 11..46 the player inventory. An unlocked arcane recipe wins over any ordinary
 * recipe; its output appears only while the wand can pay, and taking it debits the wand once.
 * Primordial pearls in the grid are catalysts and are never used up.
 */
public class ArcaneWorkbenchMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices; END (47) is exclusive, 11 + 36 inventory slots.
     */
    private static final int RESULT = 0, WAND = 1, GRID = 2, INVENTORY = 11, HOTBAR = 38, END = 47;

    private final ArcaneWorkbenchBlockEntity table;
    private final Player player;
    private final ResultContainer result = new ResultContainer();
    // Copies of the table grid, rebuilt on every refresh; recipes only ever read this.
    private final TransientCraftingContainer grid = new TransientCraftingContainer(this, 3, 3);
    // At most one of the two is set: the matched arcane or ordinary recipe.
    private ArcaneRecipe arcane;
    private CraftingRecipe crafting;
    private Map<Aspect, Integer> visCost = Map.of();
    private ItemStack preview = ItemStack.f_41583_;

    /**
     * Client-side constructor: the table is resolved from the data the server sent.
     */
    public ArcaneWorkbenchMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, ArcaneWorkbenchBlockEntity.class, TCArcane.BLOCK.get(), ArcaneWorkbenchBlockEntity::new));
    }

    public ArcaneWorkbenchMenu(int id, Inventory inventory, ArcaneWorkbenchBlockEntity table) {
        super(TCArcane.MENU.get(), id);
        this.table = table;
        this.player = inventory.f_35978_;
        // The output slot accepts nothing. Taking from it runs craft before the normal take
        // handling.
        m_38897_(new Slot(result, 0, 160, 64) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player taker, ItemStack stack) {
                craft(taker, stack);
                super.m_142406_(taker, stack);
            }
        });
        // The wand slot holds one item and accepts only what the table allows in slot 10.
        m_38897_(new Slot(table, ArcaneWorkbenchBlockEntity.WAND, 160, 24) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return table.m_7013_(ArcaneWorkbenchBlockEntity.WAND, stack);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Menu slots 2..10 map row by row to table slots 0..8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                m_38897_(new Slot(table, row * 3 + col, 40 + col * 24, 40 + row * 24));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, 9 + row * 9 + col, 16 + col * 18, 151 + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, 16 + col * 18, 209));
        refresh();
    }

    public ItemStack wand() {
        return table.m_8020_(ArcaneWorkbenchBlockEntity.WAND);
    }

    /** The matched result, shown even when the wand cannot pay for it. */
    public ItemStack preview() {
        return preview;
    }

    /** Vis the matched arcane recipe costs before wand and player discounts; empty otherwise. */
    public Map<Aspect, Integer> visCost() {
        return visCost;
    }

    /**
     * Without a knowledge snapshot the set is empty, so no research marker counts as known.
     */
    private Set<String> known() {
        if (player instanceof ServerPlayer server)
            return KnowledgeSavedData.get(server.m_20194_()).snapshot(server.m_20148_())
                    .map(PlayerKnowledge::researchMarkers).orElse(Set.of());
        return ClientKnowledge.snapshot().map(PlayerKnowledge::researchMarkers).orElse(Set.of());
    }

    /**
     * Matches the grid again. The server also updates the output slot; the client only needs cost
     * and preview for the screen, its output slot comes from the server.
     */
    public void refresh() {
        Level level = player.m_9236_();
        // Copies, so matching can never change the table's own stacks.
        for (int i = 0; i < 9; i++)
            grid.m_6836_(i, table.m_8020_(i).m_41777_());
        Set<String> known = known();
        // The first unlocked matching arcane recipe in the manager's order wins.
        arcane = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(candidate -> candidate.m_5818_(grid, level) && candidate.unlocked(grid, known::contains))
                .findFirst().orElse(null);
        crafting = null;
        if (arcane != null) {
            visCost = Map.copyOf(arcane.visCost(grid));
            preview = arcane.m_5874_(grid, level.m_9598_());
        } else {
            crafting = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElse(null);
            visCost = Map.of();
            preview = crafting == null ? ItemStack.f_41583_ : crafting.m_5874_(grid, level.m_9598_());
        }
        // No fallback to an ordinary recipe: an arcane match the wand cannot pay shows nothing.
        if (!level.f_46443_)
            result.m_6836_(0, arcane == null || canPay() ? preview.m_41777_() : ItemStack.f_41583_);
    }

    private boolean canPay() {
        ItemStack wand = wand();
        // An empty cost always pays, so ordinary recipes always show. craft makes the same call
        // with the last argument true to debit.
        return visCost.isEmpty() || wand.m_41720_() instanceof CastingWandItem casting
                && !casting.isStaff(wand) && casting.consumeForPlayer(wand, player, visCost, true, true, false);
    }

    /** Pays for and consumes one craft of the output just taken, then matches the grid again. */
    private void craft(Player taker, ItemStack crafted) {
        // With nothing matched, the wand and the grid stay untouched.
        if (arcane == null && crafting == null) return;
        // Vis is charged to the taker before any ingredient is removed.
        if (!visCost.isEmpty())
            ((CastingWandItem) wand().m_41720_()).consumeForPlayer(wand(), taker, visCost, true, true, true);
        crafted.m_41720_().m_7836_(crafted, taker.m_9236_(), taker);
        ForgeEventFactory.firePlayerCraftingEvent(taker, crafted, grid);
        // Remainders are taken from the grid copy before the table stacks shrink.
        NonNullList<ItemStack> remainders = arcane != null ? arcane.m_7457_(grid) : crafting.m_7457_(grid);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = table.m_8020_(i);
            // Pearls give no remainder and are never reduced.
            if (stack.m_150930_(TCItems.PRIMORDIAL_PEARL.get())) continue;
            if (!stack.m_41619_()) table.m_7407_(i, 1);
            ItemStack remainder = remainders.get(i);
            if (remainder.m_41619_()) continue;
            stack = table.m_8020_(i);
            // A remainder fills an emptied slot or merges with a matching stack. Otherwise it goes
            // to the taker's inventory, or is dropped when that is full.
            if (stack.m_41619_()) {
                table.m_6836_(i, remainder);
            } else if (ItemStack.m_150942_(stack, remainder)) {
                remainder.m_41769_(stack.m_41613_());
                table.m_6836_(i, remainder);
            } else if (!taker.m_150109_().m_36054_(remainder)) {
                taker.m_36176_(remainder, false);
            }
        }
        // Matches again so the output reflects the reduced grid.
        refresh();
    }

    @Override
    public void m_150399_(int slot, int button, ClickType type, Player clicker) {
        // The grid may have changed since the last match, so a stale output is never taken.
        if (!clicker.m_9236_().f_46443_) refresh();
        super.m_150399_(slot, button, type, clicker);
    }

    @Override
    public void m_38946_() {
        if (!player.m_9236_().f_46443_) refresh();
        super.m_38946_();
    }

    @Override
    public void m_6199_(Container container) {
        // Filling the private grid copy is not a change of the menu.
        if (container != grid) super.m_6199_(container);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // Collecting matching stacks never pulls from the output slot.
        return slot.f_40218_ != result && super.m_5882_(stack, slot);
    }

    @Override
    public boolean m_6875_(Player viewer) {
        return table.m_6542_(viewer);
    }

    @Override
    public ItemStack m_7648_(Player clicker, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        // The output, wand and grid go to the player inventory. A crafted output fills from the
        // end.
        if (index < INVENTORY) moved = m_38903_(stack, INVENTORY, END, index == RESULT);
        else if (f_38839_.get(WAND).m_5857_(stack) && !f_38839_.get(WAND).m_6657_()) moved = m_38903_(stack, WAND, WAND + 1, false);
        else if (index < HOTBAR) moved = m_38903_(stack, HOTBAR, END, false);
        else moved = m_38903_(stack, INVENTORY, HOTBAR, false);
        // Returns empty when nothing moved, which ends the shift-click loop.
        if (!moved || stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // For the output the full crafted stack is passed, so one craft is paid for.
        slot.m_142406_(clicker, index == RESULT ? original : stack);
        // Whatever of a crafted output did not fit is dropped rather than lost on the next match.
        if (index == RESULT && !stack.m_41619_()) clicker.m_36176_(stack, false);
        return original;
    }
}
