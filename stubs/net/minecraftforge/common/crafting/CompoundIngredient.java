// Stand-in for Forge's net.minecraftforge.common.crafting.CompoundIngredient: only what this mod calls, with plain bodies.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class CompoundIngredient extends Ingredient {
    private final Ingredient[] children;
    protected CompoundIngredient(Ingredient... children) { super(java.util.stream.Stream.empty()); this.children = children; }
    /**
     * No children give an empty compound here; Forge throws instead.
     */
    public static Ingredient of(Ingredient... children) { return children.length == 1 ? children[0] : new CompoundIngredient(children); }
    @Override public ItemStack[] m_43908_() { return Arrays.stream(children).flatMap(c -> Arrays.stream(c.m_43908_())).toArray(ItemStack[]::new); }
    @Override public boolean test(ItemStack stack) { for (Ingredient c : children) if (c.test(stack)) return true; return false; }
    // In a file: the children, one after another (matched by any).
    @Override public JsonElement m_43942_() { JsonArray json = new JsonArray(); for (Ingredient c : children) json.add(c.m_43942_()); return json; }
}
