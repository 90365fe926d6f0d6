/*
 * Decides whether a living entity may see nodes or in-game popups. Sources are asked in a fixed
 * order: first the item in the head equipment slot, if it implements this interface; then every
 * check registered through the static helpers; then, only when the server config allows it, a
 * goggles stack in any Curios head slot. The nodes flag picks which of the two per-item checks is
 * asked, and it is passed unchanged to the registered checks.
 */
package vellenix.content;

import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import vellenix.config.TCConfig;

import top.theillusivec4.curios.api.CuriosApi;

public interface RevealingGear {

    boolean showNodes(ItemStack stack, LivingEntity wearer);

    boolean showIngamePopups(ItemStack stack, LivingEntity wearer);

    static void registerProvider(ResourceLocation id, BiPredicate<LivingEntity, Boolean> provider) {
        RevealingGearProviders.register(id, provider);
    }

    static void unregisterProvider(ResourceLocation id) { RevealingGearProviders.unregister(id); }

    /**
     * Returns true at the first source that answers yes. The Curios branch gives false when the
     * entity has no Curios inventory or no head handler.
     */
    static boolean visible(LivingEntity wearer, boolean nodes) {
        var helmet = wearer.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof RevealingGear gear) {
            if (nodes ? gear.showNodes(helmet, wearer) : gear.showIngamePopups(helmet, wearer)) return true;
        }
        if (RevealingGearProviders.visible(wearer, nodes)) return true;
        // With the config option off, worn Curios goggles are never looked at.
        if (!TCConfig.SERVER.revival.gogglesHeadSlot.get()) return false;
        // Goggles worn in the Curios head slot also count when the config allows it.
        return CuriosApi.getCuriosInventory(wearer)
                .resolve()
                .flatMap(inventory -> inventory.getStacksHandler("head"))
                .map(handler -> {
                    var stacks = handler.getStacks();
                    for (int index = 0; index < stacks.getSlots(); ++index) {
                        if (stacks.getStackInSlot(index).m_150930_(TCItems.GOGGLES.get())) return true;
                    }
                    return false;
                })
                .orElse(false);
    }
}
