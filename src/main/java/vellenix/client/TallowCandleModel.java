/*
 * Wraps a candle's baked model to add a few randomly sized wax drip boxes for each block position.
 * getModelData builds the drip quads from a Random seeded by the position and stores them under
 * the DRIPS property. getQuads then appends them to the wrapped model's quads in the side-less
 * pass. The seed depends only on the position, so repeated calls for one position rebuild the same
 * drips.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.joml.Vector3f;

public class TallowCandleModel extends BakedModelWrapper<BakedModel> {
    private static final ModelProperty<List<net.minecraft.client.renderer.block.model.BakedQuad>> DRIPS = new ModelProperty<>();

    public TallowCandleModel(BakedModel original) {
        super(original);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        Random random = new Random(pos.m_123341_() + pos.m_123342_() * pos.m_123343_());
        List<net.minecraft.client.renderer.block.model.BakedQuad> drips = new ArrayList<>();
        // There are between 1 and 5 drips, each baked into six quads, so 6 to 30 quads in total.
        int fragments = 1 + random.nextInt(5);
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(ResourceLocation.parse("thaumcraft:block/candle"));
        for (int i = 0; i < fragments; i++) {
            boolean vertical = random.nextBoolean();
            int offset = 2 + random.nextInt(2);
            int distance = 1 + random.nextInt(3);
            // Even drips take x from the offset (7-8 or 8-9) and z at 5-6 or 10-11 depending on
            // the vertical flag; odd drips swap the two axes. Each drip rises from y 0 to
            // distance, which is 1 to 3. For i 0, vertical true, offset 2 and distance 3, the box
            // runs from (7,0,5) to (8,3,6).
            Vector3f origin = new Vector3f(i % 2 == 0 ? 5 + offset : vertical ? 5 : 10,
                    0,
                    i % 2 == 0 ? vertical ? 5 : 10 : 5 + offset);
            Vector3f destination = new Vector3f(i % 2 == 0 ? 6 + offset : vertical ? 6 : 11,
                    distance,
                    i % 2 == 0 ? vertical ? 6 : 11 : 6 + offset);
            EnumMap<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
            for (Direction direction : Direction.values()) {
                faces.put(direction, new BlockElementFace(null, 0, "#all", new BlockFaceUV(null, 0)));
            }
            BlockElement element = new BlockElement(origin, destination, faces, null, true);
            FaceBakery bakery = new FaceBakery();
            for (Direction direction : Direction.values()) {
                BakedQuad drip = bakery.m_111600_(
                        origin,
                        destination,
                        element.f_111310_.get(direction),
                        sprite,
                        direction,
                        BlockModelRotation.X0_Y0,
                        null,
                        true,
                        ResourceLocation.parse("thaumcraft:candle_drips")
                );
                drips.add(drip);
            }
        }
        // List.copyOf stores an unmodifiable copy, so the quads held in the model data cannot be
        // changed through the working list.
        return data.derive().with(DRIPS, List.copyOf(drips)).build();
    }

    @Override
    public List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        List<net.minecraft.client.renderer.block.model.BakedQuad> quads = new ArrayList<>(originalModel.getQuads(state, side, random, data, renderType));
        // drips is null when the data holds no DRIPS entry; in that case only the wrapped model's
        // quads are returned.
        List<net.minecraft.client.renderer.block.model.BakedQuad> drips = data.get(DRIPS);
        // Drips are added only for the side-less query, so each block returns them once and a
        // neighbouring face never culls them.
        if (side == null && drips != null) quads.addAll(drips);
        return quads;
    }
}
