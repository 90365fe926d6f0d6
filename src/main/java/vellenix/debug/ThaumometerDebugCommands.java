/*
 * Registers a "thaumometer verify" command that first checks the thaumometer item's properties and
 * its shard crafting recipe at once, then runs four timed item-use scenarios driven by server
 * ticks. The command builds a Fixture, prepares its fake player and wiped knowledge record, and
 * stores it in RUNNING keyed by server. tick advances that fixture once per end-of-tick until it
 * finishes or throws, then reports, closes and removes it. The stopping handlers drop any fixture
 * still present so its block and player state get reset. Every failed check surfaces as an
 * IllegalStateException from require.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.content.ShardType;
import vellenix.content.TCItems;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetSelector;
import vellenix.research.ThaumometerUse;

public class ThaumometerDebugCommands {
    /**
     * Name-based UUID built from a fixed string, so the fake player's profile and the knowledge
     * record it owns are the same on every run.
     */
    private static final UUID ID =
            UUID.nameUUIDFromBytes("vellenix:validation:thaumometer:v1".getBytes(StandardCharsets.UTF_8));
    /**
     * Holds at most one fixture per server, because verify refuses while an entry exists. Entries
     * leave on completion, failure or server stopping.
     */
    private static final Map<MinecraftServer, Fixture> RUNNING = new HashMap<>();

    private ThaumometerDebugCommands() {
    }

    /**
     * The command's result of 1 only means the recipe checks passed and the scenarios were
     * scheduled. Scenario results are reported later from tick.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("thaumometer")
                .then(Commands.m_82127_("verify").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // Checked before verifyRecipes, so a second invocation fails without repeating
                    // the recipe lookups.
                    require(!RUNNING.containsKey(source.m_81377_()), "Thaumometer fixture already running");
                    verifyRecipes(source);
                    Fixture fixture = new Fixture(source);
                    // If prepare throws, the fixture is closed and never registered, so tick never
                    // sees a half-prepared fixture. The exception then propagates to the
                    // dispatcher.
                    try {
                        fixture.prepare();
                        RUNNING.put(source.m_81377_(), fixture);
                    } catch (RuntimeException failure) {
                        fixture.close();
                        throw failure;
                    }
                    source.m_288197_(() -> Component.m_237113_(
                            "Thaumometer recipe checks passed: all 49 shard pairs, material rejection, stack/rarity/hash. "
                                    + "Starting 4 timed item-use scenarios: " + ID), false);
                    return 1;
                }));
    }

    /**
     * Any mismatch throws before a fixture exists. Slots 3, 4 and 5 get fixed items, and every
     * ordered pair of shard types is tried in slots 1 and 7. With N shard types that is N*N
     * lookups. The grid is then varied so that no recipe should match.
     */
    private static void verifyRecipes(CommandSourceStack source) {
        ItemStack tool = new ItemStack(TCItems.THAUMOMETER.get());
        require(tool.m_41741_() == 1 && !tool.m_41763_()
                        && tool.m_41791_() == Rarity.UNCOMMON,
                "Tool properties differ");
        // orElseThrow makes a missing hash fail as well as a different value.
        require(ItemStackAspects.scanHash(tool).orElseThrow() == 1287147729,
                "Thaumometer scan hash differs");
        // A stub menu exists only because the crafting container needs one. Its quick-move returns
        // an empty stack and its validity check is always true.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
        // Slots are row-major (index = row*3 + col), so slot 1 is top middle, 4 is the centre and
        // 7 is bottom middle.
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        grid.m_6836_(3, new ItemStack(Items.f_42417_));
        grid.m_6836_(4, new ItemStack(Items.f_41904_));
        grid.m_6836_(5, new ItemStack(Items.f_42417_));
        ServerLevel level = source.m_81377_().m_129783_();
        for (ShardType top : ShardType.values()) {
            for (ShardType bottom : ShardType.values()) {
                // Both shard slots are overwritten on each pass, so no earlier pair leaves
                // residue.
                grid.m_6836_(1, new ItemStack(TCItems.shard(top)));
                grid.m_6836_(7, new ItemStack(TCItems.shard(bottom)));
                // A pair with no matching recipe fails here with NoSuchElementException rather
                // than the require message below.
                CraftingRecipe recipe = level.m_7465_()
                        .m_44015_(RecipeType.f_44107_, grid, level).orElseThrow();
                ItemStack result = recipe.m_5874_(grid, level.m_9598_());
                require(result.m_150930_(TCItems.THAUMOMETER.get()) && result.m_41613_() == 1,
                        "Shard recipe pair differs: " + top + "/" + bottom);
            }
        }
        // Only slot 3 changes while slot 5 keeps the original item. The shard slots still hold the
        // last pair from the loop.
        for (Item invalid : new Item[]{Items.f_42587_, Items.f_42416_}) {
            grid.m_6836_(3, new ItemStack(invalid));
            require(level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                    "Incorrect gold replacement accepted");
        }
        // Slot 3 is restored so the final check differs from a valid grid only in slot 4.
        grid.m_6836_(3, new ItemStack(Items.f_42417_));
        grid.m_6836_(4, new ItemStack(Items.f_42027_));
        require(level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                "Glass pane accepted as glass block");
    }

    /**
     * Only the END phase counts, so a fixture advances once per tick. Returning early keeps the
     * fixture running. Success and failure both fall through to close and removal.
     */
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Fixture fixture = RUNNING.get(event.getServer());
        if (fixture == null) {
            return;
        }
        try {
            if (!fixture.advance()) {
                return;
            }
            fixture.source.m_288197_(() -> Component.m_237113_(
                            "Thaumometer item-use checks passed: main-hand 20-tick completion, early release, "
                                    + "stack replacement, off-hand completion; exactly two scans; no early rewards."),
                    false);
        } catch (RuntimeException failure) {
            // The failure is logged with its stack trace and sent to the command source. Close
            // still runs below, so the world and player get reset.
            VelleNix.LOGGER.error("Thaumometer item-use fixture failed", failure);
            fixture.source.m_81352_(Component.m_237113_(
                    "Thaumometer fixture failed: " + failure.getMessage()));
        }
        fixture.close();
        RUNNING.remove(event.getServer());
    }

    /**
     * Closes the fixture while the level is still available.
     */
    public static void stopping(ServerStoppingEvent event) {
        Fixture fixture = RUNNING.remove(event.getServer());
        if (fixture != null) {
            fixture.close();
        }
    }

    /**
     * Only drops the map entry so the server is no longer referenced. It does not touch the world.
     */
    public static void stopped(ServerStoppedEvent event) {
        RUNNING.remove(event.getServer());
    }

    /**
     * IllegalStateException is a RuntimeException, so both the verify try-block and tick catch it.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    // Scenarios: 0 main-hand completion, 1 early release, 2 stack replacement, 3 off-hand completion.
    private static class Fixture {
        private final CommandSourceStack source;
        /**
         * prepare requires this position to be free of a block and block entity. start fails if
         * the player placed in prepare cannot resolve a target from its view.
         */
        private final BlockPos target = new BlockPos(8, 201, 5);
        private FakePlayer player;
        /**
         * Set once start has written a block. Because of it, close only resets the position if
         * this fixture changed it, and a failed prepare leaves an occupied position alone.
         */
        private boolean placed;
        /**
         * -1 means prepared but not started. The first advance starts scenario 0 and returns
         * without checks.
         */
        private int scenario = -1;
        /**
         * Game time when the current scenario's use began; elapsed ticks are measured from it.
         */
        private long started;
        /**
         * Knowledge serialized just before the use began, compared with later snapshots to detect
         * awards.
         */
        private CompoundTag before;
        /**
         * The exact stack the scenario started with. It keeps getting the per-tick callback even
         * after scenario 2 swaps the hand's stack.
         */
        private ItemStack stack;

        Fixture(CommandSourceStack source) {
            this.source = source;
        }

        void prepare() {
            ServerLevel level = source.m_81377_().m_129783_();
            require(level.m_8055_(target).m_60795_() && level.m_7702_(target) == null,
                    "Thaumometer test position is occupied");
            player = FakePlayerFactory.get(level,
                    new GameProfile(ID, "TC4ToolFixture"));
            player.m_21153_(player.m_21233_());
            player.m_6034_(8.5, 200.0, 8.5);
            player.m_146922_(180.0F);
            player.m_146926_(0.0F);
            // Wipes the fixture's knowledge and zeroes its warp counter, so earlier runs cannot
            // pre-satisfy scans.
            KnowledgeSavedData.get(source.m_81377_()).update(ID, bound -> 0, knowledge -> {
                knowledge.wipe();
                knowledge.setWarpCounter(0);
                return true;
            });
        }

        /**
         * Compares are done on serialized NBT, so equality means the whole record is unchanged.
         * orElseThrow fails if no record exists for ID.
         */
        CompoundTag knowledge() {
            return KnowledgeNbt.write(KnowledgeSavedData.get(source.m_81377_())
                    .snapshot(ID).orElseThrow());
        }

        /**
         * Returns true only after scenario 3 passes. Each scenario lasts until elapsed reaches 22,
         * and the next one starts on the same tick. For example, scenario 0 is judged when elapsed
         * hits 22; knowledge must have changed and use must have stopped, then start(1) runs.
         */
        boolean advance() {
            ServerLevel level = source.m_81377_().m_129783_();
            if (scenario == -1) {
                start(0);
                return false;
            }
            // Game time minus start, cast to int; each scenario runs for only a few ticks.
            int elapsed = (int) (level.m_46467_() - started);
            if (elapsed == 10 && scenario == 1) {
                player.m_21253_();
            }
            if (elapsed == 10 && scenario == 2) {
                player.m_21008_(InteractionHand.MAIN_HAND,
                        new ItemStack(TCItems.THAUMOMETER.get()));
            }
            // The remaining count is 25 - elapsed, for example 5 at elapsed 20 and 3 at 22. The
            // callback is also sent after release or replacement, so scenarios 1 and 2 rely on the
            // item itself to withhold rewards.
            stack.m_41720_().m_5929_(level, player, stack, 25 - elapsed);
            // Runs after the tick callback, so an award made on this tick is caught. Scenarios 1
            // and 2 must stay unchanged through elapsed 22.
            if (elapsed < 20 || scenario == 1 || scenario == 2) {
                require(before.equals(knowledge()),
                        "Early or interrupted use awarded knowledge in scenario " + scenario
                                + " at " + elapsed);
            }
            if (elapsed < 22) {
                return false;
            }
            if (scenario == 0 || scenario == 3) {
                require(!before.equals(knowledge()), "Completed use did not award knowledge in scenario " + scenario);
                require(!player.m_6117_(), "Completed use did not stop item use");
            }
            if (scenario == 3) {
                PlayerKnowledge actual = KnowledgeSavedData.get(source.m_81377_())
                        .snapshot(ID).orElseThrow();
                // Scenarios 0 and 3 aim at different blocks, so their completions give two object
                // keys. Any key from scenario 1 or 2 would raise the count.
                require(actual.scannedKeys(PlayerKnowledge.ScanKind.OBJECT).size() == 2,
                        "Unexpected scan count");
                return true;
            }
            start(scenario + 1);
            return false;
        }

        /**
         * Order matters. Use is reset and hands are emptied before the new stack is equipped. The
         * target is resolved before knowledge is captured, and before is taken before the use
         * starts, so an immediate award is detected.
         */
        void start(int next) {
            player.m_5810_();
            ThaumometerUse.cancel(player);
            scenario = next;
            ServerLevel level = source.m_81377_().m_129783_();
            // Scenario 0 and scenario 1 each get their own block, while 2 and 3 share one.
            // Scenario 3 can still complete on it only because interrupted scenario 2 recorded
            // nothing.
            level.m_46597_(target, (next == 0 ? Blocks.f_50058_
                    : next == 1 ? Blocks.f_50075_ : Blocks.f_50069_).m_49966_());
            placed = true;
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            // Only scenario 3 uses the off hand; clearing both hands first leaves the thaumometer
            // as the only held item.
            InteractionHand hand = next == 3 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            stack = new ItemStack(TCItems.THAUMOMETER.get());
            player.m_21008_(hand, stack);
            ScanTarget selected = ScanTargetSelector.resolve(player)
                    .orElseThrow(() -> new IllegalStateException("Fixture cannot aim at target"));
            // For completing scenarios, checks on a snapshot that the scan can succeed. A later
            // failure then points at item use, not research prerequisites.
            if (next == 0 || next == 3) {
                PlayerKnowledge preview = KnowledgeSavedData.get(source.m_81377_())
                        .snapshot(ID).orElseThrow();
                ScanRules.Result result = selected.complete(preview, TCAspects.catalog(),
                        PlayerKnowledge.ScanMode.THAUMOMETER, 100);
                require(result.succeeded(), "Fixture completion target has unmet prerequisites: " + result.status());
            }
            before = knowledge();
            started = level.m_46467_();
            stack.m_41720_().m_7203_(level, player, hand);
        }

        /**
         * Tolerates a fixture whose prepare failed early: the player may be null and placed may be
         * false. The knowledge record is not restored.
         */
        void close() {
            if (player != null) {
                ThaumometerUse.cancel(player);
                player.m_5810_();
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            if (placed) {
                source.m_81377_().m_129783_().m_46597_(target, Blocks.f_50016_.m_49966_());
            }
        }
    }
}
