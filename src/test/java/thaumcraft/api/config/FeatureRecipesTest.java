package thaumcraft.api.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** An addon's config-backed recipe condition: held back while the recipes load, then judged by the config once the server starts. */
class FeatureRecipesTest {
    private static boolean configured;

    @Test
    void deferredConditionKeepsTheRecipeUntilTheConfigDecides() {
        TestMod.load();
        ResourceLocation type = ResourceLocation.parse("addon:feature"), id = ResourceLocation.parse("addon:label");
        FeatureRecipes.deferCondition(type);
        CraftingHelper.register(new ICondition.IConditionSerializer<ICondition>() {
            public void write(JsonObject json, ICondition value) {}
            public ResourceLocation getID() { return type; }
            public ICondition read(JsonObject json) {
                return new ICondition() {
                    public ResourceLocation getID() { return type; }
                    public boolean test(IContext context) { return configured; }
                };
            }
        });
        MinecraftServer server = new MinecraftServer(Thread.currentThread(), null, null, null) {};
        FeatureRecipes.starting(new ServerAboutToStartEvent(server));
        try {
            for (boolean on : new boolean[] {false, true}) {
                configured = false; // the config is not read yet while the recipes load
                RecipeManager manager = server.m_129894_();
                JsonElement recipe = JsonParser.parseString("{\"type\":\"thaumcraft:jar_label\",\"source_amount\":8,"
                        + "\"label\":{\"item\":\"thaumcraft:jar_label\"},\"result\":{\"item\":\"thaumcraft:jar_label\"},"
                        + "\"source\":{\"item\":\"thaumcraft:essentia_phial\"},\"conditions\":[{\"type\":\"addon:feature\"}]}");
                JsonObject loaded = FeatureRecipes.prepare(manager, Map.of(id, recipe), ICondition.IContext.EMPTY).get(id).getAsJsonObject();
                assertTrue(CraftingHelper.processConditions(loaded, "conditions", ICondition.IContext.EMPTY));
                manager.m_44024_(List.of(ForgeRegistries.RECIPE_SERIALIZERS.getValue(ResourceLocation.parse("thaumcraft:jar_label")).m_6729_(id, loaded)));
                configured = on;
                FeatureRecipes.reloaded(manager);
                assertEquals(on, manager.m_44043_(id).isPresent());
            }
        } finally {
            FeatureRecipes.stopped(new ServerStoppedEvent(server));
        }
    }
}
