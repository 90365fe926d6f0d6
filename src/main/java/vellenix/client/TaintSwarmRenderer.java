/*
 * Gives the taint swarm entity no geometry of its own: m_7392_ is empty, and m_5478_ reports the
 * same particle sheet the fly particles draw from.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.TaintSwarmEntity;

public class TaintSwarmRenderer extends EntityRenderer<TaintSwarmEntity> {

    public TaintSwarmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(TaintSwarmEntity e) {
        return ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    }

    @Override
    public void m_7392_(TaintSwarmEntity e, float yRot, float p, PoseStack pose,
                       MultiBufferSource buffers, int light) {

    }
}
