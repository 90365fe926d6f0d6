// Stand-in for Minecraft's net.minecraft.ResourceLocationException: only what this mod calls, with plain bodies.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
