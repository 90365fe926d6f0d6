/*
 * Draws in-world labels for the block the player is looking at while revealing gear is visible.
 * Note blocks and arcane ears get a "Note: n" caption turned toward the camera. Block entities
 * that reveal aspects get a popup of aspect icons, five per row, with their amounts. The popup
 * grows from a static scale that shrinks a little every frame and is reset on logout. All drawing
 * happens at the AFTER_TRANSLUCENT_BLOCKS stage using camera-relative positions, and every draw is
 * flushed straight away.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.ArcaneEarBlockEntity;
import vellenix.content.RevealedAspectContainer;
import vellenix.content.RevealingGear;
import vellenix.research.PlayerKnowledge;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class RevealingOverlay {
    /**
     * Popup size kept across frames. It shrinks by 0.005 each frame and grows only while aspects
     * are being shown.
     */
    private static float scale;

    private RevealingOverlay() {}

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { scale = 0; }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // The decay runs before any early return, so the popup shrinks whenever the player looks
        // away or takes the gear off.
        scale = Math.max(0, scale - 0.005f);
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player and level, or while the GUI is hidden.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        if (!RevealingGear.visible(mc.f_91074_, false)
                || !(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.m_82425_();
        BlockState state = mc.f_91073_.m_8055_(pos);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        // Finds the yaw from the block centre toward the camera and adds 180 so the caption faces
        // the viewer.
        float angle = (float) Math.toDegrees(Math.atan2(camera.f_82479_ - pos.m_123341_() - 0.5,
                camera.f_82481_ - pos.m_123343_() - 0.5)) + 180;
        // The note comes from the note block's property first, then from an arcane ear's note. -1
        // means neither applies.
        int note = state.m_60734_() instanceof NoteBlock ? state.m_61143_(NoteBlock.f_55013_)
                : mc.f_91073_.m_7702_(pos) instanceof ArcaneEarBlockEntity ear ? ear.note() : -1;
        if (note >= 0) {
            String text = "Note: " + note;
            // Anchors the caption at the centre of the block above, made relative to the camera
            // because the pose is camera-relative.
            Vec3 offset = Vec3.m_82512_(pos.m_7494_()).m_82546_(camera);
            pose.m_85836_(); pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(angle)); pose.m_252781_(Axis.f_252403_.m_252977_(180));
            pose.m_85841_(0.02f, 0.02f, 0.02f);
            // Centres the text by shifting it left by half its width. At 0.02 scale, 50 font
            // pixels span one block.
            mc.f_91062_.m_271703_(text, -mc.f_91062_.m_92895_(text) / 2f, 0, 0xFFFFFF, true, pose.m_85850_().m_252922_(),
                    buffers, Font.DisplayMode.NORMAL, 0, 220);
            pose.m_85849_();buffers.m_109911_();
            return;
        }
        if (!(mc.f_91073_.m_7702_(pos) instanceof RevealedAspectContainer container)) return;
        AspectAmounts aspects = container.revealedAspects();
        if (aspects.isEmpty()) return;
        // Grows by 0.031 - scale/10 while below 0.3. Against the 0.005 decay this settles near
        // 0.265, since 0.031 - 0.0260 leaves 0.005.
        if (scale < 0.3f) scale += 0.031f - scale / 10;
        // If the block above is empty, the popup sits on top of the block, 0.4 higher. Otherwise
        // it is pushed out from the face that was hit.
        boolean up = mc.f_91073_.m_46859_(pos.m_7494_());
        Direction side = up ? Direction.UP : hit.m_82434_();
        Optional<PlayerKnowledge> knowledge = ClientKnowledge.snapshot();
        List<Aspect> shown = aspects.aspects();
        for (int index = 0; index < shown.size(); ++index) {
            Aspect aspect = shown.get(index);
            // Each row holds five icons, and inRow counts the icons in this row; with 7 aspects,
            // row 1 has 2.
            int row = index / 5, column = index % 5, inRow = Math.min(5, shown.size() - row * 5);
            // Each slot starts at the block centre, moves 2×scale along the side's normal, and
            // rises by popupHeight plus 1.05×scale per row.
            Vec3 slot = Vec3.m_82512_(pos).m_82520_(scale * 2 * side.m_122429_(),
                    (up ? 0.4 : 0) + container.popupHeight() + row * scale * 1.05 + scale * 2 * side.m_122430_(),
                    scale * 2 * side.m_122431_()).m_82546_(camera);
            pose.m_85836_(); pose.m_85837_(slot.f_82479_, slot.f_82480_, slot.f_82481_);
            // Applies the camera rotation so each icon faces the camera as a billboard.
            pose.m_252781_(event.getCamera().m_253121_());
            // Centres the row: an offset of (column - inRow/2 + 0.5) × 4×scale². With 3 icons,
            // column 0 moves by -4×scale².
            pose.m_85837_((column - inRow / 2f + 0.5) * scale * scale * 4, 0, 0);
            pose.m_85841_(-scale, -scale, scale);
            // Without a knowledge snapshot, or for an aspect the player does not know, the
            // placeholder icon is drawn, still tinted with the aspect's colour.
            boolean known = knowledge.map(player -> player.knows(aspect)).orElse(false);
            int color = aspect.color();
            ResourceLocation texture = known ? aspect.texture() : ResourceLocation.parse("thaumcraft:textures/aspects/_unknown.png");
            ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.revealedAspect(texture)),
                    pose.m_85850_().m_252922_(), 0.5f, 1, 1, 0, 0,
                    ((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, 0.75f, 220);
            buffers.m_109911_();
            // Aspects with zero amount show only the icon, with no number.
            if (aspects.amount(aspect) <= 0) {
                pose.m_85849_(); continue;
            }
            String amount = Integer.toString(aspects.amount(aspect));
            // Moves to the icon's lower-right corner, just in front of it, at 0.04 scale for the
            // number.
            pose.m_85837_(0.52, 0.5, 0.01);pose.m_85841_(0.04f, 0.04f, 0.04f);
            // Draws a dark copy one font pixel down and right, then the white number on top, both
            // right-aligned and see-through so walls do not hide them.
            mc.f_91062_.m_271703_(amount, 1 - mc.f_91062_.m_92895_(amount), 1 - mc.f_91062_.f_92713_, 0xFF111111,
                    false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.SEE_THROUGH, 0, 220);
            buffers.m_109911_();
            mc.f_91062_.m_271703_(amount, -mc.f_91062_.m_92895_(amount), -mc.f_91062_.f_92713_, -1,
                    false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.SEE_THROUGH, 0, 220);
            buffers.m_109911_();pose.m_85849_();
        }
        buffers.m_109911_();
    }
}
