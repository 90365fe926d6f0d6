// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }
}
