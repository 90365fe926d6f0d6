// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Adds no layers, unlike Minecraft, which adds armor and cape layers.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) { super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F); }
    /**
     * Always the wide default skin; Minecraft returns this player's own skin.
     */
    @Override public ResourceLocation m_5478_(AbstractClientPlayer player) { return new ResourceLocation("textures/entity/player/wide/steve.png"); }
    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) { }
}
