// Stand-in for Minecraft's net.minecraft.client.renderer.block.ModelBlockRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Draws nothing: each method has an empty body, while Minecraft writes the model's quads to the
 * consumer.
 */
public class ModelBlockRenderer {
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose, VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay, ModelData data, RenderType renderType) { }
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green, float blue, int light, int overlay) { }
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green, float blue, int light, int overlay, ModelData data, RenderType renderType) { }
}
