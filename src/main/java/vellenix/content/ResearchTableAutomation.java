/*
 * Server-side helpers for the research table: learning the note in the table, pulling notes and
 * scribing tools from the player's inventory into the table, and creating a note for a randomly
 * chosen research. Slot 0 of the table holds scribing tools and slot 1 holds the note. Refill and
 * random first check the player's table permissions or inventory, and they return quietly when a
 * step cannot proceed.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchRules;
import vellenix.research.ResearchTableAccess;

public class ResearchTableAutomation {
    private ResearchTableAutomation() {}

    public static boolean unlocked(ServerPlayer player) {
        return ResearchTableAccess.server(player).refill();
    }

    /**
     * Returns false and leaves the slot unchanged when the note cannot be learned.
     */
    public static boolean learn(ServerPlayer player, ResearchTableBlockEntity table) {
        ItemStack note = table.items.getStackInSlot(1);
        if (!ResearchNotesItem.learn(player, note)) return false;
        // Stores the note stack back in slot 1, using the ItemStack constant when the note stack
        // reports empty.
        table.items.setStackInSlot(1, note.m_41619_() ? ItemStack.f_41583_ : note);
        return true;
    }

    public static void refill(ServerPlayer player, ResearchTableBlockEntity table,
                              ResearchTableMenu menu) {
        // An occupied note slot is never replaced. Otherwise the first inventory note that reads
        // without problems and is not yet complete moves in.
        if (table.items.getStackInSlot(1).m_41619_()) for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(TCItems.RESEARCH_NOTES.get())) continue;
            ResearchNoteNbt.ReadResult note = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog());
            if (note.problems().isEmpty() && !note.note().isEmpty()
                    && !note.note().get().complete()) {
                table.items.setStackInSlot(1, stack.m_41620_(1));
                player.m_150109_().m_6596_();
                break;
            }
        }

        ItemStack tools = table.items.getStackInSlot(0);
        // Tools that still have ink are left alone.
        if (ScribingToolsItem.ink(tools) > 0) return;
        // With an empty tool slot, the first inventory item with ink moves in, and no recipe
        // refill is tried.
        if (tools.m_41619_()) {
            for (ItemStack stack : player.m_150109_().f_35974_)
                if (ScribingToolsItem.ink(stack) > 0) {
                    table.items.setStackInSlot(0, stack.m_41620_(1));
                    player.m_150109_().m_6596_(); return;
                }
            return;
        }
        // Non-tool items in slot 0 are never fed to the refill recipe.
        if (!(tools.m_41720_() instanceof ScribingToolsItem)) return;
        Optional<? extends Recipe<?>> found = player.m_284548_().m_7465_().m_44043_(
                ResourceLocation.parse("thaumcraft:refill_scribing_tools"));
        // The recipe must exist and have the recipe type checked here, which makes the unchecked
        // cast to a crafting-container recipe below hold.
        if (found.isEmpty() || found.get().m_6671_() != RecipeType.f_44107_) return;
        @SuppressWarnings("unchecked")
        Recipe<CraftingContainer> recipe = (Recipe<CraftingContainer>) found.get();
        // The grid holds copies of the tools and of one ingredient, so no real item changes until
        // a match is found.
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        grid.m_6836_(0, tools.m_41777_());
        for (ItemStack ingredient : player.m_150109_().f_35974_) {
            if (ingredient.m_41619_()) continue;
            ItemStack one = ingredient.m_41777_();
            one.m_41764_(1);
            grid.m_6836_(1, one);
            if (!recipe.m_5818_(grid, player.m_9236_())) continue;
            ItemStack result = recipe.m_5874_(grid, player.m_9236_().m_9598_());
            // A match only counts if it yields exactly one item that has ink. Otherwise the next
            // inventory stack is tried.
            if (ScribingToolsItem.ink(result) <= 0 || result.m_41613_() != 1) continue;
            // Remainders are computed from the grid before the real ingredient is reduced by one.
            NonNullList<ItemStack> remainders = recipe.m_7457_(grid);
            ingredient.m_41774_(1);
            table.items.setStackInSlot(0, result);
            for (ItemStack remainder : remainders)
                if (!remainder.m_41619_() && !player.m_150109_().m_36054_(remainder))
                    player.m_36176_(remainder, false);
            player.m_150109_().m_6596_();
            return;
        }
    }

    public static boolean random(ServerPlayer player, ResearchTableBlockEntity table) {
        // Both the per-player random permission and the table's own validity check must pass.
        if (!ResearchTableAccess.server(player).random() || !table.valid(player)) return false;
        boolean paper = false;
        boolean ink = false;
        // Keys of notes already held in the inventory or sitting in the table are collected so
        // that the same research is never drawn twice.
        HashSet<String> excluded = new HashSet<>();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            paper |= stack.m_150930_(Items.f_42516_);
            ink |= ScribingToolsItem.ink(stack) > 0;
            if (stack.m_41720_() instanceof ResearchNotesItem)
                ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note()
                        .ifPresent(note -> excluded.add(note.key()));
        }
        ResearchNoteNbt.read(table.items.getStackInSlot(1).m_41783_(), TCAspects.catalog()).note()
                .ifPresent(note -> excluded.add(note.key()));
        // At least one paper item and one inked item must be in the inventory. Neither is consumed
        // here.
        if (!paper || !ink) return false;
        // Throws if no knowledge snapshot exists for the player.
        PlayerKnowledge knowledge = KnowledgeSavedData.get(player.f_8924_)
                .snapshot(player.m_20148_()).orElseThrow();
        ResearchRules rules = ResearchCatalogs.rules();
        ResearchBookActions actions = new ResearchBookActions(TCAspects.catalog(),
                ResearchCatalogs.catalog(), ResearchCatalogs::enabled);
        int difficulty = TCConfig.SERVER.researchDifficulty.get();
        // Candidates must be enabled, not hidden or lost, not already held as a note, not
        // completed, have their prerequisites met and be visible. They must also route to a note
        // at the configured difficulty, rather than to another route.
        List<ResearchDefinition> choices = ResearchCatalogs.catalog().all().stream()
                .filter(ResearchCatalogs::enabled)
                .filter(entry -> !entry.has(ResearchDefinition.Flag.HIDDEN)
                        && !entry.has(ResearchDefinition.Flag.LOST))
                .filter(entry -> !excluded.contains(entry.key())
                        && !rules.completed(knowledge, entry.key())
                        && rules.prerequisites(knowledge, entry.key())
                        && actions.visible(knowledge, entry))
                .filter(entry -> ResearchBookActions.route(entry, difficulty)
                        == ResearchBookActions.Route.NOTE).toList();
        if (choices.isEmpty()) return false;
        // Uniform pick: with three candidates, the index is 0, 1 or 2.
        ResearchDefinition selected = choices.get(player.m_217043_().m_188503_(choices.size()));
        ResearchBookInventory.Result result = ResearchBookInventory.requestNote(
                player, knowledge, selected.key(), difficulty);
        // Any status other than CREATED counts as failure, and no popup is sent.
        if (result.status() != ResearchBookInventory.Status.CREATED) return false;
        player.m_5661_(Component.m_237110_("tc.research.popup",
                Component.m_237115_("tc.research_name." + selected.key())), true);
        return true;
    }
}
