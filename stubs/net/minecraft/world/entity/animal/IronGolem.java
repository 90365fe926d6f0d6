// Stand-in for Minecraft's net.minecraft.world.entity.animal.IronGolem: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {

    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

}
