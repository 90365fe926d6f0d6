// Stand-in for Minecraft's net.minecraft.world.InteractionHand: only what this mod calls, with plain bodies.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}
