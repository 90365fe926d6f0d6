/*
 * Game tests for timed inventory hover scanning and for the recipe browser data sent to clients.
 * The scan tests call request and tick on InventoryScanning at scheduled ticks. They check
 * eligibility of slots and the cursor tool, the 25-game-tick duration, self scans, and
 * cancellation when the hovered stack's NBT changes. The browser tests check aspect rows for
 * single items against knowledge and NBT. They also drain the full catalog in bounded slices,
 * compare infusion rows with the server's own recipe plans, and round-trip the request and reply
 * packet codecs, including rejection of an oversize query.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.network.BrowserRecipesPacket;
import vellenix.network.BrowserRecipesRequest;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;
import vellenix.research.InventoryScanning;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanIdentity;
import vellenix.research.ScanTargetResolver;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InventoryScanAndBrowserServerTests {
    /**
     * Each fake player gets a random UUID and an ensured knowledge entry, so snapshot calls later
     * can use orElseThrow.
     */
    private static FakePlayer player(GameTestHelper t, String name) {
        var p = new FakePlayer(t.m_177100_(), new GameProfile(UUID.randomUUID(), name));
        KnowledgeSavedData.get(p.f_8924_).ensure(p.m_20148_(), $ -> 0);
        return p;
    }

    private static void passed(GameTestHelper t, String name) {
        VelleNix.LOGGER.info("Continue2 PASS: {}", name);
        t.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 90)
    public static void inventoryHoverScansEmptyItemsAfterLegacyDuration(GameTestHelper t) {
        var p = player(t, "InventoryEmpty");
        var stack = AspectFreeTestItems.create();
        // Precondition: the fixture must resolve to no aspects, or the test would not cover the
        // empty-item case.
        t.m_246336_(ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new).isEmpty(), "Modern empty item fixture");
        p.m_150109_().m_6836_(0, stack);
        // The thaumometer is placed as the cursor tool; the second test shows that eligibility
        // depends on it.
        p.f_36095_.m_142503_(new ItemStack(TCItems.THAUMOMETER.get()));
        var data = KnowledgeSavedData.get(p.f_8924_);
        var key = ScanIdentity.item(stack);
        t.m_177127_(1L, () -> {
            t.m_246336_(InventoryScanning.eligible(p, 0, 36), "Valid own inventory slot");
            // Both a wrong second argument (9) and an out-of-range third (999) must fail, while
            // (0, 36) passes.
            t.m_246336_(!InventoryScanning.eligible(p, 9, 36)
                    && !InventoryScanning.eligible(p, 0, 999), "Reject forged menu and slot");
            InventoryScanning.request(p, 0, 36);
        });
        // Each step is scheduled one tick after its elapsed count, following the first request at
        // tick 1.
        for (int elapsed = 1; elapsed <= 60; elapsed++) {
            int tick = elapsed;
            t.m_177127_(tick + 1, () -> {
                // The request is re-sent every fifth tick throughout, so the scan is kept
                // requested until completion.
                if (tick % 5 == 0) InventoryScanning.request(p, 0, 36);
                // Five tick calls per game tick still must not finish early: the scan must be
                // absent at tick 24 and present from 25 on. That holds only if the timer counts
                // game ticks rather than calls; counting calls would finish at tick 5.
                for (int repeat = 0; repeat < 5; repeat++) InventoryScanning.tick(p);
                boolean scanned = data.snapshot(p.m_20148_()).orElseThrow().scanned(PlayerKnowledge.ScanKind.OBJECT, key);
                t.m_246336_(scanned == tick >= 25, "Only the legacy 25 game-tick duration records an empty scan");
                if (tick == 60) {
                    // Identity and a count of 1 confirm the slot still holds the original stack
                    // object, unconsumed.
                    t.m_246336_(p.m_150109_().m_8020_(0) == stack && stack.m_41613_() == 1, "Scanning never consumes inventory");
                    // Cancelling at the end clears the pending scan state so it does not outlive
                    // the test.
                    InventoryScanning.cancel(p);
                    passed(t, "empty item authoritative hover timer");
                }
            });
        }
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 90)
    public static void inventoryHoverCancelsOnMutationAndScansSelf(GameTestHelper t) {
        var p = player(t, "InventorySelf");
        var other = player(t, "InventoryCancel");
        // Both players get the cursor tool and discover every aspect before scanning.
        for (var player : List.of(p, other)) {
            player.f_36095_.m_142503_(new ItemStack(TCItems.THAUMOMETER.get()));
            KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), $ -> 0, k -> {
                TCAspects.catalog().all().forEach(k::discover);
                return null;
            });
        }
        // Resolved up front to get the kind and identity that the self-scan check at tick 55 looks
        // for.
        var entity = ScanTargetResolver.entity(p).orElseThrow();
        other.m_150109_().m_6836_(0, new ItemStack(Items.f_41904_));
        t.m_177127_(1L, () -> {
            // The argument pair (0, -1) targets the player itself, as the self-scan assertion
            // expects.
            InventoryScanning.request(p, 0, -1);
            InventoryScanning.request(other, 0, 36);
        });
        for (int elapsed = 1; elapsed <= 55; elapsed++) {
            int tick = elapsed;
            t.m_177127_(tick + 1, () -> {
                if (tick % 5 == 0) {
                    InventoryScanning.request(p, 0, -1);
                    // The other player's request is refreshed only up to tick 15, and its item
                    // changes at tick 20, before the 25-tick duration ends.
                    if (tick < 20) InventoryScanning.request(other, 0, 36);
                }
                // Adding a tag to the hovered stack in place is the mutation that must cancel the
                // pending reward.
                if (tick == 20) other.m_150109_().m_8020_(0).m_41784_().m_128405_("changed", 1);
                InventoryScanning.tick(p);
                InventoryScanning.tick(other);
                if (tick == 55) {
                    var data = KnowledgeSavedData.get(p.f_8924_);
                    t.m_246336_(data.snapshot(p.m_20148_()).orElseThrow()
                            .scanned(entity.kind(), entity.identity().orElseThrow()), "Self scans real player entity");
                    // The check uses a fresh, untagged stack's identity, so it asserts that the
                    // original item was never recorded.
                    t.m_246336_(!data.snapshot(other.m_20148_()).orElseThrow()
                            .scanned(PlayerKnowledge.ScanKind.OBJECT, ScanIdentity.item(new ItemStack(Items.f_41904_))),
                            "Changed NBT cancels reward");
                    // Clearing the cursor tool makes eligible false for a slot that was valid
                    // earlier.
                    other.f_36095_.m_142503_(ItemStack.f_41583_);
                    t.m_246336_(!InventoryScanning.eligible(other, 0, 36), "Removing cursor tool prevents requests");
                    InventoryScanning.cancel(p); InventoryScanning.cancel(other);
                    passed(t, "self scan and slot mutation cancellation");
                }
            });
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void browserItemsRespectKnowledgeAndNbt(GameTestHelper t) {
        // Fresh knowledge with no discoveries, to show that browser aspect rows do not depend on
        // research.
        var knowledge = new PlayerKnowledge(TCAspects.catalog());
        var sword = new ItemStack(Items.f_42383_);
        // The third argument is false here and true in the packet test; both yield aspect rows.
        var unscanned = BrowserRecipes.item(sword, knowledge, false).orElseThrow();
        t.m_246336_(unscanned.aspectOutputs().equals(BrowserRecipe.amounts(
                ItemStackAspects.resolve(sword).orElseThrow())), "Unscanned items expose complete JEI aspects");
        // The scan is stored under the item identity prefixed with "@"; the resulting row must
        // stay static and keep the same amounts.
        knowledge.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "@" + ScanIdentity.item(sword));
        var partial = BrowserRecipes.item(sword, knowledge, false).orElseThrow();
        t.m_246336_(!partial.dynamic() && partial.aspectOutputs().equals(unscanned.aspectOutputs()),
                "Scanning does not change JEI visibility");
        TCAspects.catalog().all().forEach(knowledge::discover);
        var plain = BrowserRecipes.item(sword, knowledge, false).orElseThrow();
        t.m_246336_(plain.aspectOutputs().equals(BrowserRecipe.amounts(
                ItemStackAspects.resolve(sword).orElseThrow())), "Exact resolved amounts");
        // Enchanting at level 3 changes the resolved aspects, so the row must differ from the
        // plain sword's.
        sword.m_41663_(Enchantments.f_44977_, 3);
        var enchanted = BrowserRecipes.item(sword, knowledge, false).orElseThrow();
        t.m_246336_(!enchanted.aspectOutputs().equals(plain.aspectOutputs()),
                "Enchantment aspect bonuses included");
        t.m_246336_(ItemStack.m_150942_(enchanted.inputs().get(0).get(0), sword), "NBT retained in source recipe");
        // A null knowledge argument must still produce a row with the enchanted amounts.
        t.m_246336_(BrowserRecipes.item(sword, null, false).orElseThrow().aspectOutputs()
                .equals(enchanted.aspectOutputs()), "Missing knowledge must not gate JEI");
        passed(t, "public aspect lookup and NBT values");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 2_000)
    public static void browserCatalogGatesResearchAndUsesRealRecipes(GameTestHelper t) {
        var p = player(t, "BrowserCatalog");
        p.m_143403_(GameType.SURVIVAL);
        // The survival list serves both as the research-gate check and as the size reference for
        // the creative catalog.
        var survival = BrowserRecipes.recipes(p);
        t.m_246336_(survival.stream().anyMatch(r -> !r.research().isEmpty()),
                "Fresh survival can browse locked research recipes");
        p.m_143403_(GameType.CREATIVE);
        var cursor = BrowserRecipes.catalog(p);
        var all = new ArrayList<BrowserRecipe>();
        // Timing slots: [0] total nanoseconds, [1] longest single slice, [2] number of slices.
        long[] timing = new long[3];
        t.m_177423_(() -> {
            long before = cursor.completedWork();
            long start = System.nanoTime();
            // Each call drains one slice of up to 4,096 work units; until the cursor is done, the
            // code returns before the final checks.
            all.addAll(cursor.drain(4_096, 2_000_000L));
            long elapsed = System.nanoTime() - start;
            timing[0] += elapsed;
            timing[1] = Math.max(timing[1], elapsed);
            timing[2]++;
            t.m_246336_(cursor.completedWork() - before <= 4_096, "Work-unit limit respected");
            if (!cursor.done()) return;
            for (String type : List.of("arcane", "crucible", "infusion", "aspect_combine"))
                t.m_246336_(all.stream().anyMatch(r -> r.kind().equals(type)), "Creative includes " + type);
            // The creative catalog must match the survival list in size, so neither game mode nor
            // research changes which recipes appear.
            t.m_246336_(all.size() == survival.size(),
                    "All JEI recipe categories are independent of game mode and research");
            t.m_246336_(all.stream().anyMatch(r -> r.kind().equals("arcane") && r.output().m_41782_()),
                    "Dynamic wand NBT output");
            for (var row : all) {
                if (row.kind().equals("infusion")) {
                    // Row ids carry a suffix after the last slash, which is stripped to recover
                    // the recipe id; for example, "thaumcraft:x/0" becomes "thaumcraft:x".
                    var id = ResourceLocation.parse(row.id().substring(0, row.id().lastIndexOf('/')));
                    var actual = (InfusionRecipe) t.m_177100_().m_7465_().m_44043_(id).orElseThrow();
                    // Input 0 is the center item, and each later input list is one pedestal,
                    // sampled by its first option.
                    var center = row.inputs().get(0).get(0);
                    var pedestal = row.inputs().subList(1, row.inputs().size()).stream()
                            .map(options -> options.get(0)).toList();
                    t.m_246336_(actual.m_5818_(new InfusionRecipe.Input(
                            center, pedestal, key -> true), t.m_177100_()),
                            "Displayed infusion ingredients match the actual recipe: " + row.id());
                    // The plan built for the displayed center supplies the aspect, xp and output
                    // values the row must equal.
                    var plan = actual.plan(center);
                    t.m_246336_(row.aspectInputs().equals(BrowserRecipe.amounts(plan.aspects()))
                            && row.xp() == plan.xp(), "Infusion display agrees with server costs");
                    var expectedOutput = plan.output().apply(center);
                    t.m_246336_(ItemStack.m_41728_(row.output(), expectedOutput),
                            "Infusion output agrees with server NBT: " + row.id()
                                    + " center=" + center.m_41739_(new CompoundTag())
                                    + " displayed=" + row.output().m_41739_(new CompoundTag())
                                    + " expected=" + expectedOutput.m_41739_(new CompoundTag()));
                }
                // Each compound-aspect row must consume exactly two component units in total.
                if (row.kind().equals("aspect_combine"))
                    t.m_246336_(row.aspectInputs().values().stream().mapToInt(Integer::intValue).sum() == 2,
                            "Compound consumes two components");
            }
            VelleNix.LOGGER.info("Continue2 browser catalog: {} recipes, {} slices, {} ms generation total, {} ms max slice",
                    all.size(), timing[2], timing[0] / 1_000_000L, timing[1] / 1_000_000L);
            passed(t, "server catalog research gates and actual recipe plans");
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void browserPacketsPreserveNbtAndRejectOversize(GameTestHelper t) {
        var stack = new ItemStack(Items.f_42388_);
        stack.m_41663_(Enchantments.f_44977_, 2);
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            // Request id 17 with the catalog flag false must decode with the same id, flag and
            // enchanted stack.
            new BrowserRecipesRequest(17, false, List.of(stack)).encode(buffer);
            var request = BrowserRecipesRequest.decode(buffer);
            t.m_246336_(request.request() == 17 && !request.catalog()
                    && ItemStack.m_41728_(stack, request.stacks().get(0)), "Request roundtrip");
            // Clearing the buffer between cases makes each decode read only the bytes just
            // written.
            buffer.clear();
            // No knowledge is passed, and the third argument is true, the flag the other tests
            // leave false.
            var row = BrowserRecipes.item(stack, null, true).orElseThrow();
            new BrowserRecipesPacket(17, false, true, List.of(row)).encode(buffer);
            var reply = BrowserRecipesPacket.decode(buffer);
            var copy = reply.recipes().get(0);
            t.m_246336_(reply.last() && copy.aspectOutputs().equals(row.aspectOutputs())
                    && ItemStack.m_41728_(copy.inputs().get(0).get(0), stack), "Reply amount and NBT roundtrip");
            buffer.clear();
            // Written in the order a request is read, so 33 falls in the count position and the
            // decode must throw IllegalArgumentException.
            buffer.m_130130_(1); buffer.writeBoolean(false); buffer.m_130130_(33);
            boolean rejected = false;
            try { BrowserRecipesRequest.decode(buffer); } catch (IllegalArgumentException e) { rejected = true; }
            t.m_246336_(rejected, "Oversize client query rejected");
        } finally { buffer.release(); }
        passed(t, "browser packet codecs and bounds");
    }
}
