// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer implements ResourceManagerReloadListener {
    private final ItemModelShaper itemModelShaper;

    public ItemRenderer(ItemModelShaper itemModelShaper) { this.itemModelShaper = itemModelShaper; }

    public ItemModelShaper m_115103_() { return itemModelShaper; }
    /**
     * Empty, as is m_269128_; Minecraft renders the item's model.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light, int overlay, BakedModel model) { }
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light, int overlay, BakedModel model) { m_115143_(stack, context, leftHand, pose, buffers, light, overlay, model); }
    /**
     * Always null; Minecraft resolves the stack's model through its overrides.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) { return null; }
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return m_174264_(stack, level, entity, seed); }
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) { }
    /**
     * Ignores foil; Minecraft adds a glint buffer when it is set.
     */
    public static VertexConsumer m_115184_(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) { return buffers.m_6299_(type); }
    public void m_6213_(ResourceManager resourceManager) { }
}
