// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's, no local (caret) coordinates exist here.
 */
public class Coordinates {
    private final double x, y, z;
    private final boolean rx, ry, rz;
    public Coordinates(double x, boolean rx, double y, boolean ry, double z, boolean rz) { this.x = x; this.rx = rx; this.y = y; this.ry = ry; this.z = z; this.rz = rz; }
    public Vec3 m_6955_(CommandSourceStack source) { Vec3 p = source.m_81371_(); return new Vec3((rx ? p.f_82479_ : 0) + x, (ry ? p.f_82480_ : 0) + y, (rz ? p.f_82481_ : 0) + z); }
    public BlockPos m_119568_(CommandSourceStack source) { return BlockPos.m_274446_(m_6955_(source)); }
}
