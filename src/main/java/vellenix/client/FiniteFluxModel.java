/*
 * Builds the surface geometry of finite fluid blocks, covering liquids that fill up from the floor
 * and lighter-than-air gases that hang down from the ceiling. getModelData samples the block and
 * its neighbours once per position and turns their fill levels into four corner heights. It then
 * emits the visible faces as baked quads and stores the list in the model data, and getQuads only
 * hands that stored list back. Because the list is returned for the null side only, each face is
 * culled here through visible rather than by the renderer.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import vellenix.content.FiniteFluidBlock;

public class FiniteFluxModel extends BakedModelWrapper<BakedModel> {
    /**
     * Per-position quad list written by getModelData and read by getQuads; it is absent for states
     * whose block is not a FiniteFluidBlock, and getQuads then returns an empty list.
     */
    private static final ModelProperty<List<BakedQuad>> SURFACE = new ModelProperty<>();

    public FiniteFluxModel(BakedModel original) {
        super(original);
    }

    @Override
    public boolean m_7541_() {
        return false;
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state) {
        return false;
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state, RenderType layer) {
        return false;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Every quad built below belongs to this one layer, and getQuads checks for the same layer
        // before returning them.
        return ChunkRenderTypeSet.of(RenderType.m_110466_());
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType layer) {
        List<BakedQuad> quads = data.get(SURFACE);
        // Quads come back only for the null side and for this layer or no layer; asking for a
        // specific side yields nothing because culling was already done when the list was built.
        return side == null && (layer == null || layer == RenderType.m_110466_()) && quads != null ? quads : List.of();
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData previous) {
        // Other blocks keep whatever model data they already had.
        if (!(state.m_60734_() instanceof FiniteFluidBlock fluid)) return previous;

        List<BakedQuad> quads = new ArrayList<>();
        TextureAtlasSprite sprite = m_6160_();
        boolean gas = state.m_60819_().getFluidType().isLighterThanAir();
        // A gas with nothing solid above it renders as a full cube
        boolean cube = gas && !level.m_8055_(pos.m_7494_()).m_60783_(level, pos.m_7494_(), Direction.DOWN);
        // Corner order is (x0,z0), (x0,z1), (x1,z1), (x1,z0), matching the offsets in corners and
        // the xz table used for the sides.
        double[] heights = cube ? new double[] {1, 1, 1, 1} : corners(level, pos, fluid, gas);
        double[] y = new double[4];
        // Liquids rise from y 0 and gases hang from y 1, so a gas corner of height 0.875 puts its
        // surface at y 0.125.
        for (int i = 0; i < 4; i++) y[i] = gas ? 1 - heights[i] : heights[i];
        // The free face is the one that moves with the fill level; the fixed face opposite it
        // stays flat on the block boundary.
        Direction freeFace = gas ? Direction.DOWN : Direction.UP;
        Direction fixedFace = freeFace.m_122424_();

        if (visible(level, pos, fluid, freeFace)) {
            double[] uv = surfaceUV(fluid.flowVector(level, pos), cube);
            // The moving surface is lowered by 0.001 for a liquid and raised by 0.001 for a gas; a
            // full gas cube keeps its exact bounds.
            double offset = cube ? 0 : gas ? 0.001 : -0.001;
            quad(quads, sprite, freeFace, new double[][] {
                    {0, y[0] + offset, 0, uv[0], uv[1]},
                    {0, y[1] + offset, 1, uv[2], uv[3]},
                    {1, y[2] + offset, 1, uv[4], uv[5]},
                    {1, y[3] + offset, 0, uv[6], uv[7]}
            }, gas, cube && gas ? 0.5F : 1, light(level, pos));
        }
        // For a gas the fixed face is the top at y 1, and for a liquid it is the bottom at y 0.
        boolean top = gas;
        if (visible(level, pos, fluid, fixedFace)) {
            double fixedY = top ? 1 : 0;
            // Full-texture square, with its vertex order reversed for a liquid bottom, shaded 1 on
            // a gas top and 0.5 on a liquid bottom, and lit from the block below.
            quad(quads, sprite, fixedFace, new double[][] {
                    {0, fixedY, 0, 0, 0},
                    {0, fixedY, 1, 0, 16},
                    {1, fixedY, 1, 16, 16},
                    {1, fixedY, 0, 16, 0}
            }, !top, top ? 1 : 0.5F, light(level, pos.m_7495_()));
        }

        Direction[] sides = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        // Each side joins two corners of the heights array; north uses corners 0 and 3, which both
        // lie on the z 0 edge.
        int[][] endpoints = {{0, 3}, {2, 1}, {1, 0}, {3, 2}};
        double[][] xz = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            Direction offset = sides[i];
            if (!visible(level, pos, fluid, offset)) continue;
            int a = endpoints[i][0];
            int b = endpoints[i][1];
            // Sides are pulled 0.001 against their facing, so the north quad (z step -1) sits at z
            // 0.001.
            double xOffset = cube ? 0 : -offset.m_122429_() * 0.001;
            double zOffset = cube ? 0 : -offset.m_122431_() * 0.001;
            double ax = xz[a][0] + xOffset;
            double az = xz[a][1] + zOffset;
            double bx = xz[b][0] + xOffset;
            double bz = xz[b][1] + zOffset;
            double frameU = cube ? 16 : 8;
            // A partial side maps an 8-wide strip whose top edge drops with the corner height, so
            // a corner at 0.5 starts at v 4 and the bottom sits at v 8; a full cube maps the whole
            // 16 by 16 texture instead.
            double topV = cube ? 0 : (1 - heights[a]) * 8;
            double botV = cube ? 0 : (1 - heights[b]) * 8;
            // Sides run from the surface down to y 0 for a liquid or up to y 1 for a gas.
            double botY = top ? 1 : 0;
            // North and south are shaded 0.8 and west and east 0.6, each lit from the neighbour it
            // faces.
            quad(quads, sprite, offset, new double[][] {
                    {ax, y[a], az, 0, topV},
                    {bx, y[b], bz, frameU, botV},
                    {bx, botY, bz, frameU, frameU},
                    {ax, botY, az, 0, frameU}
            }, gas, i < 2 ? 0.8F : 0.6F, light(level, pos.m_121945_(offset)));
        }

        // An immutable copy is stored, so the list held in the model data cannot be changed after
        // this call.
        return previous.derive().with(SURFACE, List.copyOf(quads)).build();
    }

    /**
     * A face is kept only when the neighbour in that direction is not this same fluid block and
     * its state fails the test on that position, so two blocks of the same fluid never draw their
     * shared face.
     */
    private static boolean visible(BlockAndTintGetter level, BlockPos pos, FiniteFluidBlock fluid, Direction offset) {
        BlockPos neighbor = pos.m_121945_(offset);
        BlockState state = level.m_8055_(neighbor);
        return !state.m_60713_(fluid) && !state.m_60804_(level, neighbor);
    }

    /**
     * Gives one column's fill height: 1 when fluid continues on the opposite side (above a liquid,
     * below a gas), 0.875 for a block at full capacity, and otherwise quantity over capacity times
     * 0.875, so 4 of 8 gives 0.4375.
     */
    private static double sample(BlockAndTintGetter level, BlockPos pos, FiniteFluidBlock fluid, boolean gas) {
        BlockState state = level.m_8055_(pos);
        BlockState opposite = level.m_8055_(gas ? pos.m_7495_() : pos.m_7494_());
        if (state.m_60713_(fluid)) {
            // Any fluid on the opposite side counts as continuing unless it belongs to a finite
            // fluid block whose liquidMaterial is false.
            if (!opposite.m_60819_().m_76178_() && !(opposite.m_60734_() instanceof FiniteFluidBlock covering && !covering.liquidMaterial())) return 1;
            if (state.m_61143_(FiniteFluidBlock.QUANTA) == fluid.capacity()) return 0.875D;
        }
        // This also applies to neighbouring positions that are not this fluid: a non-solid spot
        // with this fluid on its opposite side counts as full.
        if (!FiniteFluidBlock.solidMaterial(state) && opposite.m_60713_(fluid)) return 1;
        return fluid.quantity(level, pos) / (double)fluid.capacity() * 0.875D;
    }

    private static double[] corners(BlockAndTintGetter level, BlockPos pos, FiniteFluidBlock fluid, boolean gas) {
        double center = sample(level, pos, fluid, gas);
        // A block whose column continues past it is filled completely, so no neighbours are
        // sampled.
        if (center == 1) return new double[] {1, 1, 1, 1};
        double[] result = new double[4];
        // Each corner combines the diagonal neighbour, the two edge neighbours that touch that
        // corner, and the centre.
        int[][] offsets = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            int x = offsets[i][0];
            int z = offsets[i][1];
            double[] samples = {
                    sample(level, pos.m_7918_(x, 0, z), fluid, gas),
                    sample(level, pos.m_7918_(x, 0, 0), fluid, gas),
                    sample(level, pos.m_7918_(0, 0, z), fluid, gas),
                    center
            };
            double preferred = 0;
            double sum = 0;
            int count = 0;
            for (double sample : samples) {
                // A sample of at least 0.875 takes priority over the average, and once a 1 is seen
                // no later sample replaces it.
                if (sample >= 0.875D && preferred != 1) preferred = sample;
                if (sample >= 0) {
                    sum += sample;
                    count++;
                }
            }
            // With no high sample the corner is the mean, so samples 0.4375, 0.2, 0 and 0.4375
            // give 1.075 / 4 = 0.26875.
            result[i] = preferred > 0 ? preferred : count == 0 ? 0 : sum / count;
        }
        return result;
    }

    private static double[] surfaceUV(Vec3 flow, boolean cube) {
        // Still fluid and full gas cubes use the whole 0 to 16 texture square in its default
        // orientation.
        if (cube || (flow.f_82479_ == 0 && flow.f_82481_ == 0)) {
            return new double[] {0, 0, 0, 16, 16, 16, 16, 0};
        }
        // Rotate the texture to follow the flow direction
        double rotation = Math.atan2(flow.f_82481_, flow.f_82479_) - Math.PI / 2;
        // The rotated square is 8 units wide and centred on (8, 8); for a flow of (1, 0) the
        // rotation is -pi/2, giving sine -4 and cosine 0, so the corners become (12,4), (4,4),
        // (4,12) and (12,12).
        double sine = Math.sin(rotation) * 4;
        double cosine = Math.cos(rotation) * 4;
        return new double[] {
                8 - cosine - sine, 8 - cosine + sine,
                8 - cosine + sine, 8 + cosine + sine,
                8 + cosine + sine, 8 + cosine - sine,
                8 + cosine - sine, 8 - cosine - sine
        };
    }

    // Brightest block and sky light of this position and the one above
    private static int light(BlockAndTintGetter level, BlockPos pos) {
        int current = LevelRenderer.m_109541_(level, pos);
        int above = LevelRenderer.m_109541_(level, pos.m_7494_());
        // Block light (low 16 bits) and sky light (high 16 bits) are maximised separately, so
        // 0x00F00050 and 0x00A000B0 give 0x00F000B0.
        return Math.max(current & 0xFFFF, above & 0xFFFF) | Math.max(current >>> 16, above >>> 16) << 16;
    }

    // Packs four vertices of eight ints each: position, color, uv, light, normal
    private static void quad(List<BakedQuad> target, TextureAtlasSprite sprite, Direction face, double[][] positions, boolean reverse, float shade, int light) {
        int[] packed = new int[32];
        // The shade becomes a grey vertex colour, so 0.8 gives channel 204 and colour 0xFFCCCCCC.
        int channel = Math.round(shade * 255);
        int color = 0xFF000000 | channel << 16 | channel << 8 | channel;
        // Each normal axis is the face step times 127 stored as a signed byte, so a step of -1
        // becomes 0x81.
        int normal = (face.m_122429_() * 127 & 0xFF) | (face.m_122430_() * 127 & 0xFF) << 8 | (face.m_122431_() * 127 & 0xFF) << 16;
        for (int i = 0; i < 4; i++) {
            // Reversing the vertex order flips the winding, which turns the quad to face the
            // opposite way.
            double[] vertex = positions[reverse ? 3 - i : i];
            int offset = i * 8;
            packed[offset] = Float.floatToRawIntBits((float)vertex[0]);
            packed[offset + 1] = Float.floatToRawIntBits((float)vertex[1]);
            packed[offset + 2] = Float.floatToRawIntBits((float)vertex[2]);
            packed[offset + 3] = color;
            // Vertex UVs are in the sprite's own 0 to 16 units and are mapped into atlas
            // coordinates here.
            packed[offset + 4] = Float.floatToRawIntBits(sprite.m_118367_(vertex[3]));
            packed[offset + 5] = Float.floatToRawIntBits(sprite.m_118393_(vertex[4]));
            packed[offset + 6] = light;
            packed[offset + 7] = normal;
        }
        // The tint index -1 marks the quad as untinted, and the false flag turns off the
        // renderer's own directional shading, since the shade is already baked into the colour.
        target.add(new BakedQuad(packed, -1, face, sprite, false));
    }
}
