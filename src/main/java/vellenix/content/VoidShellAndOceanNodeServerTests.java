/*
 * Server game tests for the outer eldritch void shell and for wild aura node placement over ocean.
 * The shell test checks the same block state against the collision context of a survival player
 * and then a creative player. The ocean test builds a fixed water column inside ocean-biome chunks
 * and calls NaturalAuraStructures.wildNode with Rolls, which scripts each rarity roll, so every
 * outcome follows from which roll returns 0. Config values changed by the test are restored in a
 * finally block.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VoidShellAndOceanNodeServerTests {
    /**
     * A negative destroy speed means survival mining can never finish, while creative mining must
     * remove the block outright.
     */
    @GameTest(template = "wand_test_empty") public static void voidShellCreativeSelectionAndBreaking(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse("thaumcraft:eldritch_void"));
        test.m_246336_(block instanceof EldritchVoidBlock, "Registered outer void shell");
        level.m_46597_(pos, block.m_49966_());
        var player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        BlockState state = level.m_8055_(pos);
        test.m_246336_(state.m_60651_(level, pos, CollisionContext.m_82750_(player)).m_83281_(), "Survival cannot target shell");
        test.m_246336_(state.m_60800_(level, pos) < 0.0f, "Shell remains unbreakable in survival");
        player.m_143403_(GameType.CREATIVE);
        test.m_246336_(!state.m_60651_(level, pos, CollisionContext.m_82750_(player)).m_83281_(), "Creative ray can hit shell");
        test.m_246336_(player.f_8941_.m_9280_(pos) && level.m_46859_(pos), "Real creative mining removes shell");
        // FakePlayerFactory.getMinecraft returns a fake player shared per level, so its game mode
        // is set back for other tests.
        player.m_143403_(GameType.SURVIVAL);
        test.m_177412_();
    }

    /**
     * Fixture column: stone below sea - 10, water from sea - 10 up to sea - 1, and air from sea
     * upward. With sea at 63, stone ends at 52 and water fills 53 to 62, so the ocean-floor
     * heightmap reads 53.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 200) public static void oceanNodesUseSurfaceAndIndependentUnderwaterRolls(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ChunkPos chunk = new ChunkPos(test.m_177449_(BlockPos.f_121853_));
        int x = chunk.m_45604_(), z = chunk.m_45605_(), sea = level.m_5736_();
        TCConfig.Server config = TCConfig.SERVER;
        // The original values are saved so the finally block can restore the shared config.
        int rarity = config.nodeRarity.get(); boolean branch = config.branchFeatures.get();

        Holder.Reference<Biome> ocean = level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(Biomes.f_48174_);
        // Fills the surrounding 3x3 chunks with ocean, so biome lookups near the column's chunk
        // edges still blend only ocean.
        for (int cx = chunk.f_45578_ - 1; cx <= chunk.f_45578_ + 1; cx++) for (int cz = chunk.f_45579_ - 1; cz <= chunk.f_45579_ + 1; cz++)
            level.m_6325_(cx, cz).m_183442_((qx, qy, qz, sampler) -> ocean, level.m_7726_().m_214994_().m_224579_());
        for (int y = 5; y < level.m_151558_(); y++) level.m_7731_(new BlockPos(x, y, z),
                y < sea - 10 ? Blocks.f_50069_.m_49966_() : y < sea ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
        test.m_246336_(level.m_204166_(new BlockPos(x, sea, z)).m_203656_(BiomeTags.f_207603_), "Fixture is ocean even after biome smoothing");
        test.m_246336_(level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z) == sea - 10, "Fixture ocean floor has no floating test platform");

        try {
            // A rarity of 36 matches the bound that Rolls scripts, so the first and second values
            // decide the two attempts.
            config.nodeRarity.set(36); config.branchFeatures.set(true);
            // The first roll returns 0 and succeeds, so exactly one roll is expected and a node
            // appears at sea level.
            Rolls surface = new Rolls(0, 0);
            test.m_246336_(NaturalAuraStructures.wildNode(level, chunk, surface, false), "Surface roll succeeds");
            test.m_246336_(level.m_7702_(new BlockPos(x, sea, z)) instanceof AuraNodeBlockEntity, "Ocean first node is above water, despite modern seabed caves");
            test.m_246336_(surface.rolls == 1, "Successful surface node skips underwater roll entirely");

            // Removes the surface node so the next checks see only what the underwater attempt
            // places.
            level.m_46597_(new BlockPos(x, sea, z), Blocks.f_50016_.m_49966_());
            // The first roll returns 1 and fails, and the second returns 0 and succeeds. The node
            // should then land at sea - 10, the top of the water on the seabed.
            Rolls underwater = new Rolls(1, 0);
            test.m_246336_(NaturalAuraStructures.wildNode(level, chunk, underwater, false) && underwater.rolls == 2, "Failed surface roll gets independent same-rarity roll");
            BlockPos below = new BlockPos(x, sea - 10, z);
            test.m_246336_(level.m_7702_(below) instanceof AuraNodeBlockEntity && (boolean) level.m_8055_(below).m_61143_(AuraNodeBlock.WATERLOGGED), "Extra node is really underwater and waterlogged");
            test.m_246336_(level.m_46859_(new BlockPos(x, sea, z)), "Underwater branch does not also create surface node");

            // Restores water at the seabed so the following attempts start from the plain fixture.
            level.m_46597_(below, Blocks.f_49990_.m_49966_());
            // Rolls(1, 1) makes both attempts fail.
            test.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, new Rolls(1, 1), false), "Both failed rolls produce no node");
            config.branchFeatures.set(false);
            // With branchFeatures off, the same failing-then-winning rolls that placed an
            // underwater node above must place nothing.
            test.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, new Rolls(1, 0), false), "Disabling modern additions suppresses extra nodes");
            // Passing true for the last argument must suppress placement even though both rolls
            // would succeed.
            test.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, new Rolls(0, 0), true), "Existing temple aura suppresses both attempts");
        } finally { config.nodeRarity.set(rarity); config.branchFeatures.set(branch); }
        test.m_177412_();
    }

    // Scripted random source: the first roll against bound 36 yields first, later ones second; other bounds yield 0.
    private static class Rolls extends LegacyRandomSource {
        /**
         * The test reads rolls to count how many bound-36 rolls wildNode made. The fixed seed only
         * matters for methods this class does not override.
         */
        int rolls; private final int first, second; Rolls(int first, int second) { super(942L); this.first = first; this.second = second; }
        @Override public int m_188503_(int bound) { return bound == 36 ? rolls++ == 0 ? first : second : 0; }
    }
}
