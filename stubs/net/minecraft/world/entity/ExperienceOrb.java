// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) { this(null, level); m_6034_(x, y, z); this.value = value; }

    /**
     * Always spawns a new orb for each share, where the game first tries to merge each share into
     * a nearby orb of the same value.
     */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) { while (amount > 0) { int v = m_20782_(amount); amount -= v; level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v)); } }
    public static int m_20782_(int value) {
        int[] steps = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int s : steps) if (value >= s) return s;
        return 1;
    }
    public int m_20801_() { return value; }
    @Override public void m_7380_(CompoundTag tag) { tag.m_128376_("Age", (short) age); tag.m_128376_("Value", (short) value); tag.m_128405_("Count", count); }
    @Override public void m_7378_(CompoundTag tag) { age = tag.m_128448_("Age"); value = tag.m_128448_("Value"); count = Math.max(tag.m_128451_("Count"), 1); }
}
