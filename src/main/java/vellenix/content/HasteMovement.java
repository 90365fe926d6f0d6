/*
 * Adds forward movement to players each living tick based on the HASTE enchantment on their foot
 * equipment. LegacyEnchantmentRules.hasteAcceleration turns the level and four movement conditions
 * into an acceleration, and this handler applies it only to players.
 */
package vellenix.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class HasteMovement
{
    private HasteMovement() {}

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event)
    {
        if(!(event.getEntity() instanceof Player player)) return;
        int level = EnchantmentHelper.m_44843_((Enchantment)TCEnchantments.HASTE.get(), player.m_6844_(EquipmentSlot.FEET));
        float acceleration = LegacyEnchantmentRules.hasteAcceleration(level,
                player.f_20902_ > 0.0F, player.m_150110_().f_35935_, player.f_19812_, player.m_20069_());
        // A zero or negative result leaves movement untouched. Otherwise the acceleration is
        // applied along the +z input vector.
        if(acceleration > 0.0F)
            player.m_19920_(acceleration, new Vec3(0.0D, 0.0D, 1.0D));
    }
}
