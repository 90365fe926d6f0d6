package thaumcraft.api.aspects;

import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.aspect.Aspect;
import vellenix.content.EssentiaVessel;

/** Finds the single-aspect vessel that a phial fills or empties at a block entity. */
public final class AspectSourceHelper {
    private AspectSourceHelper() {}

    /**
     * Returns the block entity itself when it is a vessel; an addon's multi-aspect container is
     * seen as a vessel of the given aspect when filling (filled is non-null), or of an aspect it
     * holds a phial's 8 of when emptying. Anything else gives null.
     */
    public static EssentiaVessel phialVessel(BlockEntity entity, Aspect filled) {
        // A vessel is returned as it is, even when filled names an aspect it does not hold.
        if (entity instanceof EssentiaVessel vessel) return vessel;
        if (!(entity instanceof IAspectContainer container)) return null;
        // When emptying, the pick is the first aspect with at least 8, in the container's own
        // order. If there is none, the result is null.
        Aspect aspect = filled != null ? filled : container.getAspects().unwrap().view().entrySet().stream()
            .filter(entry -> entry.getValue() >= 8).map(java.util.Map.Entry::getKey).findFirst().orElse(null);
        if (aspect == null) return null;
        // Every call goes straight to the container, so the vessel always reflects the container's
        // current contents.
        return new EssentiaVessel() {
            @Override public boolean takeFromContainer(Aspect value, int amount) { return container.takeFromContainer(value, amount); }
            @Override public boolean contains(Aspect value, int amount) { return container.contains(value, amount); }
            @Override public Aspect aspect() { return aspect; }
            // Each call reads a fresh copy of the container's amounts.
            @Override public int amount() { return container.getAspects().unwrap().amount(aspect); }
            @Override public int capacity() { return container.capacity(aspect); }
            @Override public boolean accepts(Aspect value) { return container.accepts(value); }
            @Override public int addToContainer(Aspect value, int amount) { return container.addToContainer(value, amount); }
            // Always true, so a phial may use any addon container that reaches this point.
            @Override public boolean acceptsPhials() { return true; }
        };
    }
}
