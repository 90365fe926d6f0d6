// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    /**
     * Nothing sets the flag here, so this is always false.
     */
    public boolean m_21824_() { return tame; }
    @Override public UUID m_21805_() { return ownerUUID; }
}
