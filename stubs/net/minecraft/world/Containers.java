// Stand-in for Minecraft's net.minecraft.world.Containers: only what this mod calls, with plain bodies.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /**
     * No-ops; Minecraft spawns item entities.
     */
    public static void m_19002_(Level level, BlockPos pos, Container container) { }
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) { }
}
