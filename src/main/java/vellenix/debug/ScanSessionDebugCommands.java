/*
 * Runs a server-side scan-session check as a chain of timed scenarios driven by real server ticks,
 * with no client involved. The verify command builds a Fixture that places two blocks, spawns a
 * fake player and two floating item entities, wipes the fixture player's saved knowledge and
 * checks target resolution once. It then parks the fixture in RUNNING, keyed by server. Each
 * END-phase server tick advances the fixture through scenarios 0 to 8, checking session state and
 * saved knowledge. The fixture is closed and unregistered on pass, on failure or when the server
 * stops, and verify_saved rechecks the persisted knowledge on its own.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanProgress;
import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;
import vellenix.research.ScanTargetSelector;
import vellenix.research.ServerScanSession;

public class ScanSessionDebugCommands {
    // Stable player identity whose saved knowledge the fixture owns.
    private static final UUID FIXTURE = UUID.nameUUIDFromBytes(
            "vellenix:validation:scan_session:v1".getBytes(StandardCharsets.UTF_8));
    /**
     * Holds at most one fixture per server, because verify refuses to start while an entry exists;
     * tick, stopping and stopped remove the entry so a decided run or a stopping server leaves
     * nothing registered.
     */
    private static final Map<MinecraftServer, Fixture> RUNNING = new HashMap<>();

    private ScanSessionDebugCommands() {}

    /**
     * verify only prepares and registers the fixture and returns 1 at once, with the timed results
     * reported later from tick; verify_saved runs its whole check synchronously inside the
     * command.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("scan_session")
                .then(Commands.m_82127_("verify").executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // A second verify on the same server while scenarios are still running fails
                    // the command instead of replacing the running fixture.
                    if (RUNNING.containsKey(source.m_81377_())) {
                        throw new IllegalStateException("Scan fixture already running");
                    }
                    Fixture fixture = new Fixture(source);
                    // The fixture is registered only after prepare succeeds; if prepare throws,
                    // close undoes whatever was already placed or spawned, and the exception still
                    // reaches the command source.
                    try {
                        fixture.prepare();
                        RUNNING.put(source.m_81377_(), fixture);
                        source.m_288197_(() -> Component.m_237113_(
                                "Scan session fixture started; using actual server ticks, no client: " + FIXTURE), false);
                        return 1;
                    } catch (RuntimeException failure) {
                        fixture.close();
                        throw failure;
                    }
                }))
                .then(Commands.m_82127_("verify_saved").executes(ctx -> {
                    // Reads only the saved snapshot for FIXTURE, so it does not need a running
                    // fixture; it throws if no snapshot exists or if it differs from the expected
                    // knowledge.
                    verifySaved(ctx.getSource().m_81377_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Scan session saved knowledge verified: " + FIXTURE
                            + "; exactly the glass, iron nugget and sand object scans; no rejected or interrupted scan rewards."), false);
                    return 1;
                }));
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase drives the fixture, so each game tick gives at most one advance call.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Fixture fixture = RUNNING.get(event.getServer());
        if (fixture == null) {
            return;
        }
        try {
            // advance returns false while scenarios are still running; only the final pass after
            // scenario 8 returns true and falls through to the success message.
            if (!fixture.advance()) {
                return;
            }
            fixture.source.m_288197_(() -> Component.m_237113_(
                    "Scan session checks passed: 9 timed scenarios; same-tick replay, deferred rejections, block continuity, live dropped-stack change, changed entity, release, missed tick and death; grouped NBT and entity identities checked."), false);
        } catch (RuntimeException failure) {
            VelleNix.LOGGER.error("Scan session fixture failed", failure);
            fixture.source.m_81352_(Component.m_237113_("Scan session fixture failed: " + failure.getMessage()));
        }
        // Reached on pass and on failure alike, so the blocks, entities and session are torn down
        // and the entry removed once the run is decided.
        fixture.close();
        RUNNING.remove(event.getServer());
    }

    public static void stopped(ServerStoppedEvent event) {
        // Drops any entry still keyed by the stopped server; stopping normally has already removed
        // and closed it.
        RUNNING.remove(event.getServer());
    }

    public static void stopping(ServerStoppingEvent event) {
        // Closes a still-running fixture while its level is still available, restoring the two
        // positions and discarding the entities.
        Fixture fixture = RUNNING.remove(event.getServer());
        if (fixture != null) {
            fixture.close();
        }
    }

    /**
     * A failed check becomes an IllegalStateException, which the tick handler catches to end the
     * run, or which fails the command when raised during a command.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Rebuilds the expected knowledge by applying a THAUMOMETER object scan of each of the three
     * items, in array order, to a fresh PlayerKnowledge, with the stack's scan hash as identity;
     * each apply must succeed. The saved snapshot must serialize to the same NBT, so a missing or
     * extra reward fails.
     */
    private static void verifySaved(MinecraftServer server) {
        PlayerKnowledge expected = new PlayerKnowledge(TCAspects.catalog());
        for (Item item : new Item[]{Items.f_41904_, Items.f_42749_, Items.f_41830_}) {
            ItemStack stack = new ItemStack(item);
            require(ScanRules.apply(expected, TCAspects.catalog(), PlayerKnowledge.ScanKind.OBJECT,
                    Integer.toString(ItemStackAspects.scanHash(stack).orElseThrow()),
                    PlayerKnowledge.ScanMode.THAUMOMETER, ItemStackAspects.resolve(stack).orElseThrow(), 100).succeeded(),
                    "Expected fixture target cannot scan");
        }
        PlayerKnowledge actual = KnowledgeSavedData.get(server).snapshot(FIXTURE).orElseThrow();
        require(KnowledgeNbt.write(expected).equals(KnowledgeNbt.write(actual)),
                "Persisted scan fixture differs: " + KnowledgeNbt.write(actual));
    }

    /**
     * Holds all state for one run; scenario starts at -1 so the first tick only starts scenario 0,
     * and next resets started, before and session for each scenario.
     */
    private static class Fixture {
        private final CommandSourceStack source;
        private final ServerLevel level;
        /**
         * Two adjacent positions at height 200; prepare requires both to be empty and close clears
         * both.
         */
        private final BlockPos first = new BlockPos(0, 200, 0);
        private final BlockPos second = new BlockPos(1, 200, 0);
        private FakePlayer player;
        private ItemEntity dropped;
        private ItemEntity other;
        private ServerScanSession session;
        /**
         * Set before any block is placed, so close clears the positions even if prepare fails
         * partway.
         */
        private boolean placed;
        private int scenario = -1;
        /**
         * Game ticks since started, recomputed by advance on every tick from the level's game
         * time.
         */
        private int elapsed;
        private long started;
        /**
         * Serialized knowledge taken when the scenario began; every non-rewarding path compares
         * against it.
         */
        private CompoundTag before;

        private Fixture(CommandSourceStack source) {
            this.source = source;
            this.level = source.m_81377_().m_129783_();
        }

        private void prepare() {
            // The fixture never loads chunks itself: both positions must already be loaded and
            // empty, or the command fails before anything is changed.
            require(level.m_46805_(first) && level.m_46805_(second), "Fixture chunks must already be loaded");
            require(level.m_8055_(first).m_60795_() && level.m_8055_(second).m_60795_(),
                    "Fixture positions 0/1 200 0 must be empty");
            placed = true;
            level.m_46597_(first, Blocks.f_50058_.m_49966_());
            level.m_46597_(second, Blocks.f_50058_.m_49966_());
            // The fake player uses the FIXTURE id, so its scans land in the same saved-knowledge
            // record that saved and verifySaved read.
            player = FakePlayerFactory.get(level, new GameProfile(FIXTURE, "TC4ScanFixture"));
            player.m_21153_(player.m_21233_());
            // Stands three blocks along +z from the first block, facing the glass row at the same
            // height.
            player.m_6034_(0.5D, 200.0D, 3.5D);
            dropped = new ItemEntity(level, 0.5D, 204.0D, 0.5D, new ItemStack(Items.f_42749_));
            other = new ItemEntity(level, 1.5D, 204.0D, 0.5D, new ItemStack(Items.f_41905_));
            // No gravity and zero velocity keep both item entities hovering at y 204, so nothing
            // about their position changes during a scan.
            dropped.m_20242_(true);
            other.m_20242_(true);
            dropped.m_20256_(Vec3.f_82478_);
            other.m_20256_(Vec3.f_82478_);
            require(level.m_7967_(dropped) && level.m_7967_(other), "Cannot create fixture entities");
            // Wipes the record and resets the warp counter, so each run starts from empty
            // knowledge, which the before snapshots and verifySaved depend on.
            KnowledgeSavedData.get(source.m_81377_()).update(FIXTURE, bound -> 0, knowledge -> {
                knowledge.wipe();
                knowledge.setWarpCounter(0);
                return true;
            });
            verifyTargets();
        }

        private void verifyTargets() {
            ScanTarget one = ScanTargetResolver.block(level, first).orElseThrow();
            ScanTarget two = ScanTargetResolver.block(level, second).orElseThrow();
            // The same block type at two coordinates must share one continuity value, which is
            // what lets scenario 2 keep one scan while the aim alternates between them.
            require(one.continuity().equals(two.continuity()), "Glass coordinates must not enter continuity identity");
            // A position far outside loaded chunks must resolve to nothing, and the next check
            // confirms the lookup did not load its chunk.
            require(ScanTargetResolver.block(level, new BlockPos(20_000_000, 200, 20_000_000)).isEmpty(),
                    "Unloaded target accepted");
            require(!level.m_46805_(new BlockPos(20_000_000, 200, 20_000_000)), "Resolution loaded a distant chunk");
            // A 12-count stack with an enchantment list tag is used to check that aspects are
            // grouped by NBT and that resolving leaves the stack untouched.
            ItemStack original = new ItemStack(Items.f_42148_, 12);
            CompoundTag enchantment = new CompoundTag();
            enchantment.m_128359_("id", "minecraft:sharpness");
            enchantment.m_128376_("lvl", (short) 7);
            ListTag enchantments = new ListTag();
            enchantments.add(enchantment);
            original.m_41784_().m_128365_("Enchantments", enchantments);
            dropped.m_32045_(original);
            ScanTarget observed = ScanTargetResolver.entity(dropped).orElseThrow();
            // A different item carrying the same NBT must resolve to the same grouped aspects.
            ItemStack representative = new ItemStack(Items.f_42146_);
            representative.m_41751_(original.m_41783_().m_6426_());
            require(observed.aspects().view().equals(ItemStackAspects.resolve(representative).orElseThrow().view()),
                    "Grouped anvil bonus/NBT differs");
            require(dropped.m_32055_().m_150930_(Items.f_42148_) && dropped.m_32055_().m_41613_() == 12,
                    "Scanner changed original stack");
            // A dropped stack counts as an OBJECT scan whose continuity is tied to the entity's
            // UUID, not to the stack.
            require(observed.kind() == PlayerKnowledge.ScanKind.OBJECT
                    && observed.continuity().equals(new ScanTarget.Entity(dropped.m_20148_())), "Dropped item classification differs");
            // The pig is created but never added to the level, and it is discarded in finally even
            // when a check throws.
            Pig pig = EntityType.f_20510_.m_20615_(level);
            try {
                ScanTarget target = ScanTargetResolver.entity(pig).orElseThrow();
                require(target.kind() == PlayerKnowledge.ScanKind.ENTITY
                        && target.identity().orElseThrow().equals(
                        Integer.toString(EntityAspects.resolve(pig).orElseThrow().scanHash())),
                        "Pig identity differs");
            } finally {
                pig.m_146870_();
            }
            // An item with no legacy identity must resolve with empty identity and empty aspects;
            // next replaces this stack before scenario 0.
            dropped.m_32045_(new ItemStack(Items.f_220224_));
            ScanTarget modern = ScanTargetResolver.entity(dropped).orElseThrow();
            require(modern.identity().isEmpty() && modern.aspects().isEmpty(), "New item received old aspects");
        }

        private boolean advance() {
            // The first tick only starts scenario 0 and does not tick the session.
            if (scenario < 0) {
                next();
                return false;
            }
            elapsed = Math.toIntExact(level.m_46467_() - started);
            // Scenario 2 scans a block through the player's look, so the aim is refreshed every
            // tick and alternates between the two blocks.
            if (scenario == 2) {
                aimAtGlass();
            }
            // Scenario 4 swaps the stack on the same entity at tick 10 and must still succeed,
            // which is why verifySaved expects this item rather than the one the scan began with.
            if (scenario == 4 && elapsed == 10) {
                dropped.m_32045_(new ItemStack(Items.f_41830_, 64));
            }
            if (scenario == 6 && elapsed == 10) {
                // Cancelling mid-scan is expected to leave the session IDLE, not INTERRUPTED, at
                // the check below.
                session.cancel();
            }
            // Scenario 7 skips one server tick to simulate a missed update.
            if (scenario == 7 && elapsed == 5) {
                return false;
            }
            if (scenario == 8 && elapsed == 10) {
                // Zero health at tick 10 is the death case and must interrupt the scan.
                player.m_21153_(0.0F);
            }
            ServerScanSession.Update update = session.tick();
            // Scenarios 0 to 4 run the full 20 ticks; 5, 6 and 8 are decided at tick 10, when
            // their disturbance happens, and 7 at tick 6, right after the skipped tick.
            int end = scenario < 5 ? 20 : scenario == 7 ? 6 : 10;
            if (elapsed < end) {
                require(update.state() == ScanProgress.State.TRACKING && update.result().isEmpty(),
                        "Early terminal state in scenario " + scenario + " at " + elapsed + ": " + update);
                require(before.equals(saved()), "Knowledge changed before completion");
                // Thirty more calls within the same game tick must not move the scan forward or
                // finish it.
                for (int i = 0; i < 30; i++) {
                    require(session.tick().state() == ScanProgress.State.TRACKING, "Same-tick replay advanced scan");
                }
                return false;
            }
            if (scenario < 5) {
                // Scenario 0 must end in MISSING_PARENT and scenario 1 in NO_ASPECTS, while
                // scenarios 2 to 4 must succeed.
                ScanRules.Status expected = scenario == 0 ? ScanRules.Status.MISSING_PARENT
                        : scenario == 1 ? ScanRules.Status.NO_ASPECTS : ScanRules.Status.SUCCESS;
                require(update.state() == ScanProgress.State.COMPLETED
                        && update.result().orElseThrow().status() == expected, "Unexpected completion for scenario " + scenario
                        + ": " + update);
                // Only the two rejected scans are checked for unchanged knowledge, because
                // scenarios 2 to 4 are meant to reward it.
                if (scenario < 2) {
                    require(before.equals(saved()), "Rejected scan changed knowledge");
                }
            } else {
                // Cancellation in scenario 6 ends IDLE, and the entity switch, missed tick and
                // death in scenarios 5, 7 and 8 end INTERRUPTED; none of them may produce a result
                // or a reward.
                ScanProgress.State expected = scenario == 6 ? ScanProgress.State.IDLE : ScanProgress.State.INTERRUPTED;
                require(update.state() == expected && update.result().isEmpty(), "Interruption differed for scenario "
                        + scenario + ": " + update);
                require(before.equals(saved()), "Interrupted scan rewarded knowledge");
            }
            // After a terminal update, one more tick must drop to IDLE without applying the reward
            // again.
            CompoundTag completed = saved();
            require(session.tick().state() == ScanProgress.State.IDLE && completed.equals(saved()),
                    "Completion replay rewarded twice");
            VelleNix.LOGGER.info("Scan session fixture scenario {} passed at {} ticks: {}", scenario, elapsed, update);
            // Scenario 8 is the last; the saved-data check then proves that only the three
            // successful scans were persisted.
            if (scenario == 8) {
                verifySaved(source.m_81377_());
                return true;
            }
            // The next scenario begins in the same game tick, so its started value equals this
            // tick's time.
            next();
            return false;
        }

        private void next() {
            scenario++;
            elapsed = 0;
            // Restoring full health undoes the death set up in scenario 8 and keeps each scenario
            // starting from a living player.
            player.m_21153_(player.m_21233_());
            if (scenario == 3) {
                // The glass was already scanned in scenario 2, so a new block session must begin
                // IDLE rather than start another scan.
                ServerScanSession repeated = new ServerScanSession(player,
                        () -> ScanTargetResolver.block(level, first));
                require(repeated.begin() == ScanProgress.State.IDLE, "Already-scanned glass started another scan");
            }
            // Scenarios 0 and 3 use the same item (rejected first, accepted later), as do 1 and 4;
            // 5 to 8 use the same item as other, so in scenario 5 only the entity changes.
            dropped.m_32045_(new ItemStack(switch (scenario) {
                case 0, 3 -> Items.f_42749_;
                case 1, 4 -> Items.f_42573_;
                default -> Items.f_41905_;
            }));
            // Scenario 5 switches the observed entity midway through the scan.
            Supplier<Optional<ScanTarget>> resolver = () -> ScanTargetResolver.entity(
                    scenario == 5 && elapsed >= 10 ? other : dropped);
            if (scenario == 2) {
                aimAtGlass();
            }
            // Scenario 2 uses the player-only session, which takes its target from the player's
            // look; every other scenario uses the resolver.
            session = scenario == 2 ? new ServerScanSession(player) : new ServerScanSession(player, resolver);
            started = level.m_46467_();
            before = saved();
            require(session.begin() == ScanProgress.State.TRACKING, "Scenario cannot start: " + scenario);
            // Thirty more calls in the start tick must leave the new scan tracking, mirroring the
            // replay check in advance.
            for (int i = 0; i < 30; i++) {
                require(session.tick().state() == ScanProgress.State.TRACKING, "Start-tick replay advanced scan");
            }
        }

        private CompoundTag saved() {
            // Throws if the record for FIXTURE is missing, so every comparison runs on serialized
            // knowledge that exists.
            return KnowledgeNbt.write(KnowledgeSavedData.get(source.m_81377_()).snapshot(FIXTURE).orElseThrow());
        }

        // Alternates the look direction between both glass blocks every tick.
        private void aimAtGlass() {
            // Even ticks aim at the first block and odd ticks at the second; for the first block
            // dx is 0 and dz is -3, so the yaw is atan2(-3, 0) in degrees minus 90, which is -180.
            BlockPos position = (elapsed & 1) == 0 ? first : second;
            Vec3 direction = Vec3.m_82512_(position).m_82546_(player.m_146892_());
            player.m_146922_((float) Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0F);
            player.m_146926_((float) -Math.toDegrees(Math.atan2(direction.f_82480_, Math.hypot(direction.f_82479_, direction.f_82481_))));
            // Fails the run if the computed angles do not land on one of the blocks.
            require(ScanTargetSelector.resolve(player).orElseThrow().continuity() instanceof ScanTarget.Block,
                    "Fixture look direction missed glass");
        }

        private void close() {
            // Each step is guarded by null or by placed, so close also works on a fixture whose
            // prepare failed partway.
            if (session != null) {
                session.cancel();
            }
            if (player != null) {
                // Leaves the fake player at full health.
                player.m_21153_(player.m_21233_());
            }
            if (dropped != null) {
                dropped.m_146870_();
            }
            if (other != null) {
                other.m_146870_();
            }
            if (placed) {
                level.m_46597_(first, Blocks.f_50016_.m_49966_());
                level.m_46597_(second, Blocks.f_50016_.m_49966_());
            }
        }
    }
}
