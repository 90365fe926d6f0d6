// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage; private final LevelRenderer levelRenderer; private final PoseStack poseStack; private final Matrix4f projectionMatrix;
    private final int renderTick; private final float partialTick; private final Camera camera; private final Frustum frustum;
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, Matrix4f projectionMatrix, int renderTick, float partialTick, Camera camera, Frustum frustum) {
        this.stage = stage; this.levelRenderer = levelRenderer; this.poseStack = poseStack; this.projectionMatrix = projectionMatrix; this.renderTick = renderTick; this.partialTick = partialTick; this.camera = camera; this.frustum = frustum;
    }
    public Stage getStage() { return stage; }
    public LevelRenderer getLevelRenderer() { return levelRenderer; }
    public PoseStack getPoseStack() { return poseStack; }
    public Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public float getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public static class Stage {
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        private final String name;
        private Stage(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }
}
