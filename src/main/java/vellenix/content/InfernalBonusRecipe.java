/*
 * Defines a data-driven bonus output for the infernal furnace. Each recipe holds an ingredient, a
 * single-item result, a base count and an optional ordering key, all read from JSON and checked in
 * the constructor. find picks one matching recipe for a given input, and roll turns a bellows
 * count into a randomized stack. The serializer sends the stored JSON text over the network and
 * rebuilds the recipe through the same constructor.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

public class InfernalBonusRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    /**
     * Held as a deep copy of the source JSON so the serializer can resend exactly this definition
     * text; later edits to the caller's object do not reach it.
     */
    private final JsonObject definition;
    private final Ingredient input;
    private final ItemStack result;
    private final int baseCount;
    private final int order;

    protected InfernalBonusRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.definition = json.deepCopy();
        this.input = Ingredient.m_43917_(json.get("ingredient"));
        this.result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
        this.baseCount = GsonHelper.m_13824_(json, "base_count", 0);
        // legacy_order defaults to Integer.MAX_VALUE, so in find a recipe without it loses to any
        // recipe that sets it, and such recipes are then ordered by id.
        this.order = GsonHelper.m_13824_(json, "legacy_order", Integer.MAX_VALUE);
        // Rejects the recipe unless result fails m_41619_, its m_41613_ is exactly 1, and
        // base_count is from 0 to m_41741_ minus 3. roll adds at most 3 to baseCount, so the count
        // it sets never exceeds m_41741_; if m_41741_ returns 64, base_count may be at most 61.
        if (result.m_41619_() || result.m_41613_() != 1 || baseCount < 0 || baseCount > result.m_41741_() - 3)
            throw new IllegalArgumentException("Invalid infernal furnace bonus " + id);
    }

    /**
     * Tests every recipe of the bonus type against a one-slot container holding input and keeps
     * the match with the smallest order, breaking ties by id string; the result is empty when
     * nothing matches.
     */
    public static Optional<InfernalBonusRecipe> find(Level level, ItemStack input) {
        return level.m_7465_().m_44013_(TCArcane.INFERNAL_BONUS_TYPE.get()).stream()
                .filter(recipe -> recipe.m_5818_(new SimpleContainer(input), level))
                .min(Comparator.comparingInt((InfernalBonusRecipe recipe) -> recipe.order).thenComparing(recipe -> recipe.id.toString()));
    }

    /**
     * Starts from baseCount and adds items by chance, with bellows clamped to 0..3. With none
     * active, one extra item is added when m_188503_(4) returns 0. Otherwise each active bellows
     * gets its own trial, adding one when m_188501_ is below 11/25 (0.44). Example: baseCount 1
     * and bellows 5 clamp to 3 trials, and two successes give a count of 3.
     */
    public ItemStack roll(int bellows, RandomSource random) {
        int count = baseCount;
        int active = Math.min(3, Math.max(0, bellows));
        if (active == 0) {
            if (random.m_188503_(4) == 0) count++;
        } else {
            for (int i = 0; i < active; i++)
                if (random.m_188501_() < 11.0F / 25.0F) count++;
        }
        // A zero count returns f_41583_, which ejectStack in the block entity skips.
        if (count == 0) return ItemStack.f_41583_;
        ItemStack stack = result.m_41777_();
        stack.m_41764_(count);
        return stack;
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Only slot 0 is tested, matching the one-slot container built in find.
        return input.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registries) {
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any grid with at least one cell fits.
        return width * height >= 1;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return result.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return TCArcane.INFERNAL_BONUS_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return TCArcane.INFERNAL_BONUS_TYPE.get();
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    public static class Serializer implements RecipeSerializer<InfernalBonusRecipe> {
        @Override
        public InfernalBonusRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new InfernalBonusRecipe(id, json);
        }

        @Override
        public InfernalBonusRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // The network form is the JSON text written below. It is parsed and passed to the same
            // constructor, so validation runs on the receiving side too.
            return m_6729_(id, JsonParser.parseString(buffer.m_130277_()).getAsJsonObject());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, InfernalBonusRecipe recipe) {
            buffer.m_130070_(recipe.definition.toString());
        }
    }
}
