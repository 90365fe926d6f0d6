/*
 * Tracks where a research book screen is: which category map is shown, how far that map is panned,
 * and which research entry is open, with its page spread and a history of followed links. refresh
 * must supply a knowledge snapshot first. Until then categories, view and searchable return empty
 * lists, and completion checks fail. Map calls delegate to ResearchBrowser for categories, views
 * and pan bounds, and reading calls delegate to ResearchPages for page lists. After each change,
 * pan is clamped to the current view's bounds and spread to the visible page count.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ResearchBookNavigation {
    private final ResearchBrowser browser;
    private final ResearchPages pages;

    /**
     * One history entry: the research that was open and its spread when a link was followed, so
     * backLink can return to the same pair of pages.
     */
    private record Visit(String research, int spread) {
    }

    /**
     * Used as a stack: a linked open pushes onto it and backLink pops from it. A non-link open, a
     * search open or showBrowser empties it.
     */
    private final ArrayDeque<Visit> history = new ArrayDeque<>();
    private PlayerKnowledge knowledge;
    /**
     * Copied on refresh and only handed on to pages.visible.
     */
    private Map<String, Integer> discovered = Map.of();
    private int difficulty;
    /**
     * Index of the left page of the open pair. turn, follow and lastSpread keep it even (0, 2, 4
     * ...), and backLink restores only values saved from it.
     */
    private int spread;
    private String category = "BASICS";
    private String reading;
    private boolean searchPreview;
    /**
     * These defaults equal the lower pan bounds that ResearchBrowser.project gives when the
     * smallest column and row are 0 and the viewport is 224 by 196.
     */
    private double panX = -85;
    private double panY = -112;
    private int viewportWidth = 224;
    private int viewportHeight = 196;

    /**
     * Shifts pan by half the size change so the map centre stays still. For example, widening from
     * 224 to 324 moves panX by -50, which matches the -50 that ResearchBrowser applies to both X
     * bounds. The browser gets the new size before clampPan, so the clamp uses bounds for that
     * size.
     */
    public void viewport(int width, int height) {
        panX += (viewportWidth - width) / 2.0;
        panY += (viewportHeight - height) / 2.0;
        viewportWidth = width;
        viewportHeight = height;
        browser.viewport(width, height);
        clampPan();
    }

    public ResearchBookNavigation(ResearchBrowser browser, ResearchPages pages) {
        this.browser = Objects.requireNonNull(browser);
        this.pages = Objects.requireNonNull(pages);
    }

    /**
     * Difficulty is checked before any state changes, so a bad value leaves the old snapshot in
     * place. A null knowledge throws at copy(), and Map.copyOf rejects null keys and values.
     */
    public void refresh(PlayerKnowledge knowledge, Map<String, Integer> discovered, int difficulty) {
        if (difficulty < -1 || difficulty > 1) {
            throw new IllegalArgumentException("Research difficulty");
        }
        this.knowledge = knowledge.copy();
        this.discovered = Map.copyOf(discovered);
        this.difficulty = difficulty;
        var categories = categories();
        // If the current category is no longer offered, such as ELDRITCH without its marker, this
        // falls back to the first category. With no categories it uses "", which matches nothing,
        // so view() is empty.
        if (categories.stream().noneMatch(c -> c.key().equals(category))) {
            category = categories.isEmpty() ? "" : categories.get(0).key();
        }
        // Closes the reader when the open entry is no longer complete. A search preview stays open
        // as long as its entry is still a node on some map.
        if (reading != null && !complete(reading)
                && (!searchPreview || searchable().stream().noneMatch(n -> n.research().key().equals(reading)))) {
            showBrowser();
        }
        clampPan();
        // The visible page list can shrink with new knowledge, so the spread is pulled back to the
        // last valid pair.
        clampSpread();
    }

    public List<ResearchCatalog.Category> categories() {
        return knowledge == null ? List.of() : browser.categories(knowledge);
    }

    public Optional<ResearchBrowser.View> view() {
        return knowledge == null ? Optional.empty() : browser.view(knowledge, category, difficulty);
    }

    public String category() {
        return category;
    }

    public double panX() {
        return panX;
    }

    public double panY() {
        return panY;
    }

    public record Location(String category, double x, double y) {
    }

    public Location location() {
        return new Location(category, panX, panY);
    }

    /**
     * The category is checked and selected before the pan is assigned, so a failed restore changes
     * nothing. A successful one closes the reader and clamps the restored pan to the new
     * category's bounds.
     */
    public boolean restoreLocation(Location location) {
        if (location == null || !Double.isFinite(location.x()) || !Double.isFinite(location.y())
                || !selectCategory(location.category())) {
            return false;
        }
        panX = location.x();
        panY = location.y();
        showBrowser();
        clampPan();
        return true;
    }

    /**
     * An unknown or unoffered key leaves everything unchanged. Success also closes the reader, so
     * the map is shown.
     */
    public boolean selectCategory(String key) {
        if (categories().stream().noneMatch(c -> c.key().equals(key))) {
            return false;
        }
        category = key;
        showBrowser();
        clampPan();
        return true;
    }

    /**
     * Projects every offered category on each call and returns their nodes in category order. It
     * is empty until refresh.
     */
    public List<ResearchBrowser.Node> searchable() {
        if (knowledge == null) {
            return List.of();
        }
        return categories().stream()
                .flatMap(c -> browser.view(knowledge, c.key(), difficulty).stream())
                .flatMap(v -> v.nodes().stream())
                .toList();
    }

    /**
     * revealLocation runs first so the browser includes the key's node even when it is disabled.
     * That lets focus find the node in searchable.
     */
    public boolean focusExternal(String key) {
        return browser.canLocate(knowledge, key) && browser.revealLocation(key) && focus(key);
    }

    public boolean focus(String key) {
        if (!browser.canLocate(knowledge, key)) {
            return false;
        }
        var selected = searchable().stream()
                .filter(node -> node.research().key().equals(key))
                .findFirst();
        if (selected.isEmpty()) {
            return false;
        }
        var node = selected.get();
        // Switching to the node's own category also closes the reader.
        if (!selectCategory(node.research().category())) {
            return false;
        }
        // 11 is half the 22-pixel node box that View.hit uses, so the node lands in the viewport
        // centre. For example, a node at x 48 in a 224-wide viewport gives panX = 48 + 11 - 112 =
        // -53 before clamping.
        panX = node.x() + 11 - viewportWidth / 2.0;
        panY = node.y() + 11 - viewportHeight / 2.0;
        clampPan();
        return true;
    }

    /**
     * Non-finite deltas are ignored so NaN or infinity never enters the pan. Subtracting makes the
     * map follow the pointer: dragging right by 10 lowers panX by 10.
     */
    public void drag(double dx, double dy) {
        if (!Double.isFinite(dx) || !Double.isFinite(dy)) {
            return;
        }
        panX -= dx;
        panY -= dy;
        clampPan();
    }

    /**
     * Does nothing when there is no view, meaning no knowledge yet or an unoffered category.
     */
    private void clampPan() {
        view().ifPresent(v -> {
            panX = v.bounds().clampX(panX);
            panY = v.bounds().clampY(panY);
        });
    }

    public boolean canLocate(String key) {
        return browser.canLocate(knowledge, key);
    }

    /**
     * Only complete entries that have pages open. A link open saves the current entry so backLink
     * can return to it. Any other open drops the history. Every successful open starts at spread
     * 0.
     */
    public boolean open(String key, boolean link) {
        if (!canLocate(key)) {
            return false;
        }
        if (!complete(key) || !pages.entries().containsKey(key)) {
            return false;
        }
        searchPreview = false;
        if (link && reading != null) {
            history.push(new Visit(reading, spread));
        } else {
            history.clear();
        }
        reading = key;
        spread = 0;
        return true;
    }

    public Optional<String> reading() {
        return Optional.ofNullable(reading);
    }

    /**
     * Tries a normal open first. If the entry is incomplete but appears on some map, it opens as a
     * locked preview instead, with no history. visiblePages then shows one placeholder page.
     */
    public boolean openSearch(String key) {
        if (!browser.canLocate(knowledge, key)) {
            return false;
        }
        if (open(key, false)) {
            return true;
        }
        if (searchable().stream().noneMatch(n -> n.research().key().equals(key))) {
            return false;
        }
        reading = key;
        spread = 0;
        history.clear();
        searchPreview = true;
        return true;
    }

    public boolean canRead(String key) {
        return complete(key);
    }

    /**
     * The page index is checked against the full page list from pages.require, then rounded down
     * to an even spread. Page 5 gives spread 4, and clampSpread lowers it further if fewer pages
     * are visible. open(..., true) runs before spread is set because open resets spread to 0.
     */
    public boolean follow(ResearchRecipeLinks.Target target) {
        if (!complete(target.research()) || !pages.entries().containsKey(target.research())) {
            return false;
        }
        var source = pages.require(target.research());
        if (target.sourcePage() < 0 || target.sourcePage() >= source.size()) {
            return false;
        }
        if (!open(target.research(), true)) {
            return false;
        }
        spread = (target.sourcePage() / 2) * 2;
        clampSpread();
        return true;
    }

    public List<ResearchPage> visiblePages() {
        // A locked preview never reaches pages.visible. It gets a single text page keyed to the
        // locked-preview translation.
        if (reading != null && searchPreview && !complete(reading)) {
            return List.of(new ResearchPage(ResearchPage.Type.TEXT, Optional.of("thaumcraft.research.locked_preview"),
                    Optional.empty(), Optional.empty(), Map.of(), Optional.empty(), new ResearchPage.Empty()));
        }
        return reading == null ? List.of() : pages.visible(reading, this::complete, discovered);
    }

    public int spread() {
        return spread;
    }

    public boolean hasHistory() {
        return !history.isEmpty();
    }

    /**
     * Only the sign of direction counts, and each turn moves one pair of pages. The long
     * arithmetic keeps spread + 2 from overflowing. For example, with 5 visible pages the last
     * spread is 4, so turn(1) at spread 4 stays at 4 and returns false.
     */
    public boolean turn(int direction) {
        if (reading == null || direction == 0) {
            return false;
        }
        var before = spread;
        spread = (int) Math.max(0, Math.min(lastSpread(), spread + (long) Integer.signum(direction) * 2));
        return spread != before;
    }

    /**
     * Pops entries until it finds one that is still complete. Incomplete entries are discarded
     * along the way. If the stack runs out, the current reading is kept and the result is false.
     */
    public boolean backLink() {
        while (!history.isEmpty()) {
            var previous = history.pop();
            if (complete(previous.research())) {
                reading = previous.research();
                spread = previous.spread();
                clampSpread();
                return true;
            }
        }
        return false;
    }

    /**
     * Resets only the reader. Category and pan stay as they were.
     */
    public void showBrowser() {
        reading = null;
        spread = 0;
        history.clear();
        searchPreview = false;
    }

    private boolean complete(String key) {
        return knowledge != null && knowledge.researchMarkers().contains(key);
    }

    /**
     * Left index of the last page pair. 5 pages give 4, 6 pages give 5 / 2 * 2 = 4, and 0 pages
     * give 0.
     */
    private int lastSpread() {
        return Math.max(0, visiblePages().size() - 1) / 2 * 2;
    }

    private void clampSpread() {
        spread = Math.min(spread, lastSpread());
    }
}
