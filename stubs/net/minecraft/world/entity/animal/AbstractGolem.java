// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractGolem: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractGolem extends PathfinderMob {
    protected AbstractGolem(EntityType<? extends AbstractGolem> type, Level level) { super(type, level); }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public int m_8100_() { return 120; }
}
