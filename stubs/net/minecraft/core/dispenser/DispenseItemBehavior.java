// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior: only what this mod calls, with plain bodies.
package net.minecraft.core.dispenser;

public interface DispenseItemBehavior {
}
