// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: only what this mod calls, with plain bodies.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Map<Integer, Object> items = new HashMap<>();
    private boolean isDirty;
    public SynchedEntityData() {}
    /**
     * The entity is ignored, so changes never reach it; Minecraft calls its onSyncedDataUpdated.
     */
    public SynchedEntityData(net.minecraft.world.entity.Entity entity) {}
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends net.minecraft.world.entity.Entity> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) { Integer known = ENTITY_ID_POOL.get(c); if (known != null) { id = known + 1; break; } }
        // No upper limit on the id here; Minecraft throws above 254.
        ENTITY_ID_POOL.put(owner, id);
        return serializer.m_135021_(id);
    }
    public static <T> EntityDataAccessor<T> defineId(Class<? extends net.minecraft.world.entity.Entity> owner, EntityDataSerializer<T> serializer) { return m_135353_(owner, serializer); }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!"); items.put(key.m_135015_(), value); }
    /**
     * An undefined key gives null here, where Minecraft throws.
     */
    @SuppressWarnings("unchecked") public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) items.get(key.m_135015_()); }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); }
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) { Object old = items.get(key.m_135015_()); if (force || !java.util.Objects.equals(old, value)) { items.put(key.m_135015_(), value); isDirty = true; } }
    public <T> void define(EntityDataAccessor<T> key, T value) { m_135372_(key, value); }
    public <T> T get(EntityDataAccessor<T> key) { return m_135370_(key); }
    public <T> void set(EntityDataAccessor<T> key, T value) { m_135381_(key, value); }
}
