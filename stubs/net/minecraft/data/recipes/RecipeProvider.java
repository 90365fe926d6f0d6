// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider f_244035_;
    protected final PackOutput.PathProvider f_244138_;

    public RecipeProvider(PackOutput output) {
        this.f_244035_ = output.m_245269_(PackOutput.Target.DATA_PACK, "recipes");
        this.f_244138_ = output.m_245269_(PackOutput.Target.DATA_PACK, "advancements");
    }

    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) { return InventoryChangeTrigger.TriggerInstance.m_43199_(item); }
    protected static InventoryChangeTrigger.TriggerInstance m_206406_(TagKey<Item> tag) { return InventoryChangeTrigger.TriggerInstance.m_43197_(ItemPredicate.Builder.m_45068_().m_204145_(tag).m_45077_()); }

    // Each recipe the provider gives is written to recipes/, and its advancement, if it has one, to advancements/.
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        // This stub writes a repeated recipe id twice to the same path, while Minecraft throws on
        // a duplicate recipe id.
        m_245200_(recipe -> {
            writes.add(DataProvider.m_253162_(output, recipe.m_125966_(), f_244035_.m_245731_(recipe.m_6445_())));
            JsonObject advancement = recipe.m_5860_();
            if (advancement != null) writes.add(DataProvider.m_253162_(output, advancement, f_244138_.m_245731_(recipe.m_6448_())));
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() { return "Recipes"; }
}
