/*
 * Combines an item stack's aspect sources into a new amount set. Contained amounts come first, and
 * only their positive entries are kept. Base and equipment amounts are added next, and each of
 * these three sources is skipped when null. Enchantments go last, and the result passes through
 * cull. The catalog given at construction resolves the enchantment aspect tags.
 */
package vellenix.aspect.item;

import java.util.List;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Pure item-stack aspect postprocessing with injected dependencies. */
public class StackAspectBonuses
{
    public record EnchantmentContribution(String aspect, short level) {}

    private final AspectCatalog catalog;

    public StackAspectBonuses(AspectCatalog catalog)
    {
        this.catalog = catalog;
    }

    public AspectAmounts apply(
            AspectAmounts base,
            AspectAmounts contained,
            AspectAmounts equipment,
            List<EnchantmentContribution> enchantments)
    {
        AspectAmounts result = new AspectAmounts();
        if(contained != null)
            contained.view().forEach((aspect, amount) -> {
                if(amount > 0)
                    result.add(aspect, amount);
            });

        if(base != null)
            result.add(base);

        if(equipment != null)
            result.add(equipment);
        // total sums every enchantment level, including levels whose aspect is null, so levels 2
        // and 3 give one extra "praecantatio" entry of 5.
        int total = 0;
        for(EnchantmentContribution enchantment : enchantments)
        {
            if(enchantment.aspect() != null)
                result.merge(catalog.require(enchantment.aspect()), enchantment.level());
            total += enchantment.level();
        }
        // A zero or negative total adds no "praecantatio" entry.
        if(total > 0)
            result.merge(catalog.require("praecantatio"), total);
        return cull(result);
    }

    /**
     * cull returns a copy of source, so callers never receive the instance passed in.
     */
    public AspectAmounts cull(AspectAmounts source)
    {
        return source.copy();
    }
}
