/*
 * Game test for the block swap queue and the cancellable right-click event each queued entry
 * posts. A listener counts the player's interactions, checks hand and face, and cancels any at the
 * first position. The test runs three `process` calls. The first checks that a cancelled swap
 * charges nothing, consumes nothing and drops nothing. The second checks that a cancelled entry is
 * skipped and only one successful swap happens. The third checks that the remaining entry runs
 * next. The `finally` block removes the listener, flushes the queue and restores the original
 * blocks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BlockSwapServerTests {

    @GameTest(template = "wand_test_empty")
    public static void swapQueueHonorsInteractionCancellation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos position = helper.m_177449_(new BlockPos(3, 4, 3));
        var player = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "SwapQueueTest"));
        // Survival mode means successful swaps actually consume the stack in slot 9. That stack's
        // count is what the assertions track: 4, then 3, then 2.
        player.m_143403_(GameType.SURVIVAL);
        player.m_6034_(position.m_123341_(), position.m_123342_() + 2, position.m_123343_());

        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
        WandFocusItem.attach(wand, new ItemStack(TCItems.TRADE_FOCUS.get()));
        // Slot 40 is the player's offhand slot, matching the `OFF_HAND` used when enqueueing.
        player.m_150109_().m_6836_(40, wand);
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42329_, 4));
        var originalStates = new LinkedHashMap<BlockPos, BlockState>();
        // A one-element array, because the lambda can only capture effectively final locals.
        final int[] seen = {0};
        var guard = (Consumer<PlayerInteractEvent.RightClickBlock>) event -> {
            if (event.getEntity() != player) return;
            seen[0]++;
            helper.m_246336_(event.getHand() == InteractionHand.OFF_HAND
                            && event.getFace() == Direction.UP,
                    "Queued interaction preserves wand hand and old top face");
            // Only the first position is cancelled, so later queued positions reach the
            // replacement step.
            if (event.getPos().equals(position)) event.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.NORMAL, false, PlayerInteractEvent.RightClickBlock.class, guard);
        try {
            for (int iteration = 0; iteration < 3; iteration++) {
                var offset = position.m_122030_(iteration);
                // Originals are recorded before the fixture blocks are placed, so `finally` can
                // restore the test area even after a failed assertion.
                originalStates.put(offset, level.m_8055_(offset));
                level.m_7731_(offset, Blocks.f_50069_.m_49966_(), 3);
            }
            // Snapshot of the wand, used to show that a cancelled entry leaves its vis untouched
            // and a successful one changes it.
            ItemStack before = wand.m_41777_();
            BlockSwaps.enqueue(player, InteractionHand.OFF_HAND, position,
                    new ItemStack(Items.f_42329_), 0);
            // This resolver maps only the test player's UUID to the player, and every other id to
            // null.
            BlockSwaps.process(level, id -> id.equals(player.m_20148_()) ? player : null);
            helper.m_246336_(seen[0] == 1
                            && level.m_8055_(position).m_60713_(Blocks.f_50069_),
                    "Actual queue posts a cancellable interaction before replacement");
            helper.m_246336_(ItemStack.m_41728_(wand, before)
                            && player.m_150109_().m_8020_(9).m_41613_() == 4
                            && player.m_150109_().m_18947_(Items.f_42594_) == 0,
                    "Canceled entry neither charges vis nor consumes material nor returns old drops");

            for (int iteration = 0; iteration < 3; iteration++) {
                BlockSwaps.enqueue(player, InteractionHand.OFF_HAND,
                        position.m_122030_(iteration), new ItemStack(Items.f_42329_), 0);
            }
            // Three entries: the cancelled first position, then offsets 1 and 2. Seen count 3
            // means two events fired this tick, the cancelled one and one success, and the tick
            // stopped before offset 2.
            BlockSwaps.process(level, id -> player);
            helper.m_246336_(seen[0] == 3
                            && level.m_8055_(position.m_122029_()).m_60713_(Blocks.f_50493_)
                            && level.m_8055_(position.m_122030_(2)).m_60713_(Blocks.f_50069_),
                    "Canceled work is skipped but only one successful replacement runs per tick");
            helper.m_246336_(player.m_150109_().m_8020_(9).m_41613_() == 3
                            && player.m_150109_().m_18947_(Items.f_42594_) == 1
                            && !ItemStack.m_41728_(wand, before),
                    "Successful exchange pays once and returns exactly one old drop");
            BlockSwaps.process(level, id -> player);
            helper.m_246336_(seen[0] == 4
                            && level.m_8055_(position.m_122030_(2)).m_60713_(Blocks.f_50493_)
                            && player.m_150109_().m_8020_(9).m_41613_() == 2,
                    "Remaining work resumes on the next queue tick");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(guard);
            // Runs the queue once more with a resolver that returns null for every id, so no
            // player is found for any leftover entry before the blocks are restored.
            BlockSwaps.process(level, id -> null);
            originalStates.forEach((original, state) ->
                    level.m_7731_(original, state, 3));
        }
        VelleNix.LOGGER.info(
                "Block swap PASS: interaction-cancel-no-payment-offhand-skip-one-success-next-tick");
        helper.m_177412_();
    }
}
