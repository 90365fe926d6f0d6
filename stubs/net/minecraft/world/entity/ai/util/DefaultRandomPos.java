// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Both always return null, unlike Minecraft.
 */
public class DefaultRandomPos {
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) { return null; }
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) { return null; }
}
