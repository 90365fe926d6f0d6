// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    public enum EntityTarget { THIS, KILLER, DIRECT_KILLER, KILLER_PLAYER }

    private final LootParams params;
    private final RandomSource random;
    private final LootDataResolver resolver;

    public LootContext(LootParams params, RandomSource random, LootDataResolver resolver) { this.params = params; this.random = random; this.resolver = resolver; }

    public <T> T m_78953_(LootContextParam<T> param) { return params.m_287159_(param); }
    public RandomSource m_230907_() { return random; }
    public ServerLevel m_78952_() { return params.m_287258_(); }
    public LootDataResolver m_278643_() { return resolver; }
    /**
     * Always 0 here, whereas Forge takes the looting level from the killer.
     */
    public int getLootingModifier() { return 0; }
}
