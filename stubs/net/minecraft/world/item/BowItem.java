// Stand-in for Minecraft's net.minecraft.world.item.BowItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) { super(properties); }
    /**
     * Fires nothing on release, unlike Minecraft.
     */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public int m_8105_(ItemStack stack) { return 72000; }
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
    /**
     * Never starts drawing the bow, unlike Minecraft, which does when the player has ammo.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { ItemStack stack = player.m_21120_(hand); return InteractionResultHolder.m_19096_(stack); }
    public Predicate<ItemStack> m_6437_() { return f_43005_; }
    public int m_6615_() { return 15; }
}
