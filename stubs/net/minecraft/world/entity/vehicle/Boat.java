// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.Boat: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public enum Type { OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO }

    private final Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Type m_28554_() { return variant; }
}
