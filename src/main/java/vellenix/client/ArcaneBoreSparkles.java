/*
 * Keeps one client-side list of short-lived sparks that fly from a source block toward a target,
 * ticks them at the end of each client tick and draws them in one batch after the particles stage.
 * The list belongs to a single ClientLevel held in current: add resets it when sparks arrive for
 * another level, and tick clears it when the client's level changes. Spark reuses ArcaneBoreDebris
 * for movement and lifetime and changes only colour, size and drawing.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ArcaneBoreSparkles {
    private static final ArrayList<Spark> SPARKS = new ArrayList<>();
    /**
     * Level that the sparks in SPARKS belong to; null after tick has dropped them for a level
     * change.
     */
    private static ClientLevel current;

    private ArcaneBoreSparkles() {}

    static void add(ClientLevel level, BlockPos sourcePos, BlockPos targetPos, BlockState sourceState) {
        if (current != level) {
            SPARKS.clear();
            current = level;
        }
        SPARKS.add(new Spark(level, sourcePos, Vec3.m_82512_(targetPos), sourceState));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // When the client leaves or switches worlds, the list is emptied and current reset, so the
        // next add starts a fresh list.
        if (current != Minecraft.m_91087_().f_91073_) {
            SPARKS.clear();
            current = null;
            return;
        }
        SPARKS.forEach(Spark::m_5989_);
        // Dead sparks are removed in a second pass after all have ticked, rather than inside
        // forEach, which would modify the list while iterating it.
        SPARKS.removeIf(p -> !p.m_107276_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws; an empty list skips fetching the buffer
        // altogether.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || SPARKS.isEmpty()) return;
        var buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        var layer = TCRenderTypes.runes(ResourceLocation.parse("thaumcraft:textures/misc/particles.png"));
        var consumer = buffer.m_6299_(layer);
        for (var spark : SPARKS)
            spark.renderWorld(consumer, event.getCamera(), event.getPartialTick(), event.getPoseStack());
        // Ends the batch for this render type so the sparks are flushed during this stage.
        buffer.m_109912_(layer);
    }

    private static class Spark extends ArcaneBoreDebris {
        Spark(ClientLevel level, BlockPos sourcePos, Vec3 targetPos, BlockState sourceState) {
            super(level, sourcePos, targetPos, sourceState);
            // Size is random between 0.05 and 0.1; the colour is mostly green, with green from 0.6
            // to 0.9 and red and blue fixed at 0.2.
            f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F);
            f_107227_ = 0.2F;
            f_107228_ = 0.6F + f_107223_.m_188501_() * 0.3F;
            f_107229_ = 0.2F;
        }

        @Override
        public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
            // Drawing through the particle engine gets a fresh pose stack; the batched path in
            // render passes the event's pose stack instead.
            renderWorld(consumer, camera, partialTick, new PoseStack());
        }

        void renderWorld(VertexConsumer consumer, Camera camera, float partialTick, PoseStack modelView) {
            var pose = WorldEffectPose.copy(modelView);
            var cameraPos = camera.m_90583_();
            // Interpolates between the previous and current position by partialTick and subtracts
            // the camera position, so the translation is relative to the camera.
            pose.m_85837_(Mth.m_14139_(partialTick, f_107209_, f_107212_) - cameraPos.f_82479_,
                    Mth.m_14139_(partialTick, f_107210_, f_107213_) - cameraPos.f_82480_,
                    Mth.m_14139_(partialTick, f_107211_, f_107214_) - cameraPos.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // The age modulo 4 picks one of four frames 1/16 wide: age 6 gives u = 2/16 = 0.125. v
            // adds slightly less than 1/16 so sampling stays inside the frame, and w pulses the
            // size between 0.5 and 1.5 times via sin(age / 3).
            var u = f_107224_ % 4 / 16F;
            var v = u + 0.0624375F;
            var w = f_107663_ * (Mth.m_14031_(f_107224_ / 3F) * 0.5F + 1F);
            ClientFocusEffects.quad(consumer, pose.m_85850_().m_252922_(), w, v, 0.25F, u, 0.3124375F, f_107227_, f_107228_, f_107229_, 1F, 240);
        }
    }
}
