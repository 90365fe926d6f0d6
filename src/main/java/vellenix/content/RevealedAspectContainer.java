/*
 * Gives a container's revealed aspect amounts and an optional popup height, which is zero by
 * default.
 */
package vellenix.content;

import vellenix.aspect.AspectAmounts;

public interface RevealedAspectContainer {
    AspectAmounts revealedAspects();

    default float popupHeight() { return 0f; }
}
