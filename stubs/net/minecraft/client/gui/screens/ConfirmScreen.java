// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmScreen: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer f_95649_;
    private final Component message;
    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) { super(title); this.f_95649_ = callback; this.message = message; }
    /**
     * Drops the yes and no labels, which the game shows on its two buttons.
     */
    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) { this(callback, title, message); }
}
