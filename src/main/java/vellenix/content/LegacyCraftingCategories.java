/*
 * Builds one fixed list of item tag categories when the class loads, and matches uses it to treat
 * two stacks as interchangeable when both carry the same listed tag. The list combines literal
 * tags, generated ore, storage, ingot and nugget tags, and tags supplied by the mod's shard,
 * material, nugget, cluster and ore types. Every category's member list is empty.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LegacyCraftingCategories {
    public record Category(TagKey<Item> tag, List<ResourceLocation> members) {
    }

    /**
     * create runs during static initialisation, so the enum and block classes it reads must
     * initialise without reaching back into this class.
     */
    private static final List<Category> CATEGORIES = create();

    private LegacyCraftingCategories() {
    }

    public static List<Category> categories() {
        return CATEGORIES;
    }

    /**
     * Both stacks must pass m_41619_ as false. Then any one shared category is enough, so two
     * different items that both pass m_204117_ for forge:dyes match.
     */
    public static boolean matches(ItemStack offered, ItemStack expected) {
        if (offered.m_41619_() || expected.m_41619_()) {
            return false;
        }
        return CATEGORIES.stream().anyMatch(category -> offered.m_204117_(category.tag()) && expected.m_204117_(category.tag()));
    }

    private static List<Category> create() {
        ArrayList<Category> result = new ArrayList<>();
        for (String tag : List.of("minecraft:logs", "minecraft:planks", "minecraft:wooden_slabs",
                "minecraft:wooden_stairs", "minecraft:saplings", "minecraft:leaves",
                "minecraft:music_discs", "forge:rods/wooden", "forge:dyes", "forge:glass",
                "forge:glass_panes", "forge:sand", "forge:sandstone", "forge:ingots/brick",
                "forge:ingots/nether_brick", "forge:gems/diamond", "forge:gems/emerald",
                "forge:gems/quartz", "forge:gems/lapis", "forge:dusts/redstone",
                "forge:dusts/glowstone", "forge:slimeballs", "forge:storage_blocks/glowstone",
                "forge:crops/wheat", "forge:crops/potato", "forge:crops/carrot",
                "forge:stone", "forge:cobblestone")) {
            add(result, tag);
        }
        for (String material : List.of("gold", "iron", "lapis", "diamond", "redstone",
                "emerald", "quartz", "coal", "copper")) {
            add(result, "forge:ores/" + material);
            add(result, "forge:storage_blocks/" + material);
        }
        for (String material : List.of("iron", "gold", "copper")) {
            add(result, "forge:ingots/" + material);
            add(result, "forge:nuggets/" + material);
        }
        // Every shard type except BALANCED contributes a forge:shards tag, and nugget types
        // without a tag contribute nothing.
        for (ShardType type : ShardType.values()) {
            if (type != ShardType.BALANCED) {
                add(result, "forge:shards/" + type.material());
            }
        }
        for (MaterialType type : MaterialType.values()) {
            for (String tag : type.tags()) {
                add(result, tag);
            }
        }
        for (NuggetType type : NuggetType.values()) {
            type.tag().ifPresent(tag -> add(result, tag));
        }
        for (ClusterType type : ClusterType.values()) {
            add(result, type.tag());
        }
        for (int ore = 0; ore < 8; ore++) {
            add(result, LegacyOreBlock.tag(ore));
        }
        return List.copyOf(result);
    }

    /**
     * A duplicate tag, such as a material tag that repeats an earlier literal, is skipped, so each
     * key appears once at its first position.
     */
    private static void add(List<Category> result, String tag) {
        TagKey<Item> key = ItemTags.create(ResourceLocation.parse(tag));
        if (result.stream().noneMatch(category -> category.tag().equals(key))) {
            result.add(new Category(key, List.of()));
        }
    }
}
