/*
 * Replaces a flat item model's side geometry with one thin wall per pixel column and row, each
 * sampling the centre of its texture pixel. wrap checks that the model uses a single sprite with
 * exactly two z-facing quads at the 7.5 and 8.5 pixel depths, keeps those two faces and bakes the
 * walls; any failed check returns the model untouched. The wrapper then serves only unculled
 * quads, defers display transforms to the wrapped model, and re-wraps whatever its item overrides
 * select.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Wraps a flat extruded item model, keeping its front and back faces and
 * building one side strip per texture pixel column and row.
 */
public class AnimatedItemExtrusion extends BakedModelWrapper<BakedModel> {
    /**
     * Immutable copy of the two kept faces plus the baked walls, returned only for unculled
     * requests.
     */
    private final List<BakedQuad> quads;

    private AnimatedItemExtrusion(BakedModel original, List<BakedQuad> quads) {
        super(original);
        this.quads = List.copyOf(quads);
    }

    static BakedModel wrap(BakedModel original) {
        return wrap(original, true);
    }

    /** Adds the per-pixel side walls whether or not the sprite is animated. */
    public static BakedModel forDisplay(BakedModel original) {
        return wrap(original, false);
    }

    /**
     * animatedOnly rejects sprites with fewer than two frames; wrap(BakedModel) passes true and
     * forDisplay passes false.
     */
    private static BakedModel wrap(BakedModel original, boolean animatedOnly) {
        if (original.m_7521_()
                || original instanceof AnimatedItemExtrusion) {
            return original;
        }

        // Only unculled quads are inspected, with a fixed seed so the result is repeatable.
        var source = original.m_213637_(
                null, null, RandomSource.m_216335_(0L));
        var faces = source.stream()
                .filter(q -> q.m_111306_().m_122434_() == Direction.Axis.Z)
                .toList();
        if (faces.size() != 2 || source.isEmpty()) {
            return original;
        }

        var sprite = faces.get(0).m_173410_();
        // && binds before ||, so the single-sprite check applies even when animatedOnly is false.
        if (animatedOnly
                && sprite.m_245424_().m_245638_().count() < 2
                || source.stream()
                .anyMatch(q -> q.m_173410_() != sprite)) {
            return original;
        }

        // Each vertex is stride ints long with z stored as float bits at index 2; a north face
        // must sit at 7.5/16 = 0.46875 and any other at 8.5/16 = 0.53125, within 1e-5, so only a
        // one-pixel-thick layer centred in the block is rebuilt.
        for (var face : faces) {
            var vertices = face.m_111303_();
            int stride = vertices.length / 4;
            float z = face.m_111306_() == Direction.NORTH
                    ? 0.46875F : 0.53125F;
            for (int i = 0; i < 4; i++) {
                float actual = Float.intBitsToFloat(vertices[i * stride + 2]);
                if (Math.abs(actual - z) > 1.0E-5F) {
                    return original;
                }
            }
        }

        // Any original side quads are dropped here; only the two faces carry over.
        var quads = new ArrayList<BakedQuad>(faces);
        var bakery = new FaceBakery();
        int width = sprite.m_245424_().m_246492_();
        int height = sprite.m_245424_().m_245330_();

        // For a 16-wide sprite, x = 3 gives walls at 3 and 4 pixels sampling u = 3.5, the column's
        // centre, over the full height.
        for (int x = 0; x < width; x++) {
            float left = x * 16F / width;
            float right = (x + 1) * 16F / width;
            float u = (x + 0.5F) * 16F / width;
            strip(quads, bakery, sprite,
                    new Vector3f(left, 0F, 7.5F),
                    new Vector3f(left, 16F, 8.5F),
                    Direction.WEST,
                    new float[] {u, 0F, u, 16F});
            strip(quads, bakery, sprite,
                    new Vector3f(right, 0F, 7.5F),
                    new Vector3f(right, 16F, 8.5F),
                    Direction.EAST,
                    new float[] {u, 0F, u, 16F});
        }
        for (int y = 0; y < height; y++) {
            // Rows count from the texture's top: with height 16, y = 0 gives bottom 15, top 16 and
            // v = 0.5, so the top texture row lines the topmost strip.
            float bottom = 16F - (y + 1) * 16F / height;
            float top = 16F - y * 16F / height;
            float v = (y + 0.5F) * 16F / height;
            strip(quads, bakery, sprite,
                    new Vector3f(0F, bottom, 7.5F),
                    new Vector3f(16F, bottom, 8.5F),
                    Direction.DOWN,
                    new float[] {0F, v, 16F, v});
            strip(quads, bakery, sprite,
                    new Vector3f(0F, top, 7.5F),
                    new Vector3f(16F, top, 8.5F),
                    Direction.UP,
                    new float[] {0F, v, 16F, v});
        }
        return new AnimatedItemExtrusion(original, quads);
    }

    /**
     * Bakes a zero-thickness quad, since from and to share the edge coordinate, spanning the 7.5
     * to 8.5 pixel depth with no cull face and the "#layer0" texture reference.
     */
    private static void strip(
            List<BakedQuad> out, FaceBakery bakery, TextureAtlasSprite sprite,
            Vector3f from, Vector3f to, Direction side, float[] uv) {
        out.add(bakery.m_111600_(
                from, to,
                new BlockElementFace(null, -1, "#layer0", new BlockFaceUV(uv, 0)),
                sprite, side,
                BlockModelRotation.X0_Y0, null, true,
                sprite.m_245424_().m_246162_()));
    }

    @Override
    public List<BakedQuad> m_213637_(
            BlockState state, Direction side,
            RandomSource random) {
        return side == null ? quads : List.of();
    }

    @Override
    public List<BakedQuad> getQuads(
            BlockState state, Direction side,
            RandomSource random, ModelData data, RenderType layer) {
        return m_213637_(state, side, random);
    }

    /**
     * Applies the wrapped model's display transform but returns this wrapper so the rebuilt quads
     * are what gets drawn.
     */
    @Override
    public BakedModel applyTransform(
            ItemDisplayContext context, PoseStack pose,
            boolean leftHand) {
        originalModel.applyTransform(context, pose, leftHand);
        return this;
    }

    /**
     * Renders the stack in a single pass made of this wrapper alone.
     */
    public List<BakedModel> getRenderPasses(
            ItemStack stack, boolean fabulous) {
        return List.of(this);
    }

    /** Reapplies the wrapper after dynamic item-model overrides select a model. */
    @Override
    public ItemOverrides m_7343_() {
        return new ItemOverrides() {
            @Override
            public BakedModel m_173464_(
                    BakedModel model, ItemStack stack, ClientLevel level,
                    LivingEntity entity, int seed) {
                // The selected model goes through the animated-only wrap, so a static sprite
                // chosen by an override stays plain even when this wrapper came from forDisplay.
                var selected = originalModel.m_7343_()
                        .m_173464_(originalModel, stack, level, entity, seed);
                return selected == null || selected == originalModel
                        ? AnimatedItemExtrusion.this
                        : AnimatedItemExtrusion.wrap(selected);
            }
        };
    }
}
