// Stand-in for Forge's net.minecraftforge.common.crafting.CompoundIngredient: only what this mod calls, with plain bodies.
package net.minecraftforge.common.crafting;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class CompoundIngredient extends Ingredient {
    private final Ingredient[] children;
    protected CompoundIngredient(Ingredient... children) { super(java.util.stream.Stream.empty()); this.children = children; }
    public static Ingredient of(Ingredient... children) { return children.length == 1 ? children[0] : new CompoundIngredient(children); }
    @Override public ItemStack[] m_43908_() { return Arrays.stream(children).flatMap(c -> Arrays.stream(c.m_43908_())).toArray(ItemStack[]::new); }
    @Override public boolean test(ItemStack stack) { for (Ingredient c : children) if (c.test(stack)) return true; return false; }
}
