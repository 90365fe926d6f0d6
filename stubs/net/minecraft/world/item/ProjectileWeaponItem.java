// Stand-in for Minecraft's net.minecraft.world.item.ProjectileWeaponItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    /**
     * Matches nothing here; the game's predicate matches arrows.
     */
    public static final Predicate<ItemStack> f_43005_ = stack -> false;
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
    public abstract Predicate<ItemStack> m_6437_();
    public int m_6473_() { return 1; }
    public abstract int m_6615_();
}
