// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default void m_94757_(double mouseX, double mouseY) { }
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean m_7920_(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean m_5534_(char character, int modifiers) { return false; }
    default boolean m_5953_(double mouseX, double mouseY) { return false; }
    void m_93692_(boolean focused);
    boolean m_93696_();
}
