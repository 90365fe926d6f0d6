/*
 * Wraps a baked block model and swaps each quad's sprite for a numbered variant, so neighbouring
 * eldritch stone faces differ. getModelData stores the block position in the model data, and
 * getQuads reads it back; without it the wrapped quads pass through unchanged. The rock flag picks
 * a four-variant checkerboard from coordinate parity, otherwise a seeded random pick per position
 * and face whose bound the stairs flag shifts. Each quad is copied with its UVs remapped from the
 * old sprite into the variant sprite.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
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

import vellenix.content.TCEldritch;

/** Retextures eldritch stone quads with a sprite variant chosen per block position and face. */
public class EldritchStoneModel extends BakedModelWrapper<BakedModel> {
	private static final ModelProperty<BlockPos> POSITION = new ModelProperty<>();
	private final boolean rock;
	private final boolean stairs;

	public EldritchStoneModel(BakedModel original, boolean rock, boolean stairs) {
		super(original);
		this.rock = rock;
		this.stairs = stairs;
	}

	@Override
	public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData previous) {
		// Adds the position returned by m_7949_ on top of whatever data the wrapped model already
		// supplies.
		return originalModel.getModelData(level, pos, state, previous).derive().with(POSITION, pos.m_7949_()).build();
	}

	@Override
	public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
			RenderType layer) {
		var source = originalModel.getQuads(state, side, random, data, layer);
		BlockPos pos = data.get(POSITION);
		// Calls whose data carries no position keep the wrapped model's quads as they are.
		if (pos == null) {
			return source;
		}
		var result = new ArrayList<BakedQuad>(source.size());
		for (var quad : source) {
			var face = quad.m_111306_();
			int variant;
			if (rock) {
				// The face's axis decides which two coordinates act as horizontal and vertical.
				// Math.abs keeps negative remainders at 0 or 1, so horizontal -3 and vertical 4
				// give 1 + 0 * 2 = variant 1.
				int horizontal = face.m_122434_() == Direction.Axis.X ? pos.m_123343_() : pos.m_123341_();
				int vertical = face.m_122434_() == Direction.Axis.Y ? pos.m_123343_() : pos.m_123342_();
				variant = Math.abs(horizontal % 2) + Math.abs(vertical % 2) * 2;
			} else {
				String coordinates = "" + pos.m_123341_() + pos.m_123342_() + pos.m_123343_();
				// The seed is the absolute value of the hash of the three coordinates written one
				// after another, times 100, plus 1, so a given position always rebuilds the same
				// generator.
				long seed = Math.abs(coordinates.hashCode() * 100) + 1;
				// The bound shifts with the face index and the stairs flag, so faces differ in
				// their first draw; mod 4 keeps the variant in 0 to 3.
				variant = new Random(seed).nextInt(12345 + face.m_122411_()
						+ (stairs ? 100 : 0)) % 4;
			}
			// Trap blocks use sprite numbers 5 to 8, all other states 1 to 4; rock variant 2 on a
			// trap names er_7.
			int base = state != null && state.m_60713_(TCEldritch.TRAP.get()) ? 5 : 1;
			var sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_)
					.apply(ResourceLocation.parse("thaumcraft:block/" + (rock ? "er_" : "es_") + (variant + base)));
			var old = quad.m_173410_();
			// Cloned so the wrapped model's quad keeps its own vertex data.
			var vertices = quad.m_111303_().clone();
			// Assumes four vertices, so the stride is the number of ints per vertex.
			int stride = vertices.length / 4;
			// Remap each vertex's UV from the original sprite onto the chosen variant sprite
			for (int v = 0; v < 4; v++) {
				int uv = v * stride + 4;
				// Each coordinate is normalised to 0..1 within the old sprite's bounds, then
				// mapped into the new sprite's bounds; a point halfway across the old sprite lands
				// halfway across the new one.
				float u = (Float.intBitsToFloat(vertices[uv]) - old.m_118409_()) / (old.m_118410_() - old.m_118409_());
				float value = (Float.intBitsToFloat(vertices[uv + 1]) - old.m_118411_())
						/ (old.m_118412_() - old.m_118411_());
				vertices[uv] = Float.floatToRawIntBits(sprite.m_118409_()
						+ u * (sprite.m_118410_() - sprite.m_118409_()));
				vertices[uv + 1] = Float.floatToRawIntBits(sprite.m_118411_()
						+ value * (sprite.m_118412_() - sprite.m_118411_()));
			}
			result.add(new BakedQuad(vertices, quad.m_111305_(), face, sprite, quad.m_111307_(),
					quad.hasAmbientOcclusion()));
		}
		return result;
	}
}
