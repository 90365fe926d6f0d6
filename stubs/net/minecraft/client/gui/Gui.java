// Stand-in for Minecraft's net.minecraft.client.gui.Gui: only what this mod calls, with plain bodies.
package net.minecraft.client.gui;

public class Gui {
}
