/*
 * Holds one immutable research entry together with its icon, triggers, note seeds and mirror
 * reference. Every shorter constructor fills the trailing components with empty defaults and ends
 * in the canonical constructor. That constructor checks the key, category, complexity and warp,
 * and copies each collection so later changes to the caller's collections cannot reach the record.
 * The nested records each check their own fields in the same way, so a definition that builds
 * without error has no null components.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.recipe.RecipeAspectData;

public record ResearchDefinition(String key, String category, Map<String, Integer> aspects,
        List<String> parents, List<String> hiddenParents, List<String> siblings,
        Set<Flag> flags, int complexity, int warp, Display display, Triggers triggers,
        List<String> parentsAny, NoteSeeds noteSeeds, Reference reference) {
    /**
     * Used when no mirror reference is given, so the entry gets Reference.EMPTY and mirror()
     * returns false.
     */
    public ResearchDefinition(String key, String category, Map<String, Integer> aspects,
            List<String> parents, List<String> hiddenParents, List<String> siblings,
            Set<Flag> flags, int complexity, int warp, Display display, Triggers triggers,
            List<String> parentsAny, NoteSeeds noteSeeds) {
        this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity,
                warp, display, triggers, parentsAny, noteSeeds, Reference.EMPTY);
    }

    /**
     * Supplies NoteSeeds.EMPTY and then goes through the constructor above to pick up the empty
     * reference as well.
     */
    public ResearchDefinition(String key, String category, Map<String, Integer> aspects,
            List<String> parents, List<String> hiddenParents, List<String> siblings,
            Set<Flag> flags, int complexity, int warp, Display display, Triggers triggers,
            List<String> parentsAny) {
        this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity,
                warp, display, triggers, parentsAny, NoteSeeds.EMPTY);
    }

    /**
     * The shortest form: no any-of parents, no note seeds and no reference.
     */
    public ResearchDefinition(String key, String category, Map<String, Integer> aspects,
            List<String> parents, List<String> hiddenParents, List<String> siblings,
            Set<Flag> flags, int complexity, int warp, Display display, Triggers triggers) {
        this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity,
                warp, display, triggers, List.of());
    }

    public ResearchDefinition {
        // The key must be non-null, at most 128 characters, free of "..", and made only of
        // letters, digits and _ : . / -. For example "alchemy/basics" passes, while "a..b" and
        // "has space" both throw; the category only has to be non-blank.
        if (key == null || key.length() > 128 || key.contains("..")
                || !key.matches("[A-Za-z0-9_:./-]+") || category == null || category.isBlank())
            throw new IllegalArgumentException("Invalid research identity");
        // Copying into a LinkedHashMap keeps the caller's aspect order, and the wrapper blocks
        // writes.
        aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
        // List.copyOf and Set.copyOf throw on null elements, and the set copy merges duplicate
        // flags.
        parents = List.copyOf(parents);
        hiddenParents = List.copyOf(hiddenParents);
        parentsAny = List.copyOf(parentsAny);
        siblings = List.copyOf(siblings);
        flags = Set.copyOf(flags);
        Objects.requireNonNull(display);
        Objects.requireNonNull(triggers);
        Objects.requireNonNull(noteSeeds);
        Objects.requireNonNull(reference);
        // Complexity must fall in 0..3 inclusive; warp only has to be zero or more and has no
        // upper bound.
        if (complexity < 0 || complexity > 3 || warp < 0)
            throw new IllegalArgumentException("Invalid research values");
    }

    /**
     * An entry counts as a mirror only when its reference names a target; parentMirrors alone does
     * not make it one.
     */
    public boolean mirror() {
        return reference.target().isPresent();
    }

    public boolean has(Flag flag) {
        return flags.contains(flag);
    }

    public enum Flag { SPECIAL, SECONDARY, ROUND, STUB, VIRTUAL, CONCEALED, HIDDEN,
        LOST, AUTO_UNLOCK }

    public record Stack(RecipeAspectData.Key key, int count, boolean damageable,
            Optional<String> nbt, Optional<String> ore) {
        public Stack {
            Objects.requireNonNull(key);
            Objects.requireNonNull(nbt);
            Objects.requireNonNull(ore);

            // A stack must hold at least one item, so a zero count throws here rather than
            // producing an empty icon.
            if (count < 1)
                throw new IllegalArgumentException("Research icon/trigger must contain an item");
        }

        /**
         * Parses the stored NBT text through LegacyStackNbt on every call, with no caching; when
         * there is no text the result is empty.
         */
        public Optional<CompoundTag> tag() {
            return nbt.map(LegacyStackNbt::read);
        }
    }

    public record Display(int column, int row, Optional<String> iconResource,
            Optional<Stack> iconItem, int pageCount) {
        public Display {
            Objects.requireNonNull(iconResource);
            Objects.requireNonNull(iconItem);

            if (pageCount < 0)
                throw new IllegalArgumentException("Negative page count");
        }
    }

    public record Triggers(Optional<List<Stack>> items, Optional<List<String>> entities,
            Optional<List<String>> aspects) {
        public Triggers {
            // An absent list stays absent and a present one is copied, so "no item triggers" stays
            // different from "an empty item list".
            items = items.map(List::copyOf);
            entities = entities.map(List::copyOf);
            aspects = aspects.map(List::copyOf);
        }

        /**
         * Returns true when any of the three lists is given, even if that list is empty.
         */
        public boolean present() {
            return items.isPresent() || entities.isPresent() || aspects.isPresent();
        }
    }

    public record NoteSeeds(List<String> inner, List<String> negative) {
        public static final NoteSeeds EMPTY = new NoteSeeds(List.of(), List.of());

        public NoteSeeds {
            // Both lists are copied, and a null element throws.
            inner = List.copyOf(inner);
            negative = List.copyOf(negative);
        }

        public boolean empty() {
            return inner.isEmpty() && negative.isEmpty();
        }
    }

    public record Reference(Optional<String> target, Map<String, String> parentMirrors) {
        public static final Reference EMPTY = new Reference(Optional.empty(), Map.of());

        public Reference {
            Objects.requireNonNull(target);
            // The mirror map is copied with Map.copyOf, which drops iteration order and rejects
            // null keys and values.
            parentMirrors = Map.copyOf(parentMirrors);
        }
    }
}
