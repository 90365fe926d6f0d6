package thaumcraft.api.aspects;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** Bounded essentia inventory.
 * A simulated insert or extract reports the amount the same real call would move.
 */
public interface IEssentiaStorage
{
    AspectAmounts contents();
    int capacity(Aspect aspect);
    /**
     * Returns the amount actually moved, between 0 and the requested amount.
     */
    int insert(Aspect aspect, int amount, boolean simulate);
    int extract(Aspect aspect, int amount, boolean simulate);
}
