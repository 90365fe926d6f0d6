/*
 * Lists the filter samples a golem still lacks. With toggle 0 set, every non-empty sample is
 * returned unchanged. Otherwise each sample is counted in the home inventory and its partner, and
 * the shortfall is returned. Off the server the result is an empty list; when the home is unloaded
 * or has no block entity it is null.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class GolemMissingItems {
    private GolemMissingItems() {}

    public static List<ItemStack> calculate(GolemWorkHost host) {
        var result = new ArrayList<ItemStack>();
        var golemConfiguration = host.configuration();
        var filter = host.filters();
        if (golemConfiguration.toggle(0)) {
            for (var slot = 0; slot < filter.size(); slot++) {
                var sample = filter.sample(slot);
                if (!sample.m_41619_()) result.add(sample);
            }
            return result;
        }
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        var position = host.homeInventory();
        if (!level.m_46805_(position) || level.m_7702_(position) == null) return null;
        for (var slot = 0; slot < filter.size(); slot++) {
            var missing = filter.sample(slot);
            if (missing.m_41619_()) continue;
            var found = 0;
            var satisfied = false;
            // Scans the home inventory and, once, its partner half (e.g. a double chest).
            for (var pass = 0; pass < 2; pass++) {
                var site = GolemInventoryViews.single(level, position, host.homeFacing());
                if (site == null) break;
                for (var index = 0; index < site.getSlots(); index++) {
                    var candidate = site.getStackInSlot(index);
                    if (!GolemItemMatching.matches(candidate, missing, golemConfiguration)) continue;
                    found += candidate.m_41613_();
                    // amountNeeded takes the candidate and whether upgrade 5 is present; the scan
                    // stops as soon as the running total reaches it.
                    if (found >= filter.amountNeeded(candidate, golemConfiguration.upgrades(5) > 0)) { satisfied = true; break; }
                }
                if (satisfied) break;
                // The partner is tried only after the first pass, so at most two inventories are
                // scanned.
                var partner = pass == 0 ? GolemInventoryViews.partner(level, position) : null;
                if (partner == null) break;
                position = partner;
            }
            if (satisfied) continue;
            // Reduces the sample by what was found: need 32, found 20, so 12 are reported.
            missing.m_41774_(found);
            result.add(missing);
        }
        return result;
    }
}
