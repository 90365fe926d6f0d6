/*
 * Registers the repair and haste enchantments under the thaumcraft namespace on one deferred
 * register, which register(bus) attaches to the given event bus.
 */
package vellenix.content;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCEnchantments {

   private static final DeferredRegister<Enchantment> ENCHANTMENTS;
   public static final RegistryObject<LegacyRepairEnchantment> REPAIR;
   public static final RegistryObject<LegacyHasteEnchantment> HASTE;


   public static void register(IEventBus bus) {
      ENCHANTMENTS.register(bus);
   }

   private TCEnchantments() {
   }

   static {
      // The register is assigned before the two registrations below, since static initialisation
      // runs in textual order and they are queued on it.
      ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "thaumcraft");
      REPAIR = TCEnchantments.ENCHANTMENTS.register("repair", LegacyRepairEnchantment::new);
      HASTE = TCEnchantments.ENCHANTMENTS.register("haste", LegacyHasteEnchantment::new);
   }
}
