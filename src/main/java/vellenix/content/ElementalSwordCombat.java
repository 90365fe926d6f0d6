/*
 * Carries out a player attack for the elemental sword, and clears a server network-handler counter
 * read by reflection. The attack follows vanilla's explicit player attack without the sweep. It
 * fires the Forge attack event, applies a critical bonus and enchantment damage, handles fire
 * aspect, knockback and post-hit hooks, then records the damage stat and adds exhaustion.
 */
package vellenix.content;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/** Player attack helper for the elemental sword. */
public class ElementalSwordCombat {
    /**
     * The field is looked up once at class load by its name. If the lookup fails, the error
     * surfaces when the class is first used.
     */
    private static final Field FLOATING = ObfuscationReflectionHelper.findField(
            ServerGamePacketListenerImpl.class, "f_9737_");

    private ElementalSwordCombat() {
    }

    public static void resetFloating(ServerPlayer player) {
        // Players without a connection are skipped, because there is no handler to write to.
        if (player.f_8906_ == null) return;
        try {
            FLOATING.setInt(player.f_8906_, 0);
        } catch (IllegalAccessException cause) {
            throw new IllegalStateException("Cannot reset elemental sword floating counter", cause);
        }
    }

    /**
     * Reproduces vanilla's explicit player attack without the sweep.
     */
    public static void attack(Player player, LivingEntity target) {
        // A cancelled attack event stops the attack before any damage or side effect.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return;
        if (!target.m_6097_() || target.m_7313_(player)) return;
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        float enchanted = EnchantmentHelper.m_44833_(player.m_21205_(), target.m_6336_());
        int knockback = EnchantmentHelper.m_44894_(player) + (player.m_20142_() ? 1 : 0);
        // An attack with no base damage and no enchantment bonus does nothing, not even the stat
        // or exhaustion below.
        if (damage <= 0.0F && enchanted <= 0.0F) return;

        boolean critical = player.f_19789_ > 0.0F && !player.m_20096_()
                && !player.m_6147_() && !player.m_20069_()
                && !player.m_21023_(MobEffects.f_19610_)
                && !player.m_20159_();
        // Only the base damage is scaled, and the enchantment bonus is added after. Base 6 with a
        // critical hit and bonus 2 gives 6 × 1.5 + 2 = 11.
        if (critical && damage > 0.0F) damage *= 1.5F;
        damage += enchanted;

        int fire = EnchantmentHelper.m_44914_(player);
        // A target that isn't already burning is set alight for a moment before the hit, as
        // vanilla does. If the hit then fails, it is put out again below.
        boolean lit = fire > 0 && !target.m_6060_();
        if (lit) target.m_20254_(1);
        boolean hit = target.m_6469_(player.m_269291_().m_269075_(player), damage);
        if (hit) {
            if (knockback > 0) {
                // Knockback pushes along the player's yaw, scaled by half per knockback level. The
                // attacker's horizontal motion is then cut to 60%.
                float yaw = player.m_146908_() * (float) Math.PI / 180.0F;
                target.m_5997_(-Mth.m_14031_(yaw) * knockback * 0.5F, 0.1D,
                        Mth.m_14089_(yaw) * knockback * 0.5F);
                Vec3 motion = player.m_20184_();
                player.m_20334_(motion.f_82479_ * 0.6D, motion.f_82480_, motion.f_82481_ * 0.6D);
                player.m_6858_(false);
            }
            if (critical) player.m_5704_(target);
            if (enchanted > 0.0F) player.m_5700_(target);
            player.m_21335_(target);
            EnchantmentHelper.m_44823_(target, player);
        }
        ItemStack held = player.m_21205_();
        if (!held.m_41619_()) held.m_41640_(target, player);
        // The stat records damage times ten, rounded, so 11 damage adds 110.
        player.m_36222_(Stats.f_12928_, Math.round(damage * 10.0F));
        // A landed hit burns for four ticks' worth per fire level. A miss removes only the
        // temporary fire set above.
        if (fire > 0 && hit) target.m_20254_(fire * 4);
        else if (lit) target.m_20095_();
        player.m_36399_(0.3F);
    }
}
