// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    /**
     * Draws nothing here; Minecraft renders the held stack through the item renderer.
     */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) { }
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) { m_269530_(entity, stack, context, leftHand, pose, buffers, light); }
}
