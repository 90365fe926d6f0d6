// Stand-in for Minecraft's net.minecraft.client.renderer.entity.HumanoidMobRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    private static final ResourceLocation DEFAULT_LOCATION = new ResourceLocation("textures/entity/steve.png");

    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { this(context, model, shadowRadius, 1.0F, 1.0F, 1.0F); }
    /**
     * Scales are ignored and no layers are added; Minecraft adds head, elytra and held-item layers
     * with them.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius, float scaleX, float scaleY, float scaleZ) { super(context, model, shadowRadius); }

    @Override public ResourceLocation m_5478_(T entity) { return DEFAULT_LOCATION; }
}
