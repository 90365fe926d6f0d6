package thaumcraft.api.aspects;

import vellenix.aspect.AspectAmounts;

/** Compatibility aspect amounts, in insertion order, over the internal {@link AspectAmounts}. */
public class AspectList {
    /**
     * Never handed out directly. Both from and unwrap copy it, so callers cannot change it from
     * outside.
     */
    private final AspectAmounts amounts;

    public AspectList() { this(new AspectAmounts()); }

    private AspectList(AspectAmounts amounts) { this.amounts = amounts; }

    /** Wraps a copy, so later changes to the given amounts do not show. */
    public static AspectList from(AspectAmounts amounts) { return new AspectList(amounts.copy()); }

    /**
     * Returns this for chaining. The aspect is looked up in the registry on every call.
     */
    public AspectList add(Aspect aspect, int amount) { amounts.add(aspect.unwrap(), amount); return this; }

    public int getAmount(Aspect aspect) { return amounts.amount(aspect.unwrap()); }

    /** Returns a copy: containers change it and write it back through {@link #from}. */
    public AspectAmounts unwrap() { return amounts.copy(); }
}
