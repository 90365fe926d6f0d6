/*
 * Drives a research-table container screen with three areas: a paged list of aspects on the left,
 * two combine slots under it, and a hex-grid note sheet on the right, plus toggle buttons. Each
 * frame it re-resolves access from the client knowledge snapshot, rebuilds the sorted and filtered
 * aspect list, rereads the note from menu slot 1, and draws everything scaled by layoutScale.
 * Mouse and key handlers divide coordinates by that scale and map them to list rows, hexes or
 * buttons. Most actions then send a ResearchTableActionPacket, send a numeric id through f_91072_,
 * or change local state. Middle-drag with auto-connect queues solver placements that are sent one
 * per confirmed server update, and local preferences go to TCConfig when the screen closes.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableMenu;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TCItems;
import vellenix.content.TCSounds;
import vellenix.network.ResearchTableActionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchAspectSearch;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchColumnSelection;
import vellenix.research.ResearchDragSolver;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchPreferences;
import vellenix.research.ResearchTableAccess;

/**
 * Layout coordinates are offsets from f_97735_/f_97736_ in a virtual space. The sheet centre sits
 * at (169, 83) and the list starts at (10, 40).
 */
public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> {
    private static final ResourceLocation GUI = texture("gui/guiresearchtable2");
    private static final ResourceLocation PARTICLES = texture("misc/particles");
    /**
     * Floating background runes, keyed by hex so that each hex holds at most one rune.
     */
    private final Map<ResearchHex, Rune> runes = new LinkedHashMap<>();
    /**
     * note is reread from slot 1 every frame. completedPreview keeps the last completed note so it
     * can stay visible after the slot empties, and aspects is the filtered list that is drawn and
     * hit-tested.
     */
    private PlayerKnowledge knowledge; private ResearchNote note, completedPreview; private boolean sorting; private List<Aspect> aspects = List.of();
    /**
     * first and second are the two combine slots, and dragged is the aspect carried by the cursor
     * after a left click on the list.
     */
    private Aspect first, second, dragged;
    /**
     * Index of the leftmost visible column. Each column has 5 rows, so the first visible aspect is
     * aspects[page * 5].
     */
    private int page;
    private EditBox search;
    private ResearchColumnSelection columns;
    /**
     * shortcuts and autoConnect are the effective states: the stored preference AND the matching
     * access flag, recomputed in refreshAccess.
     */
    private boolean shortcuts, autoConnect, shortcutsPreference, autoConnectPreference, localPreferencesChanged;
    /**
     * Everything is disabled until refreshAccess resolves real access from knowledge.
     */
    private ResearchTableAccess.Access access = new ResearchTableAccess.Access(false, false, false, false, false, false, false);
    /**
     * searchStrategy cycles through 0, 1 and 2. unfiltered is the sorted list before the search
     * filter is applied.
     */
    private int searchStrategy; private boolean searchStrategyChanged; private List<Aspect> unfiltered = List.of();
    /**
     * filterSource, filterLanguage and filterCatalog record the inputs of the last filter run, so
     * refreshAspects can skip the run when none of them changed. combineUntil is in nanoTime units
     * and nextRune is in milliseconds.
     */
    private List<Aspect> filterSource; private String filterLanguage; private AspectCatalog filterCatalog; private boolean filterDirty = true; private long combineUntil, nextRune;
    private ResearchDragSolver dragSolver; private ResearchDragSolver.Plan dragPlan; private ResearchMiddleGesture middleGesture; private Aspect middleSearch;
    /**
     * Auto-connect placements waiting to be sent, as hex and aspect-tag pairs.
     */
    private final ArrayDeque<Map.Entry<ResearchHex,String>> plannedWrites = new ArrayDeque<>();
    /**
     * sentWrite is the placement in flight, awaitingWrite is the server note as it was when that
     * placement was sent, and writeWait counts checks made without a server change.
     */
    private ResearchNote awaitingWrite; private Map.Entry<ResearchHex,String> sentWrite; private int writeWait;
    private float layoutScale = 1f;

    /**
     * Fixes the panel size at 255 by 255 before the base class lays it out.
     */
    public ResearchTableScreen(ResearchTableMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); f_97726_ = 255; f_97727_ = 255; }
    // Shrinks the whole layout when the window is too small for the table
    @Override protected void m_7856_() { layoutScale = Math.min(1f, Math.min(f_96543_ / 263f, f_96544_ / 263f)); f_96543_ = (int) Math.ceil(f_96543_ / layoutScale);
        f_96544_ = (int) Math.ceil(f_96544_ / layoutScale); f_97726_ = 255; super.m_7856_();
        // Config is read only on the first layout, while columns is still null. Later re-layouts,
        // such as a resize, keep the preferences changed in this session.
        if (columns == null) { columns = new ResearchColumnSelection(TCConfig.CLIENT.researchTableColumn.get()); shortcutsPreference = TCConfig.CLIENT.researchTableShortcuts.get();
            autoConnectPreference = TCConfig.CLIENT.researchTableAutoConnect.get(); searchStrategy = TCConfig.CLIENT.searchStrategy(); }
        // The EditBox is rebuilt on every layout, so its previous text is carried over.
        String previous = search == null ? "" : search.m_94155_(); search = new EditBox(f_96547_, f_97735_ + 10, f_97736_ + 30, 63, 9, Component.m_237115_("thaumcraft.research.aspect_search"));
        search.m_94182_(false); search.m_94199_(80); search.m_94202_(-1); search.m_257771_(Component.m_237115_("thaumcraft.research.aspect_search"));
        // Each edit marks the filter dirty, refilters, tells columns whether a query is active and
        // how many results there are, then re-clamps the page.
        search.m_94144_(previous); search.m_94151_(value -> { filterDirty = true; refreshAspects(); columns.queryChanged(!value.isBlank(), aspects.size()); updatePage(); });
        // Input that ResearchTableAccess rejects for the current access never reaches the box.
        // refreshAccess runs last so that the new box gets its visibility.
        search.m_94153_(value -> ResearchTableAccess.queryAllowed(value, access)); m_142416_(search); refreshAccess(); }
    /**
     * knowledge may be null when no snapshot exists, and resolve receives that null directly.
     */
    private void refreshAccess() { knowledge = ClientKnowledge.snapshot().orElse(null); var next = ResearchTableAccess.resolve(knowledge);
        // A change in access forces the next refreshAspects to filter again, even if the list and
        // language are unchanged.
        if (!next.equals(access)) filterDirty = true; access = next; shortcuts = shortcutsPreference && access.basic(); autoConnect = autoConnectPreference && access.connect();
        // The box is shown and enabled only with search or related access. The sorting popup is
        // closed if sorting access is lost.
        if (!access.sorting()) sorting = false; if (search != null) { search.f_93624_ = search.f_93623_ = access.search() || access.related();
            // A query that is no longer allowed is erased, and a hidden box loses focus so it
            // cannot swallow keys.
            if (!ResearchTableAccess.queryAllowed(search.m_94155_(), access)) search.m_94144_(""); if (!search.f_93624_) search.m_93692_(false); }
        // Without auto-connect, any solver, preview or queued placement is discarded.
        if (!autoConnect) { dragSolver = null; dragPlan = null; plannedWrites.clear(); awaitingWrite = null; sentWrite = null; } }
    /**
     * Refilters only when forced or when the source list, client language or catalog instance
     * (compared by identity) differs from the last run. Each aspect's localized description is
     * used as searchable text.
     */
    private void refreshAspects() { var catalog = TCAspects.catalog(); var language = f_96541_.m_91102_().m_264236_(); if (filterDirty || !unfiltered.equals(filterSource)
        || !language.equals(filterLanguage) || catalog != filterCatalog) { aspects = ResearchAspectSearch.filter(unfiltered, catalog,
        search == null ? "" : search.m_94155_(), searchStrategy, aspect -> Component.m_237115_(aspect.descriptionKey()).getString(), ClientTextSearch::contains);
        filterSource = unfiltered; filterLanguage = language; filterCatalog = catalog; filterDirty = false; } }
    /**
     * With shortcuts on, the visible window follows the selected column. Otherwise page is clamped
     * to the range 0 to lastPage; for example, page 5 with lastPage 3 becomes 3.
     */
    private void updatePage() { if (shortcuts) { if (!aspects.isEmpty()) columns.clamp(aspects.size()); page = columns.windowStart(aspects.size()); }
        else page = Math.max(0, Math.min(page, ResearchTableView.lastPage(aspects.size()))); }
    /**
     * Runs each tick so queued auto-connect writes keep moving without input.
     */
    @Override protected void m_181908_() { super.m_181908_(); search.m_94120_(); advancePlannedWrites(); }
    /**
     * Shortcut and auto-connect preferences are saved only if toggled here. The column is saved on
     * every close, then the spec is flushed.
     */
    @Override public void m_7861_() { if (localPreferencesChanged) { TCConfig.CLIENT.researchTableShortcuts.set(shortcutsPreference); TCConfig.CLIENT.researchTableAutoConnect.set(autoConnectPreference); }
        // The enum index is searchStrategy + 1, so the first SearchStrategy constant is never
        // written from here.
        if (searchStrategyChanged) TCConfig.CLIENT.researchTableSearchStrategy.set(TCConfig.SearchStrategy.values()[searchStrategy + 1]);
        TCConfig.CLIENT.researchTableColumn.set(columns.remembered()); TCConfig.CLIENT_SPEC.save(); super.m_7861_(); }
    private static ResourceLocation texture(String path) { return ResourceLocation.parse("thaumcraft:textures/" + path + ".png"); }
    /**
     * False whenever no knowledge snapshot exists.
     */
    private boolean research(String key) { return knowledge != null && knowledge.researchMarkers().contains(key); }
    private boolean known(String tag) { return knowledge != null && knowledge.knows(TCAspects.catalog().require(tag)); }
    /**
     * An aspect is usable if the player's pool holds any of it or the menu lists it as a bonus. It
     * is false for null.
     */
    private boolean available(Aspect aspect) { return aspect != null && knowledge != null && (knowledge.pool(aspect) > 0 || f_97732_.bonuses().contains(aspect.tag())); }
    /**
     * Draws under a scale transform and converts the mouse into the same virtual space before the
     * real rendering.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(layoutScale, layoutScale, 1);
        renderFitted(graphics, (int) (mouseX / layoutScale), (int) (mouseY / layoutScale), partialTick);
        graphics.m_280262_(); graphics.m_280168_().m_85849_(); }
    private void renderFitted(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The menu's sort preferences apply only with sorting access. Otherwise the default order
        // is used, and the list is empty without knowledge.
        refreshAccess(); unfiltered = knowledge == null ? List.of() : (access.sorting() ? f_97732_.preferences() : ResearchPreferences.DEFAULT)
            .sort(knowledge, TCAspects.catalog());
        // The note is parsed from slot 1 on every frame and is null when that stack holds no
        // readable note.
        refreshAspects(); ItemStack noteStack = f_97732_.m_38853_(1).m_7993_(); note = ResearchNoteNbt.read(noteStack.m_41783_(), TCAspects.catalog()).note().orElse(null);
        // A solver built for an older note state is dropped as soon as the note changes.
        if (dragSolver != null && !dragSolver.snapshot().equals(note)) { dragSolver = null; dragPlan = null; }
        // With refill access and auto-refill on, a complete note is remembered. When slot 1 is
        // empty, the menu's preview (or the remembered one) is shown in its place, so the finished
        // sheet stays visible.
        if (access.refill() && f_97732_.preferences().autoRefill()) { if (note != null) completedPreview = note.complete() ? note : null;
            else if (f_97732_.m_38853_(1).m_7993_().m_41619_()) note = f_97732_.completedPreview() != null ? f_97732_.completedPreview() : completedPreview; }
        else completedPreview = null;
        // A combine slot is emptied once its aspect is no longer in the pool or bonuses.
        updatePage(); if (!available(first)) first = null; if (!available(second)) second = null;
        // The drag-plan ghosts are drawn after the base pass so they sit above the sheet.
        m_280273_(graphics); super.m_88315_(graphics, mouseX, mouseY, partialTick); renderDragPlan(graphics); m_280072_(graphics, mouseX, mouseY);
        // The cursor shows the dragged aspect, or the shortcut-picked aspect when nothing is
        // dragged.
        Aspect cursorAspect = dragged != null ? dragged : pickedAspect();
        if (cursorAspect != null) orb(graphics, mouseX - 8, mouseY - 8, cursorAspect.color()); branchControls(graphics, mouseX, mouseY); searchControls(graphics, mouseX, mouseY);
        // Tooltips come last so nothing else covers them.
        ClientScanFeedback.render(graphics, f_96543_, f_96544_); graphics.m_280262_(); drawTooltips(graphics, mouseX, mouseY); }
    // No title or inventory labels
    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { }
    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel is drawn in two pieces: the 255×167 top section, then a narrower 184×88 strip
        // below it.
        graphics.m_280246_(1, 1, 1, 1); LegacyGui.blit(graphics, GUI, f_97735_, f_97736_, 0, 0, 255, 167);
        LegacyGui.blit(graphics, GUI, f_97735_ + 40, f_97736_ + 167, 0, 166, 184, 88);
        // Translucent dark backing behind the search field, drawn only while it is visible.
        if (search.f_93624_) graphics.m_280509_(f_97735_ + 7, f_97736_ + 28, f_97735_ + 74, f_97736_ + 40, 0x80000000);
        // The left and right arrows appear only when canMove allows movement in that direction.
        if (canMove(-1)) LegacyGui.blit(graphics, GUI, f_97735_ + 27, f_97736_ + 121, 184, 208, 24, 8);
        if (canMove(1)) LegacyGui.blit(graphics, GUI, f_97735_ + 51, f_97736_ + 121, 208, 208, 24, 8);
        // The combine button shows a pressed frame for 200 ms after a combine click (see
        // combineUntil), and otherwise an animated orb.
        if (first != null && second != null) { LegacyGui.blit(graphics, GUI, f_97735_ + 35, f_97736_ + 139, 184, 184, 32, 16);
            if (System.nanoTime() < combineUntil) LegacyGui.blit(graphics, GUI, f_97735_ + 35, f_97736_ + 139, 184, 168, 32, 16);
            else orb(graphics, f_97735_ + 43, f_97736_ + 139, orbColor(f_97735_ + 43, f_97736_ + 139)); }
        // The copy button needs a complete note still in slot 1 plus the RESEARCHDUPE marker, not
        // just a preview.
        if (note != null && note.complete() && !f_97732_.m_38853_(1).m_7993_().m_41619_() && research("RESEARCHDUPE")) LegacyGui.blit(graphics, GUI, f_97735_ + 37, f_97736_ + 5, 232, 200, 24, 24);
        drawColumn(graphics);
        // Up to 25 cells fill 5 columns of 5 rows. For example, page 2 and row 7 draw aspect 17 at
        // column 7/5 = 1 and row 7%5 = 2, which is pixel (26, 72). knowledge is non-null here
        // because the list is empty without it.
        for (int row = 0; row < 25 && page * 5 + row < aspects.size(); row++) {
            var aspect = aspects.get(page * 5 + row); tag(graphics, f_97735_ + 10 + row / 5 * 16, f_97736_ + 40 + row % 5 * 16,
                aspect, (int) knowledge.pool(aspect), f_97732_.bonuses().contains(aspect.tag()), available(aspect) ? 1 : 0.33f, false); }
        drawRowNumbers(graphics);
        if (first != null) tag(graphics, f_97735_ + 13, f_97736_ + 139, first, 0, false, 1, false);
        if (second != null) tag(graphics, f_97735_ + 71, f_97736_ + 139, second, 0, false, 1, false); sheet(graphics, mouseX, mouseY); }
    /**
     * Without a note the sheet is not drawn and the runes are discarded.
     */
    private void sheet(GuiGraphics graphics, int mouseX, int mouseY) { if (note == null) { runes.clear(); return; }
        LegacyGui.blit(graphics, texture("misc/parchment3"), f_97735_ + 94, f_97736_ + 8, 0, 0, 150, 150);
        // At most one rune is spawned every 250 ms, at a random hex within ±60 px of the centre.
        // It is skipped if that hex is on the grid or already has a rune.
        long now = System.currentTimeMillis(); if (now > nextRune && f_96541_.f_91073_ != null) {
            nextRune = now + 250L; var random = f_96541_.f_91073_.f_46441_;
            var hex = ResearchTableView.hex(random.m_188503_(120) - 60, random.m_188503_(120) - 60);
            // Lifetime runs to nextRune + 15000 + rand(10000), so about 15.25 to 25.25 s from
            // spawn. The glyph is one of 16 strips.
            if (!note.grid().containsKey(hex) && !runes.containsKey(hex)) runes.put(hex, new Rune(hex, now, nextRune + 15000L + random.m_188503_(10000), random.m_188503_(16)));
        }
        // Expired runes are removed before drawing.
        runes.values().removeIf(rune -> rune.end() < now);
        // Fades in to 0.5 over the first quarter, holds until halfway, then fades as 1 − progress,
        // all scaled by 0.66. For example, progress 0.75 gives 0.25 × 0.66 = 0.165.
        for (var rune : runes.values()) { var progress = (float) (now - rune.start()) / (rune.end() - rune.start());
            var alpha = (progress < .25f ? progress * 2 : progress > .5f ? 1 - progress : .5f) * .66f; var point = ResearchTableView.pixel(rune.hex());
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85837_(f_97735_ + 169 + point.x(), f_97736_ + 83 + point.y(), 0);
            // The quad is rotated −90° and uses the rotated UV order, so the script strip displays
            // upright.
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90)); uvQuad(graphics, texture("misc/script"), -5, -5, 10, 10,
                rune.glyph() / 16f, 0, (rune.glyph() + 1) / 16f, 1, 0, alpha, true); graphics.m_280168_().m_85849_(); }
        // Edges and lit cells are computed only over aspects the player knows.
        var connections = ResearchTableView.connections(note, TCAspects.catalog(), this::known);
        // Each edge is drawn from its source hex: the stack is rotated by atan2(dy, dx) and a quad
        // of length hypot(dx, dy) is drawn along x.
        for (var edge : connections.edges()) { var from = ResearchTableView.pixel(edge.from()); var to = ResearchTableView.pixel(edge.to());
            double x = f_97735_ + 169 + from.x(), y = f_97736_ + 83 + from.y(), dx = to.x() - from.x(), dy = to.y() - from.y();
            // Alpha flickers between 0.3 and 0.9, with a phase shifted by tick count and x
            // position.
            var alpha = 0.6f + (float) Math.sin(f_96541_.f_91074_.f_19797_ + x) * 0.3f; graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85837_(x, y, 0); graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
            // Width is 1.5 divided by m_91268_().m_85449_(), so the line thins as that value
            // grows; for example, 3 gives 0.5.
            float edgeWidth = (float) (1.5 / f_96541_.m_91268_().m_85449_());
            // Lines into negative cells are drawn red with normal blending, and the rest are drawn
            // cyan with additive blending.
            additiveLine(graphics, (float) Math.hypot(dx, dy), edgeWidth, alpha,
                note.grid().get(edge.to()).negative()); graphics.m_280168_().m_85849_(); }
        // Hex under the cursor, used to brighten the outline of the hovered empty cell.
        var hovered = ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83);
        for (var entry : note.grid().entrySet()) { var point = ResearchTableView.pixel(entry.getKey()); var cell = entry.getValue();
            // Cells are drawn 8 px up and left of their pixel centre so the 16 px icon is centred
            // on the hex.
            double x = f_97735_ + 161 + point.x(), y = f_97736_ + 75 + point.y();
            // Cell decorations appear only while the note is incomplete: negative cells get a star
            // backdrop and a red orb, type 1 cells an animated orb, and other cells a faint
            // outline.
            if (!note.complete()) { if (cell.negative()) { starHex(graphics, x, y);
                    orb(graphics, x, y, 0xFF2020); }
                else if (cell.type() == 1) orb(graphics, x, y, orbColor(x, y)); else { if (entry.getKey().equals(hovered))
                    uvQuad(graphics, texture("gui/hex2"), x, y, 16, 16, 0, 0, 1, 1, 0xFFFFFF, 1, false);
                    uvQuad(graphics, texture("gui/hex1"), x, y, 16, 16, 0, 0, 1, 1, 0xFFFFFF, .25f, false); } }
            // Cells without an aspect stop after the decoration.
            if (cell.aspect() == null) continue;
            // Aspects the player does not know show a half-transparent placeholder instead of
            // their texture.
            if (!known(cell.aspect())) { uvQuad(graphics, texture("aspects/_unknown"), x, y, 16, 16, 0, 0, 1, 1, 0, .5f, false,
                    cell.negative()); continue; }
            if (cell.negative()) { var negative = TCAspects.catalog().require(cell.aspect());
                uvQuad(graphics, negative.texture(), x, y, 16, 16, 0, 0, 1, 1, negative.color(), 1, false, true); continue; }
            // Type 2 cells not reached by a lit connection are drawn dimmed at 0.66 with the dark
            // negative tint.
            boolean inert = cell.type() == 2 && !connections.lit().contains(entry.getKey());
            tag(graphics, x, y, TCAspects.catalog().require(cell.aspect()), 0, false, inert ? 0.66f : 1,
                inert); } }
    /**
     * Fills a hex-shaped triangle fan around (8, 8). The first outline point is repeated to close
     * the fan. UVs come from the screen position modulo 192, so the texture stays continuous
     * across neighbouring cells.
     */
    private static void starHex(GuiGraphics graphics, double x, double y) {
        graphics.m_280262_(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, texture("gui/gui_researchbackeldritch")); var tesselator = Tesselator.m_85913_();
        var buffer = tesselator.m_85915_(); buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85819_);
        float u = Math.floorMod((int) x, 192) / 256f, v = Math.floorMod((int) y, 192) / 256f; var points = new ArrayList<ResearchTableView.Point>();
        points.add(new ResearchTableView.Point(8, 8)); points.addAll(ResearchTableView.cellOutline()); points.add(points.get(1));
        for (var point : points) buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), (float) (x + point.x()), (float) (y + point.y()), 0)
                .m_7421_(u + (float) point.x() / 64, v + (float) point.y() / 64).m_6122_(255, 255, 255, 255).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_()); RenderSystem.disableBlend(); }
    /**
     * Draws an aspect icon with an optional count and bonus sparkle. A negative flag tints it
     * near-black at 80% of the given alpha.
     */
    private void tag(GuiGraphics graphics, double x, double y, Aspect aspect, int amount, boolean bonus, float alpha, boolean negative) {
        uvQuad(graphics, aspect.texture(), x, y, 16, 16, 0, 0, 1, 1, negative ? 0x191919 : aspect.color(), negative ? alpha * .8f : alpha, false);
        // The count is drawn at half scale, so coordinates are doubled and aligned to the icon's
        // bottom-right corner. Black copies at four 1 px offsets form an outline.
        if (amount > 0) { graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(.5f, .5f, 1); var text = Integer.toString(amount);
            int textX = (int) x * 2 + 32 - f_96547_.m_92895_(text), textY = (int) y * 2 + 32 - f_96547_.f_92710_;
            for (var offset : new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }) graphics.m_280056_(f_96547_, text, textX + offset[0],
                textY + offset[1], 0xFF000000, false); graphics.m_280056_(f_96547_, text, textX, textY, 0xFFFFFFFF, false);
            graphics.m_280168_().m_85849_(); }
        // The sparkle frame cycles through 16 columns by tick count.
        if (bonus) LegacyGui.blit(graphics, PARTICLES, (int) x - 4, (int) y - 4, (f_96541_.f_91074_.f_19797_ % 16) * 16, 80, 16, 16); }
    /**
     * Each channel oscillates as 0.85 ± 0.15, which is about 178 to 255, with a different period
     * and position phase per channel, so neighbouring orbs shimmer out of step.
     */
    private int orbColor(double x, double y) { int t = f_96541_.f_91074_.f_19797_; int r = (int) ((.85 + Math.sin((t + x) / 10) * .15) * 255);
        int g = (int) ((.85 + Math.sin((t + x + y) / 11) * .15) * 255); int b = (int) ((.85 + Math.sin((t + y) / 12) * .15) * 255); return r << 16 | g << 8 | b; }
    /**
     * In colour-blind mode each channel is divided by 1.8; for example, 0xFF2020 becomes 0x8D1111.
     */
    private void orb(GuiGraphics graphics, double x, double y, int color) { if (TCConfig.CLIENT.colorBlind.get()) color = ((int) (((color >> 16) & 255) / 1.8) << 16)
            | ((int) (((color >> 8) & 255) / 1.8) << 8) | (int) ((color & 255) / 1.8);
        // Steps through 8 animation frames of 1/16 texture width, starting at u = 0.5.
        float u = .5f + f_96541_.f_91074_.f_19797_ % 8 / 16f; uvQuad(graphics, PARTICLES, x, y, 16, 16, u, .5f, u + .0624375f,
            .5624375f, color, 1, true); }
    private static void uvQuad(GuiGraphics graphics, ResourceLocation texture, double x, double y, float w, float h,
            float u0, float v0, float u1, float v1, int rgb, float alpha, boolean rotate) {
        uvQuad(graphics, texture, x, y, w, h, u0, v0, u1, v1, rgb, alpha, rotate, false); }
    /**
     * Draws one textured, tinted quad and resets the blend afterwards so later draws are
     * unaffected.
     */
    private static void uvQuad(GuiGraphics graphics, ResourceLocation texture, double x, double y, float w, float h,
            float u0, float v0, float u1, float v1, int rgb, float alpha, boolean rotate, boolean negative) {
        graphics.m_280262_(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        // The hex2 highlight texture is blended additively so it brightens instead of covering.
        if (texture.m_135815_().equals("textures/gui/hex2.png")) { RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE); }
        RenderSystem.setShader(negative ? (() -> LegacyLightmapShaders.researchNegative) : GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, texture); var tesselator = Tesselator.m_85913_(); var buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_); var points = new float[][]{ { 0, h }, { w, h }, { w, 0 }, { 0, 0 } };
        // With rotate set, the UV corners shift by one vertex, which turns the texture by a
        // quarter turn within the quad.
        var uv = rotate ? new float[][]{ { u1, v1 }, { u1, v0 }, { u0, v0 }, { u0, v1 } } : new float[][]{ { u0, v1 }, { u1, v1 }, { u1, v0 }, { u0, v0 } };
        for (int i = 0; i < 4; i++) buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), (float) x + points[i][0], (float) y + points[i][1], 0)
                .m_7421_(uv[i][0], uv[i][1]).m_85950_(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, alpha).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_()); RenderSystem.defaultBlendFunc(); RenderSystem.disableBlend(); }
    /**
     * Quad from 0 to length along x and ±radius across it, meant to be drawn in an already rotated
     * frame.
     */
    private static void additiveLine(GuiGraphics graphics, float length, float radius, float alpha, boolean negative) {
        graphics.m_280262_(); RenderSystem.enableBlend();
        if (negative) RenderSystem.defaultBlendFunc(); else RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172811_); var tesselator = Tesselator.m_85913_(); var buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (var point : new float[][]{ { 0, radius }, { length, radius }, { length, -radius }, { 0, -radius } })
            buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), point[0], point[1], 0)
                .m_85950_(negative ? 1 : 0, negative ? 0 : .6f, negative ? 0 : .8f, alpha).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_()); RenderSystem.defaultBlendFunc(); RenderSystem.disableBlend(); }
    /**
     * ResearchTableView.aspectIndex maps the point to a list index. A true third argument skips
     * the availability check, so unusable aspects can still be hovered or shift-clicked.
     */
    private Aspect aspectAt(double mouseX, double mouseY, boolean allowAlreadyKnown) { int row = ResearchTableView.aspectIndex(page, mouseX - f_97735_ - 10, mouseY - f_97736_ - 40);
        return row >= 0 && row < aspects.size() && (allowAlreadyKnown || available(aspects.get(row))) ? aspects.get(row) : null; }
    /**
     * The rectangle is relative to the panel origin and half-open, so the right and bottom edges
     * are excluded.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) { return mouseX >= f_97735_ + x && mouseX < f_97735_ + x + width
        && mouseY >= f_97736_ + y && mouseY < f_97736_ + y + height; }
    /**
     * Null aspects are sent as empty tags, and the hex travels as its q and r coordinates.
     */
    private void send(ResearchTableBlockEntity.Action action, ResearchHex hex, Aspect first, Aspect second) {
        TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(f_97732_.f_38840_, action, hex.q(), hex.r(),
            first == null ? "" : first.tag(), second == null ? "" : second.tag())); }
    /**
     * With random pitch on, the pitch varies between 1.0 and 1.1.
     */
    private void sound(SoundEvent sound, float volume, boolean randomPitch) { f_96541_.f_91074_.m_5496_(sound, volume,
        1 + (randomPitch ? f_96541_.f_91074_.m_217043_().m_188501_() * .1f : 0)); }
    /**
     * Draws the sort, refill and random buttons and the sort popup. The last hovered control sets
     * the single tooltip shown.
     */
    private void branchControls(GuiGraphics graphics, int mouseX, int mouseY) { var preferences = f_97732_.preferences();
        Component tooltip = null; if (access.sorting()) { ResearchWidgets.smallButton(graphics, f_97735_ + 76, f_97736_ + 121, 8, 8, inside(mouseX, mouseY, 76, 121, 8, 8));
            ResearchWidgets.smallButton(graphics, f_97735_ + 85, f_97736_ + 121, 8, 8, inside(mouseX, mouseY, 85, 121, 8, 8));
            buttonLetter(graphics, "S", 76, 0xFFB8D9DE); buttonLetter(graphics, "R", 85, preferences.descending() ? 0xFFFFFF80 : 0xFFB8D9DE);
            if (inside(mouseX, mouseY, 76, 121, 8, 8)) tooltip = Component.m_237115_("thaumcraft.research.sort."
                + preferences.sort().name().toLowerCase(Locale.ROOT)); if (inside(mouseX, mouseY, 85, 121, 8, 8)) tooltip =
                Component.m_237115_(preferences.descending() ? "thaumcraft.research.descending" : "thaumcraft.research.ascending"); }
        int x = automationX(); if (access.refill()) { ResearchWidgets.smallButton(graphics, f_97735_ + x, f_97736_ + 175, 20, 20,
                preferences.autoRefill() || inside(mouseX, mouseY, x, 175, 20, 20)); graphics.m_280480_(new ItemStack(TCItems.SCRIBING_TOOLS.get()), f_97735_ + x + 2, f_97736_ + 177);
            if (inside(mouseX, mouseY, x, 175, 20, 20)) tooltip = Component.m_237115_("thaumcraft.research.auto_refill")
                .m_130946_(": ").m_7220_(Component.m_237115_(preferences.autoRefill() ? "options.on" : "options.off")); }
        if (access.random()) { ResearchWidgets.smallButton(graphics, f_97735_ + x, f_97736_ + 199, 20, 20, inside(mouseX, mouseY, x, 199, 20, 20));
            for (var point : new int[][] { { 5, 5 }, { 12, 5 }, { 8, 8 }, { 5, 12 }, { 12, 12 } }) graphics.m_280509_(f_97735_ + x + point[0], f_97736_ + 199 + point[1],
                f_97735_ + x + point[0] + 2, f_97736_ + 201 + point[1], 0xFFB8D9DE); if (inside(mouseX, mouseY, x, 199, 20, 20))
                tooltip = Component.m_237115_("thaumcraft.research.random"); } if (sorting && access.sorting()) { tooltip = null;
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(0, 0, 450); for (int i = 0; i < 3; i++) { int y = f_97736_ + 131 + i * 18;
                graphics.m_280509_(f_97735_ + 75, y, f_97735_ + 175, y + 18, inside(mouseX, mouseY, 75, 131 + i * 18, 100, 18) ? 0xD0403048 : 0xC0000000);
                var label = Component.m_237115_("thaumcraft.research.sort." + ResearchPreferences.Sort.values()[i].name().toLowerCase(Locale.ROOT));
                // Labels are trimmed to 92 px to fit the 100 px rows.
                graphics.m_280056_(f_96547_, f_96547_.m_92834_(label.getString(), 92), f_97735_ + 79, y + 5, 0xFFFFFFFF, false); }
            graphics.m_280168_().m_85849_(); } if (tooltip != null) graphics.m_280557_(f_96547_, tooltip, mouseX, mouseY); }
    private void buttonLetter(GuiGraphics graphics, String text, int x, int color) { buttonLetter(graphics, text, x, 121, color); }
    /**
     * Centres the text in an 8×8 button at 0.75 scale, taking glyphs as 7 px tall.
     */
    private void buttonLetter(GuiGraphics graphics, String text, int x, int y, int color) { float scale = .75f; graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_ + x + (8 - f_96547_.m_92895_(text) * scale) / 2,
            f_97736_ + y + (8 - 7 * scale) / 2, 0); graphics.m_280168_().m_85841_(scale, scale, 1); graphics.m_280056_(f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_(); }
    private int automationX() { return 228; }
    /**
     * Left button only. While the popup is open, any click closes it; clicking row i sends id 20 +
     * i and resets the page.
     */
    private boolean branchClick(double mouseX, double mouseY, int button) { if (button != 0) return false;
        if (sorting && access.sorting()) { for (int i = 0; i < 3; i++) if (inside(mouseX, mouseY, 75, 131 + i * 18, 100, 18)) { f_96541_.f_91072_
            .m_105208_(f_97732_.f_38840_, 20 + i); page = 0; sorting = false; return true; } sorting = false; return true; }
        if (access.sorting() && inside(mouseX, mouseY, 76, 121, 8, 8)) { sorting = true; return true; }
        // The reverse button sends 23, refill 24 and random 25. The ids are checked in that order,
        // and −1 means nothing was hit.
        int x = automationX(); int id = access.sorting() && inside(mouseX, mouseY, 85, 121, 8, 8) ? 23 : access.refill()
            && inside(mouseX, mouseY, x, 175, 20, 20) ? 24 : access.random() && inside(mouseX, mouseY, x, 199, 20, 20) ? 25 : -1;
        if (id >= 0) { f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id); return true; } return false; }
    /**
     * Handles mouse presses in the order middle gesture, right-click erase, toolbar buttons,
     * search focus, sheet placement, base slots, combine and arrows, then list picking, so earlier
     * hits shadow later ones.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { mouseX /= layoutScale; mouseY /= layoutScale;
        // A middle press starts a gesture when it can either auto-fill from a grid hex or search
        // for related aspects.
        refreshAccess(); if (button == 2) { var hex = ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83);
            boolean drag = note != null && inside(mouseX, mouseY, 94, 8, 150, 150);
            // The search target is the list aspect under the cursor, or a known aspect in the
            // clicked grid cell.
            var searchAspect = aspectAt(mouseX, mouseY, true); if (searchAspect == null && drag) {
                var cell = note.grid().get(hex); if (cell != null && cell.aspect() != null && known(cell.aspect()))
                    searchAspect = TCAspects.catalog().require(cell.aspect()); }
            // Auto-fill needs auto-connect, a press inside the sheet on a grid hex, an incomplete
            // note and knowledge.
            boolean fill = autoConnect && drag && !note.complete() && knowledge != null && note.grid().containsKey(hex);
            if (fill || access.related() && searchAspect != null) { middleGesture = new ResearchMiddleGesture(mouseX, mouseY);
                middleSearch = access.related() ? searchAspect : null; dragSolver = null; dragPlan = null;
                // The solver's stock is the pool amount of every known aspect, in catalog order.
                if (fill) { var stock = new LinkedHashMap<String, Integer>(); for (var known : TCAspects.catalog().all())
                    if (knowledge.knows(known)) stock.put(known.tag(), (int) knowledge.pool(known));
                    dragSolver = new ResearchDragSolver(note, TCAspects.catalog(), hex, stock, f_97732_.bonuses()); }
                // Starting a gesture drops pending writes, drags, picks and search focus.
                plannedWrites.clear(); awaitingWrite = null; sentWrite = null; dragged = null; columns.cancelPick();
                search.m_93692_(false); return true; } }
        else { middleGesture = null; middleSearch = null; dragSolver = null; dragPlan = null; }
        // Any other press cancels queued auto-connect writes so they cannot land after manual
        // edits.
        if (!plannedWrites.isEmpty() || sentWrite != null) { plannedWrites.clear(); awaitingWrite = null; sentWrite = null; }
        // A right-click always clears the search, pick and drag. On an incomplete sheet it erases
        // a type 2 cell. Otherwise it is consumed only if something was cleared.
        if (button == 1) { boolean cleared = clearSearchAndSelection(); if (!sorting && note != null && !note.complete()
            && inside(mouseX, mouseY, 94, 8, 150, 150)) { var erase = ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83);
            var cell = note.grid().get(erase); if (cell != null && cell.type() == 2) {
                dragged = null; sound(TCSounds.HH_ON.get(), .3f, false); sound(TCSounds.ERASE.get(), .2f, true);
                send(ResearchTableBlockEntity.Action.ERASE, erase, null, null); return true; } }
            if (cleared) return true; }
        // Cycles the strategy 0 → 1 → 2 → 0. Columns are told only when a query is active.
        if (button == 0 && search.f_93624_ && inside(mouseX, mouseY, 76, 29, 8, 8)) { searchStrategy = (searchStrategy + 1) % 3;
            searchStrategyChanged = true; filterDirty = true; refreshAspects(); if (!search.m_94155_().isBlank())
                columns.queryChanged(true, aspects.size()); updatePage(); return true; }
        // Auto-connect toggle, 24 px right of the shortcuts button.
        if (button == 0 && access.connect() && inside(mouseX, mouseY, automationX() + 24, shortcutY(), 20, 20)) {
            autoConnectPreference = !autoConnectPreference; localPreferencesChanged = true; refreshAccess(); dragSolver = null;
            dragPlan = null; plannedWrites.clear(); awaitingWrite = null; sentWrite = null; return true; }
        if (button == 0 && access.basic() && inside(mouseX, mouseY, shortcutX(), shortcutY(), shortcutWidth(), 20)) {
            shortcutsPreference = !shortcutsPreference; localPreferencesChanged = true; refreshAccess(); columns.cancelPick();
            dragged = null; updatePage(); return true; } if (branchClick(mouseX, mouseY, button)) return true;
        // A press outside the search box removes its focus.
        if (button == 0 && search.f_93624_ && search.m_5953_(mouseX, mouseY)) { m_7522_(search); search.m_6375_(mouseX, mouseY, button); return true; } search.m_93692_(false);
        // A click on a usable list aspect replaces any shortcut pick.
        if (button == 0 && aspectAt(mouseX, mouseY, false) != null) columns.cancelPick(); Aspect pick = pickedAspect();
        // With a shortcut pick, a left click inside the sheet is always consumed. The pick is
        // placed only on an empty cell of an incomplete note.
        if (button == 0 && pick != null && note != null && inside(mouseX, mouseY, 94, 8, 150, 150)) {
            var hex = ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83); var cell = note.grid().get(hex);
            if (!note.complete() && cell != null && cell.type() == 0 && available(pick)) {
                sound(TCSounds.WRITE.get(), .2f, false); send(ResearchTableBlockEntity.Action.PLACE, hex, pick, null); columns.cancelPick(); } return true; }
        // The base class handles the slots first. Right and middle clicks end here, and left
        // clicks stop while the combine cooldown runs.
        boolean handled = super.m_6375_(mouseX, mouseY, button); if (button != 0 || System.nanoTime() < combineUntil) return handled;
        // Combining starts a 200 ms cooldown, shared with the pressed-button frame.
        if (inside(mouseX, mouseY, 35, 139, 32, 16) && first != null && second != null) { combineUntil = System.nanoTime() + 200_000_000L;
            sound(TCSounds.CAMERA_CLACK.get(), .4f, false); sound(TCSounds.HH_ON.get(), .3f, false);
            send(ResearchTableBlockEntity.Action.COMBINE, new ResearchHex(0, 0), first, second); return true; }
        if (button == 0 && inside(mouseX, mouseY, 27, 121, 24, 8) && canMove(-1)) { moveColumn(-1); sound(TCSounds.KEY.get(), .3f, false); return true; }
        if (button == 0 && inside(mouseX, mouseY, 51, 121, 24, 8) && canMove(1)) { moveColumn(1); sound(TCSounds.KEY.get(), .3f, false); return true; }
        if (first != null && inside(mouseX, mouseY, 11, 137, 16, 16)) { first = null; sound(TCSounds.HH_OFF.get(), .2f, true); return true; }
        if (second != null && inside(mouseX, mouseY, 71, 137, 16, 16)) { second = null; sound(TCSounds.HH_OFF.get(), .2f, true); return true; }
        // Only left clicks reach this point. Clicking a type 2 cell erases it.
        if (note != null) { var clicked = ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83);
            var clickedCell = note.grid().get(clicked); if (clickedCell != null && clickedCell.type() == 2) {
                sound(TCSounds.HH_ON.get(), .3f, false); sound(TCSounds.ERASE.get(), .2f, true);
                send(ResearchTableBlockEntity.Action.ERASE, clicked, null, null); return true; }
            // Copying sends id 5 and requires the same state that shows the button.
            if (note.complete() && research("RESEARCHDUPE") && inside(mouseX, mouseY, 37, 5, 24, 24)) {
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 5); sound(TCSounds.CAMERA_CLACK.get(), .4f, false); return true; } }
        // While m_96638_() holds, unusable list aspects are also returned, so a compound can be
        // split even with none of it in the pool.
        var clicked = aspectAt(mouseX, mouseY, m_96638_());
        // With RESEARCHER2, this combines the clicked compound's first two components when both
        // are usable.
        if (clicked != null && m_96638_() && research("RESEARCHER2") && !clicked.isPrimal()) {
            var firstComponent = TCAspects.catalog().require(clicked.components().get(0));
            var secondComponent = TCAspects.catalog().require(clicked.components().get(1));
            if (available(firstComponent) && available(secondComponent)) {
                sound(TCSounds.HH_ON.get(), .3f, false);
                send(ResearchTableBlockEntity.Action.COMBINE, new ResearchHex(0, 0), firstComponent, secondComponent);
                return true; } }
        // Otherwise, a usable aspect starts a drag.
        if (button == 0 && available(clicked)) { dragged = clicked; sound(TCSounds.HH_OFF.get(), .2f, true); return true; }
        return handled; }
    /**
     * Releasing a middle gesture either applies the related search or commits the solver plan.
     * Releasing a left drag places or slots the dragged aspect.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { mouseX /= layoutScale; mouseY /= layoutScale;
        // If the gesture counts as a click, the related search is typed into the box as "~" plus
        // the lowercased aspect name, with strategy 0.
        if (button == 2 && middleGesture != null) { if (middleGesture.click(mouseX, mouseY)) { if (middleSearch != null && access.related()) {
            searchStrategy = 0; filterDirty = true; search.m_94144_("~" + middleSearch.displayName().toLowerCase(Locale.ROOT));
            refreshAspects(); columns.queryChanged(true, aspects.size()); updatePage(); } }
            else if (dragSolver != null) { updateDragPlan(mouseX, mouseY);
                // The plan is queued only if the note still matches the solver's snapshot. The
                // first write goes out right away.
                if (dragPlan != null && dragSolver.snapshot().equals(note)) { plannedWrites.addAll(dragPlan.placements().entrySet());
                    advancePlannedWrites(); } } middleGesture = null; middleSearch = null; dragSolver = null; dragPlan = null; return true; }
        // Releasing on an empty cell places the aspect, and releasing on a combine slot area fills
        // it. Releasing on the same list entry fills the first free slot. The drag ends in every
        // case.
        if (button != 0 || dragged == null) return super.m_6348_(mouseX, mouseY, button); var hex = ResearchTableView.hex(mouseX - f_97735_ - 169,
            mouseY - f_97736_ - 83); var cell = note == null ? null : note.grid().get(hex); if (cell != null && cell.type() == 0) { sound(TCSounds.HH_ON.get(), .3f, false);
            sound(TCSounds.WRITE.get(), .2f, false); send(ResearchTableBlockEntity.Action.PLACE, hex, dragged, null); }
        else if (inside(mouseX, mouseY, 4, 130, 32, 32)) { first = dragged; sound(TCSounds.HH_OFF.get(), .2f, true); }
        else if (inside(mouseX, mouseY, 63, 130, 32, 32)) { second = dragged; sound(TCSounds.HH_OFF.get(), .2f, true); }
        else if (aspectAt(mouseX, mouseY, false) == dragged) { if (first == null) first = dragged; else if (second == null) second = dragged; } dragged = null; return true; }
    /**
     * Only middle drags with an active gesture are taken, and the preview is recomputed once the
     * gesture reports movement.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { mouseX /= layoutScale;
        mouseY /= layoutScale; dragX /= layoutScale; dragY /= layoutScale; if (button == 2 && middleGesture != null) {
            if (middleGesture.moved(mouseX, mouseY) && dragSolver != null) updateDragPlan(mouseX, mouseY); return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY); }
    /**
     * The preview is empty when the cursor is outside the sheet or the solver finds no plan.
     */
    private void updateDragPlan(double mouseX, double mouseY) { dragPlan = inside(mouseX, mouseY, 94, 8, 150, 150)
        ? dragSolver.preview(ResearchTableView.hex(mouseX - f_97735_ - 169, mouseY - f_97736_ - 83)).orElse(null) : null; }
    /**
     * Planned placements are shown as 0.6-alpha icons at their target hexes.
     */
    private void renderDragPlan(GuiGraphics graphics) { if (dragPlan == null) return; for (var entry : dragPlan.placements().entrySet()) {
        var point = ResearchTableView.pixel(entry.getKey()); tag(graphics, f_97735_ + 161 + point.x(), f_97736_ + 75 + point.y(),
            TCAspects.catalog().require(entry.getValue()), 0, false, .6f, false); } }
    // Sends queued auto-connect placements one at a time, each after the server has confirmed the previous one
    private void advancePlannedWrites() { refreshAccess(); if (plannedWrites.isEmpty() && sentWrite == null) return;
        var server = ResearchNoteNbt.read(f_97732_.m_38853_(1).m_7993_().m_41783_(), TCAspects.catalog()).note().orElse(null);
        if (server == null || server.complete()) { plannedWrites.clear(); sentWrite = null; awaitingWrite = null; return; }
        // If the server note is unchanged since sending, the check repeats; after 100 unchanged
        // checks the queue is abandoned.
        if (sentWrite != null) { if (server.equals(awaitingWrite)) { if (++writeWait < 100) return;
                plannedWrites.clear(); sentWrite = null; awaitingWrite = null; return; }
            // The only accepted change is the old grid plus one type 2 cell with the sent aspect
            // on an incomplete note. Any other difference, such as another edit, cancels the rest.
            var expected = new LinkedHashMap<>(awaitingWrite.grid()); expected.put(sentWrite.getKey(),
                new ResearchNote.Cell(2, sentWrite.getValue())); if (!server.equals(new ResearchNote(
                awaitingWrite.key(), awaitingWrite.color(), false, awaitingWrite.copies(), expected))) {
                plannedWrites.clear(); sentWrite = null; awaitingWrite = null; return; } sentWrite = null; awaitingWrite = null; }
        // The next target must still be on the grid and unoccupied, or the queue is dropped.
        if (plannedWrites.isEmpty()) return; var next = plannedWrites.removeFirst(); var cell = server.grid().get(next.getKey());
        if (cell == null || cell.occupied()) { plannedWrites.clear(); return; } sentWrite = next; awaitingWrite = server; writeWait = 0;
        send(ResearchTableBlockEntity.Action.PLACE, next.getKey(), TCAspects.catalog().require(next.getValue()), null); sound(TCSounds.WRITE.get(), .2f, false); }
    /**
     * Only meaningful with shortcuts on. It is null if the picked tag is not in the catalog.
     */
    private Aspect pickedAspect() { return shortcuts && columns.picked() != null
        ? TCAspects.catalog().find(columns.picked()).orElse(null) : null; }
    /**
     * Reports whether there was anything to clear, which right-click uses to decide whether to
     * consume the click.
     */
    private boolean clearSearchAndSelection() { boolean changed = !search.m_94155_().isEmpty() || columns.picked() != null || dragged != null;
        search.m_94144_(""); columns.cancelPick(); dragged = null; return changed; }
    /**
     * Moves by column with shortcuts on and by page otherwise, each bounded by its own last index.
     */
    private boolean canMove(int direction) { int value = shortcuts ? columns.selected() : page; return direction < 0 ? value > 0
        : value < (shortcuts ? ResearchColumnSelection.lastColumn(aspects.size()) : ResearchTableView.lastPage(aspects.size())); }
    private void moveColumn(int direction) { if (shortcuts) columns.move(direction, aspects.size()); else page += direction; updatePage(); }
    /**
     * With shortcuts on, scrolling up moves the column left and scrolling down moves it right.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { mouseX /= layoutScale; mouseY /= layoutScale;
        if (shortcuts && delta != 0) { moveColumn(delta > 0 ? -1 : 1); return true; } return super.m_6050_(mouseX, mouseY, delta); }
    @Override public void m_94757_(double mouseX, double mouseY) { super.m_94757_(mouseX / layoutScale, mouseY / layoutScale); }
    /**
     * Escape closes immediately, even while the search box is focused. Space clears the search and
     * selection.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { m_7379_(); return true; } if (keyCode == GLFW.GLFW_KEY_SPACE) { clearSearchAndSelection(); return true; }
        // Keys 49–53 (the digit keys 1–5) pick that row of the selected column when m_96637_() and
        // m_96639_() are false. A row past the end clears the pick, and nothing changes while
        // dragging.
        if (shortcuts && keyCode >= 49 && keyCode <= 53 && !m_96637_() && !m_96639_()) { int row = columns.index(keyCode - 49, aspects.size());
            if (dragged == null) columns.pick(row < 0 ? null : aspects.get(row).tag()); return true; }
        // A focused search box takes all other keys.
        if (search.m_93696_()) { search.m_7933_(keyCode, scanCode, modifiers); return true; }
        // A key matching f_92092_ is consumed here so it does not reach the base handler.
        if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers); }
    /**
     * Space and shortcut digits are swallowed so they don't also type into the box.
     */
    @Override public boolean m_5534_(char character, int modifiers) {
        if (character == ' ' || shortcuts && character >= '1' && character <= '5') return true;
        // Typing a letter or "~" while unfocused clears the box and focuses it, starting a fresh
        // query with that character.
        if (search.f_93624_ && !search.m_93696_() && (Character.isLetter(character) || character == '~')
                && !m_96637_() && !m_96639_()) { search.m_94144_(""); m_7522_(search); }
        return search.m_93696_() ? search.m_5534_(character, modifiers) : super.m_5534_(character, modifiers); }
    /**
     * Frames the selected 16×80 column with three nested 1 px borders, from bright on the outside
     * to dark on the inside.
     */
    private void drawColumn(GuiGraphics graphics) { if (!shortcuts || aspects.isEmpty()) return; int x = f_97735_ + 10 +
        (columns.selected() - page) * 16, y = f_97736_ + 40; var colors = new int[] { -6566, 0xC09B791D, 0x60594013 };
        for (int i = 0; i < colors.length; i++) { int color = colors[i]; graphics.m_280509_(x - 1 + i, y - 1 + i, x + 17 - i, y + i, color);
            graphics.m_280509_(x - 1 + i, y + 80 - i, x + 17 - i, y + 81 - i, color); graphics.m_280509_(x - 1 + i, y + i, x + i, y + 80 - i, color);
            graphics.m_280509_(x + 16 - i, y + i, x + 17 - i, y + 80 - i, color); } }
    /**
     * Labels each row of the selected column with 1–5 at half scale, skipping rows past the end of
     * the list.
     */
    private void drawRowNumbers(GuiGraphics graphics) { if (!shortcuts || aspects.isEmpty()) return; int x = f_97735_ + 10 +
        (columns.selected() - page) * 16; graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(.5f, .5f, 1); for (int row = 0; row < 5; row++) {
            if (columns.index(row, aspects.size()) < 0) continue; var text = Integer.toString(row + 1); int textX = x * 2, textY = (f_97736_ + 40 + row * 16) * 2;
            for (var offset : new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }) graphics.m_280056_(f_96547_, text, textX + offset[0],
                textY + offset[1], 0xFF000000, false); graphics.m_280056_(f_96547_, text, textX, textY, -6566, false); }
        graphics.m_280168_().m_85849_(); }
    /**
     * Fixed placement of the shortcuts button: 20 px wide at (228, 223).
     */
    private int shortcutWidth() { return 20; }
    private int shortcutX() { return automationX(); }
    private int shortcutY() { return 223; }
    private Component shortcutLabel() { return Component.m_237110_("thaumcraft.research.shortcuts",
        Component.m_237115_(shortcuts ? "options.on" : "options.off")); }
    /**
     * Draws the strategy button (A, T, +) and help for the search box. The shortcuts button shows
     * "1–5" or "×", and the auto-connect icon is two squares joined by a bar.
     */
    private void searchControls(GuiGraphics graphics, int mouseX, int mouseY) { if (search.f_93624_) {
        ResearchWidgets.smallButton(graphics, f_97735_ + 76, f_97736_ + 29, 8, 8, inside(mouseX, mouseY, 76, 29, 8, 8));
        buttonLetter(graphics, new String[]{ "A", "T", "+" }[searchStrategy], 76, 29, 0xFFB8D9DE);
        if (inside(mouseX, mouseY, 76, 29, 8, 8)) graphics.m_280557_(f_96547_, Component.m_237115_(
            "thaumcraft.research.search_mode." + searchStrategy), mouseX, mouseY);
        if (search.m_5953_(mouseX, mouseY)) graphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237115_(
            "thaumcraft.research.aspect_search.help"), 220), mouseX, mouseY); } int x = shortcutX(), y = shortcutY(), width = shortcutWidth(); if (access.basic()) {
        ResearchWidgets.smallButton(graphics, f_97735_ + x, f_97736_ + y, width, 20, inside(mouseX, mouseY, x, y, width, 20));
        graphics.m_280137_(f_96547_, shortcuts ? "1\u20135" : "\u00d7", f_97735_ + x + 10, f_97736_ + y + 6,
            shortcuts ? -6566 : 0xFFAAAAAA); if (inside(mouseX, mouseY, x, y, width, 20)) graphics.m_280245_(f_96547_, f_96547_.m_92923_(
            shortcutLabel().m_6881_().m_130946_("\n").m_7220_(Component.m_237115_("thaumcraft.research.shortcuts.help")), 220), mouseX, mouseY); } if (access.connect()) { int auto = automationX() + 24;
        ResearchWidgets.smallButton(graphics, f_97735_ + auto, f_97736_ + y, 20, 20, autoConnect || inside(mouseX, mouseY, auto, y, 20, 20));
        int color = autoConnect ? -6566 : 0xFFAAAAAA; graphics.m_280509_(f_97735_ + auto + 5, f_97736_ + y + 9, f_97735_ + auto + 15,
            f_97736_ + y + 11, color); graphics.m_280509_(f_97735_ + auto + 3, f_97736_ + y + 7, f_97735_ + auto + 7, f_97736_ + y + 13, color);
        graphics.m_280509_(f_97735_ + auto + 13, f_97736_ + y + 7, f_97735_ + auto + 17, f_97736_ + y + 13, color); if (inside(mouseX, mouseY, auto, y, 20, 20))
            graphics.m_280557_(f_96547_, Component.m_237115_("thaumcraft.research.auto_connect").m_130946_(": ")
                .m_7220_(Component.m_237115_(autoConnect ? "options.on" : "options.off")), mouseX, mouseY); } } private void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // The hovered aspect comes from the list or from either combine slot. Only list hovers
        // show the component breakdown, and only with RESEARCHER1.
        var aspect = aspectAt(mouseX, mouseY, true); boolean list = aspect != null; if (aspect == null && inside(mouseX, mouseY, 13, 139, 16, 16))
            aspect = first; if (aspect == null && inside(mouseX, mouseY, 71, 139, 16, 16)) aspect = second;
        if (aspect != null) { var image = Optional.<TooltipComponent>empty();
            if (list && research("RESEARCHER1") && !aspect.isPrimal()) image = Optional.of(new AspectTooltips.Data(List.of(new AspectTooltips.Row(Component.m_237119_(),
                aspect.components().stream().map(tag -> new AspectTooltips.Cell(tag, "")).toList())), 80));
            graphics.m_280677_(f_96547_, List.of(Component.m_237113_(aspect.displayName()).m_130940_(ChatFormatting.AQUA),
                Component.m_237115_(aspect.descriptionKey()).m_130940_(ChatFormatting.GRAY)), image, mouseX, mouseY - 8); }
        // Hovering the copy button shows the bundled research cost, sorted by tag, with each
        // amount raised by the note's copy count; for example, a cost of 3 with 2 copies shows 5.
        if (note != null && note.complete() && research("RESEARCHDUPE") && inside(mouseX, mouseY, 37, 5, 24, 24)) {
            LegacyGui.blit(graphics, GUI, f_97735_ + 100, f_97736_ + 21, 184, 224, 48, 16);
            graphics.m_280430_(f_96547_, Component.m_237115_("tc.research.copy"), f_97735_ + 100, f_97736_ + 12, -1);
            var definition = ResearchCatalogs.bundled().find(note.key()); if (definition.isPresent()) { int i = 0;
                for (var cost : new TreeMap<>(definition.orElseThrow().aspects()).entrySet()) tag(graphics, f_97735_ + 148 + i++ * 16,
                    f_97736_ + 21, TCAspects.catalog().require(cost.getKey()), cost.getValue() + note.copies(), false, 1, false); } }
        // With a note present and no ink in slot 0, a two-line warning is centred horizontally at
        // x 157 using its widest line.
        if (note != null && ScribingToolsItem.ink(f_97732_.m_38853_(0).m_7993_()) == 0) { List<Component> lines = List.of(Component.m_237115_(
            "tile.researchtable.noink.0").m_130940_(ChatFormatting.AQUA), Component.m_237115_("tile.researchtable.noink.1")
                .m_130940_(ChatFormatting.GRAY)); int half = lines.stream().mapToInt(f_96547_::m_92852_).max().orElse(0) / 2;
            graphics.m_280677_(f_96547_, lines, Optional.empty(), f_97735_ + 157 - half, f_97736_ + 84); } }
    /**
     * start and end are in milliseconds, and glyph picks one of 16 strips of the script texture.
     */
    private record Rune(ResearchHex hex, long start, long end, int glyph) { } }
