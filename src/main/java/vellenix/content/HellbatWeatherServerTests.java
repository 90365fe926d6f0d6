/*
 * Checks that fire bats take wet damage from ordinary world updates. Before the delayed callbacks
 * it forces chunks and saves the weather. The first callback switches the fixture chunks to
 * plains, builds a water tank and a roof, starts rain and spawns three bats 12 blocks apart. The
 * second callback checks precipitation, immersion, ticking and health, and its finally block uses
 * the maps filled in the first callback to undo the blocks, weather, biomes, entities and forced
 * chunks.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class HellbatWeatherServerTests {
    // Three AI-less fire bats: one in water, one in open rain and one under a roof.
    // The wet bats must take damage from world updates while the sheltered one stays unhurt.
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void fireBatWorldWaterRainAndRoofRespectWetDamage(GameTestHelper helper) {
        var level = helper.m_177100_();
        var anchor = helper.m_177449_(new BlockPos(5, 20, 5));
        // The fixture sits at height 150 above the anchor's column, and the bats go at x offsets
        // 0, 12 and 24 along this line.
        var origin = new BlockPos(anchor.m_123341_(), 150, anchor.m_123343_());
        // Force the chunks under the fixture so the bats keep ticking.
        var forcedChunks = new ArrayList<ChunkPos>();
        // x runs from origin - 2 to origin + 26 so that both the tank and the roof at offsets 22
        // to 26 are covered.
        for (int cx = (origin.m_123341_() - 2) >> 4; cx <= ((origin.m_123341_() + 26) >> 4); cx++) {
            for (int cz = (origin.m_123343_() - 2) >> 4; cz <= ((origin.m_123343_() + 2) >> 4); cz++) {
                if (level.m_8602_(cx, cz, true)) forcedChunks.add(new ChunkPos(cx, cz));
            }
        }
        var walls = new HashMap<BlockPos, BlockState>();
        var bats = new ArrayList<FireBatEntity>();
        var biomes = new HashMap<BlockPos, Holder<Biome>>();
        var sampledChunks = new ArrayList<LevelChunk>();
        // The weather is read before anything changes so that finally can restore it.
        boolean raining = level.m_6106_().m_6533_();
        float rainLevel = level.m_46722_(1.0F);
        helper.m_177306_(20L, () -> {
            // Switch the fixture chunks to plains, saving the original biomes for restoration.
            var plains = level.m_9598_().m_175515_(Registries.f_256952_)
                    .m_246971_(Biomes.f_48202_);
            for (int cx = (origin.m_123341_() - 2) >> 4; cx <= ((origin.m_123341_() + 26) >> 4); cx++) {
                for (int cz = (origin.m_123343_() - 2) >> 4; cz <= ((origin.m_123343_() + 2) >> 4); cz++) {
                    var chunk = level.m_6325_(cx, cz);
                    sampledChunks.add(chunk);
                    // Biomes are stored in 4-block cells, so a chunk holds 4 by 4 columns of
                    // cells; cx 3, for example, covers qx 12 to 15. Each cell's holder is saved
                    // under its cell coordinates.
                    for (int qx = cx * 4; qx < cx * 4 + 4; qx++) {
                        for (int qz = cz * 4; qz < cz * 4 + 4; qz++) for (int qy = level.m_141937_() >> 2;
                                qy < level.m_151558_() >> 2; qy++) {
                            biomes.put(new BlockPos(qx, qy, qz), chunk.m_203495_(qx, qy, qz));
                        }
                    }
                    // Fills every cell of the chunk with plains, so that rain at the fixture does
                    // not depend on the original biome.
                    chunk.m_183442_((qx, qy, qz, sampler) -> plains,
                            level.m_7726_().m_214994_().m_224579_());
                }
            }
            // A water column enclosed by glass walls, floor and ceiling.
            for (var pos : BlockPos.m_121940_(origin.m_7918_(-2, -1, -2), origin.m_7918_(2, 3, 2))) {
                var mutable = pos.m_7949_();
                walls.put(mutable, level.m_8055_(pos));
                // Positions on the outer x or z ring, on the floor at y - 1 or on the ceiling at y
                // + 3 form the shell; the 3 by 3 by 3 core at y 0 to 2 becomes water and holds bat
                // 0 at the origin.
                boolean shaft = Math.abs(pos.m_123341_() - origin.m_123341_()) == 2
                        || Math.abs(pos.m_123343_() - origin.m_123343_()) == 2
                        || pos.m_123342_() == origin.m_123342_() - 1
                        || pos.m_123342_() == origin.m_123342_() + 3;
                level.m_7731_(pos, shaft ? Blocks.f_50058_.m_49966_()
                        : Blocks.f_49990_.m_49966_(), 2);
            }
            // The roof over the third bat.
            for (var pos : BlockPos.m_121940_(origin.m_7918_(22, 3, -2), origin.m_7918_(26, 3, 2))) {
                var mutable = pos.m_7949_();
                walls.put(mutable, level.m_8055_(pos));
                level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
            }
            // Rain is switched on and its level set to full so that the exposed bat is rained on.
            level.m_6106_().m_5565_(true);
            level.m_46734_(1.0F);
            for (int index = 0; index < 3; index++) {
                var bat = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
                // With AI disabled the bats stay where they spawn: in the water, in the open and
                // under the roof.
                bat.m_21557_(true);
                bat.m_20219_(Vec3.m_82539_(origin.m_7918_(index * 12, 0, 0)));
                bats.add(bat);
                level.m_7967_(bat);
            }
        });
        // Runs with 28L, after the setup callback at 20L, so that the bats have had world updates
        // in between.
        helper.m_177306_(28L, () -> {
            try {
                // Checks the fixture itself before the bats, so that a health failure cannot come
                // from missing rain or a leaking roof.
                helper.m_246336_(level.m_46758_(origin.m_7918_(12, 0, 0))
                                && !level.m_46758_(origin.m_7918_(24, 0, 0)),
                        "Actual world precipitation reaches exposed fixture but roof blocks it");
                helper.m_246336_(bats.get(0).m_20069_(),
                        "Actual fluid update marks immersed bat in water");
                for (int index = 0; index < bats.size(); index++) {
                    var bat = bats.get(index);
                    helper.m_246336_(bat.f_19797_ > 0, "World ticks reached bat");
                    // Bats 0 and 1 must have lost exactly one point from 5.0, while bat 2 under
                    // the roof keeps 5.0.
                    helper.m_246336_(bat.m_21223_() == (index < 2 ? 4.0F : 5.0F),
                            "Water/rain inflicts one actual damage under vanilla immunity; roof protects: " + index);
                }
                VelleNix.LOGGER.info("PASS fireBatWorldWaterRainAndRoofRespectWetDamage: natural water/rain damage and sheltered dry control");
                helper.m_177412_();
            } finally {
                // Restore the bats, blocks, weather, biomes and forced chunks.
                bats.forEach(Entity::m_146870_);
                walls.forEach((pos, state) -> level.m_7731_(pos, state, 2));
                level.m_6106_().m_5565_(raining);
                level.m_46734_(rainLevel);
                // Each sampled chunk gets back the holder saved for each of its cells.
                sampledChunks.forEach(chunk -> chunk.m_183442_(
                        (qx, qy, qz, sampler) -> biomes.get(new BlockPos(qx, qy, qz)),
                        level.m_7726_().m_214994_().m_224579_()));
                // Only the chunks recorded as newly forced are released.
                forcedChunks.forEach(c -> level.m_8602_(c.f_45578_, c.f_45579_, false));
            }
        });
    }
}
