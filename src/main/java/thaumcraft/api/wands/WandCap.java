package thaumcraft.api.wands;

import vellenix.content.WandParts;

/**
 * Looks up a wand cap by id through WandParts.Cap.require.
 */
public class WandCap {
    private WandCap() {}

    public static WandParts.Cap get(String id) {
        return WandParts.Cap.require(id);
    }
}
