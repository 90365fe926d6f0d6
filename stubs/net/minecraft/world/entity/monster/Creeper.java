// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public int m_32310_() { return swellDir; }
    public boolean m_7090_() { return false; }
}
