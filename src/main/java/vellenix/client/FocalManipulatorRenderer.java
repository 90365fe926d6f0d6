/*
 * Draws the focal manipulator as the shared table model with this texture. Unless table.m_7983_()
 * is true, it also floats the stack from slot 0 above the table, bobbing and spinning. The item
 * renderer draws the table alone.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.FocalManipulatorBlockEntity;

public class FocalManipulatorRenderer implements BlockEntityRenderer<FocalManipulatorBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/wandtable.png");
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public FocalManipulatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(FocalManipulatorBlockEntity table, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        ArcaneWorkbenchRenderer.renderTable(pose, buffers, light, overlay, TEXTURE);
        // In this case only the table is drawn.
        if (table.m_7983_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        float ticks = (mc.m_91288_() == null ? 0 : mc.m_91288_().f_19797_) + partial;
        pose.m_85836_();
        // Height is 1.1 + 0.1·sin(0.2·sin(t/14) + 0.2), and the inner value stays within 0..0.4.
        // The item therefore moves between 1.1 and about 1.139, and sits near 1.12 at t = 0.
        pose.m_85837_(0.5, 1.0 + Math.sin(Math.sin(ticks / 14.0f) * 0.2 + 0.2) * 0.1 + 0.1, 0.5);
        // It turns one degree per tick, so a full turn takes 360 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(ticks % 360.0f));
        pose.m_85841_(0.5f, 0.5f, 0.5f);
        // The stack is drawn at half scale in the FIXED display context.
        mc.m_91291_().m_269128_(table.m_8020_(0), ItemDisplayContext.FIXED, light, overlay, pose, buffers,
                table.m_58904_(), 0);
        pose.m_85849_();
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
                    ArcaneWorkbenchRenderer.renderTable(pose, buffers, light, overlay, TEXTURE);
                }
            };
        }
        return itemRenderer;
    }
}
