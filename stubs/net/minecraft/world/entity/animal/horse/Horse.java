// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.Horse: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }

    /**
     * Returns null here; Minecraft's Horse breeds a foal.
     */
    @Override public Horse m_142606_(ServerLevel level, AgeableMob partner) { return null; }
}
