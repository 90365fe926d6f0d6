/*
 * Defines an essentia container by its aspect list, the aspects it accepts and a limit for each
 * aspect. The default methods read getAspects().unwrap(), change those amounts and store the
 * result with setAspects, so implementers need only the four abstract methods.
 */
package thaumcraft.api.aspects;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.EssentiaSource;
import vellenix.content.RevealedAspectContainer;

/**
 * Compatibility essentia container.
 * Containers describe the aspects they hold, accept and can retain.
 */
public interface IAspectContainer extends EssentiaSource, RevealedAspectContainer
{
    AspectList getAspects();
    void setAspects(AspectList list);
    boolean accepts(Aspect aspect);
    /** Amount limit for an accepted aspect. */
    int capacity(Aspect aspect);

    // Default behaviour backed by getAspects and setAspects.
    @Override default AspectAmounts revealedAspects(){ return getAspects().unwrap(); }
    @Override default boolean contains(Aspect aspect, int amount){ return amount>=0 && getAspects().unwrap().amount(aspect)>=amount; }
    /**
     * Fails on a negative amount or when reduce refuses; an aspect that reaches zero is removed
     * before the list is stored.
     */
    @Override default boolean takeFromContainer(Aspect aspect, int amount){ if(amount<0)return false; AspectAmounts values=getAspects().unwrap(); if(!values.reduce(aspect,amount))return false; if(values.amount(aspect)==0)values.remove(aspect); setAspects(AspectList.from(values)); return true; }
    /**
     * Returns the part not stored: an aspect that is not accepted returns all of it, and with
     * limit 50, 45 stored and 10 offered, 5 are added and 5 returned.
     */
    default int addToContainer(Aspect aspect, int amount){ if(amount<0)throw new IllegalArgumentException("Negative transfer"); if(!accepts(aspect))return amount; AspectAmounts values=getAspects().unwrap(); int space=Math.max(0,capacity(aspect)-values.amount(aspect)),accepted=Math.min(amount,space); if(accepted>0){ values.add(aspect,accepted); setAspects(AspectList.from(values)); } return amount-accepted; }
}
