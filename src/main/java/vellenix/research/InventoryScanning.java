package vellenix.research;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.network.CluePacket;
import vellenix.network.InventoryScanStatus;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;

/**
 * Scans the inventory slot, or with slot -1 the player model, that the client hovers with a
 * thaumometer on the cursor. The client renews its request every 5 ticks; the scan itself runs
 * on the server's game time.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class InventoryScanning {
    /** A hover not renewed within this many game ticks has ended on the client. */
    private static final int RENEWAL = 10;

    /**
     * One running scan per player: the menu and slot it targets, its session, and the game time of
     * the last renewal.
     */
    private static class Hover {
        final int menu, slot;
        final ServerScanSession session;
        long renewed;

        Hover(int menu, int slot, ServerScanSession session, long renewed) {
            this.menu = menu;
            this.slot = slot;
            this.session = session;
            this.renewed = renewed;
        }
    }

    /**
     * Identity keys, one entry per player; logout and server stop remove entries, so departed
     * players are not kept.
     */
    private static final Map<ServerPlayer, Hover> HOVERS = new IdentityHashMap<>();

    private InventoryScanning() {
    }

    /**
     * Only the player's open menu, with the thaumometer on its cursor, and a slot the client could
     * hover: a pickable, filled slot that is no crafting result, or the player model of the own
     * inventory.
     */
    public static boolean eligible(ServerPlayer player, int menu, int slot) {
        var open = player.f_36096_;
        if (!TCConfig.SERVER.revival.inventoryScanning.get() || open.f_38840_ != menu
                || !open.m_142621_().m_150930_(TCItems.THAUMOMETER.get())) return false;
        // Slot -1 is allowed only while the open menu is the player's own inventory menu.
        if (slot == -1) return open == player.f_36095_;
        // Any other negative or out-of-range index is refused before the slot is read.
        if (slot < 0 || slot >= open.f_38839_.size()) return false;
        var target = open.m_38853_(slot);
        return target.m_6659_() && target.m_6657_() && target.m_8010_(player) && !(target instanceof ResultSlot);
    }

    /** Starts a scan of the hovered target, or renews the one already running on it. */
    public static void request(ServerPlayer player, int menu, int slot) {
        long now = player.m_9236_().m_46467_();
        var current = HOVERS.get(player);
        // Same target with a live session: only the renewal time moves, so the scan keeps its
        // progress.
        if (current != null && current.menu == menu && current.slot == slot && current.session.active()) {
            current.renewed = now;
            return;
        }
        // Any other request ends the running scan first, so a player never holds two sessions.
        cancel(player);
        // Slot -2 is the client leaving every target, which only ends the scan.
        if (slot == -2 || !eligible(player, menu, slot)) return;
        // The stack seen now is the one scanned; any change of item or tag interrupts the scan.
        var stack = slot == -1 ? ItemStack.f_41583_ : player.f_36096_.m_38853_(slot).m_7993_().m_41777_();
        // The session re-runs this supplier; an empty result ends the scan, either through lost
        // eligibility or a hovered stack that no longer matches the copy taken at start.
        var session = new ServerScanSession(player, () -> {
            if (!eligible(player, menu, slot)) return Optional.empty();
            if (slot == -1) return ScanTargetResolver.entity(player);
            var hovered = player.f_36096_.m_38853_(slot).m_7993_();
            return ItemStack.m_150942_(stack, hovered) ? ScanTargetResolver.inventory(hovered) : Optional.empty();
        }, ScanProgress.USE_DURATION);
        // Only a tracking session is kept, but the client is told either way, so it learns of a
        // refused start.
        boolean tracking = session.begin() == ScanProgress.State.TRACKING;
        if (tracking) HOVERS.put(player, new Hover(menu, slot, session, now));
        status(player, menu, slot, tracking);
    }

    public static void tick(ServerPlayer player) {
        var hover = HOVERS.get(player);
        if (hover == null) return;
        // Example: renewed at 100, still scanning at 110, ended at 111. A single missed renewal
        // every 5 ticks still fits within the limit.
        if (player.m_9236_().m_46467_() - hover.renewed > RENEWAL) {
            cancel(player);
            // Uses the hover read before cancel removed it.
            status(player, hover.menu, hover.slot, false);
            return;
        }
        var update = hover.session.tick();
        if (update.state() == ScanProgress.State.TRACKING) return;
        // Any non-tracking state ends the hover. The result and clue go out after the status, each
        // only when present.
        HOVERS.remove(player);
        status(player, hover.menu, hover.slot, false);
        update.result().ifPresent(result -> TCNetwork.send(player, ScanFeedbackPacket.from(result)));
        update.clue().ifPresent(clue -> TCNetwork.send(player, new CluePacket(clue)));
    }

    public static void cancel(ServerPlayer player) {
        var hover = HOVERS.remove(player);
        if (hover != null) hover.session.cancel();
    }

    private static void status(ServerPlayer player, int menu, int slot, boolean tracking) {
        TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InventoryScanStatus(menu, slot, tracking));
    }

    /** Hovers are not tied to item use ticks, so they advance at the end of every server tick. */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The key set is copied because tick removes entries during the loop.
        if (event.phase == TickEvent.Phase.END) List.copyOf(HOVERS.keySet()).forEach(InventoryScanning::tick);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancel(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The static map outlives the server, so entries are dropped here and nothing carries into
        // a later start in the same process.
        HOVERS.clear();
    }
}
