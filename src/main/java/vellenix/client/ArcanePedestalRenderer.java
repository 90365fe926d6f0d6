/*
 * Draws the pedestal's first item floating above it, bobbing and spinning in time with the camera
 * entity's tick count. It also offers a client helper that spawns sparkles over a pedestal, their
 * number scaled by the particle setting.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;

import vellenix.content.ArcanePedestalBlockEntity;

public class ArcanePedestalRenderer implements BlockEntityRenderer<ArcanePedestalBlockEntity> {
    public ArcanePedestalRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void m_6922_(ArcanePedestalBlockEntity pedestal, float partialTick, PoseStack pose, MultiBufferSource source, int light, int overlay) {
        var minecraft = Minecraft.m_91087_();
        var entity = minecraft.m_91288_();
        // Without a camera entity or a level there is nothing to time or render against, so
        // drawing is skipped.
        if (entity == null || pedestal.m_7983_() || pedestal.m_58904_() == null) return;
        var ticks = entity.f_19797_ + partialTick;
        var stack = pedestal.m_8020_(0).m_255036_(1);
        pose.m_85836_();
        // The tick count is taken modulo 32767 before the sine, and the item bobs ±0.05 around a
        // height of 1.15. The spin turns one degree per tick.
        pose.m_85837_(0.5D, 1.15D + Math.sin(ticks % 32767F / 16F) * 0.05D, 0.5D);
        pose.m_252781_(Axis.f_252436_.m_252977_(ticks % 360));
        // Block items are drawn at double scale.
        var scale = stack.m_41720_() instanceof BlockItem ? 2F : 1F;
        pose.m_85841_(scale, scale, scale);
        minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, light, overlay, pose, source, pedestal.m_58904_(), 0);
        pose.m_85849_();
    }

    public static void sparkles(Level level, BlockPos pos, boolean finished) {
        // The base count is 10 when finished and 5 otherwise. ALL doubles it, DECREASED keeps it
        // and MINIMAL makes it 0, so a finished craft on ALL spawns 20.
        var count = finished ? 10 : 5;
        count *= switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 2;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        for (var i = 0; i < count; i++)
            ClientFocusEffects.blockSparkle(level, pos.m_7494_(), finished ? -9999 : 0xC000C0, 2);
    }
}
