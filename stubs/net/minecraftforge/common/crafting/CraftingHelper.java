// Stand-in for Forge's net.minecraftforge.common.crafting.CraftingHelper: only what this mod calls, with plain bodies.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;

public class CraftingHelper {
    private static final Map<ResourceLocation, ICondition.IConditionSerializer<?>> CONDITIONS = new HashMap<>();
    /**
     * A second serializer with an ID already in the map silently replaces the first here, while
     * Forge's register throws IllegalStateException on a duplicate ID.
     */
    public static <T extends ICondition> ICondition.IConditionSerializer<T> register(ICondition.IConditionSerializer<T> serializer) { CONDITIONS.put(serializer.getID(), serializer); return serializer; }
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) return true;
        JsonElement e = json.get(memberName);
        if (!e.isJsonArray()) throw new JsonParseException("Conditions must be an array of JsonObjects");
        return processConditions(e.getAsJsonArray(), context);
    }
    public static boolean processConditions(JsonArray conditions, ICondition.IContext context) {
        for (JsonElement c : conditions) {
            if (!c.isJsonObject()) throw new JsonParseException("Conditions must be an array of JsonObjects");
            if (!getCondition(c.getAsJsonObject()).test(context)) return false;
        }
        return true;
    }
    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type")) throw new JsonParseException("Condition is missing its type");
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        ICondition.IConditionSerializer<?> serializer = CONDITIONS.get(type);
        if (serializer == null) throw new JsonParseException("Unknown condition type: " + type);
        return serializer.read(json);
    }
}
