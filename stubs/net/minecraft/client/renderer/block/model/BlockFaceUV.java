// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockFaceUV: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    public float[] f_111387_;
    public final int f_111388_;
    public BlockFaceUV(float[] uvs, int rotation) { this.f_111387_ = uvs; this.f_111388_ = rotation; }
}
