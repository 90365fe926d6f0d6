package vellenix.aspect.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import net.minecraftforge.fml.ModList;

/**
 * Optional mod-presence condition on an aspect data file root or entry: "requires_mods" lists mods
 * that must all be loaded. A missing key always matches.
 */
public class AspectModConditions {
    private AspectModConditions() {}

    public static boolean loaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static boolean matches(JsonObject json, Predicate<String> modLoaded) {
        // An empty list also matches. A "requires_mods" value that is not an array, or an entry
        // that is not a string, throws.
        if (json.has("requires_mods"))
            for (JsonElement mod : json.getAsJsonArray("requires_mods")) if (!modLoaded.test(mod.getAsString())) return false;
        return true;
    }
}
