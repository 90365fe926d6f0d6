// Stand-in for Minecraft's net.minecraft.client.GraphicsStatus: only what this mod calls, with plain bodies.
package net.minecraft.client;

public enum GraphicsStatus {
    FAST, FANCY, FABULOUS;
}
