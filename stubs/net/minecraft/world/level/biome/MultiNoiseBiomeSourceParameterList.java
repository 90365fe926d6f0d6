// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSourceParameterList {
    private final Climate.ParameterList<Holder<Biome>> parameters = new Climate.ParameterList<>(new ArrayList<>());

    /**
     * Always an empty list in this stub.
     */
    public Climate.ParameterList<Holder<Biome>> m_274385_() { return parameters; }
}
