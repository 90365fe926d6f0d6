// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    /**
     * No create factory here, unlike Minecraft.
     */
    private Tooltip(Component message) { this.message = message; }
}
