/*
 * Draws a golem into a fixed 320 by 240 region centred in the window, with its own projection,
 * camera orientation and pose. It first saves the projection, vertex sorting, camera quaternion
 * and the golem's body, yaw, pitch and head angles. It then overrides them all, renders the entity
 * once and restores everything in a finally block. An exception therefore leaves neither the
 * global render state nor the golem changed.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import vellenix.content.GolemEntity;

class GolemScreenPreview {
    static void render(GuiGraphics graphics, GolemEntity golem) {
        Minecraft minecraft = Minecraft.m_91087_();
        Window window = minecraft.m_91268_();
        graphics.m_280262_();
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        PoseStack modelView = RenderSystem.getModelViewStack();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        Quaternionf camera = new Quaternionf(dispatcher.m_253208_());
        float body = golem.f_20883_;
        float yaw = golem.m_146908_();
        float pitch = golem.m_146909_();
        float head = golem.f_20885_;
        float previousHead = golem.f_20886_;
        double scale = window.m_85449_();
        modelView.m_85836_();
        try {
            // Centres the region in scaled units, then converts it to pixels: a scaled width of
            // 480 at scale 2 gives x = (480 - 320) / 2 * 2 = 160 and a width of 640.
            RenderSystem.viewport((int) (((window.m_85445_() - 320) / 2) * scale),
                    (int) (((window.m_85446_() - 240) / 2) * scale),
                    (int) (320 * scale), (int) (240 * scale));
            // The aspect ratio of 320 / 240 matches the viewport above. The model, pushed to z -12
            // below, lies between the near plane of 9 and the far plane of 80.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().translation(-0.34F, 0.23F, 0.0F)
                            .perspective(1.5707964F, 320.0F / 240.0F,
                                    9.0F, 80.0F),
                    VertexSorting.f_276450_);
            // Clears the caller's model-view transform so that only the local pose stack places
            // the golem.
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            PoseStack pose = new PoseStack();
            pose.m_85837_(-1.5, -1.0, -12.0);
            pose.m_85841_(5.0F, 5.0F, 5.0F);
            Lighting.m_166384_();
            // An identity camera rotation gives a fixed view; the copy taken earlier is put back
            // in the finally block.
            dispatcher.m_252923_(new Quaternionf());
            // Fixed angles make the preview ignore where the golem is currently looking; the saved
            // values are restored afterwards.
            golem.f_20883_ = -20.0F;
            golem.m_146922_(0.0F);
            golem.m_146926_(0.0F);
            golem.f_20886_ = -5.0F;
            golem.f_20885_ = -5.0F;
            MultiBufferSource.BufferSource buffers =
                    minecraft.m_91269_().m_110104_();
            dispatcher.m_114382_(golem).m_7392_(golem, 0.0F, 1.0F, pose, buffers,
                    15728880);
            // This must run before the finally block swaps the projection and viewport back, so
            // the buffered geometry is drawn with the preview settings.
            buffers.m_109911_();
        } finally {
            golem.f_20883_ = body;
            golem.m_146922_(yaw);
            golem.m_146926_(pitch);
            golem.f_20885_ = head;
            golem.f_20886_ = previousHead;
            dispatcher.m_252923_(camera);
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
            // Resets to the full framebuffer size rather than to a saved viewport.
            RenderSystem.viewport(0, 0, window.m_85441_(), window.m_85442_());
            Lighting.m_84931_();
        }
    }

    private GolemScreenPreview() {}
}
