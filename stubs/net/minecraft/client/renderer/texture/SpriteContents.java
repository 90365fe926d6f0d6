// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import java.util.stream.IntStream;
import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    public SpriteContents(ResourceLocation name, int width, int height) { this.name = name; this.width = width; this.height = height; }
    public ResourceLocation m_246162_() { return name; }
    public int m_246492_() { return width; }
    public int m_245330_() { return height; }
    /**
     * Always one frame, 0; Minecraft lists each distinct frame of an animated sprite.
     */
    public IntStream m_245638_() { return IntStream.of(0); }
    public ResourceLocation name() { return name; }
    public int width() { return width; }
    public int height() { return height; }
}
