// Stand-in for Minecraft's net.minecraft.server.Bootstrap: only what the start calls, with plain bodies.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    // The game's boot: its own blocks, items, enchantments, entity types and recipe serializers enter their registries, as the
    // class initialisers of Blocks, Items, Enchantments, EntityType and RecipeSerializer (which run once) register them, before any mod is loaded.
    public static void m_135870_() {
        Blocks.f_50016_.m_49966_();
        Items.f_41852_.m_41462_();
        Enchantments.f_44952_.m_6183_(1);
        EntityType.f_20532_.m_20680_();
        java.util.Objects.requireNonNull(RecipeSerializer.f_44076_);
    }
}
