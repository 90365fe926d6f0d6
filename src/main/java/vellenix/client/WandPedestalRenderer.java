/*
 * Draws the pedestal's first stored item turning and bobbing above the block. When the pedestal
 * reports a drain position, it also draws a beam from just above the item to the centre of that
 * block. Animation time comes from the camera entity's tick count plus partialTicks, so every
 * pedestal moves in step.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import vellenix.content.WandPedestalBlockEntity;

/** Spins the wand above the pedestal and draws the vis beam to the source it drains. */
public class WandPedestalRenderer implements BlockEntityRenderer<WandPedestalBlockEntity> {
    public WandPedestalRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(WandPedestalBlockEntity pedestal, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // When m_7983_ is true, nothing is drawn, the beam included.
        if (pedestal.m_7983_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Entity viewer = mc.m_91288_();
        float tick = (viewer == null ? 0 : viewer.f_19797_) + partialTicks;
        // Bobs by ±0.05 blocks with a period of about 100 ticks (2π·16); tick wraps at 32767
        // before the division.
        float bob = (float) Math.sin((tick % 32767.0F) / 16.0F) * 0.05F;
        pose.m_85836_();
        pose.m_85837_(0.5, 1.25 + bob, 0.5);
        // Turns one degree per tick, wrapped at 360.
        pose.m_252781_(Axis.f_252436_.m_252977_(tick % 360.0F));
        mc.m_91291_().m_269128_(pedestal.m_8020_(0), ItemDisplayContext.GROUND,
                light, overlay, pose, buffers, pedestal.m_58904_(), 0);
        pose.m_85849_();

        if (pedestal.drainPosition() != null) {
            Vec3 origin = Vec3.m_82528_(pedestal.m_58899_());
            // The beam's start moves against the item's bob at twice its size.
            Vec3 start = origin.m_82520_(0.5, 1.65 - bob * 2.0F, 0.5);
            NodeDrainBeam.between(origin, start, Vec3.m_82512_(pedestal.drainPosition()),
                    pedestal.drainColor(), Math.min(tick, 10) / 10.0F, pose, buffers);
        }
    }

    @Override
    public boolean m_5932_(WandPedestalBlockEntity pedestal) {
        return true;
    }
}
