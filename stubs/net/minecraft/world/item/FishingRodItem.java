// Stand-in for Minecraft's net.minecraft.world.item.FishingRodItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    /**
     * Using it casts nothing, unlike Minecraft.
     */
    public FishingRodItem(Item.Properties properties) { super(properties); }
}
