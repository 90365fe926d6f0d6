// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fluids.FluidType;

/**
 * Each registry here starts empty, so vanilla entries such as air are absent until something
 * registers them, unlike the game; until then the defaulted registries give null for an unknown
 * key.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Keys.BLOCKS).defaulted(new ResourceLocation("air"));
    public static final IForgeRegistry<Fluid> FLUIDS = ForgeRegistry.of(Keys.FLUIDS).defaulted(new ResourceLocation("empty"));
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Keys.ITEMS).defaulted(new ResourceLocation("air"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(Keys.MOB_EFFECTS);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<Potion> POTIONS = ForgeRegistry.of(Keys.POTIONS);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = ForgeRegistry.of(Keys.ENCHANTMENTS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.of(Keys.BLOCK_ENTITY_TYPES);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.of(Keys.MENU_TYPES);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = ForgeRegistry.of(Keys.RECIPE_SERIALIZERS);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.of(Keys.ATTRIBUTES);
    public static final IForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = ForgeRegistry.of(Keys.VILLAGER_PROFESSIONS);
    public static final IForgeRegistry<PoiType> POI_TYPES = ForgeRegistry.of(Keys.POI_TYPES);
    public static final IForgeRegistry<Feature<?>> FEATURES = ForgeRegistry.of(Keys.FEATURES);
    public static final class Keys {
        private Keys() {}
        private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation(name)); }
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Fluid>> FLUIDS = key("fluid");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<Potion>> POTIONS = key("potion");
        public static final ResourceKey<Registry<Enchantment>> ENCHANTMENTS = key("enchantment");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = key("menu");
        public static final ResourceKey<Registry<RecipeSerializer<?>>> RECIPE_SERIALIZERS = key("recipe_serializer");
        public static final ResourceKey<Registry<Attribute>> ATTRIBUTES = key("attribute");
        public static final ResourceKey<Registry<VillagerProfession>> VILLAGER_PROFESSIONS = key("villager_profession");
        public static final ResourceKey<Registry<PoiType>> POI_TYPES = key("point_of_interest_type");
        public static final ResourceKey<Registry<Feature<?>>> FEATURES = key("worldgen/feature");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("forge:fluid_type");
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = key("forge:global_loot_modifier_serializers");
    }
}
