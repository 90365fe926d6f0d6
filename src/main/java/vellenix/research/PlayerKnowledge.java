package vellenix.research;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/**
 * Personal research state, independent of Minecraft blocks and items.
 */
public class PlayerKnowledge {
    /**
     * Resolves aspect tags for parent checks and for re-seeding the root pools on construction and
     * wipe.
     */
    private final AspectCatalog catalog;
    public enum ScanKind { OBJECT, ENTITY, PHENOMENON }
    public enum ScanMode {
        THAUMOMETER("@"), ENHANCED("#");
        private final String prefix;
        ScanMode(String prefix) { this.prefix = prefix; }
        /**
         * Stored scan tokens are this prefix followed by the identity, so one set holds both
         * methods' records without collision.
         */
        public String key(String identity) { return prefix + identity; }
    }
    public enum WarpKind { PERMANENT, TEMPORARY, STICKY }

    /**
     * Insertion order is discovery order; the roots come first because the constructor seeds them
     * before anything else.
     */
    private final LinkedHashMap<Aspect, Integer> known = new LinkedHashMap<>();
    private final LinkedHashSet<String> research = new LinkedHashSet<>();
    private final EnumMap<ScanKind, LinkedHashSet<String>> scans = new EnumMap<>(ScanKind.class);
    private final EnumMap<WarpKind, Integer> warp = new EnumMap<>(WarpKind.class);
    /**
     * Kept apart from the warp amounts, so wipe leaves this counter untouched.
     */
    private int warpCounter;
    private ResearchPreferences researchPreferences = ResearchPreferences.DEFAULT;

    /** Returns browser preferences for this player. */
    public ResearchPreferences researchPreferences() { return researchPreferences; }
    /** Replaces the player's browser preferences. */
    public void researchPreferences(ResearchPreferences value) { researchPreferences = Objects.requireNonNull(value); }

    /**
     * Creates empty research state with the six root aspects known at zero points.
     */
    public PlayerKnowledge(AspectCatalog catalog) {
        this.catalog = catalog;
        for (ScanKind kind : ScanKind.values()) scans.put(kind, new LinkedHashSet<>());
        for (WarpKind kind : WarpKind.values()) warp.put(kind, 0);
        // Each root must resolve in the catalog, otherwise construction fails; the same list is
        // repeated in wipe and the two must agree.
        for (String primal : List.of("aer", "ignis", "terra", "aqua", "ordo", "perditio")) known.put(catalog.require(primal), 0);
    }

    /**
     * Applies the first-login random aspect pools.
     *
     * @param random returns ints in [0,bound)
     */
    public static PlayerKnowledge firstLogin(AspectCatalog catalog, IntUnaryOperator random) {
        PlayerKnowledge result = new PlayerKnowledge(catalog);
        for (Aspect primal : catalog.primals()) {
            // The roll is checked so a bad random source fails loudly; each primal starts with 15
            // to 19 points.
            int roll = random.applyAsInt(5);
            if (roll < 0 || roll >= 5) throw new IllegalArgumentException("Invalid random result");
            result.setPool(primal, (short) (15 + roll));
        }
        return result;
    }

    /** @return independent copy of all personal research state */
    public PlayerKnowledge copy() {
        // The constructor seeds the roots, so known is cleared first to copy the source's exact
        // entries and order.
        PlayerKnowledge result = new PlayerKnowledge(catalog);
        result.known.clear(); result.known.putAll(known);
        result.research.addAll(research);
        scans.forEach((kind, values) -> result.scans.get(kind).addAll(values));
        result.warp.putAll(warp); result.warpCounter = warpCounter;
        result.researchPreferences = researchPreferences;
        return result;
    }

    /** @return known aspects in discovery order */
    public Map<Aspect, Integer> knownAspects() { return Collections.unmodifiableMap(known); }
    public boolean knows(Aspect aspect) { return known.containsKey(aspect); }
    /**
     * Unknown aspects read as zero, so a pool of zero does not tell known from unknown; use knows
     * for that.
     */
    public short pool(Aspect aspect) { return (short) known.getOrDefault(aspect, 0).intValue(); }

    /** @return whether all of an aspect's components are known */
    public boolean knowsParents(Aspect aspect) {
        // A null aspect reports false, and an aspect with no components reports true.
        return aspect != null && aspect.components().stream().allMatch(tag -> knows(catalog.require(tag)));
    }

    /** Adds a zero-point pool if absent. @return whether memory changed */
    public boolean discover(Aspect aspect) { return known.putIfAbsent(Objects.requireNonNull(aspect), 0) == null; }
    /**
     * Overwrites any existing pool and marks the aspect known even at zero or a negative amount.
     */
    public void setPool(Aspect aspect, short amount) { known.put(Objects.requireNonNull(aspect), (int) amount); }

    /** Adds points, or spends only fully available known points. */
    public boolean changePool(Aspect aspect, short amount) {
        if (aspect == null || amount == 0) return false;
        int current = known.getOrDefault(aspect, 0);
        // Gains throw ArithmeticException on int overflow, though pool later narrows the value to
        // short.
        if (amount > 0) { known.put(aspect, Math.addExact(current, amount)); return true; }
        // Spending from an empty or unknown pool is refused and leaves the pool unknown.
        if (current <= 0) return false;
        // An overdraw, for example 3 points against a cost of 5, leaves the pool unchanged yet
        // still returns true.
        if (current >= -amount) known.put(aspect, current + amount);
        return true;
    }

    /** @return known research markers */
    public Set<String> researchMarkers() { return Collections.unmodifiableSet(research); }
    /** Adds a marker. @return whether memory changed */
    public boolean rememberResearch(String key) { return research.add(Objects.requireNonNull(key)); }
    /** Removes a marker. @return whether memory changed */
    public boolean forgetResearch(String key) { return research.remove(key); }

    /** @return known scanned identities */
    public Set<String> scannedKeys(ScanKind kind) { return Collections.unmodifiableSet(scans.get(kind)); }
    /** @return number of identities removed */
    public int clearScans() { int count = scans.values().stream().mapToInt(Set::size).sum(); scans.values().forEach(Set::clear); return count; }
    /** @return whether either method has already scanned the identity */
    public boolean scanned(ScanKind kind, String identity) { return scans.get(kind).contains(ScanMode.THAUMOMETER.key(identity)) || scans.get(kind).contains(ScanMode.ENHANCED.key(identity)); }
    /** @return whether scan method may be used */
    public boolean canScan(ScanKind kind, String identity, ScanMode mode) {
        // Once an enhanced scan is recorded, neither method may scan that identity again.
        if (scans.get(kind).contains(ScanMode.ENHANCED.key(identity))) return false;
        // Enhanced may follow a thaumometer scan, which is how an upgrade happens; a repeat of the
        // same method is refused.
        return mode == ScanMode.ENHANCED || !scans.get(kind).contains(mode.key(identity));
    }
    /** Records a token and upgrades to enhanced by replacing thaumometer memory. */
    public void rememberScan(ScanKind kind, String prefixed) {
        LinkedHashSet<String> values = scans.get(kind);
        // Only a newly added enhanced token drops its thaumometer twin, so each identity keeps at
        // most one record.
        if (values.add(prefixed) && prefixed.startsWith("#")) values.remove("@" + prefixed.substring(1));
    }

    /** @return amount of one warp type */
    public int warp(WarpKind kind) { return warp.get(kind); }
    /** @return total warp */
    public int totalWarp() { return warp.values().stream().mapToInt(Integer::intValue).sum(); }
    public int warpCounter() { return warpCounter; }
    public void setWarpCounter(int value) { warpCounter = value; }
    /**
     * Warp is clamped at zero, so a negative delta in changeWarp can never drive it below zero.
     */
    public void setWarp(WarpKind kind, int value) { warp.put(kind, Math.max(0, value)); }
    public void changeWarp(WarpKind kind, int delta) { setWarp(kind, warp(kind) + delta); }

    /** Clears personal research and returns roots to known zero pools. */
    public void wipe() {
        // Preferences and the warp counter are kept; only knowledge, research, scans and warp
        // amounts reset.
        known.clear();
        for (String primal : List.of("aer", "ignis", "terra", "aqua", "ordo", "perditio")) known.put(catalog.require(primal), 0);
        research.clear();
        scans.values().forEach(Set::clear);
        warp.replaceAll((kind, value) -> 0);
    }
}
