// Stand-in for Minecraft's net.minecraft.server.Bootstrap: only what the start calls, with plain bodies.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

public class Bootstrap {
    // The game's boot: its own items and enchantments enter their registries, as Items' and Enchantments' class
    // initialisers (which run once) register them, before any mod is loaded.
    public static void m_135870_() {
        Items.f_41852_.m_41462_();
        Enchantments.f_44952_.m_6183_(1);
    }
}
