// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerType: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    public static final VillagerType f_35821_ = new VillagerType("plains");
    private final String name;

    public VillagerType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
