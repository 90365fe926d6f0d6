package vellenix.mixin;

import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import thaumcraft.api.config.FeatureRecipes;

@Mixin(value = RecipeManager.class, remap = false)
public abstract class FeatureRecipePrepareMixin {
    /**
     * The manager's own condition context, handed to prepare along with the recipe map.
     */
    @Shadow
    @Final
    private ICondition.IContext context;

    /**
     * Runs before the manager reads the recipe map, so a recipe with a deferred condition reaches
     * the loader with its conditions held back until the server starts.
     */
    @ModifyVariable(method = {"apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            "m_5787_(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V"},
            at = @At("HEAD"), argsOnly = true, remap = false)
    private Map<ResourceLocation, JsonElement> thaumcraft$prepareRecipes(final Map<ResourceLocation, JsonElement> recipes) {
        // At HEAD with argsOnly, the returned map replaces the map argument for the whole method
        // body, so returning the input unchanged leaves loading as it was.
        return FeatureRecipes.prepare((RecipeManager) (Object) this, recipes, context);
    }
}
