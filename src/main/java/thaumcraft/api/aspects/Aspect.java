package thaumcraft.api.aspects;

import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

/** Compatibility handle on a built-in aspect, for addons written against the legacy constants. */
public final class Aspect {
    /**
     * Both constants hold only the legacy definition. No registry lookup happens while the class
     * loads.
     */
    public static final Aspect AIR = new Aspect(LegacyAspect.AIR);
    public static final Aspect FIRE = new Aspect(LegacyAspect.FIRE);

    private final LegacyAspect definition;

    /**
     * Private, so these constants are the only instances.
     */
    private Aspect(LegacyAspect definition) { this.definition = definition; }

    /** The aspect registry fills after class initialisation, so the internal aspect is looked up on each call. */
    public vellenix.aspect.Aspect unwrap() { return TCAspects.get(definition); }
}
