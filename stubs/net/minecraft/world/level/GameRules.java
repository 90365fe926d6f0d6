// Stand-in for Minecraft's net.minecraft.world.level.GameRules: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only five boolean rules, each set to the game's default when created.
 */
public class GameRules {
    // Each rule the mod reads, with its default value; a new GameRules holds every rule at its default.
    private static final Map<Key<?>, Boolean> DEFAULTS = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46132_ = register("mobGriefing", true);
    public static final Key<BooleanValue> f_46135_ = register("doMobLoot", true);
    public static final Key<BooleanValue> f_46136_ = register("doTileDrops", true);
    public static final Key<BooleanValue> f_46141_ = register("logAdminCommands", true);
    public static final Key<BooleanValue> f_46144_ = register("sendCommandFeedback", true);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() { DEFAULTS.forEach((key, value) -> rules.put(key, new BooleanValue(value))); }

    private static Key<BooleanValue> register(String id, boolean defaultValue) { Key<BooleanValue> key = new Key<>(id); DEFAULTS.put(key, defaultValue); return key; }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.get(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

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
        /**
         * Ignores the server, so no change callback runs as it does in the game.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
