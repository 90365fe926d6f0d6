/*
 * Vetoes wand actions for entities that WandAutomation.allowed rejects. Three HIGHEST-priority
 * listeners cover right-clicking a block, right-clicking in the air and attacking. Each one
 * cancels the event only when the stack involved holds a CastingWandItem; other items pass
 * untouched.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import thaumcraft.api.wands.WandAutomation;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class WandAutomationEvents {
    /**
     * HIGHEST priority cancels the event before listeners at normal priority run, so their
     * handling of the click is skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getItemStack().m_41720_() instanceof CastingWandItem) {
            if (!WandAutomation.allowed(event.getItemStack(), event.getEntity())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getItemStack().m_41720_() instanceof CastingWandItem) {
            if (!WandAutomation.allowed(event.getItemStack(), event.getEntity())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        // The attack event carries no stack, so the attacker's stack from m_21205_ is checked
        // instead.
        ItemStack stack = event.getEntity().m_21205_();
        if (stack.m_41720_() instanceof CastingWandItem) {
            if (!WandAutomation.allowed(stack, event.getEntity())) {
                event.setCanceled(true);
            }
        }
    }
}
