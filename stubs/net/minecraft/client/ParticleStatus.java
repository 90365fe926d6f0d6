// Stand-in for Minecraft's net.minecraft.client.ParticleStatus: only what this mod calls, with plain bodies.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL;
}
