// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.ForgeRegistries;

// The data packs' recipes/ folder, each file read by the serializer registered under its "type".
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(RecipeManager.class);
    private Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();
    public RecipeManager() { super(new Gson(), "recipes"); }
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) { return m_44013_(type).stream().filter(r -> r.m_5818_(container, level)).findFirst(); }
    @SuppressWarnings("unchecked") public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) { List<T> out = new ArrayList<>(); for (Recipe<?> r : byName.values()) if (r.m_6671_() == type) out.add((T) r); return out; }
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
    public Collection<Recipe<?>> m_44051_() { return new ArrayList<>(byName.values()); }
    public void m_44024_(Iterable<Recipe<?>> recipes) { Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>(); for (Recipe<?> r : recipes) map.put(r.m_6423_(), r); this.byName = map; }

    // A file whose Forge conditions fail is left out; one that does not parse is logged and left out.
    @Override protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        List<Recipe<?>> recipes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(prepared).entrySet()) {
            try {
                JsonObject json = GsonHelper.m_13918_(file.getValue(), "top element");
                // Conditions are checked against ICondition.IContext.EMPTY here. Forge's manager
                // passes the context it was built with, so in this stub tag-based conditions see
                // no loaded tags.
                if (CraftingHelper.processConditions(json, "conditions", ICondition.IContext.EMPTY)) recipes.add(parse(file.getKey(), json));
            } catch (IllegalArgumentException | JsonParseException error) {
                LOGGER.error("Parsing error loading recipe {}", file.getKey(), error);
            }
        }
        m_44024_(recipes);
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    private static Recipe<?> parse(ResourceLocation id, JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type));
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }
}
