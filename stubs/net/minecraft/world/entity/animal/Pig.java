// Stand-in for Minecraft's net.minecraft.world.entity.animal.Pig: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    /**
     * Always null, unlike Minecraft.
     */
    @Override public Pig m_142606_(ServerLevel level, AgeableMob partner) { return null; }
}
