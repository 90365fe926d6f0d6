/*
 * Wraps a fancy and a fast baked model and picks between them on each quad query by reading the
 * graphics option. getModelData stores a bitmask under NEIGHBORS marking which of the six
 * neighbours hold a MagicalLeavesBlock. In FAST mode getQuads returns no quads for a side whose
 * bit is set, so faces between two such blocks are dropped. Fancy mode always returns the wrapped
 * model's quads.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import vellenix.content.MagicalLeavesBlock;

/**
 * Applies Graphics.FAST's faces-only-if-exposed rule to baked block quads while retaining
 * every complete face in Fancy mode.
 */
public class MagicalLeavesModel extends BakedModelWrapper<BakedModel> {
    /**
     * Bit n stands for the Direction with ordinal n, so neighbours above (UP, 1) and to the north
     * (NORTH, 2) give mask 0b110 = 6.
     */
    private static final ModelProperty<Integer> NEIGHBORS = new ModelProperty<>();

    private final BakedModel fast;

    public MagicalLeavesModel(BakedModel fancy, BakedModel fast) {
        super(fancy);
        this.fast = fast;
    }

    private static boolean fast() {
        return Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST;
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // This overload has no model data and so no mask; it only switches between the two models.
        return (fast() ? fast : originalModel).m_213637_(state, side, random);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                                    ModelData data, RenderType renderType) {
        if (!fast()) {
            return originalModel.getQuads(state, side, random, data, renderType);
        }
        // A missing mask hides nothing, and a null side asks for the general quads, which are
        // never dropped here.
        Integer neighbors = data.get(NEIGHBORS);
        if (side != null && neighbors != null && (neighbors & (1 << side.ordinal())) != 0) {
            return List.of();
        }
        return fast.getQuads(state, side, random, data, renderType);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos,
                                  BlockState state, ModelData existing) {
        int mask = 0;
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_60734_() instanceof MagicalLeavesBlock) {
                mask |= 1 << side.ordinal();
            }
        }
        // derive keeps the properties already on existing and adds the mask alongside them.
        return existing.derive().with(NEIGHBORS, mask).build();
    }
}
