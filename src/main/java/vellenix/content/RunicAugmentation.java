/*
 * Builds the infusion plan that adds a hardening step to runic gear. A stack is eligible when it
 * is non-empty, runic and runic-enabled. The components are one diamond plus salis mundus scaled
 * by charge, and the aspect cost doubles with each charge level.
 */
package vellenix.content;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class RunicAugmentation {
    private RunicAugmentation() {}

    public static boolean eligible(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof RunicGear gear && gear.runicEnabled(stack);
    }

    private static InfusionIngredient item(String id) {
        var ingredient = new JsonObject();
        ingredient.addProperty("item", id);
        var recipe = new JsonObject();
        recipe.add("ingredient", ingredient);
        return new InfusionIngredient(recipe);
    }

    public static List<InfusionIngredient> components(ItemStack stack) {
        var result = new ArrayList<InfusionIngredient>();
        result.add(item("minecraft:diamond"));
        // The loop runs charge + 1 times, so charge 2 adds three salis mundus after the diamond; a
        // negative charge still adds one.
        for (int count = 0; count <= Math.max(0, RunicGear.charge(stack)); count++) {
            result.add(item("thaumcraft:salis_mundus"));
        }
        return List.copyOf(result);
    }

    public static InfusionRecipe.Plan plan(ItemStack stack) {
        int charge = RunicGear.charge(stack);
        // Charge 0 gives vis 32, split into 16 tutamen, 16 praecantatio and 32 potentia, while
        // charge 3 gives 256. A very negative charge truncates to 0, and the plan then lists no
        // aspects.
        int vis = (int) (32.0 * Math.pow(2.0, charge));
        var aspects = new AspectAmounts();
        if (vis > 0) {
            aspects.add(TCAspects.catalog().require("tutamen"), vis / 2)
                    .add(TCAspects.catalog().require("praecantatio"), vis / 2)
                    .add(TCAspects.catalog().require("potentia"), vis);
        }
        var output = stack.m_41777_();
        // The output is a copy whose RS.HARDEN byte is one more than the input's hardening.
        output.m_41784_().m_128344_("RS.HARDEN", (byte) (RunicGear.hardening(stack) + 1));
        return new InfusionRecipe.Plan(components(stack), aspects, 5 + charge / 2, 0,
                false, InfusionOutput.item(output));
    }
}
