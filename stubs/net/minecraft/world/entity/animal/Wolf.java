// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    /**
     * Always null, unlike Minecraft.
     */
    @Override public Wolf m_142606_(ServerLevel level, AgeableMob partner) { return null; }
}
