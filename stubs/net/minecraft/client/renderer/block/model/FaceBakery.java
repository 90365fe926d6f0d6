// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.FaceBakery: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class FaceBakery {
    public BakedQuad m_111600_(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite, Direction direction, ModelState state, BlockElementRotation rotation, boolean shade, ResourceLocation location) {
        // Vertex data stays all zero; Minecraft fills positions and UVs from these arguments.
        return new BakedQuad(new int[32], face.f_111355_, direction, sprite, shade);
    }
}
