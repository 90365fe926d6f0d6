/*
 * Keeps the bore's pick repaired through an enchantment paid for with aspects from the vis
 * network. tick counts server ticks: every 40 it tries a repair on a damaged pick, and every 5 it
 * drains network vis toward the pending cost. It also runs the pick's per-tick item callback with
 * the worker.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

public class ArcaneBoreRepair {
    /**
     * The counter increases once per tick; its value becomes the worker's f_19797_ before the
     * pick's callback runs.
     */
    private long counter;
    private AspectAmounts cost = new AspectAmounts();
    private final AspectAmounts stored = new AspectAmounts();

    public void tick(ServerLevel level, BlockPos bore, ItemStack pick, ServerPlayer worker, Runnable changed) {
        if (pick.m_41619_() || !(pick.m_41720_() instanceof PickaxeItem)) return;
        // The counter is tested before it increases, so the first tick attempts a repair; the
        // drain check uses the increased value.
        if (counter++ % 40 == 0 && pick.m_41768_()) repair(pick, worker, changed);
        if (!cost.isEmpty() && counter % 5 == 0) {
            for (Aspect aspect : cost.aspects()) {
                // Only aspects still short of the cost are drawn, each asking for the full cost
                // amount.
                if (stored.amount(aspect) < cost.amount(aspect)) {
                    stored.add(aspect, VisNetwork.drain(level, bore, aspect, cost.amount(aspect)));
                }
            }
        }
        worker.f_19797_ = (int) counter;
        pick.m_41666_(level, worker, 0, true);
    }

    private void repair(ItemStack pick, ServerPlayer worker, Runnable changed) {
        // Repair rank is capped at 2 and removes that much damage.
        int rank = Math.min(2, pick.getEnchantmentLevel(TCEnchantments.REPAIR.get()));
        if (rank <= 0) return;
        if (!(pick.m_41720_() instanceof RepairableItem repairable)) {
            cost = new AspectAmounts();
            return;
        }
        AspectAmounts base = ItemAspects.baseSession().base(
                ForgeRegistries.ITEMS.getKey(pick.m_41720_()).toString()).orElse(null);
        if (base == null || base.isEmpty()) return;
        // The pending cost is replaced on each attempt, so repeated attempts do not add to it.
        cost = new AspectAmounts();
        cost.merge(VisRepair.costs(TCAspects.catalog(), base, rank));
        if (!repairable.beforeVisRepair(pick, worker, rank)) return;
        // Aspects are spent all or nothing: any shortfall aborts before anything is used.
        for (Aspect aspect : cost.aspects()) if (stored.amount(aspect) < cost.amount(aspect)) return;
        for (Aspect aspect : cost.aspects()) stored.reduce(aspect, cost.amount(aspect));
        pick.m_41721_(Math.max(0, pick.m_41773_() - rank));
        changed.run();
    }
}
