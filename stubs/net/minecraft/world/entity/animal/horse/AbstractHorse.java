// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

}
