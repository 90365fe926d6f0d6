/*
 * Game test that checks the taint-fibre appearance rules against a real level. It surrounds one
 * cell with blocks and checks how TaintFibreBlock.faces attaches fibres, then checks which
 * variants grow crosses under TaintFibreAppearance.hasCross. It also samples
 * TaintFibreAppearance.overlay and plantOffset over a grid of positions to check that they repeat,
 * stay within their ranges and keep a fixed rarity.
 */
package vellenix.content;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TaintAppearanceServerTests {
	@GameTest(template = "wand_test_empty")
	public static void taintSurfaceVariantsAndSupports(GameTestHelper test) {
		var level = test.m_177100_();
		var pos = test.m_177449_(new BlockPos(3, 3, 3));
		// Fills all six neighbours with Blocks.f_50069_, so every face has something to attach to.
		for (var side : Direction.values())
			level.m_46597_(pos.m_121945_(side), Blocks.f_50069_.m_49966_());
		// Variants 0 through 4 are each forced onto the state before faces runs, and every one
		// must still keep all six faces.
		for (var variant = 0; variant <= 4; variant++) {
			var state = TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_()
					.m_61124_(TaintFibreBlock.VARIANT, variant), level, pos);
			for (var side : Direction.values())
				test.m_246336_(state.m_61143_(MultifaceBlock.m_153933_(side)), "All variants keep attached fibres");
		}

		// Swaps in taint crust on one side at a time and puts Blocks.f_50069_ back afterwards, so
		// only that side's face should drop out.
		for (var side : Direction.values()) {
			level.m_46597_(pos.m_121945_(side), TCArcane.TAINT_CRUST.get().m_49966_());
			var state = TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_(), level, pos);
			test.m_246336_(!state.m_61143_(MultifaceBlock.m_153933_(side)),
					"No fibre face over old solid taint material");
			level.m_46597_(pos.m_121945_(side), Blocks.f_50069_.m_49966_());
		}

		test.m_246336_(!TaintFibreAppearance.hasCross(0, true) && !TaintFibreAppearance.hasCross(1, false)
				&& !TaintFibreAppearance.hasCross(2, false), "Bare and unsupported grass do not grow crosses");
		test.m_246336_(TaintFibreAppearance.hasCross(1, true) && TaintFibreAppearance.hasCross(2, true)
				&& TaintFibreAppearance.hasCross(3, false) && TaintFibreAppearance.hasCross(4, false),
				"Floor grass and both independent stalks");

		// A four-slot array means overlay must return 0 to 3, or the increment throws.
		var choices = new int[4];
		for (var x = -64; x < 64; x++)
			for (var z = -32; z < 32; z++)
				for (var side = 0; side < 6; side++) {
					// The loop samples 128 × 64 × 6 = 49,152 values at a fixed height of 71, and
					// each value is checked against a second call to show that no shared random
					// source is involved.
					var value = TaintFibreAppearance.overlay(x, 71, z, side);
					choices[value]++;
					test.m_246336_(value == TaintFibreAppearance.overlay(x, 71, z, side),
							"Overlay stable without world RNG");
					var offset = TaintFibreAppearance.plantOffset(x, 71, z);
					test.m_246336_(Math.abs(offset[0]) <= 0.25 && Math.abs(offset[1]) <= 0.25,
							"Grass displacement stays in old quarter-block bounds");
				}
		// Slot 0 counts as no overlay. 1,800 to 3,100 visible hits out of 49,152 is about 3.7% to
		// 6.3%.
		var visible = choices[1] + choices[2] + choices[3];
		test.m_246336_(visible > 1_800 && visible < 3_100 && choices[1] > 0 && choices[2] > 0 && choices[3] > 0,
				"Rare overlays retain all three variants: " + Arrays.toString(choices));
		for (var value : new int[] { Integer.MIN_VALUE, Integer.MAX_VALUE })
			test.m_246336_(TaintFibreAppearance.overlay(value, value, value, 5) >= 0,
					"Extreme positions preserve bounded int seed behavior");
		VelleNix.LOGGER.info("Taint appearance rules passed: five variants, six faces, growth support, overlay counts {}",
				Arrays.toString(choices));
		test.m_177412_();
	}
}
