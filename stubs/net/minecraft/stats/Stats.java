// Stand-in for Minecraft's net.minecraft.stats.Stats: only what this mod calls, with plain bodies.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    public static final StatType<net.minecraft.world.item.Item> f_12982_ = new StatType<>();
    public static final ResourceLocation f_12928_ = new ResourceLocation("minecraft", "damage_dealt");
}
