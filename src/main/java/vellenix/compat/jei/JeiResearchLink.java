/*
 * Links recipe-viewer displays to the research system. It picks a category icon for each recipe
 * kind, draws a book badge and builds tooltip lines from a BrowserRecipe's research key, and lists
 * enchanted books for infusion outputs. On open it asks the server for the recipe's book page.
 * Completion comes from the client knowledge snapshot, so the badge and tooltip show what this
 * client currently knows.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.ItemLike;

import vellenix.client.ClientKnowledge;
import vellenix.client.LegacyGui;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.content.ThaumonomiconItem;
import vellenix.network.BookRecipeRequest;
import vellenix.network.TCNetwork;
import vellenix.research.BrowserRecipe;

public class JeiResearchLink {
    private static final ResourceLocation BOOK = ResourceLocation.parse("thaumcraft:textures/items/thaumonomicon.png");

    /**
     * Both infusion kinds share the matrix icon; any other kind, including an empty string, falls
     * back to the thaumometer.
     */
    public static ItemStack categoryIcon(String kind) {
        return new ItemStack(switch (kind) {
            case "arcane" -> (ItemLike) TCItems.ARCANE_WORKBENCH.get();
            case "crucible" -> (ItemLike) TCArcane.CRUCIBLE.get();
            case "infusion", "infusion_enchantment" -> (ItemLike) TCArcane.INFUSION_MATRIX.get();
            default -> (ItemLike) TCItems.THAUMOMETER.get();
        });
    }

    /**
     * An empty key means there is no research requirement, so it counts as done. Otherwise a
     * snapshot must exist and its markers must contain the key; with no snapshot yet, the research
     * reads as incomplete.
     */
    public static boolean complete(String key) {
        return key.isEmpty() || ClientKnowledge.snapshot().map(k -> k.researchMarkers().contains(key)).orElse(false);
    }

    public static void draw(GuiGraphics g, BrowserRecipe recipe) {
        if (recipe.research().isEmpty()) return;
        JeiRecipeLayout.Position pos = JeiRecipeLayout.book(recipe.kind());
        LegacyGui.blit(g, BOOK, pos.x(), pos.y(), 0.0F, 0.0F, 18, 18, 18, 18);
        // An item is drawn one pixel inside the 18 by 18 book while its research is incomplete.
        if (!complete(recipe.research())) g.m_280480_(new ItemStack(Items.f_42127_), pos.x() + 1, pos.y() + 1);
    }

    /**
     * Lines come in a fixed order: the research name, then stability, experience above zero and
     * the dynamic note for infusion kinds, then the enchantment note. The open-research hint is
     * always last.
     */
    public static List<Component> tooltip(BrowserRecipe recipe) {
        List<Component> lines = new ArrayList<>();
        if (!recipe.research().isEmpty()) lines.add(Component.m_237110_("thaumcraft.jei.research", Component.m_237115_("tc.research_name." + recipe.research())));
        if (JeiRecipeLayout.infusion(recipe.kind())) {
            lines.add(Component.m_237110_("thaumcraft.jei.stability", recipe.instability()));
            if (recipe.xp() > 0) lines.add(Component.m_237110_("thaumcraft.jei.experience", recipe.xp()));
            if (recipe.dynamic()) lines.add(Component.m_237115_("thaumcraft.jei.dynamic"));
        }
        if (recipe.kind().equals("infusion_enchantment")) lines.add(Component.m_237115_("thaumcraft.jei.enchantment_reference"));
        lines.add(Component.m_237115_("thaumcraft.jei.open_research"));
        return lines;
    }

    /**
     * Returns false only when there is no player or no research key. Every other click counts as
     * handled, even when only the book-required message is shown. The first inventory slot holding
     * a Thaumonomicon sends the request and ends the scan.
     */
    public static boolean open(BrowserRecipe recipe) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || recipe.research().isEmpty()) return false;
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); ++i) {
            if (mc.f_91074_.m_150109_().m_8020_(i).m_41720_() instanceof ThaumonomiconItem) {
                TCNetwork.CHANNEL.sendToServer(new BookRecipeRequest(recipe.research()));
                return true;
            }
        }
        mc.f_91074_.m_5661_(Component.m_237115_("thaumcraft.jei.book_required"), true);
        return true;
    }

    /**
     * Only the plain infusion kind qualifies, and the first alternative of the first input is the
     * baseline. Each output enchantment whose level rises above the baseline yields one book at
     * its output level. For example, input Sharpness 2 and output Sharpness 3 plus Unbreaking 1
     * give two books: Sharpness 3 and Unbreaking 1.
     */
    public static List<ItemStack> enchantmentBooks(BrowserRecipe recipe) {
        if (!recipe.kind().equals("infusion")) return List.of();
        Map<Enchantment, Integer> before = !recipe.inputs().isEmpty() && !recipe.inputs().get(0).isEmpty()
                ? EnchantmentHelper.m_44831_(recipe.inputs().get(0).get(0)) : Map.of();
        return EnchantmentHelper.m_44831_(recipe.output()).entrySet().stream()
                .filter(e -> e.getValue() > before.getOrDefault(e.getKey(), 0))
                .map(e -> EnchantedBookItem.m_41161_(new EnchantmentInstance(e.getKey(), e.getValue())))
                .toList();
    }
}
