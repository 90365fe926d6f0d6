// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: only what this mod calls, with plain bodies.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("player");
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>("near");
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>("all");
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>("server");
    private final String name;
    private PacketDistributor(String name) { this.name = name; }
    /**
     * Calls the supplier at once and keeps its value; Forge reads it only when a packet is sent.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input.get()); }
    public PacketTarget noArg() { return new PacketTarget(this, null); }
    public String name() { return name; }
    public static final class TargetPoint {
        public final ServerPlayer excluded; public final double x, y, z, r2; public final ResourceKey<Level> dim;
        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) { this.excluded = excluded; this.x = x; this.y = y; this.z = z; this.r2 = r2; this.dim = dim; }
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) { this(null, x, y, z, r2, dim); }
        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) { TargetPoint tp = new TargetPoint(x, y, z, r2, dim); return () -> tp; }
    }
    /**
     * Holds only the distributor and its argument and cannot send anything, unlike Forge's target.
     */
    public static final class PacketTarget {
        private final PacketDistributor<?> distributor; private final Object argument;
        PacketTarget(PacketDistributor<?> distributor, Object argument) { this.distributor = distributor; this.argument = argument; }
        public Object getArgument() { return argument; }
    }
}
