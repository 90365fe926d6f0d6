/*
 * Game test that checks how Thaumcraft blocks tune note blocks and arcane ears. Each block in four
 * families must report its family's tone for every one of its states. A note Play event posted
 * from a source above that block must carry the family's instrument, and a registered ear standing
 * on the same block must show a 10-tick signal. Elemental crystals and three vanilla blocks are
 * then checked by tone alone. A finally block clears every touched position, whether or not an
 * assertion fails.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.NoteBlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NoteMaterialServerTests {
    @GameTest(template = "wand_test_empty")
    public static void legacySupportMaterialsDriveNotesAndArcaneEars(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        // The note source sits four blocks from the ear, so each has its own support block below.
        BlockPos source = pos.m_122030_(4);
        // The family index selects the matching entry in expectedMaterial and in instruments, so a
        // new family must add an entry to both arrays at the same position.
        String[][] families = {
            {"arcane_stone", "arcane_stone_bricks", "arcane_stone_slab", "arcane_stone_stairs",
             "thaumium_block", "warded_glass", "amber_block", "tallow_block", "golem_fetter",
             "obsidian_totem", "obsidian_node_totem", "cinnabar_ore", "amber_ore",
             "air_infused_stone", "earth_infused_stone", "water_infused_stone",
             "fire_infused_stone", "order_infused_stone", "entropy_infused_stone",
             "alchemy_furnace", "infernal_furnace", "arcane_pedestal", "infusion_matrix",
             "infusion_pillar", "infusion_pillar_top", "node_stabilizer",
             "advanced_node_stabilizer", "node_converter", "focal_manipulator",
             "wand_pedestal", "wand_pedestal_focus", "arcane_spa", "flux_scrubber",
             "travel_paving_stone", "warding_paving_stone", "warded", "portable_hole",
             "obsidian_tile", "eldritch_stone", "eldritch_rock", "eldritch_crust",
             "eldritch_stone_nonspawning", "eldritch_pedestal_stone", "eldritch_stairs",
             "eldritch_slab", "eldritch_void", "eldritch_altar", "eldritch_obelisk",
             "eldritch_obelisk_segment", "eldritch_cap", "eldritch_lock",
             "eldritch_carved_stone", "eldritch_glowing_stone", "eldritch_glyphed_stone",
             "eldritch_rune_trap", "eldritch_crab_spawner", "eldritch_door_frame"},
            {"node_jar", "essentia_jar", "void_jar", "brain_jar", "item_mirror",
             "essentia_mirror", "eldritch_crystal"},
            {"table", "arcane_workbench", "deconstruction_table", "hungry_chest", "bellows",
             "arcane_ear", "levitator", "arcane_bore", "arcane_bore_base",
             "arcane_pressure_plate", "greatwood_log", "silverwood_log",
             "silverwood_node_log", "greatwood_planks", "silverwood_planks",
             "greatwood_slab", "silverwood_slab", "greatwood_stairs",
             "silverwood_stairs", "loot_crate_0", "loot_crate_1", "loot_crate_2"},
            {"crucible", "alembic", "alchemical_construct", "advanced_alchemical_construct",
             "advanced_alchemy_furnace", "essentia_reservoir", "essentia_tube", "arcane_door",
             "loot_urn_0", "loot_urn_1", "loot_urn_2", "flesh_block"},
        };
        // Paired by family: 0 expects tone 1 and BASEDRUM, 1 expects tone 3 and HAT, 2 expects
        // tone 4 and BASS, and 3 expects tone 0 and HARP.
        int[] expectedMaterial = {1, 3, 4, 0};
        int checked = 0;
        var instruments = new NoteBlockInstrument[] {
            NoteBlockInstrument.BASEDRUM, NoteBlockInstrument.HAT,
            NoteBlockInstrument.BASS, NoteBlockInstrument.HARP
        };
        try {
            // The source block is placed once and kept for all iterations; only the blocks under
            // it and under the ear change per name.
            level.m_7731_(source, Blocks.f_50065_.m_49966_(), 18);
            for (int family = 0; family < families.length; family++) {
                for (String name : families[family]) {
                    // Registration is asserted before getValue, so an unregistered name is
                    // reported by its key before the block is used.
                    ResourceLocation key = ResourceLocation.parse("thaumcraft:" + name);
                    test.m_246336_(ForgeRegistries.BLOCKS.containsKey(key),
                            "Expected legacy support is registered: " + key);
                    Block block = ForgeRegistries.BLOCKS.getValue(key);
                    // Every possible state of the block is checked, not just its default state.
                    for (BlockState state : block.m_49965_().m_61056_()) {
                        test.m_246336_(ArcaneEarListening.tone(state) == expectedMaterial[family],
                                "Legacy material for every state: " + key);
                    }

                    // The ear position and both support positions are cleared first, so nothing
                    // left by the previous name stays under or at the ear.
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 18);
                    level.m_7731_(source.m_7495_(), Blocks.f_50016_.m_49966_(), 18);
                    level.m_7731_(pos.m_7495_(), block.m_49966_(), 18);
                    level.m_7731_(source.m_7495_(), block.m_49966_(), 18);
                    // The ear is placed only after its support, and updateTone is called right
                    // after, so the ear takes its tone with the new block already beneath it.
                    level.m_7731_(pos, TCArcane.ARCANE_EAR.get().m_49966_(), 18);
                    ArcaneEarBlockEntity ear = (ArcaneEarBlockEntity) level.m_7702_(pos);
                    ear.updateTone();
                    // The ear is registered before the event is posted, so that event can reach
                    // it.
                    ArcaneEarListening.register(ear);

                    // The event uses note 0 and the instrument that the support's default state
                    // reports, so the instrument check also covers the block's own tuning.
                    var play = new NoteBlockEvent.Play(level, source,
                            level.m_8055_(source), 0,
                            block.m_49966_().m_280603_());
                    MinecraftForge.EVENT_BUS.post(play);
                    // One assertion covers both halves: the instrument after posting must match
                    // the family, and the ear must hold exactly 10 signal ticks.
                    test.m_246336_(play.getInstrument() == instruments[family]
                                    && ear.signalTicks() == 10,
                            "Audible note event and receiver agree on legacy material: " + key);
                    checked++;
                }
            }

            // Every ShardType crystal must report tone 3, the same as the glass-like second
            // family.
            for (ShardType type : ShardType.values()) {
                test.m_246336_(ArcaneEarListening.tone(TCArcane.crystal(type).m_49966_()) == 3,
                        "Every elemental crystal uses glass material");
            }
            test.m_246336_(ArcaneEarListening.tone(Blocks.f_50268_.m_49966_()) == 0
                            && ArcaneEarListening.tone(Blocks.f_50135_.m_49966_()) == 2
                            && ArcaneEarListening.tone(Blocks.f_50141_.m_49966_()) == 3,
                    "Existing vanilla tuning exceptions remain");
            // checked counts the named blocks that passed the loop, and the log line reports that
            // count.
            VelleNix.LOGGER.info("PASS legacySupportMaterialsDriveNotesAndArcaneEars: {} supports plus crystals",
                    checked);
            // Success is signalled only after every assertion above has passed.
            test.m_177412_();
        } finally {
            // The source, the ear position and both support positions are reset to f_50016_ even
            // when an assertion ends the test early.
            for (BlockPos cleanup : new BlockPos[] {pos, source, pos.m_7495_(), source.m_7495_()}) {
                level.m_7731_(cleanup, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }
}
