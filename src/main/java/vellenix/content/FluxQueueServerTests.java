/*
 * Game test that drives the FluxSpills deferred queue directly. It swaps a fresh queue into the
 * level's saved data under the queue key and restores the original in finally. It checks that
 * small requests run at once, leftover attempts at one origin merge, the queue survives an NBT
 * round trip, END ticks spend a fixed budget, and unloaded entries are rotated past without
 * loading their chunks.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FluxQueueServerTests {
    @GameTest(template = "wand_test_empty")
    public static void deferredFluxQueuePersistsAndRespectsBudgets(GameTestHelper test) {
        var level = test.m_177100_();
        var storage = level.m_8895_();
        var key = "thaumcraft_flux_spills";
        // The level's saved queue is swapped out for the test and restored afterwards.
        var original = storage.m_164861_(FluxSpills::load, FluxSpills::new, key);
        var target = test.m_177449_(new BlockPos(2, 2, 2));
        // This position is asserted unloaded both before and after, so the entries placed near it
        // stay in unloaded chunks.
        var unloaded = new BlockPos(29000000, 80, 29000000);
        test.m_246336_(!level.m_46805_(unloaded), "Unloaded fixture must not load a chunk");
        var data = new FluxSpills();
        storage.m_164855_(key, data);

        try {
            for (var position : BlockPos.m_121940_(target.m_7918_(-1, -1, -1), target.m_7918_(1, 1, 1))) {
                level.m_7731_(position, Blocks.f_50069_.m_49966_(), 2);
            }

            // Each of -1, 0, 1 and 256 fits within the 256 attempts run at once, so none leaves a
            // remainder.
            for (var attempts : new long[]{-1, 0, 1, 256}) {
                FluxSpills.empty(level, target, attempts);
            }
            test.m_246336_(total(data) == 0, "Small and negative requests leave no deferred debt");

            // 1000 - 256 = 744 are deferred. The following 300 run 256 at once and add 44, giving
            // 788.
            FluxSpills.empty(level, target, 1000);
            test.m_246336_(total(data) == 744, "Only first 256 attempts execute immediately");
            FluxSpills.empty(level, target, 300);
            test.m_246336_(total(data) == 788, "Same-origin remaining attempts merge");

            var saved = data.m_7176_(new CompoundTag());
            // The reloaded copy is registered again under the key, so ticks act on the same object
            // that total reads.
            data = FluxSpills.load(saved);
            storage.m_164855_(key, data);
            test.m_246336_(saved.equals(data.m_7176_(new CompoundTag())),
                    "Queue survives NBT round trip independently of crucible");

            tick(level, TickEvent.Phase.START);
            test.m_246336_(total(data) == 788, "START phase does not debit queue");
            // Expected END steps are 788 to 532, then 276, 20 and 0.
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 532, "END phase budget is 256 attempts");
            tick(level, TickEvent.Phase.END);
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 20, "Debt preserved across bounded batches");
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 0, "Final short batch removes entry");

            var pending = new ListTag();
            // 65 entries of 5 attempts, 16 blocks apart along x, plus 300 at target: 65 * 5 + 300
            // = 625.
            for (var i = 0; i < 65; ++i) {
                pending.add(entry(unloaded.m_7918_(i * 16, 0, 0), 5));
            }
            pending.add(entry(target, 300));
            var tag = new CompoundTag();
            tag.m_128365_("Pending", pending);
            data = FluxSpills.load(tag);
            storage.m_164855_(key, data);

            // The first tick visits 64 unloaded entries and never reaches the loaded one, so
            // nothing is spent. The second reaches it and spends 256. The third goes on 64 rotated
            // positions. The fourth spends the last 44, leaving the 325 unloaded attempts.
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 625, "At most 64 unloaded positions visited per tick");
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 369,
                    "Rotation reaches loaded entry without spending budget on unloaded entries");
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 369, "Remaining loaded entry waits behind 64 rotated positions");
            tick(level, TickEvent.Phase.END);
            test.m_246336_(total(data) == 325, "Loaded debt exhausted while unloaded debt retained");
            test.m_246336_(!level.m_46805_(unloaded), "Queue never force-loads missing chunks");
        } finally {
            // Runs even when an assertion throws, so the level gets its own queue back and the
            // cube is cleared.
            storage.m_164855_(key, original);
            for (var position : BlockPos.m_121940_(target.m_7918_(-1, -1, -1), target.m_7918_(1, 1, 1))) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        VelleNix.LOGGER.info(
                "PASS deferredFluxQueuePersistsAndRespectsBudgets: immediate/merge/NBT/phase/budget/64-position rotation/unloaded retention");
        test.m_177412_();
    }

    private static CompoundTag entry(BlockPos position, long attempts) {
        var tag = new CompoundTag();
        tag.m_128356_("Position", position.m_121878_());
        tag.m_128356_("Attempts", attempts);
        return tag;
    }

    /**
     * Sums Attempts over the Pending entries of a fresh save of the queue, so merged and removed
     * entries are reflected.
     */
    private static long total(FluxSpills data) {
        var total = 0L;
        for (var entry : data.m_7176_(new CompoundTag()).m_128437_("Pending", 10)) {
            total += ((CompoundTag) entry).m_128454_("Attempts");
        }
        return total;
    }

    private static void tick(ServerLevel level, TickEvent.Phase phase) {
        // Calls the handler directly with a server-side event for the given phase, instead of
        // waiting for a real level tick.
        FluxSpills.tick(new TickEvent.LevelTickEvent(LogicalSide.SERVER, phase, level, () -> true));
    }
}
