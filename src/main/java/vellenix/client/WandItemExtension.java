/*
 * Gives the wand the shared WandRenderer and replaces its first-person hand transform. side is 1
 * for the right arm and -1 for the left, and it mirrors the x offsets and the y and z rotations,
 * so both arms get the same motion reflected.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Hands the renderer to every wand instance and replaces the first-person hand motion. */
public class WandItemExtension implements IClientItemExtensions {
    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return WandRenderer.instance();
    }

    /**
     * Holds the wand forward, mirrored per arm, with a swipe while swinging.
     */
    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTicks, float equipProgress,
                                           float swingProgress) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Rises from 0 to 1 at swingProgress 0.25, where sqrt gives 0.5 and sin(π/2) = 1, then
        // falls back to 0 at 1.
        float swing = (float) Math.sin(Math.sqrt(swingProgress) * Math.PI);
        pose.m_85837_(side * -0.4F * swing, 0.2F * Math.sin(Math.sqrt(swingProgress) * Math.PI * 2),
                -0.2F * Math.sin(swingProgress * Math.PI));
        // equipProgress lowers the wand by up to 0.6 while it is being equipped.
        pose.m_85837_(side * 0.56, -0.52 - equipProgress * 0.6, -0.72);
        pose.m_252781_(Axis.f_252436_.m_252977_(
                side * (45 - (float) Math.sin(swingProgress * swingProgress * Math.PI) * 20F)));
        pose.m_252781_(Axis.f_252403_.m_252977_(side * -20 * swing));
        pose.m_252781_(Axis.f_252529_.m_252977_(-80 * swing));
        pose.m_85841_(0.4F, 0.4F, 0.4F);
        // Returning true tells Forge that this method has applied the hand transform.
        return true;
    }
}
