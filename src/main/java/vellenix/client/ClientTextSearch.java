/*
 * Performs a case-insensitive substring test, trying a plain contains first. On a miss, it falls
 * back to an optional matcher from another mod, found by reflection. The lookup happens once, on
 * the first miss. If the class is absent, or the method cannot be resolved or later fails on a
 * call, the matcher is left null and only literal matching remains.
 */
package vellenix.client;

import java.lang.reflect.Method;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public class ClientTextSearch {
    private static boolean resolved;
    private static Method contains;

    public static boolean contains(String text, String query) {
        text = text.toLowerCase(Locale.ROOT);
        query = query.toLowerCase(Locale.ROOT);
        if (text.contains(query)) return true;
        // resolved is set before the lookup, so a failed lookup is never retried.
        if (!resolved) {
            resolved = true;
            try {
                contains = Class.forName("me.towdium.jecharacters.utils.Match")
                        .getMethod("contains", String.class, CharSequence.class);
            } catch (ClassNotFoundException absent) {
                // JECharacters is optional.
            } catch (ReflectiveOperationException | LinkageError broken) {
                LoggerFactory.getLogger(ClientTextSearch.class).warn("Cannot initialize optional JEC search", broken);
            }
        }
        if (contains == null) return false;
        try {
            // The matcher is static, so it is invoked with a null receiver.
            return (Boolean)contains.invoke(null, text, query);
        } catch (ReflectiveOperationException | LinkageError broken) {
            // Clearing the method disables the fallback for all later calls.
            contains = null;
            LoggerFactory.getLogger(ClientTextSearch.class).warn("JEC search failed; using literal search", broken);
            return false;
        }
    }
}
