/*
 * Game tests comparing a client-side aspect evaluator, built in isolation from a server data
 * snapshot, against the live server evaluator. The tests check that results match for every
 * enumerated stack, and that the cache adds entries only for aspect-relevant stack state. They
 * also check that file deltas merge and remove cleanly without touching server data, and that
 * aspect inputs survive the sync frame codec. The helper isolated wraps a file set with the shared
 * aspect catalog and a registry-backed item tag lookup, and the other tests build their evaluators
 * through it. Two tests spread work over several runs of a lambda through a captured index array.
 */
package vellenix.content;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.AspectInputDelta;
import vellenix.aspect.sync.BundledAspectData;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.network.AspectDataFrame;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.InventoryAspectDisplay;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanIdentity;

/** Verifies isolated client aspect-table mechanics. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ClientAspectDataServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void clientAspectTablePrewarmsAndCachesOnlyRelevantState(GameTestHelper t) {
        // The cache draws on an isolated copy of the snapshot, so each cached result can be
        // checked against ItemStackAspects.resolve, which reads the server's own data.
        ItemAspectCache cache = new ItemAspectCache(isolated(ServerAspectData.snapshot()));
        ArrayList<ItemStack> stacks = new ArrayList<>();
        BrowserQueryStacks.enumerate(stacks::add);
        // A one-element array lets the lambda move the index forward and keep it between runs,
        // since a captured local variable could not be reassigned.
        int[] at = {0};
        t.m_177423_(() -> {
            // Resolve up to 32 stacks per tick and compare each against the server evaluator.
            for (int i = 0; i < 32 && at[0] < stacks.size(); i++) {
                ItemStack stack = stacks.get(at[0]++);
                ItemAspectCache.Result actual = cache.resolve(stack);
                // A stack that has no server aspects counts as an empty AspectAmounts, so it
                // matches an empty cached result instead of failing on an absent Optional.
                t.m_246336_(actual.amounts().view().equals(ItemStackAspects.resolve(stack)
                        .orElseGet(AspectAmounts::new).view()), "Cached prewarm parity: " + stack);
            }
            // Until every stack has been resolved and compared, the lambda stops here. The checks
            // below therefore run once, after the table is fully prewarmed.
            if (at[0] < stacks.size()) {
                return;
            }

            // This size after prewarm is the baseline that every later growth assertion measures
            // against.
            int initial = cache.size();
            long start = System.nanoTime();
            ItemStack pearl = new ItemStack(Items.f_42584_);
            Map<Aspect, Integer> expected = cache.resolve(pearl).amounts().view();
            // The one-million-byte payload is added once and stays on the stack for all 10,000
            // resolves. Their total time is logged but never asserted.
            pearl.m_41784_().m_128382_("unrelated_payload", new byte[1_000_000]);
            for (int i = 0; i < 10_000; i++) {
                // Non-aspect NBT and the stack count must not change the cached entry.
                pearl.m_41784_().m_128405_("unrelated_energy", i);
                // The count cycles from 1 to 16: i=0 gives 1, i=15 gives 16, and i=16 gives 1
                // again.
                pearl.m_41764_((i % 16) + 1);
                t.m_246336_(cache.resolve(pearl).amounts().view().equals(expected),
                        "Irrelevant NBT must reuse result");
            }
            t.m_246336_(cache.size() == initial,
                    "Inventory moves/irrelevant NBT never add or evict table entries");
            long elapsed = System.nanoTime() - start;

            // An enchanted stack is a state that prewarm is expected to lack, so resolving it must
            // grow the table by exactly one entry.
            ItemStack sword = new ItemStack(Items.f_42388_);
            sword.m_41663_(Enchantments.f_44977_, 3);
            cache.resolve(sword);
            t.m_246336_(cache.size() == initial + 1, "New enchantment adds only one entry");
            // Setting damage to 40 and adding a custom name must reach the entry already created
            // for the enchanted stack, so the size stays at initial + 1.
            sword.m_41721_(40);
            sword.m_41714_(Component.m_237113_("Renamed"));
            cache.resolve(sword);
            t.m_246336_(cache.size() == initial + 1, "Damage and name reuse cached enchanted result");

            ItemStack essence = new ItemStack(TCItems.WISP_ESSENCE.get());
            // Stored aer of 4 and then 12 on the same stack must give different results, which
            // shows that the stored-aspect NBT reaches the evaluation.
            TCItems.WISP_ESSENCE.get().setStoredAspects(essence,
                    new AspectAmounts().add(TCAspects.catalog().require("aer"), 4));
            ItemAspectCache.Result before = cache.resolve(essence);
            TCItems.WISP_ESSENCE.get().setStoredAspects(essence,
                    new AspectAmounts().add(TCAspects.catalog().require("aer"), 12));
            ItemAspectCache.Result after = cache.resolve(essence);
            t.m_246336_(!before.amounts().view().equals(after.amounts().view()),
                    "Stored-aspect callback sees changed NBT");
            // A caller mutating a returned result must not be able to poison the table.
            after.amounts().add(TCAspects.catalog().require("aer"), 100);
            t.m_246336_(!after.amounts().view().equals(cache.resolve(essence).amounts().view()),
                    "Caller cannot mutate table");
            // elapsed / 1_000_000d turns nanoseconds into fractional milliseconds; for example,
            // 2,500,000 ns is logged as 2.5.
            VelleNix.LOGGER.info("CLIENT_ASPECT_CACHE PASS: {} prewarmed states; "
                    + "10000 hits with 1MB unrelated NBT in {} ms; no new entries",
                    initial, elapsed / 1_000_000d);
            t.m_177412_();
        });
    }

    /**
     * Builds an evaluator over the given files with the shared catalog. Tag membership is answered
     * by looking up the item registered under the given id and testing it against an item tag
     * created from the tag string, so no client-side tag state is used.
     */
    private static AspectCalculationData isolated(AspectDataSet files) {
        return new AspectCalculationData(files, TCAspects.catalog(), (id, tag) -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id))
                .m_204114_().m_203656_(ItemTags.create(ResourceLocation.parse(tag))));
    }

    /**
     * Besides the enumerated browser stacks, this appends an enchanted stack, a built casting wand
     * and a wisp essence holding 4 aer, which are states the enumeration may not produce. Each
     * stack must match the server on both its aspect amounts and its scan identity.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void clientAspectSnapshotMatchesServerForAllEnumeratedStacks(GameTestHelper t) {
        AspectCalculationData data = isolated(ServerAspectData.snapshot());
        ArrayList<ItemStack> stacks = new ArrayList<>();
        BrowserQueryStacks.enumerate(stacks::add);
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41663_(Enchantments.f_44977_, 3);
        stacks.add(sword);
        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
        stacks.add(wand);
        ItemStack essence = new ItemStack(TCItems.WISP_ESSENCE.get());
        TCItems.WISP_ESSENCE.get().setStoredAspects(essence,
                new AspectAmounts().add(TCAspects.catalog().require("aer"), 4));
        stacks.add(essence);
        int[] at = {0};
        t.m_177423_(() -> {
            for (int i = 0; i < 32 && at[0] < stacks.size(); i++) {
                ItemStack stack = stacks.get(at[0]++);
                var server = ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new);
                var client = ItemStackAspects.resolve(stack, data).orElseGet(AspectAmounts::new);
                t.m_246336_(server.view().equals(client.view()), "Isolated evaluator differs: " + stack);
                t.m_246336_(ScanIdentity.item(stack).equals(ScanIdentity.item(stack, data)),
                        "Scan identity differs: " + stack);
            }
            // The lambda finishes only once the index reaches the list size. Until then each run
            // handles a batch of up to 32 stacks and returns.
            if (at[0] == stacks.size()) {
                VelleNix.LOGGER.info("CLIENT_ASPECTS PASS: {} item states match server", stacks.size());
                t.m_177412_();
            }
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 300)
    public static void clientAspectDeltaOverrideDoesNotMutateServerData(GameTestHelper t) {
        AspectDataSet baseline = ServerAspectData.snapshot();
        // The baseline files are copied into a new TreeMap, so adding the override leaves baseline
        // untouched for the later comparisons.
        TreeMap<String, String> files = new TreeMap<>(baseline.files());
        ItemAspectRule rule = new ItemAspectRule(List.of("minecraft:ender_pearl"), null,
                List.of(new ItemAspectRule.Quantity("aer", 19)), false);
        // The override rule gives 19 aer to minecraft:ender_pearl under a new key that the
        // baseline lacks.
        files.put("item_aspects/zz_sync:override", ItemAspectJson.encode(List.of(rule)).toString());
        AspectDataSet changed = new AspectDataSet(files);
        // missing lists the keys whose hashes appear in changed but which baseline cannot supply;
        // only the new override key is expected.
        var missing = AspectDataSet.missing(changed.hashes(), baseline.files());
        t.m_246336_(missing.equals(List.of("item_aspects/zz_sync:override")),
                "Only server addition is transferred");
        // The merge is built from changed's hashes, the files the receiver already holds, and only
        // the selected missing files, the same pieces a client would have after receiving just the
        // new entries.
        AspectDataSet merged = AspectDataSet.merge(changed.hashes(), baseline.files(),
                changed.select(missing));
        ItemStack stack = new ItemStack(Items.f_42584_);
        AspectAmounts before = ItemStackAspects.resolve(stack).orElseThrow();
        // oldTable and newTable are separate generations over baseline and merged data, so the
        // first must keep its earlier result after the second is built.
        ItemAspectCache oldTable = new ItemAspectCache(isolated(baseline));
        ItemAspectCache.Result oldResult = oldTable.resolve(stack);
        ItemAspectCache newTable = new ItemAspectCache(isolated(merged));
        AspectAmounts local = newTable.resolve(stack).amounts();
        // before is copied before aer 19 is merged into it, so before stays unchanged for the
        // server-side comparison below.
        t.m_246336_(local.view().equals(before.copy()
                .merge(TCAspects.catalog().require("aer"), 19).view()),
                "Additional base definition merges by maximum in the isolated client evaluator");
        t.m_246336_(before.view().equals(ItemStackAspects.resolve(stack).orElseThrow().view()),
                "Client snapshot cannot change integrated server");
        t.m_246336_(oldTable.resolve(stack).amounts().view().equals(oldResult.amounts().view()),
                "Reload replaces a generation rather than mutating cached results");
        // Only one stack has been resolved through newTable so far, so it must hold exactly one
        // entry.
        t.m_246336_(newTable.size() == 1,
                "Only queried item is initially added to new table");
        // The target hashes come from baseline and no new payload is supplied, so the override
        // file, which has no baseline hash, must drop out and leave exactly the baseline files.
        AspectDataSet restored = AspectDataSet.merge(baseline.hashes(), merged.files(), Map.of());
        t.m_246336_(restored.files().equals(baseline.files()), "Removed server-only file does not survive reload");
        PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
        String identity = ScanIdentity.item(stack, isolated(merged));
        // Before any scan is recorded, the display for this identity must be empty even though
        // local amounts exist.
        t.m_246336_(InventoryAspectDisplay.present(identity, local, knowledge).isEmpty(),
                "Local calculation preserves unscanned display gate");
        // Records a thaumometer object scan of the same identity, which opens the scan gate for
        // the checks below.
        knowledge.rememberScan(PlayerKnowledge.ScanKind.OBJECT,
                PlayerKnowledge.ScanMode.THAUMOMETER.key(identity));
        // The amounts hold praecantatio at 19, an aspect not yet discovered. The display must show
        // one icon with an empty name and a count of 0.
        AspectAmounts concealed = new AspectAmounts()
                .add(TCAspects.catalog().require("praecantatio"), 19);
        t.m_246336_(InventoryAspectDisplay.present(identity, concealed, knowledge)
                .equals(List.of(new InventoryAspectDisplay.Icon("", 0))),
                "Unknown aspect identity stays hidden");
        // Once praecantatio is discovered, the same amounts must display as an icon named
        // praecantatio with a count of 19.
        knowledge.discover(TCAspects.catalog().require("praecantatio"));
        t.m_246336_(InventoryAspectDisplay.present(identity, concealed, knowledge)
                .equals(List.of(new InventoryAspectDisplay.Icon("praecantatio", 19))),
                "Known scanned aspect is displayed locally");
        VelleNix.LOGGER.info("CLIENT_ASPECTS PASS: delta override, removal and side isolation");
        t.m_177412_();
    }

    /**
     * The server's input delta is split into frames. Each frame is written to and read back from a
     * Netty buffer through AspectDataFrame, then fed to a Receiver. The reassembled delta, applied
     * over the bundled definitions, must reproduce the server's effective files.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 300)
    public static void clientAspectFramesRoundTripEffectiveServerSnapshot(GameTestHelper t) {
        AspectDataSet server = ServerAspectData.snapshot();
        Map<String, String> delta = ServerAspectData.inputs();
        List<byte[]> frames = AspectDataTransfer.encode(delta);
        var receiver = new AspectDataTransfer.Receiver();
        // received stays null until the receiver reports a finished result. The orElse(received)
        // call keeps the last finished value while later frames return empty.
        Map<String, String> received = null;
        t.m_246336_(delta.keySet().stream().noneMatch(AspectInputDelta::generated),
                "No generated tables are sent");
        Map<String, String> bundled = BundledAspectData.all();
        // Every value sent must differ from the bundled value under the same key. A key absent
        // from bundled compares against null, so it always passes.
        delta.forEach((key, value) -> t.m_246336_(!value.equals(bundled.get(key)),
                "Unchanged bundled definitions are never sent"));
        for (int i = 0; i < frames.size(); i++) {
            // Each frame gets its own buffer, released in finally so it is freed even if encoding
            // or decoding throws.
            var buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                new AspectDataFrame(12, true, i, frames.size(), frames.get(i)).encode(buffer);
                var frame = AspectDataFrame.decode(buffer);
                received = receiver.accept(frame.index(), frame.count(), frame.bytes()).orElse(received);
            } finally {
                buffer.release();
            }
        }
        // Applying the received delta to the bundled files and diffing the result against the
        // server snapshot must leave nothing, so no custom input was lost or changed in transit.
        t.m_246336_(AspectInputDelta.between(AspectInputDelta.apply(bundled, received), server.files()).isEmpty(),
                "Custom inputs survive network codec");
        VelleNix.LOGGER.info("CLIENT_ASPECTS PASS: {} custom inputs in {} sync frames; no generated tables",
                delta.size() - 1, frames.size());
        t.m_177412_();
    }
}
