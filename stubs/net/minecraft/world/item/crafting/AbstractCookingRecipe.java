// Stand-in for Minecraft's net.minecraft.world.item.crafting.AbstractCookingRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
    protected final RecipeType<?> f_43729_;
    protected final ResourceLocation f_43730_;
    protected final String f_43732_;
    protected final Ingredient f_43733_;
    protected final ItemStack f_43734_;
    protected final float f_43735_;
    protected final int f_43736_;
    public AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) { this.f_43729_ = type; this.f_43730_ = id; this.f_43732_ = group; this.f_43733_ = ingredient; this.f_43734_ = result; this.f_43735_ = experience; this.f_43736_ = cookingTime; }
    public boolean m_5818_(Container container, Level level) { return f_43733_.test(container.m_8020_(0)); }
    public ItemStack m_5874_(Container container, RegistryAccess registries) { return f_43734_.m_41777_(); }
    public boolean m_8004_(int width, int height) { return true; }
    public NonNullList<Ingredient> m_7527_() { NonNullList<Ingredient> out = NonNullList.m_122779_(); out.add(f_43733_); return out; }
    public float m_43750_() { return f_43735_; }
    public ItemStack m_8043_(RegistryAccess registries) { return f_43734_; }
    public String m_6076_() { return f_43732_; }
    public int m_43753_() { return f_43736_; }
    public ResourceLocation m_6423_() { return f_43730_; }
    public RecipeType<?> m_6671_() { return f_43729_; }
}
