// Stand-in for Minecraft's net.minecraft.client.gui.components.Button: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress f_93717_;

    /**
     * Clicks never reach f_93717_ in this stub, because mouse clicks fall back to a default that
     * returns false, while in the game clicking an active button calls it.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) { super(x, y, width, height, message); this.f_93717_ = onPress; }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public static Builder builder(Component message, OnPress onPress) { return m_253074_(message, onPress); }

    public interface OnPress { void m_93750_(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private Tooltip tooltip;
        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); }
        public Builder pos(int x, int y) { return m_252794_(x, y); }
        public Builder size(int width, int height) { return m_253046_(width, height); }
        public Builder bounds(int x, int y, int width, int height) { return m_252987_(x, y, width, height); }
        public Button m_253136_() { Button b = new Button(x, y, width, height, message, onPress); if (tooltip != null) b.m_257544_(tooltip); return b; }
        public Button build() { return m_253136_(); }
    }
}
