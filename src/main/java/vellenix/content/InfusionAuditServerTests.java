/*
 * Game tests that drive the infusion code directly on a server level. InfusionLayout.scan is
 * checked for pedestal order and the symmetry score. InfusionInstability.apply is forced through
 * each weighted event and the warp event. InfusionProcess.cycle runs against a recording host, and
 * the file ends with a FocusEffectPacket round trip. The pedestal helper builds pedestals with
 * tagged stacks that later checks compare against. Tests that change shared state (bus listeners,
 * the disableWarp config value, spawned entities) undo it in finally blocks, and each test logs a
 * PASS line and calls m_177412_ only after all its assertions.
 */
package vellenix.content;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/**
 * One-tick server checks of infusion layout, instability, warp and process behavior against the old mod.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionAuditServerTests {
    /**
     * Places an arcane pedestal and fills it through setFromInfusion. The stack gets an "Audit"
     * tag so that later m_41728_ comparisons catch any loss of NBT, not just of count. The layout
     * test passes an amount of 0 for pedestals that should score as unoccupied, and 1 or 64 for
     * occupied ones.
     */
    private static ArcanePedestalBlockEntity pedestal(ServerLevel level, BlockPos position, int amount) {
        level.m_7731_(position, TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
        var entity = (ArcanePedestalBlockEntity) level.m_7702_(position);
        var stack = new ItemStack(Items.f_42415_, amount);
        stack.m_41784_().m_128359_("Audit", "whole-stack");
        entity.setFromInfusion(stack);
        return entity;
    }

    /** Covers the old scanner's exact columns/order, bounds, float math, and increasing symmetry. */
    @GameTest(template = "wand_test_empty")
    public static void infusionLayoutRetainsScanOrderBoundsAndFloatSymmetry(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos center = helper.m_177449_(new BlockPos(3, 20, 3));
        // Overwrites a box one block wider than the scan limits the test probes (±12 horizontally,
        // 5 up, 10 down), so leftover blocks cannot shift the symmetry totals.
        for (BlockPos clear : BlockPos.m_121940_(center.m_7918_(-13, -11, -13), center.m_7918_(13, 6, 13))) {
            level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 18);
        }

        // Expected scan order sorts by x, then z, then depth: (-8,-8) comes before (-8,8), then
        // (8,-8) and (8,8). The two pairs (-8,-1,-8)/(8,-1,8) and (-8,-10,8)/(8,-10,-8) mirror
        // through the centre, so four empty pedestals score 0.
        List<BlockPos> expected = List.of(new BlockPos(-8, -1, -8), new BlockPos(-8, -10, 8), new BlockPos(8, -10, -8), new BlockPos(8, -1, 8)).stream()
                .map(center::m_121955_).toList();
        for (BlockPos position : expected) pedestal(level, position, 0);
        // Decoy pedestals that break the column, order, height or central-column rules.
        for (BlockPos offset : List.of(new BlockPos(-8, -2, -8), new BlockPos(-9, -1, 0), new BlockPos(0, -2, 0), new BlockPos(1, 0, 0), new BlockPos(2, -11, 0))) {
            pedestal(level, center.m_121955_(offset), 0);
        }

        var layout = InfusionLayout.scan(level, center);
        helper.m_246336_(layout.pedestals().equals(expected) && layout.symmetry() == 0,
                "Old x/z/depth ordering, one pedestal per column, strict below/bounds, central exclusion");

        // One occupied pedestal leaves an imbalance of one.
        pedestal(level, expected.get(0), 1);
        helper.m_246336_(InfusionLayout.scan(level, center).symmetry() == 1, "One occupied half adds one imbalance");
        // Unpaired empty side contributes its two weighted empty pedestals.
        level.m_7731_(expected.get(2), Blocks.f_50016_.m_49966_(), 18);
        helper.m_246336_(InfusionLayout.scan(level, center).symmetry() == 3, "Unpaired empty pedestal adds two");
        // Different stabilizer types on opposite sides still pair up.
        level.m_7731_(center.m_7918_(-12, 5, -12), Blocks.f_50310_.m_49966_(), 18);
        level.m_7731_(center.m_7918_(12, 5, 12), TCArcane.candle(0).m_49966_(), 18);
        helper.m_246336_(InfusionLayout.scan(level, center).symmetry() == 2,
                "Different stabilizer types pair and combined float score truncates toward zero");

        // Remove the pedestals and add two opposed rows of stabilizers.
        for (BlockPos position : expected) level.m_7731_(position, Blocks.f_50016_.m_49966_(), 18);
        // The deeper decoy in the first column is removed too, so no pedestal remains and only
        // stabilizers count.
        level.m_7731_(center.m_7918_(-8, -2, -8), Blocks.f_50016_.m_49966_(), 18);
        // Eleven positions on each side (z from -5 to 5) give 22 stabilizers. Together with the
        // two at height 5, that makes the twenty-four in the message. The +12 side runs z in
        // reverse so each block has a mirrored partner.
        for (int z = -5; z <= 5; z++) {
            level.m_7731_(center.m_7918_(-12, -10, z), Blocks.f_50310_.m_49966_(), 18);
            level.m_7731_(center.m_7918_(12, -10, -z), TCArcane.candle(1).m_49966_(), 18);
        }
        helper.m_246336_(InfusionLayout.scan(level, center).symmetry() == -2,
                "Twenty-four stabilizers retain old negative fractional accumulation");

        // Blocks outside the scan volume or in the central column are ignored.
        for (BlockPos nonStabilizer : List.of(new BlockPos(0, -3, 0), new BlockPos(13, 0, 0), new BlockPos(0, 6, 2), new BlockPos(0, -11, 2))) {
            level.m_7731_(center.m_121955_(nonStabilizer), Blocks.f_50310_.m_49966_(), 18);
        }
        helper.m_246336_(InfusionLayout.scan(level, center).symmetry() == -2,
                "Out-of-scan and central column decorations have no effect");

        // Exactly the old 16 candles and 8 crystal clusters; no newer crystal added.
        for (int color = 0; color < 16; color++) {
            helper.m_246336_(TCArcane.candle(color).m_49966_().m_204336_(InfusionLayout.STABILIZERS), "All old candle colors stabilize");
        }
        // Every ShardType value must be in the tag, so adding a shard type without tagging its
        // crystal fails here.
        for (var shard : ShardType.values()) {
            helper.m_246336_(TCArcane.crystal(shard).m_49966_().m_204336_(InfusionLayout.STABILIZERS), "All old crystal clusters stabilize");
        }
        helper.m_246336_(TCEldritch.CRYSTAL.get().m_49966_().m_204336_(InfusionLayout.STABILIZERS)
                && !Blocks.f_50320_.m_49966_().m_204336_(InfusionLayout.STABILIZERS)
                && !Blocks.f_260630_.m_49966_().m_204336_(InfusionLayout.STABILIZERS),
                "Old eighth crystal retained; newer heads are not added");
        VelleNix.LOGGER.info("PASS infusionLayoutRetainsScanOrderBoundsAndFloatSymmetry");
        helper.m_177412_();
    }

    /** Forces each of the 20 old weighted instability events in turn. */
    @GameTest(template = "wand_test_empty")
    public static void infusionInstabilityOutcomesRetainDropsFluidsDamageAndEffects(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos center = helper.m_177449_(new BlockPos(3, 10, 3));
        BlockPos pedestalPosition = center.m_7918_(4, -2, 0);
        List<ItemStack> drops = new ArrayList<>();
        List<net.minecraft.world.phys.Vec3> explosions = new ArrayList<>();
        // Catches item entities joining within 4.0 of the pedestal centre and keeps a copy.
        // Cancelling the join stops ejected stacks from building up in the world across the 20
        // iterations. LOWEST priority lets other listeners see the entity first.
        Consumer<EntityJoinLevelEvent> captureDrops = event -> {
            if (event.getLevel() == level && event.getEntity() instanceof ItemEntity item
                    && item.m_20182_().m_82557_(pedestalPosition.m_252807_()) < 4.0D) {
                drops.add(item.m_32055_().m_41777_());
                event.setCanceled(true);
            }
        };
        // Records the position of each explosion near the centre, and checks at that moment that
        // it is not set to damage terrain.
        Consumer<ExplosionEvent.Start> captureExplosion = event -> {
            if (event.getLevel() == level && event.getExplosion().getPosition().m_82557_(center.m_252807_()) < 100.0D) {
                helper.m_246336_(!event.getExplosion().m_254884_(), "Old instability explosions do not damage terrain");
                explosions.add(event.getExplosion().getPosition());
            }
        };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, captureDrops);
        MinecraftForge.EVENT_BUS.addListener(captureExplosion);
        // Ejection outcome per event; -1 means the event does not eject the pedestal item.
        int[] ejectedTypeByEvent = {0, 2, 0, -1, 5, -1, 1, 4, -1, -1, 0, 2, -1, 0, -1, 5, -1, 1, -1, 3};
        int cases = 0;
        try {
            for (int event = 0; event < 20; event++) {
                // Each iteration builds a new 64-item pedestal, so every event starts from the
                // same contents as exact.
                var pedestal = pedestal(level, pedestalPosition, 64);
                ItemStack exact = pedestal.m_8020_(0).m_41777_();
                drops.clear();
                explosions.clear();
                // Sets a known block above the pedestal. Fluid outcomes must overwrite it, and all
                // other outcomes must leave it.
                level.m_7731_(pedestalPosition.m_7494_(), Blocks.f_50069_.m_49966_(), 18);
                var one = EntityType.f_20520_.m_20615_(level);
                var many = EntityType.f_20520_.m_20615_(level);
                var far = EntityType.f_20520_.m_20615_(level);
                // one and many sit 3 and 4 blocks from the centre, inside the affected area. far,
                // at 12, must come through unchanged, which bounds the query size.
                one.m_20219_(center.m_252807_().m_82520_(-3D, 0D, 0D));
                many.m_20219_(center.m_252807_().m_82520_(-4D, 0D, 0D));
                far.m_20219_(center.m_252807_().m_82520_(-12D, 0D, 0D));
                one.m_21557_(true);
                many.m_21557_(true);
                far.m_21557_(true);
                level.m_7967_(one);
                level.m_7967_(many);
                level.m_7967_(far);
                // Health is read before apply so that damage can be worked out afterwards by
                // subtraction.
                float oneHealth = one.m_21223_();
                float manyHealth = many.m_21223_();
                float farHealth = far.m_21223_();
                try {
                    InfusionInstability.apply(level, center, List.of(pedestalPosition), event);
                    int ejected = ejectedTypeByEvent[event];
                    if (ejected >= 0) {
                        // Types 0, 1, 2 and 5 drop the stack, while 3 and 4 destroy it. In both
                        // cases the pedestal must end up empty.
                        boolean dropped = ejected < 3 || ejected == 5;
                        helper.m_246336_(pedestal.m_7983_() && drops.size() == (dropped ? 1 : 0),
                                "Weighted event ejects one whole stack or destroys it: " + event);
                        if (dropped) {
                            helper.m_246336_(ItemStack.m_41728_(drops.get(0), exact),
                                    "Ejection retains all 64 items and NBT: " + event);
                        }
                        BlockState above = level.m_8055_(pedestalPosition.m_7494_());
                        // The ejection type decides which flux fluid, if any, replaces the block above.
                        if (ejected == 1 || ejected == 3) {
                            helper.m_246336_(above.m_60713_(TCArcane.FLUX_GOO.get())
                                    && above.m_61143_(FiniteFluidBlock.QUANTA) == 8,
                                    "Goo overwrites above pedestal at legacy metadata seven");
                        } else if (ejected == 2 || ejected == 4) {
                            helper.m_246336_(above.m_60713_(TCArcane.FLUX_GAS.get())
                                    && above.m_61143_(FiniteFluidBlock.QUANTA) == 8,
                                    "Gas overwrites above pedestal at legacy metadata seven");
                        } else {
                            helper.m_246336_(above.m_60713_(Blocks.f_50069_), "Other ejection preserves above block");
                        }
                        helper.m_246336_(explosions.size() == (ejected == 5 ? 1 : 0)
                                        && (ejected != 5 || explosions.get(0).equals(pedestalPosition.m_252807_())),
                                "Ejection explosion weight and pedestal origin");
                    } else {
                        helper.m_246336_(ItemStack.m_41728_(pedestal.m_8020_(0), exact) && drops.isEmpty(),
                                "Non-ejection does not consume pedestal contents");
                    }
                    // Zap and harm events hit one or all sheep inside the range.
                    if (Set.of(3, 8, 12, 14).contains(event)) {
                        int zaps = 0;
                        for (float damage : List.of(oneHealth - one.m_21223_(), manyHealth - many.m_21223_())) {
                            if (damage != 0) {
                                helper.m_246336_(damage >= 4 && damage <= 7, "Magic zap old damage range");
                                zaps++;
                            }
                        }
                        helper.m_246336_(zaps == (event == 12 ? 2 : 1), "One/all zap target count: " + event);
                    } else if (Set.of(5, 16, 18).contains(event)) {
                        int affected = 0;
                        for (var entity : List.of(one, many)) {
                            var taint = entity.m_21124_(TCEffects.FLUX_TAINT.get());
                            var vis = entity.m_21124_(TCEffects.VIS_EXHAUST.get());
                            if (taint != null) {
                                affected++;
                                helper.m_246336_(taint.m_19557_() == 120 && taint.m_19564_() == 0 && !taint.m_19571_(),
                                        "Taint poison duration and visibility");
                            }
                            if (vis != null) {
                                affected++;
                                helper.m_246336_(vis.m_19557_() == 200 * 12 && vis.m_19564_() == 0 && vis.m_19571_()
                                                && vis.getCurativeItems().isEmpty(), "Vis exhaustion ambient and uncurable");
                            }
                        }
                        helper.m_246336_(affected == (event == 18 ? 2 : 1), "One/all harm target count: " + event);
                    } else if (event == 9) {
                        helper.m_246336_(explosions.size() == 1 && explosions.get(0).equals(center.m_252807_())
                                        && level.m_8055_(pedestalPosition.m_7494_()).m_60713_(Blocks.f_50069_),
                                "Matrix explosion origin and no terrain damage");
                    }
                    helper.m_246336_(far.m_21223_() == farHealth && far.m_21220_().isEmpty(), "Outside player-sized query unaffected");
                    cases++;
                } finally {
                    // Entities are discarded on every iteration, even when an assertion throws, so
                    // leftover targets cannot take damage in the next event.
                    one.m_146870_();
                    many.m_146870_();
                    far.m_146870_();
                }
            }
            // An ejection event with no pedestals must not fail.
            InfusionInstability.apply(level, center, List.of(), 0);
        } finally {
            // The listeners are static bus registrations, so without unregistering they would keep
            // cancelling drops in later tests.
            MinecraftForge.EVENT_BUS.unregister(captureDrops);
            MinecraftForge.EVENT_BUS.unregister(captureExplosion);
        }
        VelleNix.LOGGER.info("PASS infusionInstabilityOutcomesRetainDropsFluidsDamageAndEffects: {} weighted events", cases);
        helper.m_177412_();
    }

    /** Checks the warp event's sticky and temporary branches, the disable switch and the range limit. */
    @GameTest(template = "wand_test_empty")
    public static void infusionWarpResetsCounterAndHonorsConfiguration(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos center = helper.m_177449_(new BlockPos(3, 5, 3));
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "InfusionWarpAudit"));
        player.m_20219_(center.m_252807_());
        level.m_8834_(player);
        KnowledgeSavedData store = KnowledgeSavedData.get(level.m_7654_());
        // The config value is global to the server. The old value is saved here and restored in
        // finally.
        var disabledWarp = TCConfig.SERVER.disableWarp;
        boolean previous = disabledWarp.get();
        int sticky = 0;
        int temporary = 0;
        try {
            disabledWarp.set(false);
            // Each branch is random, so 64 attempts give both a chance to occur. The check at the
            // end requires that each branch was seen at least once.
            for (int attempt = 0; attempt < 64; attempt++) {
                // Permanent warp is preset to check that the event never changes it.
                store.update(player.m_20148_(), ignored -> 0, knowledge -> {
                    knowledge.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 3);
                    knowledge.setWarp(PlayerKnowledge.WarpKind.STICKY, 0);
                    knowledge.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 0);
                    knowledge.setWarpCounter(0);
                    return null;
                });
                InfusionInstability.apply(level, center, List.of(), 20);
                var result = store.snapshot(player.m_20148_()).orElseThrow();
                int stickyAmount = result.warp(PlayerKnowledge.WarpKind.STICKY);
                int temporaryAmount = result.warp(PlayerKnowledge.WarpKind.TEMPORARY);
                helper.m_246336_((stickyAmount == 1 && temporaryAmount == 0) || (stickyAmount == 0 && temporaryAmount >= 1 && temporaryAmount <= 5),
                        "Sticky one or temporary one-to-five, never permanent");
                helper.m_246336_(result.warp(PlayerKnowledge.WarpKind.PERMANENT) == 3
                                && result.warpCounter() == 3 + stickyAmount + temporaryAmount,
                        "Both warp paths reset event counter to total");
                if (stickyAmount > 0) sticky++; else temporary++;
            }
            helper.m_246336_(sticky > 0 && temporary > 0, "Both random warp branches exercised");

            disabledWarp.set(true);
            // The baseline revision is taken before the disabled call and reused after the
            // out-of-range call. Neither call may write to the store.
            long unchanged = store.revision(player.m_20148_());
            InfusionInstability.apply(level, center, List.of(), 20);
            helper.m_246336_(store.revision(player.m_20148_()) == unchanged, "Disabled warp leaves stored state unchanged");

            disabledWarp.set(false);
            // Moves the player 12 blocks away, the same distance as the far sheep in the
            // instability test.
            player.m_20219_(center.m_252807_().m_82520_(12D, 0D, 0D));
            InfusionInstability.apply(level, center, List.of(), 20);
            helper.m_246336_(store.revision(player.m_20148_()) == unchanged, "Out-of-range player cannot receive instability warp");
        } finally {
            player.m_146870_();
            disabledWarp.set(previous);
        }
        VelleNix.LOGGER.info("PASS infusionWarpResetsCounterAndHonorsConfiguration: {} sticky, {} temporary", sticky, temporary);
        helper.m_177412_();
    }

    /** Checks the order of cancellation, missing-essentia and missing-ingredient handling in infusion cycles. */
    @GameTest(template = "wand_test_empty")
    public static void infusionFailureAndMissingCostsRetainLegacyOrdering(GameTestHelper helper) {
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");

        // Records essentia drains, instability events and failures in call order.
        class Host implements InfusionProcess.Host {
            boolean valid = true;
            boolean available;
            int refresh;
            int finished;
            final List<String> calls = new ArrayList<>();

            @Override
            public boolean centerMatches(ItemStack expected) {
                return valid;
            }

            @Override
            public InfusionProcess.Experience drainExperience() {
                throw new AssertionError("Ordinary transaction");
            }

            @Override
            public boolean drainEssentia(Aspect aspect) {
                calls.add(aspect.tag());
                return available;
            }

            @Override
            public List<ArcanePedestalBlockEntity> pedestals() {
                return List.of();
            }

            @Override
            public void ingredientStarted(BlockPos position) {
                throw new AssertionError("All components missing");
            }

            @Override
            public void instabilityEvent(int event) {
                calls.add("event:" + event);
            }

            @Override
            public void refreshSurroundings() {
                refresh++;
            }

            @Override
            public void failed() {
                calls.add("failed");
            }

            @Override
            public void finish(InfusionOutput output, String player) {
                finished++;
            }

            @Override
            public void changed() {}
        }

        // Each seed gets its own process and host, with two RandomSources from the same seed.
        // expected replays the draws the process should make, so first and last predict the chosen
        // events exactly.
        for (int seed = 0; seed < 64; seed++) {
            var process = new InfusionProcess();
            RandomSource random = RandomSource.m_216335_(seed);
            RandomSource expected = RandomSource.m_216335_(seed);
            var host = new Host();
            // No ingredients, one air and 500 passed to the plan, started with 0 as the last
            // argument. The first cycle must roll instability and suspend without paying for the
            // air.
            process.start(new InfusionRecipe.Plan(List.of(), new AspectAmounts().add(air, 1), 500, 0, false,
                    InfusionOutput.item(new ItemStack(Items.f_42415_))), new ItemStack(Items.f_42416_), "owner", 0);
            // Mirror the process's draws: the instability roll, then the weighted event.
            expected.m_188503_(500);
            int first = expected.m_188503_(21);
            process.cycle(random, host);
            helper.m_246336_(host.calls.equals(List.of("event:" + first)) && process.crafting()
                            && process.remaining().amount(air) == 1,
                    "Instability uses weighted event and suspends this cycle without payment");
            host.valid = false;
            // Only the bound-21 draw is replayed here. If the process also drew against 500 before
            // cancelling, last would no longer match and the assertion would fail.
            int last = expected.m_188503_(21);
            process.cycle(random, host);
            helper.m_246336_(host.calls.equals(List.of("event:" + first, "event:" + last, "failed"))
                            && !process.crafting() && process.instability() == 0 && process.remaining().isEmpty(),
                    "Invalid center always causes one event before cancellation, with no random threshold draw");
            // After failure, a further cycle must record nothing and never call finish.
            process.cycle(random, host);
            helper.m_246336_(host.calls.size() == 3 && host.finished == 0,
                    "Cancelled recipe never pays or publishes again");
        }

        InfusionIngredient ingredient = new InfusionIngredient(JsonParser.parseString("{\"ingredient\":{\"item\":\"minecraft:diamond\"}}")
                .getAsJsonObject());
        var process = new InfusionProcess();
        var host = new Host();
        RandomSource random = RandomSource.m_216335_(93L);
        // One diamond ingredient, one air and one fire. With available false, the first cycle
        // tries both drains in order, then asks for a refresh once.
        process.start(new InfusionRecipe.Plan(List.of(ingredient), new AspectAmounts().add(air, 1).add(fire, 1), 0,
                0, false, InfusionOutput.item(new ItemStack(Items.f_42417_))), new ItemStack(Items.f_42416_),
                "owner", -1000);
        process.cycle(random, host);
        helper.m_246336_(host.calls.equals(List.of("aer", "ignis")) && host.refresh == 1
                        && process.remaining().total() == 2L,
                "Missing sources are all attempted in order, then layout discovery requested");
        host.available = true;
        // Two cycles are run after essentia becomes available. The assertion checks only that both
        // aspects end at zero while their entries remain.
        process.cycle(random, host);
        process.cycle(random, host);
        helper.m_246336_(process.remaining().total() == 0L && process.remaining().size() == 2,
                "Successful payment retains zero-valued old aspect entries");
        // The ingredient is still missing because pedestals is empty. This adds one aspect back as
        // a penalty instead of finishing.
        process.cycle(random, host);
        helper.m_246336_(process.remaining().total() == 1L && host.finished == 0,
                "First missing ingredient always re-adds one already-paid aspect");
        process.cycle(random, host);
        helper.m_246336_(process.remaining().total() == 0L, "Penalty is paid before retrying ingredient");
        // Writes extreme RecipeInstability values into the saved tag and reloads it. The next
        // cycle must behave like the normal missing-ingredient step. The extra cycle pays the
        // penalty back to zero before the next value is tried.
        for (int malformed : new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE}) {
            CompoundTag saved = process.save();
            saved.m_128405_("RecipeInstability", malformed);
            process.load(saved);
            process.cycle(random, host);
            helper.m_246336_(process.remaining().total() == 1L && process.crafting(),
                    "Extreme saved recipe instability cannot overflow random bounds");
            process.cycle(random, host);
        }

        var packet = new FocusEffectPacket(helper.m_177100_().m_46472_().m_135782_(),
                FocusEffectPacket.Kind.NODE_ZAP, new Vec3(1.0, 2.0, 3.0), new Vec3(4.0, 5.0, 6.0), 1.0F, 0L);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer is released in finally so the pooled memory is freed even when decoding
        // throws.
        try {
            packet.encode(buffer);
            helper.m_246336_(FocusEffectPacket.decode(buffer).equals(packet),
                    "Node zap kind and endpoints round-trip independently of regular lightning");
        } finally {
            buffer.release();
        }
        VelleNix.LOGGER.info("PASS infusionFailureAndMissingCostsRetainLegacyOrdering: 64 cancellation seeds and missing-cost recovery");
        helper.m_177412_();
    }
}
