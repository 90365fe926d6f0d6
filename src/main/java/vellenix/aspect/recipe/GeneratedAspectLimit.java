/*
 * Trims an aspect set to the configured type count and per-aspect cap. While more aspects remain
 * than limits.types(), it scores every aspect and removes the lowest one. It then clamps each
 * remaining amount to limits.maximum(). The source is copied first, and the two-argument overload
 * reads server limits.
 */
package vellenix.aspect.recipe;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

public class GeneratedAspectLimit
{
    public static AspectAmounts apply(AspectAmounts source, AspectCatalog catalog)
    {
        return apply(source, catalog, InferenceLimits.server());
    }

    public static AspectAmounts apply(AspectAmounts source, AspectCatalog catalog, InferenceLimits limits)
    {
        AspectAmounts result = source.copy();
        while(result.size() > limits.types())
        {
            Aspect removed = null;
            float lowest = Float.POSITIVE_INFINITY;
            for(Aspect aspect : result.aspects())
            {
                // The score starts at the amount. A primal aspect is scaled by 0.9, so it loses
                // ties against compounds. A compound gains 1.1 for each non-primal component and
                // 1.05 for each non-primal grandchild. For example, amount 10 with one non-primal
                // component that itself has one non-primal component scores 10*1.1*1.05 = 11.55.
                float strength = result.amount(aspect);
                if(aspect.isPrimal())
                    strength *= 0.9F;
                else
                    for(String component : aspect.components())
                    {
                        Aspect child = catalog.require(component);
                        if(!child.isPrimal())
                        {
                            strength *= 1.1F;
                            for(String grandchild : child.components())
                                if(!catalog.require(grandchild).isPrimal())
                                    strength *= 1.05F;
                        }
                    }
                // The comparison is strict, so on equal scores the aspect seen first in iteration
                // is removed.
                if(strength < lowest)
                {
                    lowest = strength;
                    removed = aspect;
                }
            }
            result.remove(removed);
        }
        AspectAmounts capped = new AspectAmounts();
        result.view().forEach((aspect, amount) -> capped.add(aspect, Math.min(amount, limits.maximum())));
        return capped;
    }
}
