/*
 * Each server tick, sends each player holding a thaumometer in either hand a lens packet
 * describing the scan target in view, and resends only when the packet differs from the last one
 * sent on that connection. SENT holds that last packet and also marks who needs a final update:
 * when a player stops holding the item, one packet with an empty name and no values is sent and
 * the entry is dropped. Logout and server stop clear entries.
 */
package vellenix.research;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.content.NodeJarData;
import vellenix.content.TCItems;
import vellenix.network.LensPacket;
import vellenix.network.TCNetwork;

public class ThaumometerLens {
    /**
     * Keyed by connection identity rather than equality, one entry per live connection.
     */
    private static final Map<Connection, LensPacket> SENT = new IdentityHashMap<>();

    private ThaumometerLens() {
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Connection connection = player.f_8906_.f_9742_;
            boolean held = player.m_21205_().m_150930_(TCItems.THAUMOMETER.get())
                    || player.m_21206_().m_150930_(TCItems.THAUMOMETER.get());
            // Players not holding the item are processed only while they still have an entry,
            // which gives them one blank packet.
            if (!held && !SENT.containsKey(connection)) continue;
            var selection = held ? ScanTargetSelector.select(player) : Optional.<ScanTargetSelector.Selection>empty();
            Component name = selection.map(ScanTargetSelector.Selection::name).orElse(Component.m_237119_());
            List<LensPacket.Value> values = List.of();
            Component nodeType = Component.m_237119_();
            if (selection.isPresent()) {
                var target = selection.get().target();
                var snapshot = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_());
                // Aspects are revealed only when the player has a knowledge snapshot and has
                // scanned this target's identity; otherwise the packet carries the name with an
                // empty value list.
                if (snapshot.isPresent() && target.identity()
                        .filter(id -> snapshot.get().scanned(target.kind(), id)).isPresent()) {
                    var jar = selection.get().node();
                    // Aspects from a node jar take precedence over the target's own aspects.
                    var aspects = jar.map(NodeJarData::aspects).orElseGet(target::aspects);
                    if (jar.isPresent()) {
                        NodeJarData data = jar.get();
                        var component = Component.m_237115_("nodetype." + data.type() + ".name");
                        if (data.modifier() != null)
                            component.m_130946_(", ").m_7220_(Component.m_237115_("nodemod." + data.modifier() + ".name"));
                        nodeType = component;
                    }
                    values = aspects.alphabetical().stream().map(aspect ->
                            new LensPacket.Value(aspect.tag(), aspects.amount(aspect))).toList();
                    // The _empty marker separates a scanned target with no aspects from an
                    // unscanned one, whose value list stays empty.
                    if (values.isEmpty()) {
                        values = List.of(new LensPacket.Value("_empty", 0));
                    }
                }
            }
            // The dimension is part of the packet, so moving to another dimension counts as a
            // change.
            LensPacket packet = new LensPacket(player.m_9236_().m_46472_().m_135782_(), name, values, nodeType);
            // On a connection's first tick the stored value is null, so the packet is always sent
            // then.
            if (!packet.equals(SENT.get(connection))) TCNetwork.send(player, packet);
            if (held) {
                SENT.put(connection, packet);
            } else {
                SENT.remove(connection);
            }
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) SENT.remove(player.f_8906_.f_9742_);
    }

    public static void stopped(ServerStoppedEvent event) {
        SENT.clear();
    }
}
