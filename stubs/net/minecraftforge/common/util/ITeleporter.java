// Stand-in for Forge's net.minecraftforge.common.util.ITeleporter: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ITeleporter {
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) { return repositionEntity.apply(true); }
    /**
     * Forge uses this default only when isVanilla() is true, and otherwise keeps the entity's own
     * position and rotation.
     */
    default net.minecraft.world.level.portal.PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, net.minecraft.world.level.portal.PortalInfo> defaultPortalInfo) { return defaultPortalInfo.apply(destWorld); }
    default boolean isVanilla() { return false; }
    default boolean playTeleportSound(net.minecraft.server.level.ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) { return true; }
}
