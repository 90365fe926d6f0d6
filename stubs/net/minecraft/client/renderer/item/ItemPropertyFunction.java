// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemPropertyFunction: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ItemPropertyFunction {
    float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
