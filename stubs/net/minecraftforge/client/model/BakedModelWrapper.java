// Stand-in for Forge's net.minecraftforge.client.model.BakedModelWrapper: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    protected final T originalModel;
    public BakedModelWrapper(T originalModel) { this.originalModel = originalModel; }
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand) { return originalModel.m_213637_(state, side, rand); }
    public boolean m_7541_() { return originalModel.m_7541_(); }
    public boolean m_7539_() { return originalModel.m_7539_(); }
    public boolean m_7547_() { return originalModel.m_7547_(); }
    public boolean m_7521_() { return originalModel.m_7521_(); }
    public TextureAtlasSprite m_6160_() { return originalModel.m_6160_(); }
    public ItemOverrides m_7343_() { return originalModel.m_7343_(); }
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData extraData, RenderType renderType) { return originalModel.getQuads(state, side, rand, extraData, renderType); }
    public boolean useAmbientOcclusion(BlockState state) { return originalModel.useAmbientOcclusion(state); }
    public boolean useAmbientOcclusion(BlockState state, RenderType renderType) { return originalModel.useAmbientOcclusion(state, renderType); }
    public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack, boolean applyLeftHandTransform) { return originalModel.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform); }
    public TextureAtlasSprite getParticleIcon(ModelData data) { return originalModel.getParticleIcon(data); }
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) { return originalModel.getModelData(level, pos, state, modelData); }
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) { return originalModel.getRenderTypes(state, rand, data); }
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) { return originalModel.getRenderTypes(itemStack, fabulous); }
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) { return originalModel.getRenderPasses(itemStack, fabulous); }
}
