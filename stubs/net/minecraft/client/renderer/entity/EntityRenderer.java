// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.m_174022_(); this.font = context.m_174028_(); }

    /**
     * Always true; Minecraft tests view distance and the frustum against the entity's box.
     */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) { return true; }
    public Vec3 m_7860_(T entity, float partialTick) { return Vec3.f_82478_; }
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }
    protected boolean m_6512_(T entity) { return false; }
    public abstract ResourceLocation m_5478_(T entity);
    /**
     * Gives 0, as does the next method; Minecraft reads the level's light.
     */
    protected int m_114508_(T entity, BlockPos pos) { return 0; }
    protected int m_6086_(T entity, BlockPos pos) { return 0; }
    public EntityRenderDispatcher getDispatcher() { return f_114476_; }
}
