// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelState: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.model;

public interface ModelState {
}
