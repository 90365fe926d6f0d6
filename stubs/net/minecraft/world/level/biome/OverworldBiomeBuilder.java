// Stand-in for Minecraft's net.minecraft.world.level.biome.OverworldBiomeBuilder: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.function.Consumer;
import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceKey;

public final class OverworldBiomeBuilder {
    public OverworldBiomeBuilder() { }
    /**
     * Passes no biomes to the mapper in this stub.
     */
    public void m_187175_(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) { }
}
