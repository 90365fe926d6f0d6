/*
 * Repairs damaged gear on server players every 40 ticks and pays for it with primal aspects
 * consumed through WandInventory. At the end of a tick it checks the nine hotbar slots, for items
 * in the HOTBAR tag, and every stack from m_6168_. Players for whom m_7500_ holds are skipped.
 * repair() requires the REPAIRABLE tag, damage, and a repair enchantment level, which it caps at
 * 2. Damage drops by that level only when the optional beforeVisRepair hook allows it and the cost
 * can be consumed.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class VisRepair {
    private VisRepair() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.m_7500_()
                || player.f_19797_ % 40 != 0) {
            return;
        }

        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_204117_(LegacyRepairEnchantment.HOTBAR)) {
                repair(stack, player);
            }
        }
        for (ItemStack stack : player.m_6168_()) {
            repair(stack, player);
        }
    }

    public static void repair(ItemStack stack, ServerPlayer player) {
        if (!stack.m_204117_(LegacyRepairEnchantment.REPAIRABLE) || !stack.m_41768_()) {
            return;
        }
        int level = Math.min(2, stack.getEnchantmentLevel(TCEnchantments.REPAIR.get()));
        if (level <= 0) {
            return;
        }
        AspectAmounts base = ItemAspects.baseSession()
                .base(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString())
                .orElse(null);
        // Items with no base aspects, or empty ones, cannot be priced and are never repaired.
        if (base == null || base.isEmpty()) {
            return;
        }
        var costs = costs(TCAspects.catalog(), base, level);
        // Items that are not a RepairableItem are always allowed. The hook runs before payment, so
        // it is called even when consume then fails.
        boolean allowed = !(stack.m_41720_() instanceof RepairableItem repair)
                || repair.beforeVisRepair(stack, player, level);
        if (allowed && WandInventory.consume(player, costs.view())) {
            // Damage never goes below 0; for example, damage 1 at level 2 becomes 0.
            stack.m_41721_(Math.max(0, stack.m_41773_() - level));
        }
    }

    public static AspectAmounts costs(AspectCatalog catalog, AspectAmounts base, int level) {
        AspectAmounts result = new AspectAmounts();
        if (level <= 0) {
            return result;
        }
        int repairLevel = Math.min(2, level);
        // Base aspects are summed down to primals, and each primal costs (int) sqrt(2·amount)
        // times the level. For example, 8 terra gives sqrt(16) = 4, so 8 at level 2; 5 gives
        // sqrt(10) ≈ 3.16, truncated to 3, so 6.
        catalog.toPrimals(base, AspectCatalog.Reduction.SUM).view()
                .forEach((aspect, amount) -> result.merge(
                        aspect,
                        (int) Math.sqrt(amount * 2.0) * repairLevel));
        return result;
    }
}
