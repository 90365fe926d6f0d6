// Stand-in for Minecraft's net.minecraft.world.level.GameRules: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing");
    public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot");
    public static final Key<BooleanValue> f_46136_ = new Key<>("doTileDrops");
    public static final Key<BooleanValue> f_46141_ = new Key<>("logAdminCommands");
    public static final Key<BooleanValue> f_46144_ = new Key<>("sendCommandFeedback");

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.get(key); }
    public boolean m_46207_(Key<BooleanValue> key) { BooleanValue value = m_46170_(key); return value == null || value.m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        public Key(String id) { this.id = id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        public BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
