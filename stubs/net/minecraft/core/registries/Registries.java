// Stand-in for Minecraft's net.minecraft.core.registries.Registries: only what this mod calls, with plain bodies.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registries {
    private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation("minecraft", name)); }
    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256747_ = key("block");
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> f_256913_ = key("item");
    public static final ResourceKey<Registry<net.minecraft.world.level.material.Fluid>> f_256808_ = key("fluid");
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = key("entity_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> f_256858_ = key("dimension");
    public static final ResourceKey<Registry<net.minecraft.world.level.biome.Biome>> f_256952_ = key("worldgen/biome");
    public static final ResourceKey<Registry<net.minecraft.world.damagesource.DamageType>> f_268580_ = key("damage_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.Structure>> f_256944_ = key("worldgen/structure");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>>> f_256938_ = key("worldgen/structure_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType>> f_256786_ = key("worldgen/structure_piece");
    public static final ResourceKey<Registry<net.minecraft.world.entity.ai.village.poi.PoiType>> f_256805_ = key("point_of_interest_type");
    public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.biome.BiomeSource>>> f_256826_ = key("worldgen/biome_source");
    public static final ResourceKey<Registry<net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType>> f_256829_ = key("loot_number_provider_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType>> f_256976_ = key("loot_condition_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.storage.loot.functions.LootItemFunctionType>> f_257015_ = key("loot_function_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.storage.loot.entries.LootPoolEntryType>> f_257032_ = key("loot_pool_entry_type");
    public static final ResourceKey<Registry<net.minecraft.world.item.crafting.RecipeType<?>>> f_256954_ = key("recipe_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.block.entity.BannerPattern>> f_256969_ = key("banner_pattern");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.NoiseGeneratorSettings>> f_256932_ = key("worldgen/noise_settings");
    public static final ResourceKey<Registry<net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList>> f_273919_ = key("worldgen/multi_noise_biome_source_parameter_list");
    public static final ResourceKey<Registry<net.minecraft.world.item.CreativeModeTab>> f_279569_ = key("creative_mode_tab");
    /**
     * Typed as a registry of Object in this stub, unlike Minecraft, where this key is typed with
     * the placed feature class.
     */
    public static final ResourceKey<Registry<Object>> f_256988_ = key("worldgen/placed_feature");
    /**
     * Typed as a registry of Object in this stub, unlike Minecraft, where this key is typed with
     * the noise parameters class.
     */
    public static final ResourceKey<Registry<Object>> f_256865_ = key("worldgen/noise");
}
