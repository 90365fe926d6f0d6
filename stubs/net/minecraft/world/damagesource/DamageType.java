// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: only what this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268688_) {
}
