/*
 * Renders the recipe illustration for a research book page and reports whether it drew one. Page
 * types that the live recipe list supports are drawn from views fetched per page, covering
 * crafting grids, crucible, smelting and infusion layouts. Compound pages are drawn as a scaled
 * block structure taken from the bundled definitions. Views, alternating ingredients and recipe
 * choices are all picked from the reader's cycle clock, so the page steps through its alternatives
 * in sync. Hovering over an item, block or aspect forwards to the reader's matching tooltip
 * method.
 */
package vellenix.client;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.LiveBookRecipes;
import vellenix.research.ResearchAspectLayout;
import vellenix.research.ResearchCompoundLayout;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchStructureDisplay;

public class ResearchCraftingArtwork {
    /**
     * This texture sheet holds backgrounds, arrows and frames; overlay draws its regions at double
     * size.
     */
    private static final ResourceLocation OVERLAY =
            ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook_overlay.png");

    private ResearchCraftingArtwork() {
    }

    /**
     * Returns false only for pages that are neither live-supported nor compound. It throws when a
     * compound page's current choice does not resolve to a bundled compound definition. Each step
     * of side shifts the page column 152 pixels to the right.
     */
    public static boolean draw(ResearchReaderScreen reader, GuiGraphics graphics, ResearchPage page,
            int side, int gutter, int top, int mouseX, int mouseY) {
        int left = gutter + side * 152;
        long time = reader.cycleMillis();
        if (LiveBookRecipes.supported(page.type())) {
            return live(reader, graphics, page, left, top, mouseX, mouseY, time);
        }
        if (page.type() != ResearchPage.Type.COMPOUND_CRAFTING) {
            return false;
        }
        // The recipe may be a sequence or ore list, so select picks the entry for the current
        // second before the definition is looked up.
        ResearchPage.Recipe choice = select(page.recipe(), time);
        if (choice instanceof ResearchPage.Reference reference && ResearchPageRecipes.bundled()
                .require(reference.displayKey(time)).definition() instanceof ResearchPageRecipes.Compound structure) {
            label(graphics, "recipe.type.construct", left + 56, top);
            // The aspect cost is listed with the largest amount first.
            List<Map.Entry<String, Integer>> cost = structure.aspects().entrySet().stream()
                    .sorted(Map.Entry.<String, Integer> comparingByValue().reversed()).toList();
            if (!cost.isEmpty()) {
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 0.4F);
                overlay(graphics, left, top + 174, 0, 0, 68, 76, 12, 12);
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                // Aspects sit 18 pixels apart, and rows shorter than five shift right by 8 per
                // missing slot; for example, three aspects start at left + 30.
                for (int i = 0; i < cost.size(); i++) {
                    aspect(reader, graphics, cost.get(i).getKey(), cost.get(i).getValue(),
                            left + 14 + 18 * i + (5 - cost.size()) * 8, top + 182, mouseX, mouseY);
                }
            }
            // The layout supplies an offset, a scale and per-cell positions. Cell coordinates live
            // in the scaled space set up below, so the hover tests must redo the translation and
            // scale by hand.
            ResearchCompoundLayout layout = ResearchCompoundLayout.of(structure);
            graphics.m_280168_().m_85836_();
            try {
                graphics.m_280168_().m_252880_(left + layout.x(), top + layout.y(), 0.0F);
                graphics.m_280168_().m_85841_(layout.scale(), layout.scale(), layout.scale());
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 0.5F);
                overlay(graphics, layout.baseX(), layout.baseY(), 0, 0, 0, 72, 64, 44);
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                for (ResearchCompoundLayout.Cell cell : layout.cells()) {
                    ResearchPage.Recipe block = select(structure.blocks().elements().get(cell.index()), time);
                    Optional<ResearchStructureDisplay> display = block instanceof ResearchPage.Item item
                            ? ResearchStructureDisplay.of(item.stack()) : Optional.empty();
                    if (display.isPresent()) {
                        graphics.m_280168_().m_85836_();
                        try {
                            // Each cell's depth is applied inside its own push/pop, so the offset
                            // does not accumulate across cells.
                            graphics.m_280168_().m_252880_(0.0F, 0.0F, cell.depth());
                            ResearchStructureArtwork.draw(graphics, display.get(), cell.x(), cell.y());
                        } finally {
                            graphics.m_280168_().m_85849_();
                        }
                        // Converts the cell back to screen pixels for the hover test. For example,
                        // layout x 10, cell x 32 and scale 0.5 give left + 26, with a hover box of
                        // ceil(16 × 0.5) = 8 pixels.
                        int cellX = (int) (left + layout.x() + cell.x() * layout.scale());
                        int cellY = (int) (top + layout.y() + cell.y() * layout.scale());
                        int size = (int) Math.ceil(16.0F * layout.scale());
                        if (mouseX >= cellX && mouseX < cellX + size && mouseY >= cellY && mouseY < cellY + size) {
                            reader.structureTooltip(graphics,
                                    Component.m_237115_(display.get().translation()), mouseX, mouseY);
                        }
                        // Structure artwork replaces the item drawing for this cell.
                        continue;
                    }
                    // Items go through the bundled display-item resolver, and other recipe kinds
                    // use the literal structure lookup; an empty result leaves the cell blank.
                    Optional<ItemStack> visible;
                    if (block instanceof ResearchPage.Item item) {
                        visible = ResearchDisplayItems.bundled().resolve(item.stack(), time);
                    } else {
                        visible = ResearchStructureDisplay.literal(block, time);
                    }
                    if (visible.isEmpty()) {
                        continue;
                    }
                    ItemStack stack = visible.get();
                    stack.m_41764_(1);
                    graphics.m_280168_().m_85836_();
                    try {
                        graphics.m_280168_().m_252880_(0.0F, 0.0F, cell.depth());
                        graphics.m_280480_(stack, cell.x(), cell.y());
                        graphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, cell.x(), cell.y());
                    } finally {
                        graphics.m_280168_().m_85849_();
                    }
                    int cellX = (int) (left + layout.x() + cell.x() * layout.scale());
                    int cellY = (int) (top + layout.y() + cell.y() * layout.scale());
                    int size = (int) Math.ceil(16.0F * layout.scale());
                    if (mouseX >= cellX && mouseX < cellX + size && mouseY >= cellY && mouseY < cellY + size) {
                        reader.ingredientTooltip(graphics, stack, cellX, cellY, size, mouseX, mouseY);
                    }
                }
            } finally {
                // The layout transform and tint are reset even when drawing a cell throws.
                graphics.m_280168_().m_85849_();
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            }
            return true;
        }
        // Reached when the chosen recipe is not a reference, or when its definition is not a
        // compound.
        throw new IllegalArgumentException("Missing compound page definition");
    }

    /**
     * Draws the current live view for a supported page type and always returns true. A page with
     * no views shows a grey unavailable notice instead.
     */
    private static boolean live(ResearchReaderScreen reader, GuiGraphics graphics, ResearchPage page,
            int left, int top, int mouseX, int mouseY, long time) {
        List<LiveBookRecipes.View> views = ClientLiveBookRecipes.get(page);
        if (views.isEmpty()) {
            centered(graphics, Component.m_237115_("thaumcraft.research.recipe_unavailable"),
                    left + 56, top + 60, 0x505050);
            return true;
        }
        // Views rotate every 5000 ms, and floorMod keeps the index in range; for example, time
        // 12000 with 2 views gives index 0.
        LiveBookRecipes.View view = views.get(Math.floorMod(time / 5000L, views.size()));
        ResearchPage.Type type = view.type();
        List<List<ItemStack>> sources = view.inputs();
        if (type == ResearchPage.Type.ARCANE_CRAFTING
                || type == ResearchPage.Type.NORMAL_CRAFTING) {
            boolean arcane = type == ResearchPage.Type.ARCANE_CRAFTING;
            // Arcane and normal grids share this path and differ only in overlay regions, vertical
            // offsets and the aspect row.
            overlay(graphics, left, top, 2, arcane ? 27 : 32, arcane ? 112 : 60, 15, 52, 52);
            overlay(graphics, left, top, 20, arcane ? 7 : 12, 20, 3, 16, 16);
            // A view width of 0 marks a shapeless recipe.
            label(graphics, arcane ? "recipe.type.arcane"
                    : view.width() == 0 ? "recipe.type.workbenchshapeless" : "recipe.type.workbench",
                    left + 56, top);
            liveItem(reader, graphics, List.of(view.output()), left + 48, top + (arcane ? 22 : 32),
                    mouseX, mouseY, time, false);
            // Shapeless inputs are laid out three per row. At most nine inputs are drawn, 32
            // pixels apart; for example, width 2 puts input 3 at column 1, row 1.
            int width = view.width() == 0 ? 3 : view.width();
            for (int index = 0; index < Math.min(9, sources.size()); ++index) {
                liveItem(reader, graphics, sources.get(index), left + 16 + index % width * 32,
                        top + (arcane ? 66 : 76) + index / width * 32, mouseX, mouseY, time, true);
            }
            if (arcane) {
                // The arcane aspect cost is laid out six per row below the grid.
                for (ResearchAspectLayout.Glyph glyph : ResearchAspectLayout.grid(
                        view.aspects(), 6, left + 4, top + 172)) {
                    aspect(reader, graphics, glyph.aspect(), glyph.amount(),
                            glyph.x(), glyph.y(), mouseX, mouseY);
                }
            }
            return true;
        }
        if (type == ResearchPage.Type.CRUCIBLE_CRAFTING) {
            label(graphics, "recipe.type.crucible", left + 56, top);
            overlay(graphics, left, top + 28, 0, 0, 0, 3, 56, 17);
            overlay(graphics, left, top + 92, 0, 0, 0, 20, 56, 48);
            overlay(graphics, left + 42, top + 76, 0, 0, 100, 84, 11, 13);
            liveItem(reader, graphics, List.of(view.output()), left + 48, top + 36, mouseX, mouseY, time, false);
            // The crucible draws only the first input list as its single ingredient.
            liveItem(reader, graphics, sources.get(0), left + 26, top + 72, mouseX, mouseY, time, true);
            for (ResearchAspectLayout.Glyph glyph : ResearchAspectLayout.grid(
                    view.aspects(), 3, left + 28, top + 128)) {
                aspect(reader, graphics, glyph.aspect(), glyph.amount(), glyph.x(), glyph.y(), mouseX, mouseY);
            }
            return true;
        }
        if (type == ResearchPage.Type.SMELTING) {
            label(graphics, "recipe.type.smelting", left + 56, top);
            overlay(graphics, left, top + 28, 0, 0, 0, 192, 56, 64);
            liveItem(reader, graphics, sources.get(0), left + 48, top + 64, mouseX, mouseY, time, true);
            liveItem(reader, graphics, List.of(view.output()), left + 48, top + 144, mouseX, mouseY, time, false);
            return true;
        }
        // Any remaining live type is drawn as infusion. The enchantment variant shows text
        // describing the result in place of a central output item.
        boolean enchantment = type == ResearchPage.Type.INFUSION_ENCHANTMENT;
        label(graphics, enchantment ? "recipe.type.infusionenchantment" : "recipe.type.infusion", left + 56, top);
        instability(graphics, view.instability(), left + 56, top + 194);
        overlay(graphics, left, top + 58, 0, 0, 200, 77, 60, 44);
        if (enchantment) {
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(view.output());
            // The page is titled with the first enchantment on the output, or with the output's
            // own name when it carries none.
            Component result = enchantments.isEmpty() ? view.output().m_41786_()
                    : Component.m_237115_(enchantments.keySet().iterator().next().m_44704_());
            centered(graphics, result, left + 56, top + 20, 0x705090);
            centered(graphics, Component.m_237113_(view.caption()), left + 56, top + 34, 0x705090);
            if (view.xp() > 0) {
                centered(graphics, Component.m_237113_(view.xp() + " levels"), left + 56, top + 46, 0x508850);
            }
        } else {
            overlay(graphics, left, top + 20, 0, 0, 0, 3, 56, 17);
            liveItem(reader, graphics, List.of(view.output()), left + 48, top + 28, mouseX, mouseY, time, false);
            liveItem(reader, graphics, sources.get(0), left + 48, top + 94, mouseX, mouseY, time, true);
        }
        // For enchantment, every input goes around the ring. For plain infusion, the first input
        // sits in the centre and the rest form the ring.
        List<List<ItemStack>> ring = enchantment ? sources : sources.subList(1, sources.size());
        // Inputs are spread evenly, 40 pixels from the centre, starting straight up. 360 / n is
        // integer division, so 7 inputs step 51 degrees and leave a small gap before the first.
        int degrees = ring.isEmpty() ? 0 : 360 / ring.size();
        for (int index = 0; index < ring.size(); ++index) {
            // 0.017453292 converts degrees to radians. With four inputs, the angles −90, 0, 90 and
            // 180 place them top, right, bottom and left.
            float radians = (-90.0F + degrees * index) * 0.017453292F;
            liveItem(reader, graphics, ring.get(index), left + 48 + (int) (Mth.m_14089_(radians) * 40.0F),
                    top + 94 + (int) (Mth.m_14031_(radians) * 40.0F), mouseX, mouseY, time, true);
        }
        for (ResearchAspectLayout.Glyph glyph : ResearchAspectLayout.grid(
                view.aspects(), 5, left + 8, top + 164)) {
            aspect(reader, graphics, glyph.aspect(), glyph.amount(), glyph.x(), glyph.y(), mouseX, mouseY);
        }
        return true;
    }

    /**
     * Draws one slot that cycles through its alternatives once per second, using a copy of the
     * chosen stack; an empty list draws nothing. Ingredients and outputs go to different tooltip
     * methods when their 16×16 box is hovered.
     */
    private static void liveItem(ResearchReaderScreen reader, GuiGraphics graphics, List<ItemStack> choices,
            int x, int y, int mouseX, int mouseY, long time, boolean ingredient) {
        if (choices.isEmpty()) {
            return;
        }
        ItemStack stack = choices.get(Math.floorMod(time / 1000L, choices.size())).m_41777_();
        graphics.m_280480_(stack, x, y);
        graphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, x, y);
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            if (ingredient) {
                reader.ingredientTooltip(graphics, stack, x, y, mouseX, mouseY);
            } else {
                reader.itemTooltip(graphics, stack, mouseX, mouseY);
            }
        }
    }

    private static void centered(GuiGraphics graphics, Component text, int center, int y, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Centres the text by subtracting half its width; with odd widths the extra pixel falls on
        // the right, e.g. width 51 starts 25 left of center.
        graphics.m_280614_(font, text, center - font.m_92852_(text) / 2, y, color, false);
    }

    /**
     * Picks a tier key from the value halved and capped at 5; for example, 7 gives tier 3 and 12
     * gives tier 5.
     */
    private static void instability(GuiGraphics graphics, int value, int center, int y) {
        Component text = Component.m_237115_("tc.inst").m_130946_(" ")
                .m_7220_(Component.m_237115_("tc.inst." + Math.min(5, value / 2)));
        centered(graphics, text, center, y, 0x505050);
    }

    /**
     * Tints the aspect icon with the aspect's RGB colour (0x80FF00 gives about 0.5, 1.0, 0.0),
     * then restores white so later draws are untinted. Amounts above zero are right-aligned so
     * their last digit ends at x + 17.
     */
    private static void aspect(ResearchReaderScreen reader, GuiGraphics graphics, String key, int amount,
            int x, int y, int mouseX, int mouseY) {
        Aspect aspect = TCAspects.catalog().require(key);
        int color = aspect.color();
        graphics.m_280246_((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1.0F);
        LegacyGui.blit(graphics, aspect.texture(), x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        if (amount > 0) {
            Font font = Minecraft.m_91087_().f_91062_;
            String count = Integer.toString(amount);
            graphics.m_280488_(font, count, x + 17 - font.m_92895_(count), y + 10, 0xFFFFFF);
        }
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            reader.aspectTooltip(graphics, aspect, mouseX, mouseY);
        }
    }

    /**
     * Resolves nested sequence or ore lists to one leaf recipe for the current second, recursing
     * with the same time. An empty list yields an Empty recipe.
     */
    private static ResearchPage.Recipe select(ResearchPage.Recipe recipe, long time) {
        List<ResearchPage.Recipe> choices;
        if (recipe instanceof ResearchPage.Sequence sequence) {
            choices = sequence.elements();
        } else if (recipe instanceof ResearchPage.Ore ore) {
            choices = ore.elements();
        } else {
            return recipe;
        }
        return choices.isEmpty() ? new ResearchPage.Empty()
                : select(choices.get(Math.floorMod(time / 1000L, choices.size())), time);
    }

    /**
     * Translates to left/top and then doubles the scale, so drawX and drawY count in half-size
     * units; for example, drawX 20 lands 40 pixels right of left.
     */
    private static void overlay(GuiGraphics graphics, int left, int top, int drawX, int drawY,
            int textureX, int textureY, int width, int height) {
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(left, top, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            LegacyGui.blit(graphics, OVERLAY, drawX, drawY, textureX, textureY, width, height);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Works like centered, but takes a translation key and always uses grey.
     */
    private static void label(GuiGraphics graphics, String key, int center, int top) {
        MutableComponent text = Component.m_237115_(key);
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280614_(font, text, center - font.m_92852_(text) / 2, top, 0x505050, false);
    }
}
