// Stand-in for Forge's net.minecraftforge.client.event.ScreenEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;
    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }
    @Cancelable public static class Opening extends ScreenEvent {
        private final Screen currentScreen; private Screen newScreen;
        public Opening(Screen currentScreen, Screen screen) { super(screen); this.currentScreen = currentScreen; this.newScreen = screen; }
        public Screen getNewScreen() { return newScreen; }
        public void setNewScreen(Screen newScreen) { this.newScreen = newScreen; }
    }
    public static abstract class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics; private final int mouseX, mouseY; private final float partialTick;
        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen); this.guiGraphics = guiGraphics; this.mouseX = mouseX; this.mouseY = mouseY; this.partialTick = partialTick; }
        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }
        public static class Post extends Render { public Post(Screen s, GuiGraphics g, int x, int y, float p) { super(s, g, x, y, p); } }
    }
}
