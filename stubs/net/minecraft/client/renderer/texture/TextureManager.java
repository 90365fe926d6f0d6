// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

public class TextureManager implements AutoCloseable {
    @Override public void close() { }
}
