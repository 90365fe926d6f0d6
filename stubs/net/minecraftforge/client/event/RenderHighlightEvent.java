// Stand-in for Forge's net.minecraftforge.client.event.RenderHighlightEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderHighlightEvent extends Event {
    private final LevelRenderer levelRenderer; private final Camera camera; private final HitResult target; private final float partialTick; private final PoseStack poseStack; private final MultiBufferSource multiBufferSource;
    protected RenderHighlightEvent(LevelRenderer levelRenderer, Camera camera, HitResult target, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.levelRenderer = levelRenderer; this.camera = camera; this.target = target; this.partialTick = partialTick; this.poseStack = poseStack; this.multiBufferSource = multiBufferSource;
    }
    public LevelRenderer getLevelRenderer() { return levelRenderer; }
    public Camera getCamera() { return camera; }
    public HitResult getTarget() { return target; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    @Cancelable public static class Block extends RenderHighlightEvent {
        public Block(LevelRenderer r, Camera c, BlockHitResult target, float p, PoseStack ps, MultiBufferSource b) { super(r, c, target, p, ps, b); }
        @Override public BlockHitResult getTarget() { return (BlockHitResult) super.getTarget(); }
    }
}
