// Stand-in for Forge's net.minecraftforge.common.Tags: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Builds forge-namespace tag keys for a few items and one biome. Unlike Forge, the Blocks group
 * here defines no tags at all, only the private helper.
 */
public class Tags {
    public static class Items {
        private static TagKey<Item> tag(String name) { return ItemTags.create(new ResourceLocation("forge", name)); }
        public static final TagKey<Item> RODS_WOODEN = tag("rods/wooden");
        public static final TagKey<Item> INGOTS_COPPER = tag("ingots/copper");
        public static final TagKey<Item> DYES_BLACK = tag("dyes/black");
        public static final TagKey<Item> SEEDS = tag("seeds");
        public static final TagKey<Item> NUGGETS_IRON = tag("nuggets/iron");
    }
    public static class Blocks {
        private static TagKey<Block> tag(String name) { return BlockTags.create(new ResourceLocation("forge", name)); }
    }
    public static class Biomes {
        private static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
        private static TagKey<Biome> tag(String name) { return TagKey.m_203882_(BIOME, new ResourceLocation("forge", name)); }
        public static final TagKey<Biome> IS_SPOOKY = tag("is_spooky");
    }
}
