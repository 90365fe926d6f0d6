// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_27593_() { return inLove > 0; }
    /**
     * Ignores the player, unlike Minecraft.
     */
    public void m_27595_(Player player) { inLove = 600; }
}
