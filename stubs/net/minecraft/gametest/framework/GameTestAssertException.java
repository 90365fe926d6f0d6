// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestAssertException: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
