/*
 * Shows one research entry as a two-page book spread and routes input between page turning, recipe
 * links, scrolling text and custom page renderers. Each frame the draw method clears the deferred
 * tooltip and recipe link rectangles, closes custom renderers whose side no longer shows their
 * page, then draws each side by page type. Recipe painters and ingredient hovers call back into
 * the public tooltip methods, and the tooltip is painted only after both pages. Clicks are tested
 * against the links gathered in the previous frame. Every successful turn or follow calls reset,
 * which closes custom renderers and clears scroll, layout and link state.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.TCSounds;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchPages;
import vellenix.research.ResearchRecipeLinks;

import thaumcraft.api.client.ResearchPageRenderers;

/** Two-page Thaumonomicon reader with research-link navigation. */
public class ResearchReaderScreen extends Screen {
    /** Draws a recipe page. */
    @FunctionalInterface
    public interface RecipePainter {
        /**
         * slot is the spread side, 0 for left and 1 for right; the reader passes left - 4 as
         * offsetX for both sides, so a painter must add its own per-side shift from slot.
         */
        void draw(ResearchReaderScreen screen, GuiGraphics graphics, ResearchPage page, int slot, int offsetX, int offsetY, int mouseX, int mouseY);
    }

    /**
     * One atlas holds the book face at 0,0 (256 by 181) and the small widgets sampled from rows
     * 184 and 202: title rule, arrows and the back button.
     */
    private static final ResourceLocation BOOK = ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook.png");
    /**
     * Browser the reader returns to; its opening() keys the client book session checked each tick
     * and closed on exit.
     */
    private final ResearchBrowserScreen tree;
    private final ResearchBookNavigation pages;
    private final RecipePainter recipes;
    /**
     * Layouts are keyed by translated text. They are cleared on reset and when the renderer
     * generation changes, so wrapping follows new translations.
     */
    private final Map<String, ResearchBookText.Layout> strings = new HashMap<>();
    /**
     * Per-side pixel offsets. Limits are recomputed every frame and stay 0 for sides without
     * prose, which makes the wheel ignore those sides.
     */
    private final int[] scrolls = new int[2], scrollLimits = new int[2];
    private int left, top;
    /**
     * Set only when returning to the browser, so m_7861_ keeps the session open in that case.
     */
    private boolean reopenTree;
    // View-scoped custom-page renderers. Every owner is closed when the page,
    // view, generation, or research session changes.
    /** Current custom page plus the immutable view its renderer was created for. */
    private record CustomView(ResearchPage page, ResearchPageRenderers.Renderer renderer,
                              ResearchPageRenderers.Context context) {}

    /**
     * Keyed by spread side (0 or 1), not by page index, so a turn shows up as a different page on
     * the same key.
     */
    private final Map<Integer, CustomView> customPages = new HashMap<>();
    /** Renderer generation the open custom pages were built for. */
    private long customPageGeneration = -1L;
    /**
     * View that accepted the last press. It receives drags and the release even outside its
     * bounds, and it is cleared whenever its view is closed, so no event reaches a closed
     * renderer.
     */
    private CustomView capturedCustomPage;
    private final ResearchAspectSources aspectSources = new ResearchAspectSources();

    /** Clickable recipe output that opens the research containing its producing recipe. */
    private record RecipeLink(int x, int y, int size, ResearchRecipeLinks.Target target) {}

    /**
     * Filled by ingredientTooltip during drawing and cleared at the start of each frame; mouse
     * clicks test the rectangles left by the last frame.
     */
    private final List<RecipeLink> recipeLinks = new ArrayList<>();
    /**
     * Built lazily on the first ingredient hover and kept for the life of the screen.
     */
    private ResearchRecipeLinks ingredientLinks;
    private Runnable tooltip; // Drawn after the book so it cannot cover the next page.
    /**
     * Restamped by reset, so cycleMillis starts again from zero for each new view.
     */
    private long cycleStart;
    /**
     * All three collaborators are required; a null fails here with NullPointerException rather
     * than later while drawing.
     */
    public ResearchReaderScreen(ResearchBrowserScreen tree, ResearchBookNavigation pages, RecipePainter recipes) {
        super(Component.m_237113_("Thaumonomicon"));
        this.tree = java.util.Objects.requireNonNull(tree);
        this.pages = java.util.Objects.requireNonNull(pages);
        this.recipes = java.util.Objects.requireNonNull(recipes);
    }

    /**
     * Centres the 256 by 181 book, e.g. a 456 by 281 area gives left 100 and top 50. Clearing
     * reopenTree means a later close ends the session unless the browser is reopened again.
     */
    @Override protected void m_7856_() {
        left = (f_96543_ - 256) / 2;
        top = (f_96544_ - 181) / 2;
        reopenTree = false;
        reset();
    }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_86600_() {
        // Once the session for this opening is no longer active, the screen is replaced with null
        // and the rest of the tick is skipped.
        if (!ClientBookSession.active(tree.opening())) { f_96541_.m_91152_(null); return; }
        tree.refresh();
        // Aspect sources are only ticked while an aspect page is on the spread.
        if (pages.visiblePages().stream().anyMatch(page -> page.type() == ResearchPage.Type.ASPECTS)) {
            aspectSources.tick();
        }
        if (pages.reading().isEmpty()) m_7379_(); // Nothing left to read: return to the browser.
    }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // closeCustomPages stamps the current generation, so this branch runs once per registry
        // change and not every frame.
        if (customPageGeneration != ResearchPageRenderers.generation()) {
            closeCustomPages();
            strings.clear(); // Bundled translations and catalogues may have changed.
        }
        // Per-frame state is cleared before the pages run, because they register tooltips and
        // links while drawing.
        tooltip = null;
        recipeLinks.clear();
        m_280273_(g);
        g.m_280168_().m_85836_();
        try {
            // 512 * 0.65 equals 256 * 1.3, which is 332.8, and 362 * 0.65 equals 181 * 1.3, which
            // is 235.3. The offset therefore centres the texture after the 1.3 scale.
            g.m_280168_().m_252880_((f_96543_ - 512 * 0.65f) / 2, (f_96544_ - 362 * 0.65f) / 2, 0);
            g.m_280168_().m_85841_(1.3f, 1.3f, 1);
            LegacyGui.blit(g, BOOK, 0, 0, 0, 0, 256, 181);
        } finally { g.m_280168_().m_85849_(); }
        List<ResearchPage> leaves = pages.visiblePages();
        // Close renderers whose side no longer shows their page.
        customPages.entrySet().removeIf(entry -> {
            // Side plus spread gives the page index. The identity test also rebuilds when an equal
            // but different page object now sits there.
            int index = pages.spread() + entry.getKey();
            boolean changed = index >= leaves.size() || leaves.get(index) != entry.getValue().page();
            if (changed) {
                // Capture is dropped before closing, so a following drag cannot reach the closed
                // renderer.
                if (capturedCustomPage == entry.getValue()) capturedCustomPage = null;
                entry.getValue().renderer().close();
            }
            return changed;
        });
        for (int side = 0; side < 2; side++) {
            int page = pages.spread() + side;
            // Reset first, so a side that is blank or not prose cannot keep the previous frame's
            // scroll range.
            scrollLimits[side] = 0;
            // With an odd page count, the right side of the last spread stays blank.
            if (page >= leaves.size()) continue;
            int y = top;
            // Only the first page gets the title band; y += 25 pushes its content below it.
            if (page == 0) {
                LegacyGui.blit(g, BOOK, left + 4, top - 13, 24, 184, 96, 4);
                LegacyGui.blit(g, BOOK, left + 4, top + 4, 24, 184, 96, 4);
                Component title = Component.m_237115_("tc.research_name." + pages.reading().orElseThrow());
                // Long titles shrink to fit 130 pixels.
                float scale = Math.min(1f, 130f / Math.max(1, f_96547_.m_92852_(title)));
                g.m_280168_().m_85836_();
                try {
                    g.m_280168_().m_252880_(left + 52, top - 6, 0);
                    g.m_280168_().m_85841_(scale, scale, 1f);
                    // Drawn at half its unscaled width left of left + 52, so it is centred after
                    // scaling; a 260-pixel title gets scale 0.5 and shows 130 wide.
                    g.m_280614_(f_96547_, title, -f_96547_.m_92852_(title) / 2, 0, 0x303030, false);
                } finally { g.m_280168_().m_85849_(); }
                y += 25;
            }
            ResearchPage complete = leaves.get(page);
            switch (complete.type()) {
                // Sides are 152 pixels apart; custom and prose pages start 10 pixels above y.
                case CUSTOM -> customPage(g, complete, side, left - 15 + side * 152,
                        y - 10, mouseX, mouseY, partialTick);
                case TEXT, TEXT_CONCEALED ->
                    prose(g, complete, side, left - 15 + side * 152, y - 10, top + 181 - (y - 10));
                case IMAGE -> { if (complete.image().isPresent()) LegacyGui.blit(g, ResourceLocation.parse(complete.image().get()),
                        left - 8 + side * 152, y, 128, 160, 0, 0, 128, 160, 128, 160); }
                case ASPECTS -> aspects(g, complete, left - 8 + side * 152, y - 8, mouseX, mouseY);
                // Every other page type is delegated to the painter supplied at construction.
                default -> recipes.draw(this, g, complete, side, left - 4, y - 8, mouseX, mouseY);
            }
        }
        // The back arrow shows only past the first spread.
        if (pages.spread() > 0)
            LegacyGui.blit(g, BOOK, left - 16, top + 190, 0, 184, 12, 8);
        // The forward arrow shows while a later page exists, e.g. with 5 pages, spread 2 (pages 2
        // and 3) still shows it because page 4 remains.
        if (pages.spread() < leaves.size() - 2)
            LegacyGui.blit(g, BOOK, left + 262, top + 190, 12, 184, 12, 8);
        if (pages.hasHistory())
            LegacyGui.blit(g, BOOK, left + 118, top + 189, 38, 202, 20, 12);
        if (tooltip != null) tooltip.run(); // Above the next page's pixels.
        // Widgets are drawn after the book and the deferred tooltip.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    private void prose(GuiGraphics g, ResearchPage page, int side, int x, int y, int bottom) {
        String text = net.minecraft.locale.Language.m_128107_().m_6834_(page.text().orElse(""));
        // Wrapped to the 139-pixel column; repeated frames reuse the cached layout.
        ResearchBookText.Layout layout = strings.computeIfAbsent(text,
                ignored -> ResearchBookText.layout(f_96547_, text, 139));
        // The scroll range is the overflow, e.g. a 250-pixel layout in a 191-pixel column allows
        // 59.
        scrollLimits[side] = Math.max(0, layout.height() - bottom);
        // Clamps an old offset when the new layout is shorter.
        scrolls[side] = Math.min(scrolls[side], scrollLimits[side]);
        // The scissor clips the scrolled text to the column, and the text is drawn shifted up by
        // the scroll.
        g.m_280588_(x, y, x + 139, y + bottom);
        try { ResearchBookText.draw(g, f_96547_, layout, x, y - scrolls[side], 0); }
        finally { g.m_280618_(); }
    }

    private void aspects(GuiGraphics g, ResearchPage page, int x, int y, int mouseX, int mouseY) {
        int row = 0;
        // Sorting by key keeps the rows in a fixed order; each row is 50 pixels tall.
        for (var entry : page.aspects().entrySet().stream().sorted(java.util.Map.Entry.comparingByKey()).toList()) {
            Aspect definition = TCAspects.catalog().require(entry.getKey());
            int offset = y + row++ * 50; icon(g, definition, x, offset, 32);
            // The amount is only printed when it is positive.
            if (entry.getValue() > 0)
                g.m_280488_(f_96547_, Integer.toString(entry.getValue()), x + 24, offset + 24, 0xFFFFFF);
            // Aspects are labelled with their full display name.
            g.m_280056_(f_96547_, definition.displayName(), x + 16 - f_96547_.m_92895_(definition.displayName()) / 2, offset + 33, 0x505050, false);
            if (definition.isPrimal()) {
                g.m_280614_(f_96547_, Component.m_237115_("tc.aspect.primal"), x + 48, offset + 12, 0x444444, false);
            } else {
                // A compound aspect is shown as its first two components, 42 pixels apart, between
                // "=" and "+".
                for (int slot = 0; slot < 2; slot++) {
                    Aspect component = TCAspects.catalog().require(definition.components().get(slot));
                    int cx = x + 54 + slot * 42; icon(g, component, cx, offset + 4, 24);
                    g.m_280056_(f_96547_, component.displayName(), cx + 12 - f_96547_.m_92895_(component.displayName()) / 2, offset + 30, 0x505050, false);
                }
                g.m_280056_(f_96547_, "=", x + 39, offset + 12, 0x999999, false);
                g.m_280056_(f_96547_, "+", x + 83, offset + 12, 0x999999, false);
            }
            // The 40-pixel hover box is larger than the 32-pixel icon. The icon is redrawn at 40
            // pixels, 4 pixels up and left, and the source tooltip is deferred.
            if (mouseX >= x && mouseX < x + 40 && mouseY >= offset && mouseY < offset + 40) {
                icon(g, definition, x - 4, offset - 4, 40);
                tooltip = () -> drawAspectSources(g, definition, mouseX, mouseY);
            }
        }
    }

    /** Aspect hover shows a paged grid of item sources, or name and description when there are none. */
    private void drawAspectSources(GuiGraphics g, Aspect aspect, int mouseX, int mouseY) {
        List<ItemStack> sources = aspectSources.get(aspect.tag());
        if (sources.isEmpty()) {
            g.m_280245_(f_96547_, List.of(
                    Component.m_237113_(aspect.displayName()).m_7532_(),
                    Component.m_237115_(aspect.descriptionKey()).m_7532_()), mouseX, mouseY);
            return;
        }

        // Up to 8 columns of 17-pixel cells; rows fill the height minus 24. E.g. a height of 240
        // gives 12 rows, so 120 sources make 96 per page and 2 pages.
        int columns = Math.min(8, sources.size());
        int rows = Math.max(1, (f_96544_ - 24) / 17);
        int perPage = columns * rows;
        int pageCount = (sources.size() + perPage - 1) / perPage;
        // Pages cycle every three seconds.
        int pageIndex = (int) ((System.currentTimeMillis() / 3_000L) % pageCount);
        int start = pageIndex * perPage;
        // The last page may be partial: in that example page 1 starts at 96 and shows 24 items in
        // 3 rows.
        int visible = Math.min(perPage, sources.size() - start);
        int visibleRows = (visible + columns - 1) / columns;
        // Keeps the grid on screen with a 2-pixel margin, preferring 8 pixels right of the cursor.
        int x = Math.max(2, Math.min(f_96543_ - columns * 17 - 2, mouseX + 8));
        int y = Math.max(12, Math.min(f_96544_ - visibleRows * 17 - 2, mouseY - (4 + visible / 8 * 8)));
        // Paint above page text, item decorations, and adjacent recipe slots.
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(0, 0, 400);
            for (int index = 0; index < visible; index++) {
                ItemStack source = sources.get(start + index);
                int cellX = x + index % columns * 17;
                int cellY = y + index / columns * 17;
                g.m_280480_(source, cellX, cellY);
                g.m_280370_(f_96547_, source, cellX, cellY);
            }
            // The page counter is drawn only when there is more than one page.
            if (pageCount > 1)
                g.m_280488_(f_96547_, pageIndex + 1 + "/" + pageCount, x, y - 10, 0xFFFFFF);
        } finally { g.m_280168_().m_85849_(); }
    }

    private static void icon(GuiGraphics g, Aspect aspect, int x, int y, int size) {
        int color = aspect.color();
        // Unpacks 0xRRGGBB into tint factors, e.g. 0xFF8000 gives 1, about 0.5 and 0. The tint is
        // reset to white afterwards so later draws are untinted.
        g.m_280246_((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1);
        LegacyGui.blit(g, aspect.texture(), x, y, size, size, 0, 0, 16, 16, 16, 16);
        g.m_280246_(1, 1, 1, 1);
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        // Each turn or back call runs only when its rectangle is hit, and a false result falls
        // through to the later checks. Arrows and back go first, then recipe links, then custom
        // pages.
        if (inside(x, y, left - 17, top + 189, 14, 10) && pages.turn(-1)
                || inside(x, y, left + 261, top + 189, 14, 10) && pages.turn(1)
                || inside(x, y, left + 118, top + 189, 20, 12) && pages.backLink()) {
            pageSound();
            reset();
            return true;
        }
        // These rectangles come from the previous frame's ingredient hovers.
        for (RecipeLink link : recipeLinks) {
            if (inside(x, y, link.x(), link.y(), link.size(), link.size())) {
                // A successfully opened child owns the click. Clicking the
                // current/unlinked recipe still belongs to the reader.
                if (sealedResearch(link.target().research())) return true;
                if (pages.follow(link.target())) {
                    pageSound();
                    reset();
                    return true;
                }
            }
        }
        // The press goes to the first custom page whose bounds hold the cursor and which reports
        // it handled.
        for (CustomView view : customPages.values()) {
            if (view.context().bounds().contains(x, y)
                    && view.renderer().mouseClicked(view.context(), x, y, button)) {
                capturedCustomPage = view; // Continue cursor capture even outside bounds.
                return true;
            }
        }
        return super.m_6375_(x, y, button);
    }

    @Override public boolean m_7979_(double x, double y, int button,
                                      double deltaX, double deltaY) {
        // Drags go only to the captured view, whatever the cursor position.
        if (capturedCustomPage != null && capturedCustomPage.renderer().mouseDragged(
                capturedCustomPage.context(), x, y, button, deltaX, deltaY)) {
            return true;
        }
        return super.m_7979_(x, y, button, deltaX, deltaY);
    }

    @Override public boolean m_6348_(double x, double y, int button) {
        CustomView previous = capturedCustomPage;
        // Capture ends on any release, whether or not the renderer consumes it.
        capturedCustomPage = null;
        if (previous != null && previous.renderer().mouseReleased(
                previous.context(), x, y, button)) return true;
        return super.m_6348_(x, y, button);
    }

    @Override public boolean m_6050_(double x, double y, double delta) {
        // Custom pages get the wheel before prose scrolling.
        for (CustomView view : customPages.values()) {
            if (view.context().bounds().contains(x, y)
                    && view.renderer().mouseScrolled(view.context(), x, y, delta)) return true;
        }
        for (int side = 0; side < 2; side++) {
            if (inside(x, y, left - 15 + side * 152, top - 10, 139, 191) && scrollLimits[side] > 0) {
                // Each notch moves three f_92710_ units against the sign of delta, clamped to 0
                // through the side's limit.
                scrolls[side] = Math.max(0, Math.min(scrollLimits[side],
                        scrolls[side] - (int) Math.signum(delta) * f_96547_.f_92710_ * 3));
                return true;
            }
        }
        return super.m_6050_(x, y, delta);
    }

    /** True for an unlocatable eldritch target, after showing the sealed feedback. */
    private boolean sealedResearch(String research) {
        // A locatable target is never sealed. Unlocatable targets outside ELDRITCH return false
        // without feedback and are left to the navigation call.
        if (pages.canLocate(research)) return false;
        boolean eldritch = ResearchCatalogs.bundled().find(research)
                .map(entry -> entry.category().equals("ELDRITCH")).orElse(false);
        if (eldritch) ClientResearchFeedback.sealedResearch();
        return eldritch;
    }

    public boolean follow(String research) {
        // Opening a research resets scroll and custom pages exactly as a page turn does.
        if (!sealedResearch(research) && pages.open(research, true)) {
            reset();
            return true;
        }
        return false;
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // A key matching the f_92092_ mapping returns to the browser instead of the default
        // handling.
        if (f_96541_.f_91066_.f_92092_.m_90832_(key, scan)) { m_7379_(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public void m_7379_() {
        // Set before the screen switch, so m_7861_ sees it and keeps the session.
        reopenTree = true;
        pages.showBrowser();
        f_96541_.m_91152_(tree);
    }

    @Override public void m_7861_() {
        // Closing without returning to the browser ends the book session.
        closeCustomPages();
        // Navigation is remembered on every exit, including returns to the browser.
        ClientBookSession.remember(pages);
        if (!reopenTree) ClientBookSession.close(tree.opening());
    }

    private void reset() {
        closeCustomPages();
        // Also run from the constructor path via m_7856_, so each new view starts unscrolled with
        // fresh layouts and link state.
        java.util.Arrays.fill(scrolls, 0);
        java.util.Arrays.fill(scrollLimits, 0);
        strings.clear();
        recipeLinks.clear();
        cycleStart = System.currentTimeMillis();
    }
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open rectangle: the right and bottom edges are excluded.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
    private void pageSound() {
        // Skipped when f_91074_ is null; played at 0.66 volume and normal pitch.
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5496_(TCSounds.PAGE.get(), .66f, 1.0f);
    }

    public void structureTooltip(GuiGraphics graphics, Component line, int mouseX, int mouseY) {
        // Only one tooltip is kept, so the last hover registered in a frame wins.
        tooltip = () -> graphics.m_280557_(f_96547_, line, mouseX, mouseY);
    }

    public void itemTooltip(GuiGraphics graphics, ItemStack stack, int mouseX, int mouseY) {
        tooltip = () -> graphics.m_280153_(f_96547_, stack, mouseX, mouseY);
    }

    public void ingredientTooltip(GuiGraphics graphics, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        // Defaults to a 16-pixel item cell.
        ingredientTooltip(graphics, stack, x, y, 16, mouseX, mouseY);
    }

    public void ingredientTooltip(GuiGraphics graphics, ItemStack stack, int x, int y, int size, int mouseX, int mouseY) {
        if (ingredientLinks == null)
            ingredientLinks = new ResearchRecipeLinks(ResearchPages.bundled(), ResearchPageRecipes.bundled());
        // Looks for a readable research whose recipe output, resolved at the current cycle time,
        // matches the stack's item and m_41773_ value. The research being read is excluded, so a
        // page never links to itself.
        var target = ingredientLinks.find(output -> ResearchDisplayItems.bundled()
                        .resolve(output, cycleMillis())
                        .map(candidate -> candidate.m_41720_() == stack.m_41720_()
                                && candidate.m_41773_() == stack.m_41773_())
                        .orElse(false), pages::canRead)
                .filter(candidate -> !pages.reading().orElse("").equals(candidate.research()));
        if (target.isEmpty()) {
            itemTooltip(graphics, stack, mouseX, mouseY);
            return;
        }
        // The link rectangle is only registered when a target exists; plain items fall back to the
        // ordinary tooltip above.
        recipeLinks.add(new RecipeLink(x, y, size, target.get()));
        var lines = new ArrayList<>(stack.m_41651_(f_96541_.f_91074_,
                f_96541_.f_91066_.f_92125_ ? net.minecraft.world.item.TooltipFlag.Default.f_256730_
                        : net.minecraft.world.item.TooltipFlag.Default.f_256752_));
        // An extra dark grey italic line is added to the item's own tooltip lines to signal the
        // link.
        lines.add(Component.m_237115_("recipe.clickthrough").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip = () -> graphics.m_280245_(f_96547_, lines.stream().map(Component::m_7532_).toList(), mouseX, mouseY);
    }

    public void aspectTooltip(GuiGraphics graphics, Aspect aspect, int mouseX, int mouseY) {
        tooltip = () -> graphics.m_280245_(f_96547_, List.of(
                Component.m_237113_(aspect.displayName()).m_7532_(),
                Component.m_237115_(aspect.descriptionKey()).m_7532_()), mouseX, mouseY);
    }

    /** Milliseconds since the current view began, used to cycle displayed items. */
    public long cycleMillis() {
        // Clamped at 0 in case the clock steps backwards.
        return Math.max(0, System.currentTimeMillis() - cycleStart);
    }

    private void closeCustomPages() {
        capturedCustomPage = null;
        customPages.values().forEach(view -> view.renderer().close());
        customPages.clear();
        // Stamping the generation here is what stops the draw method from closing pages again
        // until the registry changes.
        customPageGeneration = ResearchPageRenderers.generation();
    }

    /** Draws a custom page, rebuilding its renderer when the page or bounds change. */
    private void customPage(GuiGraphics graphics, ResearchPage page, int slot,
                            int x, int y, int mouseX, int mouseY, float partial) {
        // The bounds run from y to the book bottom and are 139 wide; moving left or top changes
        // them and forces a rebuild.
        ResearchPageRenderers.Bounds bounds = new ResearchPageRenderers.Bounds(
                x, y, 139, top + 181 - y);
        CustomView view = customPages.get(slot);
        // A rebuild is needed for a new page object or new bounds, and the old renderer is closed
        // first.
        if (view == null || view.page() != page || !view.context().bounds().equals(bounds)) {
            if (view != null) view.renderer().close();
            view = new CustomView(page,
                    ResearchPageRenderers.create((ResearchPage.Custom) page.recipe()),
                    new ResearchPageRenderers.Context(this, bounds));
            customPages.put(slot, view);
        }
        graphics.m_280588_(x, y, x + bounds.width(), y + bounds.height());
        graphics.m_280168_().m_85836_();
        try {
            view.renderer().render(view.context(), graphics, mouseX, mouseY, partial);
        } finally {
            // State is restored in reverse order even if render throws: pose pop, scissor off,
            // white tint.
            graphics.m_280168_().m_85849_();
            graphics.m_280618_();
            graphics.m_280246_(1f, 1f, 1f, 1f);
        }
    }
}
