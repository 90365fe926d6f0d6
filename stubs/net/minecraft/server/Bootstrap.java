// Stand-in for Minecraft's net.minecraft.server.Bootstrap: only what the start calls, with plain bodies.
package net.minecraft.server;

import net.minecraft.world.item.Items;

public class Bootstrap {
    private static boolean done;

    // The game's boot: its own items enter the item registry (see Items), once, before any mod is loaded.
    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        Items.f_41852_.m_41462_();
    }
}
