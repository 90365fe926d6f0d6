// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ThrownItemRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Nothing is drawn, as render is not overridden; Minecraft draws the item sprite.
 */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final float scale;
    private final boolean fullBright;
    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) { super(context); this.scale = scale; this.fullBright = fullBright; }
    public ThrownItemRenderer(EntityRendererProvider.Context context) { this(context, 1.0F, false); }
    @Override public ResourceLocation m_5478_(T entity) { return TextureAtlas.f_118259_; }
}
