/*
 * Exports, as a game test, every registered block state that passes an eligibility predicate at
 * one test position, together with its legacy scan identity, into a pretty-printed JSON file. Each
 * block's possible states are filtered, looked up through BlockScanTargets, and then either
 * written as a row or tallied as unmapped. The totals and the rows form the document root. The
 * file goes to a directory taken from a system property, and the run finishes after a nonempty
 * check and a log line.
 */
package vellenix.content;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.recipe.RecipeAspectData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WardingStateInventoryServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 400)
    public static void exportWardingEligibleLegacyStates(GameTestHelper test) throws IOException {
        ServerLevel level = test.m_177100_();
        // The eligibility predicate below is evaluated against this one position, so every state
        // is judged at the same place.
        BlockPos local = test.m_177449_(new BlockPos(4, 20, 4));
        JsonArray entries = new JsonArray();
        HashSet<String> blocks = new HashSet<>();
        int unmapped = 0;
        for (Block block : ForgeRegistries.BLOCKS) {
            for (BlockState state : block.m_49965_().m_61056_()) {
                // States rejected here are neither written nor counted as unmapped; only eligible
                // states reach the mapping lookup.
                if (state.m_155947_() || state.m_60795_() || !state.m_60804_(level, local)) continue;
                Optional<BlockScanMapping.Target> target = BlockScanTargets.target(state);
                // A state with no target, or with a target that has no legacy key, only raises the
                // unmapped tally; for example, three such states give unmapped_eligible_states 3
                // and add no rows.
                if (target.isEmpty() || target.get().legacyKey() == null) { unmapped++; continue; }
                RecipeAspectData.Key legacy = target.get().legacyKey();
                // The set holds block IDs, so a block with many mapped states still counts once in
                // the blocks total.
                String block_id = ForgeRegistries.BLOCKS.getKey(block).toString(); blocks.add(block_id);
                JsonObject row = new JsonObject(); row.addProperty("block", block_id); row.addProperty("class", block.getClass().getName());
                row.addProperty("legacy_picked_item", legacy.item()); row.addProperty("legacy_picked_metadata", legacy.metadata());
                // Properties are sorted by name before insertion, so the JSON object lists them in
                // the same order on every run.
                JsonObject properties = new JsonObject(); BlockScanTargets.properties(state).entrySet().stream()
                        .sorted(Map.Entry.comparingByKey()).forEach(entry -> properties.addProperty(entry.getKey(), entry.getValue()));
                row.add("properties", properties); entries.add(row);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("note", "Eligible state predicate plus known legacy scan identities; picked metadata is not storage metadata. Unmapped modern or missing states require classification.");
        root.addProperty("blocks", blocks.size());
        root.addProperty("states", entries.size());
        root.addProperty("unmapped_eligible_states", unmapped);
        root.add("entries", entries);
        // The relative default resolves against the process working directory, and writeString
        // replaces any earlier file of the same name.
        Path directory = Path.of(System.getProperty("tc4.validationOutput", "validation-output"));
        Files.createDirectories(directory);
        Path file = directory.resolve("warding-eligible-states.json");
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        // The check runs after the file is written, so an empty inventory still leaves a JSON file
        // that reports states 0.
        test.m_246336_(!entries.isEmpty(), "Loaded registry inventory is nonempty");
        VelleNix.LOGGER.info("EXPORTED warding state inventory: {} blocks, {} known states, {} eligible unmapped states; this is inventory, not a parity PASS", blocks.size(), entries.size(), unmapped);
        test.m_177412_();
    }
}
