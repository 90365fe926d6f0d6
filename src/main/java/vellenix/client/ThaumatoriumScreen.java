/*
 * Draws and handles clicks for a screen that shows one crucible recipe at a time from the menu's
 * list of choices, together with its aspect costs, how much of each aspect the process has stored,
 * and the recipe's output item. The draw method and the click handler share two client-side
 * cursors: `index` picks the recipe on show, and `startAspect` picks the first of up to six cost
 * aspects on show. Both are clamped while drawing, so a click always acts on the last state that
 * was drawn. Clicking the output slot sends the index to the server side through the game mode;
 * the arrow clicks only move the local cursors.
 */
package vellenix.client;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.CrucibleRecipe;
import vellenix.content.TCSounds;
import vellenix.content.ThaumatoriumMenu;
import vellenix.content.ThaumatoriumProcess;

public class ThaumatoriumScreen extends AbstractContainerScreen<ThaumatoriumMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("thaumcraft", "textures/gui/gui_thaumatorium.png");

    /**
     * Position in the menu's choices of the recipe on show; clamped to the list on every draw.
     */
    private int index;
    /**
     * Offset into the tag-sorted aspect list of the first of the six aspects drawn.
     */
    private int startAspect;
    /**
     * Starts at -1 so the first draw with any choices always runs the resync block.
     */
    private int lastSize = -1;

    public ThaumatoriumScreen(ThaumatoriumMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Overridden with an empty body, so the inherited version of this step draws nothing.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        g.m_280246_(1, 1, 1, 1);
        LegacyGui.blit(g, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);

        List<CrucibleRecipe> choices = f_97732_.choices();
        ThaumatoriumProcess process = f_97732_.process();
        if (choices.isEmpty() || process == null) return;

        // When the number of choices changes, scrolling is reset and the cursor jumps to the first
        // recipe the process has already selected. If none is selected, the old index is kept and
        // clamped below.
        if (lastSize != choices.size()) {
            lastSize = choices.size();
            startAspect = 0;
            for (int i = 0; i < choices.size(); i++) {
                if (process.selected().contains(choices.get(i).m_6423_())) {
                    index = i;
                    break;
                }
            }
        }
        // Guards against a list that shrank: an index of 5 with 3 choices becomes 2.
        index = Math.max(0, Math.min(index, choices.size() - 1));
        CrucibleRecipe recipe = choices.get(index);
        AspectAmounts costs = recipe.costs();
        // Sorting by tag gives a fixed order, so the six-aspect window stays stable from one frame
        // to the next.
        List<Aspect> aspects = costs.aspects().stream().sorted(Comparator.comparing(Aspect::tag)).toList();
        // Scrolling may go up to the last aspect: with 8 aspects, startAspect runs 0..7, so the
        // final view can hold a single icon.
        if (aspects.size() <= 6) startAspect = 0;
        else startAspect = Math.min(startAspect, aspects.size() - 1);

        // The up and down arrows share one texture strip: u 192 is the active arrow and u 176 the
        // greyed one, used at either end of the list.
        if (choices.size() > 1) {
            LegacyGui.blit(g, TEXTURE, f_97735_ + 128, f_97736_ + 16, index > 0 ? 192 : 176, 16, 16, 8);
            LegacyGui.blit(g, TEXTURE, f_97735_ + 128, f_97736_ + 24, index < choices.size() - 1 ? 192 : 176, 24, 16, 8);
        }
        if (aspects.size() > 6) {
            LegacyGui.blit(g, TEXTURE, f_97735_ + 32, f_97736_ + 40, startAspect > 0 ? 192 : 176, 32, 8, 16);
            LegacyGui.blit(g, TEXTURE, f_97735_ + 136, f_97736_ + 40, startAspect < aspects.size() - 1 ? 200 : 184, 32, 8, 16);
        }

        boolean selected = process.selected().contains(recipe.m_6423_());
        if (!process.selected().isEmpty()) {
            if (selected || inside(mx, my, 112, 16, 16, 16)) LegacyGui.blit(g, TEXTURE, f_97735_ + 104, f_97736_ + 8, 176, 96, 48, 48);
            // The value swings between 0.6 and 1.4 with the player's tick count, and the min below
            // caps it at 1, so the marker stays opaque for part of each pulse.
            float alpha = 0.6f + (float) Math.sin(f_96541_.f_91074_.f_19797_ / 5.0F) * 0.4f + 0.4f;
            g.m_280246_(1, 1, 1, Math.min(1, alpha));
            LegacyGui.blit(g, TEXTURE, f_97735_ + 88, f_97736_ + 16, 176, 56, 24, 24);
            g.m_280246_(1, 1, 1, 1);
        }

        AspectAmounts stored = process.stored();
        int position = 0;
        // Draws at most six icons, 16 pixels apart, starting 40 pixels in from the left edge.
        for (int i = startAspect; i < Math.min(aspects.size(), startAspect + 6); i++, position++) {
            Aspect aspect = aspects.get(i);
            int x = f_97735_ + 40 + 16 * position;
            LegacyGui.blit(g, aspect.texture(), x, f_97736_ + 40, 0, 0, 16, 16, 16, 16);
            String amount = Integer.toString(costs.amount(aspect));
            g.m_280168_().m_85836_();
            // The cost text is moved to the icon's lower right and drawn at half size; the
            // negative width offset right-aligns it there.
            g.m_280168_().m_252880_(x + 16, f_97736_ + 51, 200);
            g.m_280168_().m_85841_(0.5f, 0.5f, 1);
            g.m_280056_(f_96547_, amount, -f_96547_.m_92895_(amount), 0, 0xffffff, true);
            g.m_280168_().m_85849_();
            if (selected) {
                LegacyGui.blit(g, TEXTURE, x + 1, f_97736_ + 57, 176, 8, 14, 6);
                int color = aspect.color();
                // Unpacks the aspect's 0xRRGGBB colour into 0..1 channel tints for the progress
                // bar.
                g.m_280246_(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, 1);
                // The bar fills 12 pixels at full cost: 3 stored of a cost of 4 gives (3/4)*12 = 9
                // pixels.
                int width = (int) (((float) stored.amount(aspect)) / costs.amount(aspect) * 12f);
                LegacyGui.blit(g, TEXTURE, x + 2, f_97736_ + 58, 176, 0, width, 4);
                g.m_280246_(1, 1, 1, 1);
            }
        }

        ItemStack output = recipe.m_8043_(f_96541_.f_91073_.m_9598_());
        // The output is dimmed and pulses (alpha 0.3..0.9) while the process has free slots or
        // this recipe is already chosen.
        boolean dull = process.selected().size() < process.limit() || selected;
        if (dull) g.m_280246_(0.5f, 0.5f, 0.5f, 0.6f + (float) Math.sin(f_96541_.f_91074_.f_19797_ / 4.0F) * 0.3f);
        g.m_280480_(output, f_97735_ + 112, f_97736_ + 16);
        g.m_280370_(f_96547_, output, f_97735_ + 112, f_97736_ + 16);
        g.m_280246_(1, 1, 1, 1);
        // Shows "selected/limit" centred at half scale, only when more than one recipe can be
        // chosen.
        if (process.limit() > 1) {
            String capacity = process.selected().size() + "/" + process.limit();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(f_97735_ + 136, f_97736_ + 33, 0);
            g.m_280168_().m_85841_(0.5f, 0.5f, 1);
            g.m_280056_(f_96547_, capacity, -f_96547_.m_92895_(capacity) / 2, 0, 0xffffff, false);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Offsets are relative to the screen's top-left corner; the right and bottom edges are
     * exclusive.
     */
    private boolean inside(double x, double y, int left, int top, int width, int height) {
        return x >= f_97735_ + left && y >= f_97736_ + top && x < f_97735_ + left + width && y < f_97736_ + top + height;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        List<CrucibleRecipe> choices = f_97732_.choices();
        ThaumatoriumProcess process = f_97732_.process();
        // Falls back to default handling when there is nothing on show or the index is out of
        // range.
        if (process == null || choices.isEmpty() || index < 0 || index >= choices.size()) return super.m_6375_(x, y, button);
        CrucibleRecipe recipe = choices.get(index);
        boolean changed = false;
        boolean select = false;
        // A click on the output slot is accepted only when there is room for another selection or
        // this recipe is already selected. The menu's container id and the index are then sent
        // through the game mode.
        if (inside(x, y, 112, 16, 16, 16) && (process.selected().size() < process.limit() || process.selected().contains(recipe.m_6423_()))) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, index);
            changed = true;
            select = true;
        } else if (index > 0 && inside(x, y, 128, 16, 16, 8)) {
            index--;
            changed = true;
        } else if (index < choices.size() - 1 && inside(x, y, 128, 24, 16, 8)) {
            index++;
            changed = true;
        } else if (recipe.costs().size() > 6 && startAspect > 0 && inside(x, y, 32, 40, 8, 16)) {
            startAspect--;
            changed = true;
        } else if (recipe.costs().size() > 6 && startAspect < recipe.costs().size() - 1 && inside(x, y, 136, 40, 8, 16)) {
            startAspect++;
            changed = true;
        }
        if (changed) {
            // Any handled click plays a sound: one sound for a selection and another for
            // scrolling, with a different last argument for each. It also consumes the click.
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(select ? TCSounds.HH_ON.get() : TCSounds.CAMERA_CLACK.get(), 1, select ? 0.3f : 0.4f));
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    /**
     * Runs the inherited helpers before and after the superclass render, then adds the recipe
     * output's tooltip while the mouse is over the output slot.
     */
    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
        List<CrucibleRecipe> choices = f_97732_.choices();
        if (index >= 0 && index < choices.size() && inside(x, y, 112, 16, 16, 16)) {
            g.m_280153_(f_96547_, choices.get(index).m_8043_(f_96541_.f_91073_.m_9598_()), x, y);
        }
    }
}
