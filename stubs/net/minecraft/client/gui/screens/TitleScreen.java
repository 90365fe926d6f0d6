// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237115_("narrator.screen.title")); }
    public TitleScreen(boolean fading) { this(); }
}
