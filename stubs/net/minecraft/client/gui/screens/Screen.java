// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    protected final List<GuiEventListener> f_96540_ = new ArrayList<>();
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private GuiEventListener focused;
    private boolean isFocused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }
    protected void m_7856_() { }
    protected void m_232761_() { m_169413_(); m_7856_(); }
    protected void m_169413_() { f_96540_.clear(); f_169369_.clear(); }
    public void m_86600_() { }
    public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(null); }
    public void m_7861_() { }
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { for (Renderable r : f_169369_) r.m_88315_(graphics, mouseX, mouseY, partialTick); }
    public void m_280273_(GuiGraphics graphics) { }
    protected <T extends AbstractWidget> T m_142416_(T widget) { f_169369_.add(widget); f_96540_.add(widget); return widget; }
    public void m_7522_(GuiEventListener listener) { if (focused != null) focused.m_93692_(false); focused = listener; if (listener != null) listener.m_93692_(true); }
    @Override public void m_93692_(boolean focused) { this.isFocused = focused; }
    @Override public boolean m_93696_() { return isFocused; }
    /**
     * Clicks, releases, drags and scrolls are not passed to the widgets in f_96540_ here, unlike
     * the game, which forwards them to the child under the mouse.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { if (keyCode == 256 && m_6913_()) { m_7379_(); return true; } return false; }
    @Override public boolean m_7920_(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean m_5534_(char character, int modifiers) { return false; }
    @Override public void m_94757_(double mouseX, double mouseY) { }

    /**
     * Each of these three is fixed at false here, while the game reads the live state of a
     * modifier key.
     */
    public static boolean m_96637_() { return false; }
    public static boolean m_96638_() { return false; }
    public static boolean m_96639_() { return false; }
}
