// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(), Set.of());
    public static final LootContextParamSet f_81415_ = new LootContextParamSet(Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_), Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_, LootContextParams.f_81458_, LootContextParams.f_81459_, LootContextParams.f_81456_));
    public static final LootContextParamSet f_81421_ = new LootContextParamSet(Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_, LootContextParams.f_81463_), Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_, LootContextParams.f_81463_, LootContextParams.f_81455_, LootContextParams.f_81462_));
}
