/*
 * Forge event handlers that let a bow draw and fire primal arrows found in the player's main
 * inventory. The nock handler starts a draw only when such an arrow exists. The loose handler
 * works out the charge, using BoneBowItem.charge for bone bows, and cancels the default release
 * once that charge reaches 0.1. Only the server then launches a PrimalArrowEntity carrying the
 * arrow's element. The static helpers find the ammunition, copy bow enchantments onto the arrow,
 * place an arrow beside its owner, and wear the bow and play the shot sound.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets bows draw and fire primal arrows carried in the player's main
 * inventory. The loose event is cancelled once a primal arrow and a
 * sufficient draw strength are present.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class PrimalBowEvents {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated
     * elsewhere.
     */
    private PrimalBowEvents() {
    }

    @SubscribeEvent
    public static void nock(ArrowNockEvent event) {
        // Without a primal arrow the event is left as it is, so the default nock handling decides.
        if (ammunition(event.getEntity()).m_41619_()) {
            return;
        }

        // The player starts using the item in the event's hand, and the action is set to a result
        // holding the bow, so drawing begins even when no ordinary arrows are carried.
        event.getEntity().m_6672_(event.getHand());
        event.setAction(InteractionResultHolder.m_19096_(event.getBow()));
    }

    @SubscribeEvent
    public static void loose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        ItemStack ammo = ammunition(player);
        if (ammo.m_41619_()) {
            return;
        }

        // Bone bows follow their own draw curve; the tests expect a bone bow to reach full draw at
        // ten ticks.
        boolean bone = event.getBow().m_41720_() instanceof BoneBowItem;
        float charge = BoneBowItem.charge(event.getCharge(), bone);
        // A charge below 0.1 leaves the event uncancelled, so the default release handling runs.
        if (charge < 0.1F) {
            return;
        }

        // The event is cancelled before the level flag is checked, so both sides skip the default
        // release and only the server goes on to spawn the arrow.
        event.setCanceled(true);
        if (player.m_9236_().f_46443_) {
            return;
        }

        // The cast holds because ammunition only returns an empty stack or a stack whose item is a
        // PrimalArrowItem.
        int element = ((PrimalArrowItem) ammo.m_41720_()).element();
        ItemStack bow = event.getBow();
        // At full charge 1.0 the velocity is 2.5 for a bone bow and 2.0 for any other bow.
        float velocity = charge * (bone ? 2.5F : 2.0F);
        PrimalArrowEntity arrow = PrimalArrowEntity.launch(player, velocity, element);
        // Bone bows add 0.5 base damage and never crit, while other bows crit only at a charge of
        // exactly 1.0.
        if (bone) {
            arrow.m_36781_(arrow.m_36789_() + 0.5);
        } else if (charge == 1.0F) {
            arrow.m_36762_(true);
        }

        // Element 3 gets one extra Punch level on top of the bow's own.
        enchant(arrow, bow, element == 3 ? 1 : 0);
        // When the level refuses the entity, the bow takes no wear and no arrow is used.
        if (!player.m_9236_().m_7967_(arrow)) {
            return;
        }

        wearAndSound(player, bow, charge);
        // The arrow is kept only when the player's ability flag is set and the Infinity roll lands
        // below 0.33; in every other case one item is removed.
        boolean spared = bow.getEnchantmentLevel(Enchantments.f_44952_) > 0
                && player.m_217043_().m_188501_() < 0.33F;
        if (!player.m_150110_().f_35937_ || !spared) {
            ammo.m_41774_(1);
        }
    }

    /** Returns the first primal arrow stack in the main inventory, or the empty stack. */
    static ItemStack ammunition(Player player) {
        // The main-inventory list is scanned in slot order, so the lowest slot holding a primal
        // arrow wins, whatever ordinary arrows are carried.
        return player.m_150109_().f_35974_.stream()
                .filter(stack -> !stack.m_41619_()
                        && stack.m_41720_() instanceof PrimalArrowItem)
                .findFirst()
                .orElse(ItemStack.f_41583_);
    }

    /** Applies the bow's Power, Punch and Flame enchantments to the arrow. */
    static void enchant(AbstractArrow arrow, ItemStack bow, int extraPunch) {
        int power = bow.getEnchantmentLevel(Enchantments.f_44988_);
        if (power > 0) {
            // For example, Power 2 adds 2 * 0.5 + 0.5 = 1.5 to the arrow's base damage.
            arrow.m_36781_(arrow.m_36789_() + power * 0.5 + 0.5);
        }

        int punch = bow.getEnchantmentLevel(Enchantments.f_44989_) + extraPunch;
        if (punch > 0) {
            arrow.m_36735_(punch);
        }

        if (bow.getEnchantmentLevel(Enchantments.f_44990_) > 0) {
            // With Flame the arrow is set alight using the value 100.
            arrow.m_20254_(100);
        }
    }

    /**
     * Sets the owner and copies the owner's yaw and pitch onto the arrow. It then places the arrow
     * 0.16 to the side along the yaw direction and just below eye height; when ahead is true it
     * also moves the arrow forward by one look vector.
     */
    static void position(AbstractArrow arrow, LivingEntity owner, boolean ahead) {
        // Converts degrees to radians because the Mth trig functions take radians.
        float yaw = owner.m_146908_() * 3.1415927F / 180.0F;
        arrow.m_5602_(owner);
        arrow.m_146922_(owner.m_146908_());
        arrow.m_146926_(owner.m_146909_());

        /* Start slightly beside and below the owner's eyes, offset by yaw. */
        arrow.m_6034_(
                owner.m_20185_() - Mth.m_14089_(yaw) * 0.16F,
                owner.m_20188_() - 0.10000000014901161,
                owner.m_20189_() - Mth.m_14031_(yaw) * 0.16F);
        if (ahead) {
            arrow.m_146884_(arrow.m_20182_().m_82549_(owner.m_20154_()));
        }
    }

    /**
     * Wears the bow by 1, with a callback on the player's used hand. The sound's pitch rises with
     * charge: a random roll of 0.5 at full charge gives 1 / 1.4 + 0.5 ≈ 1.21.
     */
    static void wearAndSound(Player player, ItemStack bow, float charge) {
        bow.m_41622_(1, player, entity -> entity.m_21190_(player.m_7655_()));
        player.m_9236_().m_6269_(null, player, SoundEvents.f_11687_,
                SoundSource.PLAYERS, 1.0F,
                1.0F / (player.m_217043_().m_188501_() * 0.4F + 1.2F) + charge * 0.5F);
    }
}
