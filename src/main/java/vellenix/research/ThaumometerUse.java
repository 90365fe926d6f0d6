/*
 * Tracks each player's active thaumometer use on the server and drives one ServerScanSession per
 * use. begin cancels any earlier use, checks that the player is using a thaumometer in that hand,
 * starts a session and stores it in USES. tick advances the session on each use tick, sends rune
 * effects, results and clues, and ends the use on COMPLETED. endTick drops uses whose conditions
 * no longer hold, logout cancels, and server stop clears the map without cancelling sessions.
 */
package vellenix.research;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.content.TCItems;
import vellenix.network.CluePacket;
import vellenix.network.ScanEffectPacket;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;

public class ThaumometerUse {
    /**
     * Records the hand and the exact stack object so later ticks can tell whether the same item is
     * still in use.
     */
    private static class Use {
        final net.minecraft.world.InteractionHand hand;
        final ItemStack stack;
        final ServerScanSession session;
        /**
         * Starts at Long.MIN_VALUE so the first emit is never treated as a repeat.
         */
        long lastVisualTick = Long.MIN_VALUE;

        Use(net.minecraft.world.InteractionHand hand, ItemStack stack, ServerScanSession session) {
            this.hand = hand;
            this.stack = stack;
            this.session = session;
        }
    }

    /**
     * Keyed by player identity; at most one use per player.
     */
    private static final Map<ServerPlayer, Use> USES = new IdentityHashMap<>();

    private ThaumometerUse() {
    }

    public static void begin(ServerPlayer player, net.minecraft.world.InteractionHand hand) {
        // Cancelling first means a restarted use never leaves an older session running, even when
        // the checks below fail and nothing new is stored.
        cancel(player);
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(TCItems.THAUMOMETER.get()) || !player.m_6117_() || player.m_7655_() != hand) return;
        ServerScanSession session = new ServerScanSession(player);
        session.begin();
        Use use = new Use(hand, stack, session);
        USES.put(player, use);
        emit(player, use, visibleRunes(player), false);
    }

    public static void tick(ServerPlayer player, ItemStack stack, int remainingDuration) {
        Use use = USES.get(player);
        if (use == null) return;
        // The stack is compared by reference, so a different stack object ends the use even if it
        // is also a thaumometer.
        if (!matches(player, use) || stack != use.stack) {
            cancel(player);
            return;
        }
        var visible = visibleRunes(player);
        ServerScanSession.Update update = use.session.tick();
        // Sound plays only on even remaining durations while tracking or completed, e.g. remaining
        // 20 plays and 19 does not.
        emit(player, use, visible, remainingDuration % 2 == 0
                && (update.state() == ScanProgress.State.TRACKING || update.state() == ScanProgress.State.COMPLETED));
        update.result().ifPresent(result -> TCNetwork.send(player, ScanFeedbackPacket.from(result)));
        update.clue().ifPresent(clue -> TCNetwork.send(player, new CluePacket(clue)));
        // A completed use is removed without calling session.cancel, unlike the other exit paths.
        if (update.state() == ScanProgress.State.COMPLETED) {
            USES.remove(player);
            player.m_5810_();
        }
    }

    public static void cancel(ServerPlayer player) {
        Use use = USES.remove(player);
        if (use != null) use.session.cancel();
    }

    /**
     * Every condition must hold on each check, including reference equality of both the held and
     * the in-use stack with the stored stack.
     */
    private static boolean matches(ServerPlayer player, Use use) {
        return player.m_6084_() && !player.m_213877_() && !player.m_5833_()
                && player.m_6117_() && player.m_7655_() == use.hand
                && player.m_21120_(use.hand) == use.stack
                && player.m_21211_() == use.stack
                && use.stack.m_150930_(TCItems.THAUMOMETER.get());
    }

    private static Optional<ScanTargetSelector.Selection> visibleRunes(ServerPlayer player) {
        var snapshot = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_());
        if (snapshot.isEmpty()) return Optional.empty();
        // Runes are shown only for a selected target the player can track with the thaumometer.
        return ScanTargetSelector.select(player)
                .filter(selection -> selection.target().canTrack(snapshot.get(), PlayerKnowledge.ScanMode.THAUMOMETER));
    }

    private static void emit(ServerPlayer player, Use use,
                             Optional<ScanTargetSelector.Selection> selection, boolean playSound) {
        // Limits effects to one per world tick, so begin and tick in the same tick emit once.
        long tick = player.m_9236_().m_46467_();
        if (use.lastVisualTick == tick) return;
        use.lastVisualTick = tick;
        // With no trackable target nothing is sent, but the tick is still recorded.
        selection.ifPresent(value -> TCNetwork.send(player, new ScanEffectPacket(
                player.m_9236_().m_46472_().m_135782_(), value.runeOrigin(), value.runeLifetime(), playSound)));
    }

    public static void endTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The iterator's remove lets entries be dropped during the loop.
        var iterator = USES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!matches(entry.getKey(), entry.getValue())) {
                entry.getValue().session.cancel();
                iterator.remove();
            }
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }

    public static void stopped(ServerStoppedEvent event) {
        // Clears the map without calling cancel on the remaining sessions.
        USES.clear();
    }
}
