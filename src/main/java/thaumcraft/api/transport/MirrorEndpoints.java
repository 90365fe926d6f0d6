/*
 * Keeps a saved, per-server record of where each item mirror lives, keyed by the mirror's UUID, so
 * a mirror can be found again after it unloads. Live block entities register and unregister as
 * they load and unload, and destroy removes a position for good while remembering the UUID as
 * destroyed. resolve first tries the weakly held live instance, then falls back to the stored
 * position and re-reads the block entity there. Only positions and the destroyed set are written
 * to disk; the live references exist only in memory and start empty after loading.
 */
package thaumcraft.api.transport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import vellenix.content.ItemMirrorBlockEntity;
import vellenix.content.ItemMirrorItem;

public class MirrorEndpoints extends SavedData {
    /**
     * Persisted: the last known position of each mirror identity.
     */
    private final Map<UUID, GlobalPos> positions = new HashMap<>();
    /**
     * In-memory only; weak references let an unloaded block entity be collected without an
     * explicit unregister.
     */
    private final Map<UUID, WeakReference<ItemMirrorBlockEntity>> loaded = new HashMap<>();
    /**
     * Persisted: identities whose mirror was destroyed, kept so callers can tell a destroyed
     * mirror from one that is merely unloaded.
     */
    private final Set<UUID> destroyed = new HashSet<>();

    public static MirrorEndpoints get(MinecraftServer server) {
        // Every call returns the same shared instance stored under this name, creating it with the
        // no-argument constructor when nothing has been saved yet.
        return server.m_129783_().m_8895_().m_164861_(MirrorEndpoints::load, MirrorEndpoints::new, "thaumcraft_mirror_endpoints");
    }

    public void register(ItemMirrorBlockEntity mirror, GlobalPos pos) {
        // Registering again clears any earlier destroyed mark for the same identity.
        destroyed.remove(mirror.identity());
        loaded.put(mirror.identity(), new WeakReference<>(mirror));
        // put returns the previous position, so the data is marked dirty only when the position is
        // new or has moved; a first registration compares against null and always marks it.
        if (!pos.equals(positions.put(mirror.identity(), pos)))
            m_77762_();
    }

    public void unregister(ItemMirrorBlockEntity mirror) {
        WeakReference<ItemMirrorBlockEntity> ref = loaded.get(mirror.identity());
        // Removes the entry only if it still points at this very instance, so a stale mirror
        // unloading cannot drop a newer instance that registered under the same identity.
        if (ref != null && ref.get() == mirror)
            loaded.remove(mirror.identity());
    }

    public void destroy(ItemMirrorBlockEntity mirror) {
        unregister(mirror);
        destroyed.add(mirror.identity());
        positions.remove(mirror.identity());
        m_77762_();
    }

    public boolean destroyed(UUID id) {
        return destroyed.contains(id);
    }

    public ItemMirrorBlockEntity resolve(MinecraftServer server, UUID id) {
        WeakReference<ItemMirrorBlockEntity> reference = loaded.get(id);
        ItemMirrorBlockEntity mirror = reference == null ? null : reference.get();
        // A cached mirror is returned only while endpointLive reports true; otherwise the lookup
        // goes to the stored position.
        if (mirror != null && mirror.endpointLive())
            return mirror;
        GlobalPos pos = positions.get(id);
        if (pos == null)
            return null;
        ServerLevel level = server.m_129880_(pos.m_122640_());
        if (level == null)
            return null;
        BlockEntity tile = level.m_7702_(pos.m_122646_());
        // The identity check rejects a different mirror that now occupies the stored position.
        return tile instanceof ItemMirrorBlockEntity result && id.equals(result.identity()) ? result : null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        positions.forEach((id, pos) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Identity", id);
            // The third argument is passed as an empty string.
            ItemMirrorItem.writeDestination(entry, pos, "");
            list.add(entry);
        });
        tag.m_128365_("Mirrors", list);
        ListTag removed = new ListTag();
        destroyed.forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Identity", id);
            removed.add(entry);
        });
        tag.m_128365_("Destroyed", removed);
        return tag;
    }

    private static MirrorEndpoints load(CompoundTag tag) {
        MirrorEndpoints data = new MirrorEndpoints();
        // Type 10 is the NBT compound tag type, so entries of any other type are not read; entries
        // without a readable position or an Identity are skipped.
        for (Tag value : tag.m_128437_("Mirrors", 10)) {
            CompoundTag entry = (CompoundTag) value;
            GlobalPos pos = ItemMirrorItem.readDestination(entry);
            if (pos != null && entry.m_128403_("Identity"))
                data.positions.put(entry.m_128342_("Identity"), pos);
        }
        for (Tag value : tag.m_128437_("Destroyed", 10)) {
            CompoundTag entry = (CompoundTag) value;
            if (entry.m_128403_("Identity"))
                data.destroyed.add(entry.m_128342_("Identity"));
        }
        return data;
    }

    /**
     * Callbacks for a host that carries a mirror and can move; transfer defaults to doing nothing.
     */
    public interface MobileHost {
        Vec3 position();
        Vec3 outward();
        boolean valid();
        void changed(ItemMirrorBlockEntity mirror);
        default void transfer() {}
    }
}
