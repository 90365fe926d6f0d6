/*
 * Builds the screen-side menu for the controller's input slot plus the player's inventory. A
 * server menu uses the controller as its container. A client menu resolves the controller from a
 * position in the buffer and shows a one-slot SimpleContainer. choices() lists crucible recipes in
 * a fixed sort order, and a button click picks the recipe at that index on the server and toggles
 * it on the controller's process under the clicking player's name.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.client.ClientKnowledge;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class ThaumatoriumMenu extends AbstractContainerMenu {
    private final ThaumatoriumBlockEntity controller;
    private final Container contents;
    private final Player player;

    public ThaumatoriumMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, clientController(inventory, buffer), new SimpleContainer(1));
    }

    /**
     * Null when the position holds no Thaumatorium or its pair is broken.
     */
    private static ThaumatoriumBlockEntity clientController(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity entity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        return entity instanceof ThaumatoriumBlockEntity core ? core.controller() : null;
    }

    public ThaumatoriumMenu(int id, Inventory inventory, ThaumatoriumBlockEntity controller) {
        this(id, inventory, controller, controller);
    }

    private ThaumatoriumMenu(int id, Inventory inventory, ThaumatoriumBlockEntity controller, Container contents) {
        super(TCArcane.THAUMATORIUM_MENU.get(), id);
        this.player = inventory.f_35978_;
        this.controller = controller;
        this.contents = contents;
        // Menu index 0 is the input; 1–27 map to inventory slots 9–35 and 28–36 to hotbar slots
        // 0–8, for 37 in total.
        m_38897_(new Slot(contents, 0, 48, 16));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    public ThaumatoriumProcess process() {
        return controller == null ? null : controller.process();
    }

    private Set<String> known() {
        // The server reads saved knowledge by UUID and the client reads its cached snapshot;
        // either yields an empty set when no snapshot exists.
        if (player instanceof ServerPlayer server)
            return KnowledgeSavedData.get(server.m_20194_())
                .snapshot(server.m_20148_())
                .map(PlayerKnowledge::researchMarkers)
                .orElse(Set.of());
        return ClientKnowledge.snapshot()
            .map(PlayerKnowledge::researchMarkers)
            .orElse(Set.of());
    }

    public List<CrucibleRecipe> choices() {
        List<ResourceLocation> selected = process() == null ? List.of() : process().selected();
        Set<String> known = known();
        // Recipes already selected stay listed even if their research is unknown or the catalyst
        // is gone. The sort by legacyOrder and then id keeps button indices stable between builds.
        return player.m_9236_().m_7465_()
            .m_44013_(TCArcane.CRUCIBLE_RECIPE_TYPE.get())
            .stream()
            .filter(recipe -> selected.contains(recipe.m_6423_())
                || known.contains(recipe.research()) && recipe.catalystMatches(contents.m_8020_(0)))
            .sorted(Comparator.comparingInt(CrucibleRecipe::legacyOrder)
                .thenComparing(recipe -> recipe.m_6423_().toString()))
            .toList();
    }

    @Override
    public boolean m_6366_(Player player, int button) {
        // Clicks count only on the server, with a live controller, a valid menu, and this menu
        // actually open for that player.
        if (player.m_9236_().f_46443_ || controller == null || !m_6875_(player) || player.f_36096_ != this)
            return false;
        List<CrucibleRecipe> choices = choices();
        if (button < 0 || button >= choices.size())
            return false;
        return controller.process().toggle(choices.get(button),
                                          player.m_36316_().getName(),
                                          controller);
    }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_9236_().f_46443_
            || controller != null && controller.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Slot 0 moves into 1..36 (end 37 exclusive); any player slot moves only into slot 0. An
        // unchanged count returns empty so the caller stops repeating.
        if (index < 0 || index >= f_38839_.size())
            return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_())
            return ItemStack.f_41583_;
        ItemStack input = slot.m_7993_();
        ItemStack before = input.m_41777_();
        if (!m_38903_(input, index == 0 ? 1 : 0, index == 0 ? 37 : 1, false)
            || input.m_41613_() == before.m_41613_())
            return ItemStack.f_41583_;
        if (input.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        slot.m_142406_(player, input);
        return before;
    }
}
