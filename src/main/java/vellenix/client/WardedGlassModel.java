/*
 * Wraps a glass model so each face picks its texture from the matching neighbours around it.
 * getModelData looks at the eight blocks surrounding the block within each face's plane and packs
 * into a mask which ones are the same block. It stores the six masks under a model property.
 * getQuads reads those masks back, asks ConnectedFaces for a texture number per face, and copies
 * each quad with its UVs moved onto that warded glass sprite. Without the masks, the wrapped
 * model's quads are returned unchanged.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

/// Connected-texture glass: per-face neighbour masks pick which warded glass sprite each quad uses.
public class WardedGlassModel extends BakedModelWrapper<BakedModel> {
    /**
     * Carries the six per-face masks, indexed by Direction ordinal, from getModelData to getQuads.
     */
    private static final ModelProperty<int[]> MASKS = new ModelProperty<>();

    public WardedGlassModel(BakedModel original) {
        super(original);
    }

    /**
     * Ambient occlusion is turned off in all three overloads.
     */
    public boolean m_7541_() {
        return false;
    }

    public boolean useAmbientOcclusion(BlockState state) {
        return false;
    }

    public boolean useAmbientOcclusion(BlockState state, net.minecraft.client.renderer.RenderType layer) {
        return false;
    }

    /**
     * Only this one render type is ever reported, and getQuads filters on the same type.
     */
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.of(RenderType.m_110466_());
    }

    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData previous) {
        int[] masks = new int[6];
        for (Direction face : Direction.values()) {
            // right and down span the face's plane. Vertical faces use a horizontal right and
            // world down, while the up and down faces use east and south.
            Direction right = switch (face) {
                case NORTH -> Direction.WEST;
                case SOUTH -> Direction.EAST;
                case WEST -> Direction.SOUTH;
                case EAST -> Direction.NORTH;
                case UP, DOWN -> Direction.EAST;
            };
            Direction down = face.m_122434_() == Direction.Axis.Y ? Direction.SOUTH : Direction.DOWN;
            int bit = 0;
            int mask = 0;
            // The centre is skipped, so bits run row by row from 0 at (-1,-1) to 7 at (1,1).
            // Example: on the north face, a matching block one step west is x=1, y=0, which is bit
            // 4, so the mask is 16.
            for (int y = -1; y <= 1; y++)
                for (int x = -1; x <= 1; x++) {
                    if (x != 0 || y != 0) {
                        // Any state of the same block counts as a match, whatever its properties.
                        if (level.m_8055_(pos.m_5484_(right, x).m_5484_(down, y)).m_60713_(state.m_60734_()))
                            mask |= 1 << bit;
                        bit++;
                    }
                }
            masks[face.ordinal()] = mask;
        }
        return previous.derive().with(MASKS, masks).build();
    }

    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            net.minecraft.client.renderer.RenderType layer) {
        // A null layer is treated as a request for all quads, so it passes the filter.
        if (layer != null && layer != RenderType.m_110466_())
            return List.of();
        List<BakedQuad> source = originalModel.m_213637_(state, side, random);
        int[] masks = data.get(MASKS);
        if (masks == null)
            return source;
        List<BakedQuad> result = new ArrayList<>(source.size());
        for (BakedQuad quad : source) {
            // The mask is chosen by the quad's face direction, and the texture number from
            // ConnectedFaces is shifted up by one to name the sprite.
            int index = ConnectedFaces.texture(masks[quad.m_111306_().ordinal()]) + 1;
            TextureAtlasSprite sprite = Minecraft.m_91087_()
                    .m_91258_(InventoryMenu.f_39692_)
                    .apply(new ResourceLocation("thaumcraft", "block/warded_glass_" + index));
            TextureAtlasSprite old = quad.m_173410_();
            // Vertex data is copied, so the wrapped model's quads are left untouched.
            int[] vertices = quad.m_111303_().clone();
            // Each quad has four vertices, so the stride is a quarter of the array. The ints at
            // offsets 4 and 5 of each vertex are read as the U and V floats.
            int stride = vertices.length / 4;
            for (int vertex = 0; vertex < 4; vertex++) {
                int offset = vertex * stride;
                // U and V are normalised to 0–1 within the old sprite's bounds. They are then
                // scaled to 0–16 for the new sprite, so a point halfway across the old sprite
                // lands halfway across the new one.
                float u = (Float.intBitsToFloat(vertices[offset + 4]) - old.m_118409_())
                        / (old.m_118410_() - old.m_118409_());
                float v = (Float.intBitsToFloat(vertices[offset + 5]) - old.m_118411_())
                        / (old.m_118412_() - old.m_118411_());
                vertices[offset + 4] = Float.floatToRawIntBits(sprite.m_118367_(u * 16F));
                vertices[offset + 5] = Float.floatToRawIntBits(sprite.m_118393_(v * 16F));
            }
            // The copy keeps the wrapped quad's direction and the second constructor argument, but
            // takes the new sprite with the final flag false.
            result.add(new BakedQuad(vertices, quad.m_111305_(), quad.m_111306_(), sprite, false));
        }
        return result;
    }
}
