// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();
}
