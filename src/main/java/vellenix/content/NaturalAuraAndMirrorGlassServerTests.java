/*
 * Server game tests for natural aura placement and for the mirrored glass arcane recipe. The first
 * test scans every registered biome for the natural_aura feature. The second sets node rarity to
 * 36 and calls wildNode with a Roll random source in a custom dimension and at a far End chunk. It
 * also queries allowsWildNodes for several End chunks and the Outer Lands. The last test crafts
 * mirrored glass in an arcane workbench and checks the output, the vis paid, the inputs consumed
 * and that a different pane is rejected.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

import thaumcraft.api.ThaumcraftApiHelper;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NaturalAuraAndMirrorGlassServerTests {
    // Random source that forces the node-rarity roll (bound 36) to hit or miss and counts those rolls
    private static class Roll extends LegacyRandomSource {
        /**
         * Set once at construction: decides whether the intercepted roll succeeds.
         */
        final boolean hit;
        /**
         * Counts the bound-36 calls so the tests can check that wildNode rolls exactly once per
         * attempt.
         */
        int rolls;
        /**
         * The fixed seed keeps every random method not overridden here deterministic.
         */
        Roll(boolean hit) { super(929L); this.hit = hit; }
        /**
         * Only a bound of 36 is treated as the rarity roll: it is counted and returns 0 when hit
         * is set and 1 otherwise. Every other bound returns 0 and is not counted.
         */
        @Override public int m_188503_(int bound) {
            if (bound == 36) { ++rolls; return hit ? 0 : 1; }
            return 0;
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void naturalAuraInjectedIntoUntaggedAndEndBiomes(GameTestHelper h) {
        Registry<Biome> biomes = h.m_177100_().m_9598_()
                .m_175515_(Registries.f_256952_);
        for (Holder.Reference<Biome> biome : biomes.m_203611_().toList()) {
            // Gathers the feature holders from every generation step of the biome and counts those
            // whose id is thaumcraft:natural_aura; any count other than 1, missing or duplicated,
            // fails for that biome.
            long count = biome.m_203334_().m_47536_().m_47818_().stream()
                    .flatMap(set -> set.m_203614_()).filter(p -> p.m_203373_(
                            ResourceLocation.parse("thaumcraft:natural_aura"))).count();
            h.m_246336_(count == 1L, "Exactly one aura dispatcher in biome "
                    + biome.m_205785_().m_135782_());
        }
        // The report929:untagged biome has neither of the two checked tags, so its passing scan
        // above shows injection does not depend on those tags.
        Holder.Reference<Biome> sparse = biomes.m_246971_(ResourceKey.m_135785_(
                Registries.f_256952_, ResourceLocation.parse("report929:untagged")));
        h.m_246336_(!sparse.m_203656_(BiomeTags.f_215817_)
                && !sparse.m_203656_(BiomeTags.f_207612_),
                "Test biome has no legacy injection tags");
        h.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 400)
    public static void naturalAuraCustomDimensionAndEndOuterIsland(GameTestHelper h) {
        TCConfig.Server config = TCConfig.SERVER;
        // Node rarity is shared server config, so the old value is saved here and written back in
        // the finally block even when a check fails.
        int previous = config.nodeRarity.get();
        try {
            // 36 matches the bound that Roll intercepts, so the forced hit or miss applies to this
            // rarity roll.
            config.nodeRarity.set(36);
            ServerLevel custom = h.m_177100_().m_7654_().m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_, ResourceLocation.parse("report929:sky")));
            h.m_246336_(custom != null, "Custom test dimension loaded");
            checkSurface(h, custom, new ChunkPos(8, 8));
            ServerLevel end = h.m_177100_().m_7654_().m_129880_(Level.f_46430_);
            // Chunk (80, 0) of the End is checked with the same surface routine as the custom
            // dimension.
            checkSurface(h, end, new ChunkPos(80, 0));
            // Chunks 0, 64 and 65 of the End, plus chunk 80 of the Outer Lands, must all allow
            // wild nodes.
            h.m_246336_(NaturalAuraStructures.allowsWildNodes(Level.f_46430_, new ChunkPos(0, 0))
                    && NaturalAuraStructures.allowsWildNodes(Level.f_46430_, new ChunkPos(64, 0))
                    && NaturalAuraStructures.allowsWildNodes(Level.f_46430_, new ChunkPos(65, 0)),
                    "Refactor requirement enables every dimension, including the central End");
            h.m_246336_(NaturalAuraStructures.allowsWildNodes(TCEldritch.OUTER_LANDS,
                    new ChunkPos(80, 0)), "Outer Lands now follow the configurable all-dimension default");
            h.m_177412_();
        } finally {
            config.nodeRarity.set(previous);
        }
    }

    private static void checkSurface(GameTestHelper h, ServerLevel level, ChunkPos chunk) {
        // The node column is placed at the chunk's corner block coordinates, at height 100.
        BlockPos pos = new BlockPos(chunk.m_45604_(), 100, chunk.m_45605_());
        // Loads the 3x3 block of chunks around the target before any block is written or generated
        // there.
        for (int cx = chunk.f_45578_ - 1; cx <= chunk.f_45578_ + 1; ++cx)
            for (int cz = chunk.f_45579_ - 1; cz <= chunk.f_45579_ + 1; ++cz)
                level.m_6325_(cx, cz);
        // Runs from the level's minimum to its maximum build height, placing one block at y 100
        // and the state later used for clearing at every other height. The column therefore has a
        // single surface block.
        for (int y = level.m_141937_(); y < level.m_151558_(); ++y)
            level.m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()),
                    y == 100 ? Blocks.f_50259_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
        // A forced miss must return false after exactly one rarity roll, so a miss may not retry.
        Roll miss = new Roll(false);
        h.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, miss, false) && miss.rolls == 1,
                "One normal-rarity miss, no extra attempts in " + level.m_46472_().m_135782_());
        // A forced hit must return true, again after exactly one roll.
        Roll hit = new Roll(true);
        h.m_246336_(NaturalAuraStructures.wildNode(level, chunk, hit, false) && hit.rolls == 1,
                "One normal-rarity hit in " + level.m_46472_().m_135782_());
        // The node is expected one block above the y 100 surface block, at y 101.
        h.m_246336_(level.m_7702_(pos.m_7494_()) instanceof AuraNodeBlockEntity,
                "Node is above island terrain, not in void");
        // Both the node and its surface block are cleared, so that, e.g., a forced hit on the now
        // uniform column must return false.
        level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, new Roll(true), false),
                "Empty void column creates no node");
    }

    @GameTest(template = "wand_test_empty")
    public static void mirroredGlassLegacyArcaneRecipeAndPayment(GameTestHelper h) {
        // Crafts mirrored glass for a fake player that has BASICARTIFACE research. It checks the
        // output, the vis paid and the inputs consumed, then swaps one input for a different pane
        // and expects no output; the finally block restores the block and the menu.
        ServerLevel level = h.m_177100_();
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        BlockState original = level.m_8055_(pos);
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "MirrorGlassTest"));
        player.m_20219_(pos.m_252807_());
        player.m_143403_(GameType.SURVIVAL);
        ThaumcraftApiHelper.completeResearch(player, "BASICARTIFACE");
        try {
            level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 3);
            ArcaneWorkbenchBlockEntity table =
                    (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
            // Inputs sit in slots 2 and 7, apart from each other, which the message calls
            // scattered; each holds two so one craft leaves one.
            table.m_6836_(2, new ItemStack(TCItems.material(MaterialType.QUICKSILVER), 2));
            table.m_6836_(7, new ItemStack(Items.f_42027_, 2));
            ItemStack wand = TCItems.CASTING_WAND.get().create(
                    WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
            table.m_6836_(10, wand);
            ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(
                    1, player.m_150109_(), table);
            player.f_36096_ = menu;
            menu.refresh();
            h.m_246336_(menu.m_38853_(0).m_7993_().m_150930_(TCItems.material(MaterialType.MIRROR_GLASS)),
                    "Scattered inputs produce mirrored glass");
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            h.m_246336_(menu.m_142621_().m_150930_(TCItems.material(MaterialType.MIRROR_GLASS))
                            && menu.m_142621_().m_41613_() == 1,
                    "One mirrored glass output");
            // After one craft both ignis and terra must read 9000, which the message counts as 10
            // vis of each.
            h.m_246336_(wand.m_41783_().m_128451_("ignis") == 9000
                            && wand.m_41783_().m_128451_("terra") == 9000,
                    "Exactly 10 fire and 10 earth vis consumed");
            h.m_246336_(table.m_8020_(2).m_41613_() == 1
                            && table.m_8020_(7).m_41613_() == 1,
                    "Consumes one quicksilver and one pane");

            // Slot 7 gets a different item, which the message calls a colored pane; the grid must
            // then produce nothing.
            table.m_6836_(7, new ItemStack(Items.f_42190_));
            menu.refresh();
            h.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(),
                    "Colored panes rejected like legacy colorless ore tag");
            h.m_177412_();
        } finally {
            level.m_7731_(pos, original, 3);
            player.f_36096_ = player.f_36095_;
        }
    }
}
