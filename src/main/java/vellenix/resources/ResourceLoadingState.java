/*
 * Holds process-wide failure and warning messages, guarded by the class lock. needsScreen stays
 * true while any failure exists, or while warnings exist and acceptWarnings has not been called
 * since the last clear. The sets drop duplicates and keep insertion order.
 */
package vellenix.resources;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ResourceLoadingState {
    private static final Set<String> failures = new LinkedHashSet<>();
    private static final Set<String> warnings = new LinkedHashSet<>();
    private static boolean accepted;

    public static synchronized void clear() {
        failures.clear();
        warnings.clear();
        accepted = false;
    }

    public static synchronized void failure(String detail) { failures.add(detail); }

    public static synchronized void warning(String detail) { warnings.add(detail); }

    public static synchronized boolean missing() { return !failures.isEmpty(); }

    public static synchronized boolean needsScreen() {
        return missing() || (!accepted && !warnings.isEmpty());
    }

    public static synchronized void acceptWarnings() { accepted = true; }

    public static synchronized String details() {
        // The separator is always present, so with no warnings the text ends in a blank line.
        return String.join("\n\n", failures) + "\n\n" + String.join("\n\n", warnings);
    }

    private ResourceLoadingState() {}
}
