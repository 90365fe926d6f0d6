// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ConstantValue: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public final class ConstantValue implements NumberProvider {
    private final float value;

    ConstantValue(float value) { this.value = value; }

    public float m_142688_(LootContext context) { return value; }
    /**
     * Null here, unlike the game's constant type.
     */
    public LootNumberProviderType m_142587_() { return null; }
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }
}
