// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class LootContextParamSets {
    private static final Map<LootContextParamSet, ResourceLocation> NAMES = new IdentityHashMap<>();
    public static final LootContextParamSet f_81411_ = register("empty", new LootContextParamSet(Set.of(), Set.of()));
    public static final LootContextParamSet f_81415_ = register("entity", new LootContextParamSet(Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_), Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_, LootContextParams.f_81458_, LootContextParams.f_81459_, LootContextParams.f_81456_)));
    /**
     * This stub's block set leaves out the optional explosion_radius parameter that Minecraft's
     * block set allows.
     */
    public static final LootContextParamSet f_81421_ = register("block", new LootContextParamSet(Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_, LootContextParams.f_81463_), Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_, LootContextParams.f_81463_, LootContextParams.f_81455_, LootContextParams.f_81462_)));

    private static LootContextParamSet register(String name, LootContextParamSet set) { NAMES.put(set, new ResourceLocation(name)); return set; }
    // The set's id, as a loot table file's "type" names it.
    public static ResourceLocation m_81426_(LootContextParamSet set) { return NAMES.get(set); }
}
