// Stand-in for Forge's net.minecraftforge.client.event.ViewportEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final GameRenderer renderer; private final Camera camera; private final double partialTick;
    public ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) { this.renderer = renderer; this.camera = camera; this.partialTick = partialTick; }
    public GameRenderer getRenderer() { return renderer; }
    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }
    @Cancelable public static class RenderFog extends ViewportEvent {
        private float farPlaneDistance, nearPlaneDistance; private FogShape fogShape;
        public RenderFog(Camera camera, float partialTicks, float nearPlaneDistance, float farPlaneDistance, FogShape fogShape) {
            // Passes null, so getRenderer() gives null for this event in this stub; Forge's
            // RenderFog passes the game's renderer.
            super(null, camera, partialTicks); this.nearPlaneDistance = nearPlaneDistance; this.farPlaneDistance = farPlaneDistance; this.fogShape = fogShape;
        }
        public float getFarPlaneDistance() { return farPlaneDistance; }
        public float getNearPlaneDistance() { return nearPlaneDistance; }
        public void setFarPlaneDistance(float v) { farPlaneDistance = v; }
        public void setNearPlaneDistance(float v) { nearPlaneDistance = v; }
        public void setFogShape(FogShape shape) { fogShape = shape; }
    }
}
