/*
 * Turns the research catalog and a player's knowledge into a drawable map for one category: nodes
 * with states and frames, links between them, and pan bounds sized for the viewport. categories
 * hides ELDRITCH until ELDRITCHMINOR is complete, unless creative is on. view projects one offered
 * category, and View.hit maps a mouse point back to a node. Completion checks go through the
 * catalog's original entry for each known key. One key set by revealLocation is included even when
 * disabled, and is drawn even when hidden.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import thaumcraft.api.research.ResearchCategories;

public class ResearchBrowser {
    public enum State { COMPLETE, AVAILABLE, LOCKED }
    public enum Frame {
        NORMAL(0), ROUND(54), HIDDEN(86), PURCHASE(110), HIDDEN_PURCHASE(230);
        private final int u;

        Frame(int u) {
            this.u = u;
        }

        public int u() {
            return u;
        }
    }
    public enum LinkKind { PARENT, SIBLING }
    public enum LinkState { COMPLETE, TARGET_COMPLETE, INCOMPLETE }

    /**
     * x and y are grid positions times 24. prerequisites is true only for nodes that are both
     * unlocked and visible. forcedHidden marks nodes shown only because they are located or
     * creative. The shorter constructors set forcedHidden to false and original to research
     * itself.
     */
    public record Node(ResearchDefinition research, int x, int y, State state, boolean prerequisites, Frame frame,
                       boolean forcedHidden, ResearchDefinition original) {
        public Node(ResearchDefinition research, int x, int y, State state, boolean prerequisites, Frame frame,
                    boolean forcedHidden) {
            this(research, x, y, state, prerequisites, frame, forcedHidden, research);
        }

        public Node(ResearchDefinition research, int x, int y, State state, boolean prerequisites, Frame frame) {
            this(research, x, y, state, prerequisites, frame, false);
        }
    }
    /**
     * Both ends are node centres: grid position times 24 plus 11.
     */
    public record Link(String source, String target, int x, int y, int targetX, int targetY,
                       LinkKind kind, LinkState state) {
    }
    /**
     * Clamps into minimum to maxExclusive minus 1. When maxExclusive minus 1 is below the minimum,
     * the upper limit wins, because Math.min is applied last.
     */
    public record Bounds(int minX, int minY, int maxXExclusive, int maxYExclusive) {
        public double clampX(double x) {
            return Math.min(maxXExclusive - 1, Math.max(minX, x));
        }

        public double clampY(double y) {
            return Math.min(maxYExclusive - 1, Math.max(minY, y));
        }
    }
    public record View(ResearchCatalog.Category category, Bounds bounds, List<Node> nodes, List<Link> links,
                       int viewportWidth, int viewportHeight) {
        /**
         * Both lists are replaced by unmodifiable copies, so later changes to the caller's lists
         * do not show through.
         */
        public View {
            nodes = List.copyOf(nodes);
            links = List.copyOf(links);
        }

        public View(ResearchCatalog.Category category, Bounds bounds, List<Node> nodes, List<Link> links) {
            this(category, bounds, nodes, links, 224, 196);
        }

        /**
         * Points outside the viewport never hit. The pan is clamped and floored, then each node's
         * box covers 23 pixels, x to x + 22 inclusive. When boxes overlap, the last matching node
         * in the list wins. For example, a node at x 48 with pan -53 sits at screen x 101, so
         * mouseX 101 to 123 hits it.
         */
        public Optional<Node> hit(double mouseX, double mouseY, double panX, double panY) {
            if (mouseX < 0 || mouseY < 0 || mouseX >= viewportWidth || mouseY >= viewportHeight) {
                return Optional.empty();
            }
            int offsetX = (int) Math.floor(bounds.clampX(panX));
            int offsetY = (int) Math.floor(bounds.clampY(panY));
            Node found = null;
            for (var node : nodes) {
                int x = node.x() - offsetX;
                int y = node.y() - offsetY;
                if (mouseX >= x && mouseX <= x + 22 && mouseY >= y && mouseY <= y + 22) {
                    found = node;
                }
            }
            return Optional.ofNullable(found);
        }
    }

    private String located = "";
    private int viewportWidth = 224;
    private int viewportHeight = 196;
    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final BooleanSupplier creative;

    /**
     * Sizes below 1 are raised to 1.
     */
    public void viewport(int width, int height) {
        viewportWidth = Math.max(1, width);
        viewportHeight = Math.max(1, height);
    }

    /**
     * An unknown key returns false and keeps the previously located key.
     */
    public boolean revealLocation(String key) {
        if (catalog.find(key).isEmpty()) {
            return false;
        }
        located = key;
        return true;
    }

    /**
     * Unlike categories, this checks the ELDRITCHMINOR marker directly, without mapping through
     * the catalog original, and creative does not bypass it.
     */
    public boolean canLocate(PlayerKnowledge knowledge, String key) {
        return knowledge != null && catalog.find(key)
                .map(entry -> !entry.category().equals("ELDRITCH") || knowledge.researchMarkers().contains("ELDRITCHMINOR"))
                .orElse(false);
    }

    private boolean located(ResearchDefinition entry) {
        return entry.key().equals(located);
    }

    public ResearchBrowser(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this(catalog, enabled, () -> false);
    }

    public ResearchBrowser(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled, BooleanSupplier creative) {
        this.catalog = Objects.requireNonNull(catalog);
        this.enabled = Objects.requireNonNull(enabled);
        this.creative = Objects.requireNonNull(creative);
    }

    public List<ResearchCatalog.Category> categories(PlayerKnowledge knowledge) {
        return catalog.categories().stream()
                .filter(category -> creative.getAsBoolean()
                        || !category.key().equals("ELDRITCH") || complete(knowledge, "ELDRITCHMINOR"))
                .toList();
    }

    /**
     * An unknown category, or one hidden by categories, gives an empty result.
     */
    public Optional<View> view(PlayerKnowledge knowledge, String categoryKey, int difficulty) {
        if (difficulty < -1 || difficulty > 1) {
            throw new IllegalArgumentException("Invalid research difficulty");
        }
        return categories(knowledge).stream()
                .filter(category -> category.key().equals(categoryKey))
                .findFirst()
                .map(category -> project(knowledge, category, difficulty));
    }

    private View project(PlayerKnowledge knowledge, ResearchCatalog.Category category, int difficulty) {
        var nodes = new ArrayList<Node>();
        var links = new ArrayList<Link>();
        // All four extremes start at 0, so the bounds always include the grid origin, even when
        // every column is positive.
        int minColumn = 0;
        int maxColumn = 0;
        int minRow = 0;
        int maxRow = 0;
        for (var entry : category.research()) {
            // Skipped entries add nothing: no node, no bounds and no links.
            if (!creative.getAsBoolean() && !located(entry) && !enabled.test(entry)) {
                continue;
            }
            var original = catalog.original(entry.key());
            int column = entry.display().column();
            int row = entry.display().row();
            // Every entry that is not skipped widens the bounds, even if it ends up without a
            // node.
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);

            boolean done = complete(knowledge, original.key());
            boolean unlocked = prerequisites(knowledge, original);
            // VIRTUAL entries and disabled entries are never visible. Otherwise an entry is
            // visible when it is complete or has a clue. Failing that, it must be neither LOST nor
            // HIDDEN, and if CONCEALED it must be revealed.
            boolean visible = enabled.test(entry) && !entry.has(ResearchDefinition.Flag.VIRTUAL)
                    && (done || clue(knowledge, entry)
                    || (!entry.has(ResearchDefinition.Flag.LOST)
                    && !entry.has(ResearchDefinition.Flag.HIDDEN)
                    && (!entry.has(ResearchDefinition.Flag.CONCEALED) || revealed(knowledge, entry))));
            // Creative shows any non-VIRTUAL entry. The located entry is shown even if VIRTUAL.
            if (visible || located(entry)
                    || creative.getAsBoolean() && !entry.has(ResearchDefinition.Flag.VIRTUAL)) {
                // Completion wins. A node shown only because it is located or creative is LOCKED.
                // A visible node is AVAILABLE only when its prerequisites are met.
                var state = done ? State.COMPLETE : !visible ? State.LOCKED
                        : unlocked ? State.AVAILABLE : State.LOCKED;
                var z = unlocked && visible;
                nodes.add(new Node(entry, column * 24, row * 24, state, z,
                        frame(original, difficulty), !visible, original));
            }

            // Links are attempted for every entry that was not skipped, even one without a node.
            // addLink decides whether each link is kept.
            for (var parent : entry.parents()) {
                addLink(knowledge, entry, parent, LinkKind.PARENT, links);
            }
            for (var parent : entry.parentsAny()) {
                addLink(knowledge, entry, parent, LinkKind.PARENT, links);
            }
            for (var sibling : entry.siblings()) {
                addLink(knowledge, entry, sibling, LinkKind.SIBLING, links);
            }
        }
        // Extra viewport space lowers every bound by half of it. For example, width 324 gives
        // extraX 50, matching the shift in ResearchBookNavigation.viewport. Integer division means
        // width 225 gives 0.
        int extraX = (viewportWidth - 224) / 2;
        int extraY = (viewportHeight - 196) / 2;
        // Worked X bounds for columns -2 to 3 at width 224: minX = -48 - 85 = -133, and
        // maxXExclusive = 72 - 112 = -40.
        return new View(category,
                new Bounds(minColumn * 24 - 85 - extraX, minRow * 24 - 112 - extraY,
                        maxColumn * 24 - 112 - extraX, maxRow * 24 - 61 - extraY), nodes, links,
                viewportWidth, viewportHeight);
    }

    private void addLink(PlayerKnowledge knowledge, ResearchDefinition source,
                         String targetKey, LinkKind kind, List<Link> links) {
        // The key is first redirected through the source's parentMirrors, and the target must pass
        // the enabled filter.
        var target = catalog.find(source.reference().parentMirrors().getOrDefault(targetKey, targetKey))
                .filter(enabled)
                .orElse(null);
        // The link is dropped when the target is missing or disabled, sits in another category, or
        // is VIRTUAL. A sibling link is also dropped when the target already lists the source as a
        // parent.
        if (target == null || !target.category().equals(source.category())
                || target.has(ResearchDefinition.Flag.VIRTUAL)
                || kind == LinkKind.SIBLING && target.parents().contains(source.key())) {
            return;
        }
        LinkState state;
        // The order of checks matters. A complete source always links as COMPLETE whatever its
        // flags. A LOST source, a HIDDEN source without a clue, or an unrevealed CONCEALED source
        // gets no link. A complete target gives TARGET_COMPLETE. A HIDDEN or CONCEALED target that
        // is not yet shown gets no link.
        if (complete(knowledge, source.key())) {
            state = LinkState.COMPLETE;
        } else if (source.has(ResearchDefinition.Flag.LOST)
                || (source.has(ResearchDefinition.Flag.HIDDEN) && !clue(knowledge, source))
                || (source.has(ResearchDefinition.Flag.CONCEALED) && !revealed(knowledge, source))) {
            return;
        } else if (complete(knowledge, target.key())) {
            state = LinkState.TARGET_COMPLETE;
        } else if ((target.has(ResearchDefinition.Flag.HIDDEN) && !clue(knowledge, target))
                || (target.has(ResearchDefinition.Flag.CONCEALED) && !revealed(knowledge, target))) {
            return;
        } else {
            state = LinkState.INCOMPLETE;
        }
        links.add(new Link(source.key(), target.key(),
                source.display().column() * 24 + 11, source.display().row() * 24 + 11,
                target.display().column() * 24 + 11, target.display().row() * 24 + 11,
                kind, state));
    }

    private boolean complete(PlayerKnowledge knowledge, String key) {
        // A key in the catalog is checked by its original entry's key. An unknown key, such as an
        // "@" clue marker, is checked as given.
        return knowledge.researchMarkers().contains(catalog.find(key).map(entry -> catalog.original(key).key()).orElse(key));
    }

    private boolean clue(PlayerKnowledge knowledge, ResearchDefinition entry) {
        return complete(knowledge, "@" + entry.key());
    }

    private boolean revealed(PlayerKnowledge knowledge, ResearchDefinition entry) {
        // The revealed decision is left to ResearchCategories, given a completion test and this
        // entry's prerequisite result.
        return ResearchCategories.revealed(
                entry.key(),
                key -> complete(knowledge, key),
                prerequisites(knowledge, entry));
    }

    /**
     * Parents and hidden parents that are missing or disabled are ignored, and every remaining one
     * must be complete. When parentsAny is not empty, at least one of them must be complete, with
     * no enabled filter applied.
     */
    private boolean prerequisites(PlayerKnowledge knowledge, ResearchDefinition entry) {
        return Stream.concat(entry.parents().stream(), entry.hiddenParents().stream())
                .filter(key -> catalog.find(key).filter(enabled).isPresent())
                .allMatch(key -> complete(knowledge, key))
                && (entry.parentsAny().isEmpty() || entry.parentsAny().stream().anyMatch(key -> complete(knowledge, key)));
    }

    /**
     * ROUND overrides everything else. Purchase frames apply at difficulty -1, or at 0 for
     * SECONDARY entries, and never at 1. HIDDEN then picks the hidden variant of either frame.
     */
    private static Frame frame(ResearchDefinition entry, int difficulty) {
        if (entry.has(ResearchDefinition.Flag.ROUND)) {
            return Frame.ROUND;
        }
        var purchase = difficulty == -1 || difficulty == 0 && entry.has(ResearchDefinition.Flag.SECONDARY);
        return entry.has(ResearchDefinition.Flag.HIDDEN)
                ? purchase ? Frame.HIDDEN_PURCHASE : Frame.HIDDEN
                : purchase ? Frame.PURCHASE : Frame.NORMAL;
    }
}
