/*
 * Wraps a baked block model for taint fibre so that its look depends on position and neighbours.
 * getModelData resolves the covered faces, bakes glowing overlay quads for them and checks the
 * block below, storing all of it in the model data under one property. getQuads reads that record
 * back, drops or shifts the plant quads and appends the overlay, so it changes nothing unless
 * getModelData has run for the position.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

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
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.joml.Vector3f;

import vellenix.config.TCConfig;
import vellenix.content.TaintFibreAppearance;
import vellenix.content.TaintFibreBlock;

public class TaintFibreModel extends BakedModelWrapper<BakedModel> {
    /**
     * Per-position record handed from getModelData to getQuads: the resolved state, the
     * below-check result and the prebuilt overlay quads.
     */
    private record Appearance(BlockPos pos, BlockState state, boolean floor,
                              List<BakedQuad> overlay) {
    }

    private static final ModelProperty<Appearance> APPEARANCE = new ModelProperty<>();

    public TaintFibreModel(BakedModel original) {
        super(original);
    }

    /**
     * Returns false, as do both useAmbientOcclusion overloads below.
     */
    @Override
    public boolean m_7541_() { return false; }

    @Override
    public boolean useAmbientOcclusion(BlockState state) { return false; }
    @Override
    public boolean useAmbientOcclusion(BlockState state, RenderType layer) { return false; }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // Replaces the incoming state with the one TaintFibreBlock.faces computes from the world,
        // so the stored state, not the caller's, drives getQuads.
        state = TaintFibreBlock.faces(state, level, pos);
        // Glowing overlay quads, one per covered face, drawn at full brightness
        List<BakedQuad> overlay = new ArrayList<>();
        // Overlays are built only for variant 0 and only when the client config enables glowing
        // taint; otherwise the list stays empty.
        if (state.m_61143_(TaintFibreBlock.VARIANT) == 0 && TCConfig.CLIENT.glowingTaint.get()) {
            for (Direction side : Direction.values()) {
                if (!state.m_61143_(MultifaceBlock.m_153933_(side))) {
                    continue;
                }

                int texture = TaintFibreAppearance.overlay(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                        side.m_122411_());
                // TaintFibreAppearance.overlay picks a texture number per position and side. 0
                // means this face gets no overlay, and 3, for example, selects taint_over_3.
                if (texture == 0) {
                    continue;
                }

                ResourceLocation id = ResourceLocation.parse("thaumcraft:block/taint_over_" + texture);
                TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(id);
                // Builds a flat element that spans the whole face but is collapsed on the side's
                // axis to 0.32 or 15.68, just inside the block. DOWN, for example, gives y from
                // 0.32 to 0.32.
                Vector3f from = new Vector3f(0, 0, 0);
                Vector3f to = new Vector3f(16, 16, 16);
                int axis = side.m_122434_() == Direction.Axis.X ? 0 : side.m_122434_() == Direction.Axis.Y ? 1 : 2;
                float coordinate = side.m_122421_() == Direction.AxisDirection.NEGATIVE ? 0.32f : 15.68f;
                from.setComponent(axis, coordinate);
                to.setComponent(axis, coordinate);
                // The quad faces opposite to the side it covers, pointing into the block space.
                Direction face = side.m_122424_();
                EnumMap<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
                faces.put(face, new BlockElementFace(null, -1, "#all", new BlockFaceUV(null, 0)));
                BlockElement element = new BlockElement(from, to, faces, null, false);
                BakedQuad quad = new FaceBakery().m_111600_(
                        from, to, element.f_111310_.get(face), sprite,
                        face, BlockModelRotation.X0_Y0, null, false, id);

                // Works on a copy and writes 200 into offset 6 of each of the four vertices, the
                // packed light slot of the block vertex layout, so the overlay's light does not
                // depend on the world.
                int[] vertices = quad.m_111303_().clone();
                int stride = vertices.length / 4;
                for (int vertex = 0; vertex < 4; vertex++) {
                    vertices[vertex * stride + 6] = 200;
                }
                // Tint index -1 keeps the overlay free of block tinting.
                overlay.add(new BakedQuad(vertices, -1, face, sprite, false, false));
            }
        }

        // floor records whether the block below passes m_60783_ for its upward face; getQuads uses
        // it to decide whether plant quads appear.
        BlockPos below = pos.m_7495_();
        boolean floor = level.m_8055_(below).m_60783_(level, below, Direction.UP);
        // Derives from the wrapped model's data so its properties survive, and stores an
        // unmodifiable copy of the overlay list.
        return originalModel.getModelData(level, pos, state, data).derive()
                .with(APPEARANCE, new Appearance(pos.m_7949_(), state, floor, List.copyOf(overlay))).build();
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            RenderType layer) {
        Appearance appearance = data.get(APPEARANCE);
        if (appearance != null) state = appearance.state();

        List<BakedQuad> quads = originalModel.getQuads(state, side, random, data, layer);
        // Without a stored appearance, the wrapped model's quads come back unchanged.
        if (appearance == null || state == null) return quads;

        int variant = state.m_61143_(TaintFibreBlock.VARIANT);
        List<BakedQuad> kept = new ArrayList<>();
        double[] offset = TaintFibreAppearance.plantOffset(
                appearance.pos().m_123341_(), appearance.pos().m_123342_(), appearance.pos().m_123343_());

        for (BakedQuad quad : quads) {
            // Plant quads are recognised by their sprite's texture name, which ends in one of the
            // four grass or spore stalk names.
            String texture = quad.m_173410_().m_245424_().m_246162_().m_135815_();
            boolean cross = texture.endsWith("taintgrass1") || texture.endsWith("taintgrass2")
                    || texture.endsWith("taint_spore_stalk_1") || texture.endsWith("taint_spore_stalk_2");

            // Plant quads are dropped when TaintFibreAppearance.hasCross rejects the variant and
            // floor combination.
            if (cross && !TaintFibreAppearance.hasCross(variant, appearance.floor())) continue;

            // Shift the plant quads horizontally by a per-position offset
            if (cross && (variant == 1 || variant == 2)) {
                // For variants 1 and 2, adds offset[0] to each vertex x and offset[1] to each
                // vertex z, as raw float bits at offsets 0 and 2, on a copied array.
                int[] vertices = quad.m_111303_().clone();
                int stride = vertices.length / 4;
                for (int vertex = 0; vertex < 4; vertex++) {
                    vertices[vertex * stride] = Float.floatToRawIntBits(
                            Float.intBitsToFloat(vertices[vertex * stride]) + (float) offset[0]);
                    vertices[vertex * stride + 2] = Float.floatToRawIntBits(
                            Float.intBitsToFloat(vertices[vertex * stride + 2]) + (float) offset[1]);
                }
                kept.add(new BakedQuad(vertices, 0, quad.m_111306_(), quad.m_173410_(), false, false));
            } else {
                // Every kept quad is rebuilt with tint index 0.
                kept.add(new BakedQuad(quad.m_111303_(), 0, quad.m_111306_(), quad.m_173410_(), false, false));
            }
        }

        // Overlay quads are added once, in the unculled pass (side null), and only for a null
        // layer or the RenderType.m_110466_ layer, so they are not repeated per side or per layer.
        if (side == null && (layer == null || layer == RenderType.m_110466_())) {
            kept.addAll(appearance.overlay());
        }
        return kept;
    }
}
