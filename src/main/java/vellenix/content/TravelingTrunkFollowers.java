/*
 * Keeps a static registry of trunks by owner name, filled by track() on each trunk AI step. When
 * an owner changes dimension, logs in or respawns, each of that owner's valid trunks is sent to
 * the player's level. Stale entries are pruned on each track and follow, and the whole map is
 * cleared when the server stops.
 */
package vellenix.content;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class TravelingTrunkFollowers {

    /**
     * Weak references keep the registry from holding unloaded trunks in memory.
     */
    private static final Map<String, List<WeakReference<TravelingTrunkEntity>>> LINKS = new HashMap<>();

    public static void track(TravelingTrunkEntity trunk) {
        List<WeakReference<TravelingTrunkEntity>> list = LINKS.computeIfAbsent(trunk.ownerName(), owner -> new ArrayList<>());
        // Entries that were collected or removed are pruned before checking.
        list.removeIf(ref -> ref.get() == null || ref.get().m_213877_());

        // The identity check stops the per-step calls from adding the same trunk twice.
        if (list.stream().noneMatch(ref -> ref.get() == trunk)) list.add(new WeakReference<>(trunk));
    }

    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) follow(player);
    }

    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) follow(player);
    }

    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) follow(player);
    }

    private static void follow(ServerPlayer player) {
        List<WeakReference<TravelingTrunkEntity>> list = LINKS.get(player.m_36316_().getName());
        if (list == null) return;

        for (WeakReference<TravelingTrunkEntity> reference : List.copyOf(list)) {
            TravelingTrunkEntity trunk = reference.get();
            // Removed trunks, trunks on portal cooldown and trunks on another server are skipped;
            // the trunk's own travel rules still apply.
            if (trunk == null || trunk.m_213877_() || trunk.m_20092_() || trunk.m_20194_() != player.m_20194_()) continue;
            trunk.m_20091_();
            trunk.m_5489_(player.m_284548_());
        }
        list.removeIf(ref -> ref.get() == null || ref.get().m_213877_());
    }

    public static void stopped(ServerStoppedEvent event) {
        LINKS.clear();
    }

    private TravelingTrunkFollowers() {
    }
}
