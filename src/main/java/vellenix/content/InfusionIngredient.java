/*
 * Turns one JSON infusion ingredient into a vanilla Ingredient, an optional required NBT tag and a
 * damage value, then uses them to test offered stacks and to build stacks for display. The
 * constructor keeps a deep copy of the JSON, which definition() hands out again as a fresh copy.
 * displayStacks reads its optional "display" array from that stored copy. Each explicit entry is
 * filtered through matches, so a display entry this ingredient would reject is dropped. matches
 * and centerMatches both compare tags through craftingTagsMatch.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * One compiled infusion additive. Matching is looser than strict vanilla Ingredient semantics:
 * the stack count only has to fit the item's stack limit, tags are compared against the recipe
 * subset, and a damage of -1 or 32767 matches any metadata.
 */
public class InfusionIngredient {
    private final JsonObject definition;
    private final Ingredient ingredient;
    private final CompoundTag requiredTag;
    private final int damage;

    public InfusionIngredient(JsonObject json) {
        definition = json.deepCopy();
        ingredient = Ingredient.m_43917_(json.get("ingredient"));
        // Damage defaults to 0 when absent, and -1 passes the check below and acts as a wildcard
        // in matches, so only values under -1 are rejected.
        damage = GsonHelper.m_13824_(json, "damage", 0);
        if (damage < -1) throw new IllegalArgumentException("Invalid infusion ingredient damage");
        try {
            // A missing "nbt" key leaves requiredTag null, which craftingTagsMatch treats as
            // matching any tag.
            requiredTag = json.has("nbt")
                    ? TagParser.m_129359_(GsonHelper.m_13906_(json, "nbt"))
                    : null;
        } catch (CommandSyntaxException failure) {
            // Wraps the parser's checked exception, so the constructor declares none.
            throw new IllegalArgumentException("Invalid infusion ingredient NBT", failure);
        }
    }

    public JsonObject definition() {
        return definition.deepCopy();
    }

    public List<ItemStack> displayStacks() {
        if (definition.has("display")) {
            ArrayList<ItemStack> result = new ArrayList<>();
            for (JsonElement element : definition.getAsJsonArray("display")) {
                var json = element.getAsJsonObject();
                var stack = ShapedRecipe.m_151274_(json);
                if (json.has("nbt")) {
                    try {
                        stack.m_41751_(TagParser.m_129359_(GsonHelper.m_13906_(json, "nbt")));
                    } catch (CommandSyntaxException failure) {
                        throw new IllegalArgumentException("Invalid infusion display NBT", failure);
                    }
                }
                // Entries that fail matches, such as one whose nbt lacks a key of requiredTag, are
                // left out, so the list may be shorter than the array or empty.
                if (matches(stack)) result.add(stack);
            }
            return List.copyOf(result);
        }
        // Without a display array, each ingredient stack is copied and given its own copy of
        // requiredTag and, for damageable items, the configured damage, so the ingredient's stacks
        // and requiredTag are never altered.
        return Arrays.stream(ingredient.m_43908_()).map(stack -> {
            var copy = stack.m_41777_();
            if (requiredTag != null) copy.m_41751_(requiredTag.m_6426_());
            // Wildcard or zero damage leaves the display stack at its default damage.
            if (damage > 0 && damage != Short.MAX_VALUE && copy.m_41763_()) {
                copy.m_41721_(damage);
            }
            return copy;
        }).toList();
    }

    public boolean matches(ItemStack offered) {
        // An empty or tag-mismatched offer is rejected first, even if a legacy category below
        // would accept it.
        if (offered.m_41619_() || !craftingTagsMatch(offered.m_41783_(), requiredTag)) return false;
        for (ItemStack expected : ingredient.m_43908_()) {
            // A LegacyCraftingCategories match on any ingredient stack accepts the offer before
            // the count, ingredient.test and damage checks run.
            if (LegacyCraftingCategories.matches(offered, expected)) return true;
        }
        if (offered.m_41613_() > offered.m_41741_() || !ingredient.test(offered)) {
            return false;
        }
        // Example: damage 0 needs metadata 0, damage 5 needs exactly 5, and -1 or 32767
        // (Short.MAX_VALUE) accept any metadata.
        return damage < 0 || damage == Short.MAX_VALUE || metadata(offered) == damage;
    }

    public static boolean centerMatches(ItemStack actual, ItemStack expected) {
        if (actual.m_41619_() || expected.m_41619_()) return false;
        if (LegacyCraftingCategories.matches(actual, expected)) return true;
        if (actual.m_41720_() != expected.m_41720_() || actual.m_41613_() > actual.m_41741_()) {
            return false;
        }
        // When both stacks can take damage, wear is ignored: the metadata check is skipped and
        // "Damage" is removed from copies of both tags before the subset test.
        boolean ignoreWear = actual.m_41763_() && expected.m_41763_();
        if (!ignoreWear && metadata(actual) != metadata(expected)) return false;
        // The tags are copied so that removing "Damage" leaves both stacks untouched.
        CompoundTag required = expected.m_41782_() ? expected.m_41783_().m_6426_() : null;
        CompoundTag offered = actual.m_41782_() ? actual.m_41783_().m_6426_() : null;
        if (ignoreWear) {
            if (required != null) required.m_128473_("Damage");
            if (offered != null) offered.m_128473_("Damage");
            // An expected tag that held only "Damage" becomes null, so an actual stack with no tag
            // still matches.
            if (required != null && required.m_128456_()) required = null;
        }
        return craftingTagsMatch(offered, required);
    }

    /**
     * Subset test: every key of required must appear in offered with an equal value, and extra
     * keys in offered are allowed. Example: required {a:1} matches {a:1,b:2} but not {a:2}.
     */
    public static boolean craftingTagsMatch(CompoundTag offered, CompoundTag required) {
        if (required == null) return true;
        if (offered == null) return false;
        for (String key : required.m_128431_()) {
            if (!required.m_128423_(key).equals(offered.m_128423_(key))) return false;
        }
        return true;
    }

    private static int metadata(ItemStack stack) {
        // ItemMirrorItem stacks report metadata through ItemMirrorItem.legacyMetadata, and every
        // other stack uses m_41773_.
        return stack.m_41720_() instanceof ItemMirrorItem
                ? ItemMirrorItem.legacyMetadata(stack)
                : stack.m_41773_();
    }
}
