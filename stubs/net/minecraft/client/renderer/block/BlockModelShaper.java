// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final Map<BlockState, BakedModel> modelByStateCache = new HashMap<>();
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) { this.modelManager = modelManager; }

    public TextureAtlasSprite m_110882_(BlockState state) { BakedModel model = m_110893_(state); return model == null ? null : model.m_6160_(); }
    /**
     * The cache is never filled here, so every state gets the model manager's m_119409_ result,
     * unlike Minecraft's per-state models.
     */
    public BakedModel m_110893_(BlockState state) { BakedModel model = modelByStateCache.get(state); return model == null ? modelManager.m_119409_() : model; }
    public static ModelResourceLocation m_110895_(BlockState state) { return new ModelResourceLocation(new ResourceLocation("air"), ""); }
}
