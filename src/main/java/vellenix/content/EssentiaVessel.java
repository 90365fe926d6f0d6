package vellenix.content;

import vellenix.aspect.Aspect;

/** Shared contract for containers from which essentia can be withdrawn. */
public interface EssentiaVessel {
    /** Attempts to remove a specific stored aspect. */
    boolean takeFromContainer(Aspect aspect, int amount);

    /** Tests presence of an aspect without removing it. */
    boolean contains(Aspect aspect, int amount);

    /** Stored aspect. */
    Aspect aspect();

    /** Stored amount in whole units. */
    int amount();

    /** Storage limit in whole units. */
    int capacity();

    /** Returns whether the container can accept the aspect. */
    boolean accepts(Aspect aspect);

    /** Adds the requested amount and returns the number actually accepted. */
    int addToContainer(Aspect aspect, int amount);

    /** Whether the container exposes phial-capable transfer affordances. */
    boolean acceptsPhials();
}
