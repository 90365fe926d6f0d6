// Stand-in for Minecraft's net.minecraft.client.renderer.entity.MobRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context, model, shadowRadius); }

    @Override protected boolean m_6512_(T entity) { return false; }
    @Override public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) { return true; }
    /**
     * Draws nothing; Minecraft also draws the leash to its holder here.
     */
    @Override public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }
}
