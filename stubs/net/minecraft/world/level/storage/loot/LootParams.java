// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) { this.level = level; this.params = params; }

    public ServerLevel m_287258_() { return level; }
    @SuppressWarnings("unchecked")
    public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }
        public <T> Builder m_287286_(LootContextParam<T> param, T value) { params.put(param, value); return this; }
        public <T> Builder m_287289_(LootContextParam<T> param, T value) { if (value == null) params.remove(param); else params.put(param, value); return this; }
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }
        /**
         * The luck value is ignored here.
         */
        public Builder m_287239_(float luck) { return this; }
        /**
         * The set is not checked here, unlike Minecraft, which throws when a required parameter is
         * missing.
         */
        public LootParams m_287235_(LootContextParamSet set) { return new LootParams(level, new HashMap<>(params)); }
    }
}
