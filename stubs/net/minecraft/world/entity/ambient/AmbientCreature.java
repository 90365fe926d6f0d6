// Stand-in for Minecraft's net.minecraft.world.entity.ambient.AmbientCreature: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AmbientCreature extends Mob {
    protected AmbientCreature(EntityType<? extends AmbientCreature> type, Level level) { super(type, level); }
}
