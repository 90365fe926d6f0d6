/*
 * Defines a bow that charges twice as fast as the charge curve's non-primal rate and fires on its
 * own once drawn long enough. Use starts drawing after the Forge nock event, and release fires one
 * arrow positioned, launched and enchanted through PrimalBowEvents and EldritchProjectileLaunch.
 * Ammo is looked up by item in the main inventory, and one is used only when neither the
 * instabuild ability nor the enchantment applies.
 */
package vellenix.content;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class BoneBowItem extends BowItem implements RepairableItem {
    public BoneBowItem() {
        super(new Item.Properties().m_41503_(512));
    }

    @Override public int m_6473_() { return 3; }

    /** Releases the bow automatically once it has been drawn for more than 18 ticks. */
    @Override public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int timeLeft) {
        // The draw time is the full use duration minus the time left, so the bow releases itself
        // from the 19th tick on.
        if (m_8105_(stack) - timeLeft > 18) entity.m_21253_();
    }

    /**
     * Eases the charge toward 1 as (a² + 2a) / 3; for example, 5 ticks primal gives a = 0.5, so
     * (0.25 + 1) / 3 ≈ 0.42, while 10 primal ticks or 20 non-primal ticks reach 1.
     */
    public static float charge(int ticks, boolean primal) {
        float amount = ticks / (primal ? 10F : 20F);
        return Math.min(1F, (amount * amount + amount * 2F) / 3F);
    }

    static boolean ordinaryAmmo(Player player) {
        // Only the main inventory list is scanned, and only for that single ammo item.
        return player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(Items.f_42412_));
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean ammo = ordinaryAmmo(player);
        InteractionResultHolder<ItemStack> event = ForgeEventFactory.onArrowNock(stack, level, player, hand, ammo);
        if (event != null) return event;
        // A non-null Forge nock result wins; otherwise drawing starts if the player has the
        // instabuild ability, has ammo or has the enchantment, and use fails otherwise.
        if (player.m_150110_().f_35937_ || ammo || stack.getEnchantmentLevel(Enchantments.f_44952_) != 0) player.m_6672_(hand);
        else return InteractionResultHolder.m_19100_(stack);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        boolean unlimited = player.m_150110_().f_35937_ || stack.getEnchantmentLevel(Enchantments.f_44952_) > 0;
        int ticks = ForgeEventFactory.onArrowLoose(stack, level, player, m_8105_(stack) - timeLeft, unlimited || ordinaryAmmo(player));
        // A negative tick count from the Forge loose event cancels the shot.
        if (ticks < 0 || (!unlimited && !ordinaryAmmo(player))) return;
        float power = charge(ticks, true);
        // Release always uses the primal curve; 1 tick gives 0.07, which is below the threshold,
        // while 2 ticks give about 0.15 and fire. Arrows are spawned only on the server.
        if (power < 0.1F || level.f_46443_) return;
        Arrow arrow = new Arrow(level, player);
        PrimalBowEvents.position(arrow, player, false);
        Vec3 look = player.m_20154_();
        EldritchProjectileLaunch.shoot(arrow, player.m_217043_(), look.f_82479_, look.f_82480_, look.f_82481_, power * 3.75F, 1F);
        // Adds 0.5 to the arrow's base damage.
        arrow.m_36781_(arrow.m_36789_() + 0.5);
        PrimalBowEvents.enchant(arrow, stack, 0);
        if (unlimited) arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        // If the arrow fails to spawn, the bow takes no wear and no ammo is used.
        if (!level.m_7967_(arrow)) return;
        PrimalBowEvents.wearAndSound(player, stack, power);
        // Shrinks only the first matching stack, by one.
        if (!unlimited) for (ItemStack stored : player.m_150109_().f_35974_) if (stored.m_150930_(Items.f_42412_)) { stored.m_41774_(1); return; }
    }
}
