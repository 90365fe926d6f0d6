/*
 * Holds one shared, settable function that turns a query string into the set of matching items.
 */
package vellenix.client;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.item.Item;

public class EditorSearch {
    public static Function<String, Set<Item>> search;
}
