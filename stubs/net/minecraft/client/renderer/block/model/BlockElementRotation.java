// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockElementRotation: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record BlockElementRotation(Vector3f origin, Direction.Axis axis, float angle, boolean rescale) {
}
