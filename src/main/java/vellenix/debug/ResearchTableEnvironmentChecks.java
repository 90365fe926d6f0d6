/*
 * Builds a temporary research table pair at 8,100,8 in the overworld, checks how a
 * ResearchTableEnvironment scans nearby blocks, and then watches the master's nextRecalc counter
 * over real server ticks. start validates and prepares a Fixture and registers it in RUNNING under
 * its server. tick advances it once per END phase until it passes at counted tick 602 or a require
 * fails, and then closes and unregisters it. stopping does the same cleanup if the server shuts
 * down mid-run. At counted tick 301 the master block entity is swapped for one loaded from its own
 * saved tag, to show the counter survives a reload.
 */
package vellenix.debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableEnvironment;
import vellenix.content.TCTables;
import vellenix.content.TableBlock;
import vellenix.research.ResearchTableBonuses;

public class ResearchTableEnvironmentChecks {
    /**
     * Holds at most one fixture per server; the same map is read by the command and by both event
     * handlers.
     */
    private static final Map<MinecraftServer, Fixture> RUNNING = new HashMap<>();

    private ResearchTableEnvironmentChecks() {}

    static int start(CommandSourceStack source) {
        // A second run would reuse the same fixed cells, so it is refused while one is registered.
        require(!RUNNING.containsKey(source.m_81377_()),
                "Research table environment check already running");
        Fixture fixture = new Fixture(source);
        // Runs outside the try so that a failed precondition never reaches close, which would
        // clear blocks this check did not place.
        fixture.checkEmpty();
        try {
            fixture.prepare();
            RUNNING.put(source.m_81377_(), fixture);
            source.m_288197_(() -> Component.m_237113_(
                    "Research table environment START; await 602 natural server ticks, "
                            + "NBT replacement at tick301; temporary fixture at 8,100,8"), false);
            return 1;
        } catch (RuntimeException failure) {
            // prepare may have placed blocks before it threw; the fixture was never put in
            // RUNNING, so it is cleaned up here instead.
            fixture.close();
            throw failure;
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Skipping the START phase gives exactly one advance per server tick, which the counter
        // comparison in advance relies on.
        if (event.phase != TickEvent.Phase.END) return;
        Fixture fixture = RUNNING.get(event.getServer());
        if (fixture == null) return;
        try {
            // false means the run continues; a failure throws into the catch, so both PASS and
            // FAIL reach the cleanup below.
            if (!fixture.advance()) return;
            fixture.source.m_288197_(() -> Component.m_237113_(
                    "Research table environment PASS; 602 natural ticks, no early refresh; "
                            + "real block entity replaced from NBT at301; bonus set preserved; "
                            + "extension never ticks; world source/radius/Y boundaries and dimension heights checked; fixture cleaned"),
                    false);
        } catch (RuntimeException failure) {
            VelleNix.LOGGER.error("Research table environment check failed", failure);
            fixture.source.m_81352_(Component.m_237113_(
                    "Research table environment FAIL: " + failure.getMessage()));
        }
        fixture.close();
        RUNNING.remove(event.getServer());
    }

    public static void stopping(ServerStoppingEvent event) {
        Fixture fixture = RUNNING.remove(event.getServer());
        if (fixture != null) fixture.close();
    }

    private static class Fixture {
        private final CommandSourceStack source;
        private final ServerLevel level;
        private final BlockPos owner = new BlockPos(8, 100, 8);
        private final BlockPos mate = owner.m_122029_();
        /**
         * close clears exactly these cells, so every cell prepare writes to must be listed: owner,
         * extension, the cell above, the +8 corner, the +9 cell, and Y0/Y1 at column 8,8.
         */
        private final List<BlockPos> positions = List.of(owner, mate, owner.m_7494_(),
                owner.m_7918_(8, 8, 8), owner.m_7918_(9, 0, 0),
                new BlockPos(8, 0, 8), new BlockPos(8, 1, 8));
        /**
         * Counter ticks seen since the table's counter first left zero.
         */
        private int elapsed;
        /**
         * Ticks waited before the counter first became nonzero.
         */
        private int warmup;
        /**
         * Latches once counting starts, so the later wrap back to 0 at tick 602 is not mistaken
         * for not started.
         */
        private boolean began;

        Fixture(CommandSourceStack source) {
            this.source = source;
            this.level = source.m_81377_().m_129783_();
        }

        void checkEmpty() {
            // Players are refused because one nearby could change the fixture while it runs
            // unattended.
            require(level.m_6907_().isEmpty(),
                    "Run environment fixture with overworld players offline");
            require(level.m_8902_().contains(ChunkPos.m_151388_(owner)),
                    "Offline environment fixture requires temporary forceload 8 8; "
                            + "remove only that new ticket after testing");
            // Without block-entity ticking the counter never moves, and advance would fail after
            // its 100-tick warmup.
            require(level.m_46745_(owner).m_287138_().m_287205_(FullChunkStatus.BLOCK_TICKING)
                            && level.m_143319_(ChunkPos.m_151388_(owner)),
                    "Fixture chunk is not ready for block entity ticking; temporarily "
                            + "forceload 8 8, wait for activation, and remove only that new ticket after testing");
            // Each cell must be empty and have no block entity, so cleanup can only remove what
            // the fixture itself placed.
            for (BlockPos pos : positions)
                require(level.m_46805_(pos) && level.m_8055_(pos).m_60795_()
                                && level.m_7702_(pos) == null,
                        "Environment fixture must be loaded and empty: " + pos);
        }

        void prepare() {
            ResearchTableEnvironment environment =
                    new ResearchTableEnvironment(level, owner);
            List<String> order = TCAspects.catalog().all().stream()
                    .map(aspect -> aspect.tag()).toList();
            // Heights must follow the dimension: the overworld matches its dimension type value,
            // and the nether must report 128.
            require(environment.height() == level.m_6042_().f_63865_(), "Overworld height adapter");
            ServerLevel nether = source.m_81377_().m_129880_(Level.f_46429_);
            require(nether != null && new ResearchTableEnvironment(nether, owner).height() == 128,
                    "Default nether logical height");

            // A source block directly above the owner at offset 0,1,0 must map to primal terra
            // with amount 20.
            level.m_46597_(owner.m_7494_(), Blocks.f_50493_.m_49966_());
            require(environment.at(0, 1, 0).equals(
                            ResearchTableBonuses.Source.primal("terra", 20)),
                    "Real dirt bonus");
            // A different block in the same cell must yield NONE, not keep the earlier result.
            level.m_46597_(owner.m_7494_(), Blocks.f_152549_.m_49966_());
            require(environment.at(0, 1, 0).equals(ResearchTableBonuses.Source.NONE),
                    "New dirt must not gain old bonus");
            level.m_46597_(owner.m_7494_(), Blocks.f_50016_.m_49966_());

            // Offset 8,8,8 is the far corner of the scan and must still count, so the radius is
            // inclusive.
            level.m_46597_(owner.m_7918_(8, 8, 8), Blocks.f_50493_.m_49966_());
            require(scan(environment, order).contains("terra"), "Inclusive eight-block scan boundary");
            level.m_46597_(owner.m_7918_(8, 8, 8), Blocks.f_50016_.m_49966_());
            // Offset 9,0,0 is one past the radius and must not be found.
            level.m_46597_(owner.m_7918_(9, 0, 0), Blocks.f_50493_.m_49966_());
            require(!scan(environment, order).contains("terra"), "Nine-block source incorrectly included");
            level.m_46597_(owner.m_7918_(9, 0, 0), Blocks.f_50016_.m_49966_());

            // With the environment anchored at Y1, a source at absolute Y0 is excluded and one at
            // Y1 is included.
            level.m_46597_(new BlockPos(8, 0, 8), Blocks.f_50493_.m_49966_());
            ResearchTableEnvironment low = new ResearchTableEnvironment(level, new BlockPos(8, 1, 8));
            require(!scan(low, order).contains("terra"), "Absolute Y0 must be excluded");
            level.m_46597_(new BlockPos(8, 1, 8), Blocks.f_50493_.m_49966_());
            require(scan(low, order).contains("terra"), "Absolute Y1 must be included");
            // An anchor at Y -8 puts Y0 exactly at its +8 edge, yet the Y0 source must still be
            // excluded.
            require(!scan(new ResearchTableEnvironment(level, new BlockPos(8, -8, 8)), order)
                    .contains("terra"), "Negative expansion changed old Y boundary");
            level.m_46597_(new BlockPos(8, 0, 8), Blocks.f_50016_.m_49966_());
            level.m_46597_(new BlockPos(8, 1, 8), Blocks.f_50016_.m_49966_());

            BlockState state = TCTables.TABLE.get().m_49966_();
            // Flag 2 is passed to both placements; the master faces east and the extension faces
            // west.
            level.m_7731_(owner, state.m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                    .m_61124_(TableBlock.FACING, Direction.EAST), 2);
            level.m_7731_(mate, state.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION)
                    .m_61124_(TableBlock.FACING, Direction.WEST), 2);
            // Give the table every aspect as an existing bonus and reset its recalculation counter
            CompoundTag tag = table().m_187482_();
            ListTag bonus = new ListTag();
            for (String aspect : order) {
                CompoundTag row = new CompoundTag();
                row.m_128359_("tag", aspect);
                bonus.add(row);
            }
            // Writing the tag back seeds the master with every catalog aspect and a counter of 0,
            // so advance can time the first counted tick.
            tag.m_128365_("bonusAspects", bonus);
            tag.m_128405_("nextRecalc", 0);
            table().m_142466_(tag);
        }

        private Set<String> scan(ResearchTableEnvironment environment, List<String> order) {
            // Starts from an empty existing set and an amount function that always returns 0; the
            // result is the set of aspect tags found.
            return ResearchTableBonuses.recalculate(Set.of(), environment, order, amount -> 0);
        }

        private ResearchTableBlockEntity table() {
            // Checked before the cast so a swapped block entity gives a clear message instead of a
            // ClassCastException.
            require(level.m_7702_(owner) instanceof ResearchTableBlockEntity,
                    "Owner replaced during fixture");
            return (ResearchTableBlockEntity) level.m_7702_(owner);
        }

        boolean advance() {
            // Fails if any player box comes within 20 blocks of the owner cell.
            require(level.m_6907_().stream().noneMatch(player ->
                            player.m_20191_().m_82381_(new AABB(owner).m_82400_(20.0))),
                    "Player entered environment fixture");
            ResearchTableBlockEntity table = table();
            CompoundTag saved = table.m_187482_();
            int count = saved.m_128451_("nextRecalc");
            // The counter stays 0 until the ticker first runs; warmup is pre-incremented, so the
            // 101st waiting tick fails.
            if (!began && count == 0) {
                require(++warmup <= 100, "Table ticker did not start within100 server ticks");
                return false;
            }
            began = true;
            elapsed++;
            // Once counting starts, the counter must equal elapsed, for example 1 at 1 and 601 at
            // 601, and wrap to 0 only at 602, so recalculation never happens early.
            require(count == (elapsed == 602 ? 0 : elapsed),
                    "Natural tick counter mismatch at " + elapsed + ": " + count);
            // The seeded bonus set must keep its full catalog size through every tick, including
            // the recalculation at 602.
            require(table.bonuses().size() == TCAspects.catalog().all().size(), "Existing bonuses changed");
            ResearchTableBlockEntity extension = (ResearchTableBlockEntity) level.m_7702_(mate);
            // The extension must stay at counter 0 with no bonuses, showing it never ticks on its
            // own.
            require(extension != null && extension.m_187482_().m_128451_("nextRecalc") == 0
                            && extension.bonuses().isEmpty(),
                    "Extension collected bonuses");
            // saved was read this tick with counter 301; the replacement loads it, the old entity
            // is removed, and the new one must report 301 so the next tick expects 302.
            if (elapsed == 301) {
                ResearchTableBlockEntity replacement = new ResearchTableBlockEntity(owner,
                        level.m_8055_(owner));
                replacement.m_142466_(saved);
                level.m_46747_(owner);
                level.m_151523_(replacement);
                require(table() == replacement
                        && replacement.m_187482_().m_128451_("nextRecalc") == 301,
                        "Mid-cycle reload failed");
            }
            return elapsed == 602;
        }

        /**
         * Checks the type in every cell, so it also works after a partial prepare; item slots 0
         * and 1 are emptied before each cell is cleared.
         */
        void close() {
            for (BlockPos pos : positions) {
                if (level.m_7702_(pos) instanceof ResearchTableBlockEntity table) {
                    table.items.setStackInSlot(0, ItemStack.f_41583_);
                    table.items.setStackInSlot(1, ItemStack.f_41583_);
                }
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
            }
        }
    }

    /**
     * The IllegalStateException message becomes the FAIL text reported by tick.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
