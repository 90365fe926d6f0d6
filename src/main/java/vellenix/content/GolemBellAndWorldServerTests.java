/*
 * Server game tests covering five behaviours: golem bell binding by a creative fake player,
 * natural spawn candidate lists in mod and vanilla biomes, vis transfer between two adjacent aura
 * nodes, a legacy biome source wrapped around a fixed delegate, and boulder placement clipped by a
 * position filter. Tests that change shared world state, such as the spawned golem or a column's
 * biome, undo it in a finally block, so a failed assertion still restores the level. Each test
 * ends with the helper's completion call once all assertions have run.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class GolemBellAndWorldServerTests {
    @GameTest(template = "wand_test_empty")
    public static void creativeBellSelectionSurvivesRealPlayerInteraction(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 2, 3));
        var player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "CreativeBell"));
        // Sets a flag on the fake player's abilities so the bell runs its creative-mode path,
        // which is the case this test covers.
        player.m_150110_().f_35937_ = true;
        player.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        var golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_20219_(pos.m_252807_());
        // The golem must be accepted into the level before the interaction, or the bell would have
        // no live entity to select.
        test.m_246336_(level.m_7967_(golem), "Golem joins the world");
        try {
            // Both hands are exercised, each with a fresh bell, so binding must work whichever
            // hand holds it.
            for (var hand : InteractionHand.values()) {
                var bell = new ItemStack(TCItems.GOLEM_BELL.get());
                player.m_21008_(hand, bell);
                test.m_246336_(player.m_36157_(golem, hand).m_19077_(), "Real player interaction handles bell");
                // The stack is re-read from the hand rather than reusing the local reference.
                // Binding written only onto a copy therefore fails the next check.
                var held = player.m_21120_(hand);
                test.m_246336_(GolemBellItem.selected(held, level) == golem,
                        "Creative binding persists on held stack, not a discarded copy");
                GolemBellItem.changeMarker(held, player, pos, Direction.UP);
                // The marker list is read with tag type 10, compound entries, from the held
                // stack's tag.
                test.m_246336_(held.m_41782_() && !held.m_41783_().m_128437_("markers", 10).isEmpty(), "Held bell retains a marker");
                test.m_246336_(!golem.markers().save().isEmpty(), "Selected golem receives the marker");
                // Markers are reset before the next hand's pass, so the next hand's marker checks
                // start without this pass's marker.
                GolemBellItem.resetMarkers(held, player);
            }
        } finally {
            // The golem is removed even when an assertion throws, so it does not stay in the
            // level.
            golem.m_146870_();
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void naturalSpawnCandidatesSurvivePoolRequery(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 2, 3));
        // The column's original biome key is captured here and restored in the finally block after
        // the temporary biome changes.
        var original = level.m_204166_(pos).m_203543_().orElseThrow();
        int checked = 0;
        try {
            for (var biome : List.of(TCBiomes.MAGICAL_FOREST, TCBiomes.TAINTED_LAND, TCBiomes.EERIE,
                    Biomes.f_48202_, Biomes.f_48209_)) {
                WorldBiomeChanges.changeColumn(level, pos, biome);
                // The base candidates are the biome's own monster spawn list, passed unchanged to
                // both event queries.
                var base = level.m_204166_(pos).m_203334_().m_47518_().m_151798_(MobCategory.MONSTER);
                var first = ForgeEventFactory.getPotentialSpawns(
                        level, MobCategory.MONSTER, pos, base);
                var second = ForgeEventFactory.getPotentialSpawns(
                        level, MobCategory.MONSTER, pos, base);
                // Only entries whose entity type is registered under the "thaumcraft" namespace
                // are checked. Each must be found again, by the list's contains check, in an
                // independent second query using the same inputs.
                for (var entry : first.m_146338_()) {
                    if (!ForgeRegistries.ENTITY_TYPES.getKey(entry.f_48404_)
                            .m_135827_().equals("thaumcraft")) continue;
                    test.m_246336_(second.m_146338_().contains(entry),
                            "NaturalSpawner identity membership survives re-query for "
                                    + entry.f_48404_ + " in " + biome.m_135782_());
                    checked++;
                }
            }
            // Across the five biomes at least eight mod entries must have been checked, so an
            // empty or mostly empty spawn setup cannot pass the test by checking nothing.
            test.m_246336_(checked >= 8, "All configured natural spawn families must be represented");
            // Same type and counts with weight 10 against weight 5 must give two distinct objects,
            // while repeating the weight-5 call must return the very same object (reference
            // equality).
            var normal = NaturalSpawnEntries.get(TCEntities.FIRE_BAT.get(), 10, 1, 2);
            var seasonal = NaturalSpawnEntries.get(TCEntities.FIRE_BAT.get(), 5, 1, 2);
            test.m_246336_(normal != seasonal && seasonal == NaturalSpawnEntries.get(TCEntities.FIRE_BAT.get(), 5, 1, 2),
                    "Seasonal weights remain separate stable candidates");
        } finally {
            WorldBiomeChanges.changeColumn(level, pos, original);
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void strongerNodeActuallyTakesVisFromNeighbour(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
        level.m_7731_(pos.m_122029_(), TCArcane.AURA_NODE.get().m_49966_(), 3);
        // Each cast assumes the aura node state just placed has created its AuraNodeBlockEntity at
        // that position.
        var receiver = (AuraNodeBlockEntity) level.m_7702_(pos);
        var donor = (AuraNodeBlockEntity) level.m_7702_(pos.m_122029_());
        var air = TCAspects.catalog().require("aer");
        // Traced starting state: the receiver is configured with 1000 air and then has 300 taken,
        // while the donor holds 100. The receiver also carries the BRIGHT modifier and the donor
        // has none.
        var large = new AspectAmounts(); large.add(air, 1000);
        var small = new AspectAmounts(); small.add(air, 100);
        receiver.configure(large, AuraNodeType.NORMAL, AuraNodeModifier.BRIGHT, "receiver", false);
        receiver.take(air, 300);
        donor.configure(small, AuraNodeType.NORMAL, null, "donor", false);
        boolean transferred = false;
        // Transfer happens on random attempts, so the receiver is ticked up to 20,000 times. The
        // loop stops at the first tick where the donor drops below 100.
        for (int attempt = 0; attempt < 20_000; attempt++) {
            int before = receiver.aspects().amount(air);
            receiver.tick();
            if (donor.aspects().amount(air) < 100) {
                // The first drop must be exactly one point (100 to 99), and the receiver must end
                // that tick above its amount from just before it.
                test.m_246336_(donor.aspects().amount(air) == 99, "Discharge takes one point from donor");
                test.m_246336_(receiver.aspects().amount(air) > before, "Receiver gains the stolen point");
                transferred = true;
                break;
            }
        }
        test.m_246336_(transferred, "Legacy random neighbouring-node attempts eventually transfer vis");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void undergroundLandCannotPaintAnOceanColumn(GameTestHelper test) {
        var registry = test.m_177100_().m_9598_().m_175515_(Registries.f_256952_);
        var ocean = registry.m_246971_(Biomes.f_48174_);
        var plains = registry.m_246971_(Biomes.f_48202_);
        // The delegate answers ocean only at y 16 and plains at every other height, so each
        // sampled column has an ocean surface above plains.
        var delegate = new BiomeSource() {
            @Override protected Codec<? extends BiomeSource> m_5820_() { return f_47888_; }
            @Override protected Stream<Holder<Biome>> m_274359_() {
                return Stream.of(ocean, plains);
            }
            @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
                return y == 16 ? ocean : plains;
            }
        };
        // The delegate is wrapped with the magical forest and tainted land holders and fixed
        // numeric arguments, so the results are repeatable.
        var source = new LegacyNaturalBiomeSource(delegate, registry.m_246971_(TCBiomes.MAGICAL_FOREST),
                registry.m_246971_(TCBiomes.TAINTED_LAND), 815_491L, 0, Integer.MAX_VALUE);
        var sampler = test.m_177100_().m_7726_().m_214994_().m_224579_();
        // Samples x from -128 to 128 in steps of 8, 33 columns in all. At y 16 the wrapper must
        // still return ocean, and at y 0 it must still return the delegate's plains.
        for (int x = -128; x <= 128; x += 8) {
            test.m_246336_(source.m_203407_(x, 16, 0, sampler).m_203565_(Biomes.f_48174_),
                    "Ocean surface stays ocean");
            test.m_246336_(source.m_203407_(x, 0, 0, sampler).m_203565_(Biomes.f_48202_),
                    "Eligible underground climate does not introduce taint under ocean");
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void boulderLobesRespectDecorationBoundary(GameTestHelper test) {
        var level = test.m_177100_();
        var origin = test.m_177449_(new BlockPos(4, 4, 4));
        int count = 0;
        // Each of 24 seeds rebuilds the same box around the origin from scratch, so boulder
        // outcomes from one seed cannot carry into the next.
        for (int seed = 0; seed < 24; seed++) {
            for (var p : BlockPos.m_121940_(origin.m_7918_(-4, -3, -4), origin.m_7918_(2, 2, 2))) {
                // Cells below the origin's height get one fixed ground block and all others get
                // air, so every seed starts from a flat floor.
                level.m_7731_(p, (p.m_123342_() < origin.m_123342_() ? Blocks.f_50493_ : Blocks.f_50016_).m_49966_(), 2);
            }
            // The filter accepts only positions whose x is at least the origin's, which stands for
            // the edge of the allowed biome.
            if (ForestMossFeature.boulder(level, origin,
                    RandomSource.m_216335_(seed),
                    TCArcane.TAINT_CRUST.get().m_49966_(),
                    candidate -> candidate.m_123341_() >= origin.m_123341_())) count++;
            // The checked slab covers x offsets -4 to -1, exactly the part of the box the filter
            // rejects. No taint crust may appear there.
            for (var p : BlockPos.m_121940_(origin.m_7918_(-4, -3, -4), origin.m_7918_(-1, 2, 2))) {
                test.m_246336_(!level.m_8055_(p).m_60713_(TCArcane.TAINT_CRUST.get()),
                        "No lobe may seed taint beyond the allowed biome boundary");
            }
        }
        // At least one seed must report a placed boulder, so a filter that blocks everything
        // cannot pass.
        test.m_246336_(count > 0, "Clipping still permits boulders inside their biome");
        test.m_177412_();
    }
}
