// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel (with Forge's default extension methods): only what this mod calls, with plain bodies.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    boolean m_7541_();
    boolean m_7539_();
    boolean m_7547_();
    boolean m_7521_();
    TextureAtlasSprite m_6160_();
    ItemOverrides m_7343_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) { return m_213637_(state, side, random); }
    default boolean useAmbientOcclusion(BlockState state) { return m_7541_(); }
    default boolean useAmbientOcclusion(BlockState state, RenderType renderType) { return useAmbientOcclusion(state); }
    /**
     * Returns this without touching the pose; Forge's default also applies the model's display
     * transform for the context to the pose.
     */
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) { return this; }
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) { return data; }
    default TextureAtlasSprite getParticleIcon(ModelData data) { return m_6160_(); }
    /**
     * Always empty here; Forge's default gives the block state's chunk render layers.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) { return ChunkRenderTypeSet.none(); }
    /**
     * Empty here; Forge's default gives one render type chosen for the stack.
     */
    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) { return List.of(); }
    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) { return List.of(this); }
}
