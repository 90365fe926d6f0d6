/*
 * Defines traveller boots with durability 350, rarity RARE, an extra repair item and a fixed
 * texture. While worn, each armor tick gives a push and cuts fall distance. A Forge event handler
 * that checks the feet slot adds an upward boost on jump.
 */
package vellenix.content;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boots of the traveller: a push forward while walking on the ground, a higher jump and softened
 * falls.
 */
public class TravellerBootsItem extends ArmorItem implements RepairableItem, RunicGear {
    public TravellerBootsItem() {
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties().m_41503_(350));
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // The same 350 as the properties, so stack-aware callers see one value.
        return 350;
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        // Items.f_42454_ repairs the boots in addition to whatever the armor material accepts.
        return material.m_150930_(Items.f_42454_) || super.m_6832_(stack, material);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        return "thaumcraft:textures/models/bootstraveler.png";
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        // Walking forward on the ground (not in ability flight) pushes 0.055 along the facing,
        // a quarter of that in water.
        if (player.m_20096_() && player.f_20902_ > 0.0F && !player.m_150110_().f_35935_) {
            // In water, per m_20069_, the push drops to 0.01375.
            float push = player.m_20069_() ? 0.055F / 4.0F : 0.055F;
            float yaw = player.m_146908_() * Mth.f_14135_;
            // The push is split across x and z by m_14031_ and m_14089_ of the scaled yaw. Where
            // these give 0 and 1, the whole push goes to +z.
            player.m_20256_(player.m_20184_().m_82520_(-Mth.m_14031_(yaw) * push, 0.0, Mth.m_14089_(yaw) * push));
        }
        // Not clamped, so a short fall can end below zero.
        player.f_19789_ -= 0.25F;
    }

    @Mod.EventBusSubscriber(modid = "thaumcraft")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void jump(LivingEvent.LivingJumpEvent event) {
            // Added on top of the event's jump velocity, only for players with these boots in the
            // feet slot.
            if (event.getEntity() instanceof Player player
                    && player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof TravellerBootsItem)
                player.m_20256_(player.m_20184_().m_82520_(0.0, 0.275F, 0.0));
        }
    }
}
