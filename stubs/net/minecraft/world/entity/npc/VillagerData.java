// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerData: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) { this.type = type; this.profession = profession; this.level = Math.max(1, level); }

    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
    public VillagerData m_35567_(VillagerType type) { return new VillagerData(type, profession, level); }
    public VillagerData m_35565_(VillagerProfession profession) { return new VillagerData(type, profession, level); }
    public VillagerData m_35561_(int level) { return new VillagerData(type, profession, level); }
}
