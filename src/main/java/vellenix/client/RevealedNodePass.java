/*
 * Draws aura nodes after particles instead of during block-entity rendering. enqueue saves each
 * node with a copy of its current pose matrix, its distance and its revealed flag. At the
 * AFTER_PARTICLES stage, render rebuilds a pose from each saved matrix and hands it to
 * EnergizedNodeRenderer. The static queue is cleared at AFTER_SOLID_BLOCKS and again after every
 * replay, so an entry lives within a single frame.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import vellenix.content.AuraNodeBlockEntity;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class RevealedNodePass {
    private record Entry(
            AuraNodeBlockEntity node,
            Matrix4f pose,
            double distance,
            boolean revealed
    ) {}

    /**
     * This queue is filled by enqueue and emptied only by render.
     */
    private static final ArrayList<Entry> PENDING = new ArrayList<>();

    private RevealedNodePass() {}

    // Nodes queued here are drawn later, after particles, with the captured pose.
    static void enqueue(
            AuraNodeBlockEntity node,
            PoseStack pose,
            double distance,
            boolean revealed
    ) {
        // Copies the matrix because the caller's pose stack keeps changing after this call
        // returns.
        PENDING.add(new Entry(
                node,
                new Matrix4f(pose.m_85850_().m_252922_()),
                distance,
                revealed
        ));
    }

    /**
     * LOWEST priority makes this handler run after the other subscribers of the same stage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderLevelStageEvent event) {
        // Clears at the solid-blocks stage, so the replay sees only entries queued after this
        // stage in the frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            PENDING.clear();
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        try {
            if (mc.f_91073_ == null) return;
            // Flushes buffered geometry before and after the nodes, so the nodes are drawn as
            // their own batch.
            buffers.m_109911_();
            for (Entry entry : PENDING) {
                AuraNodeBlockEntity node = entry.node();
                // Skips nodes whose block entity is removed or belongs to a different level than
                // the current client level.
                if (node.m_58901_() || node.m_58904_() != mc.f_91073_) continue;
                PoseStack pose = new PoseStack();
                pose.m_85850_().m_252922_().set(entry.pose());
                // The revealed flag is passed for two separate renderer parameters.
                EnergizedNodeRenderer.renderNode(
                        node.m_58899_(),
                        node.aspects(),
                        node.nodeType(),
                        node.nodeModifier(),
                        entry.revealed(),
                        entry.revealed(),
                        entry.distance(),
                        pose,
                        buffers
                );
            }
            buffers.m_109911_();
        } finally {
            // The queue is cleared even when there is no level or rendering throws, so entries
            // never carry over to another frame.
            PENDING.clear();
        }
    }
}
