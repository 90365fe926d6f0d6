/*
 * Draws the item mirror block entity through EssentiaMirrorRenderer.renderMirror with the mirror
 * frame texture, adding a random roll while the mirror is unstable.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.ItemMirrorBlockEntity;

/** Renders the item mirror with its frame, jittering while it is unstable. */
public class ItemMirrorRenderer implements BlockEntityRenderer<ItemMirrorBlockEntity> {
    private static final ResourceLocation FRAME =
        ResourceLocation.parse("thaumcraft:textures/block/mirrorframe.png");
    public ItemMirrorRenderer(BlockEntityRendererProvider.Context context) {
    }
    @Override public void m_6922_(ItemMirrorBlockEntity mirror, float partialTick,
            PoseStack stack, MultiBufferSource buffers, int light, int overlay) {
        // The roll is random each frame and scales with instability; a draw of 0.5 at instability
        // 2000 gives 0.1, while zero instability or a missing level gives 0.
        float roll = mirror.instability() > 0 && mirror.m_58904_() != null
            ? mirror.m_58904_().f_46441_.m_188501_() * mirror.instability() / 10000.0f
            : 0;
        EssentiaMirrorRenderer.renderMirror(mirror, mirror.facing(), mirror.linked(),
            roll, FRAME, stack, buffers, light, overlay);
    }
}
