// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: only what this mod calls, with plain bodies.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";
    /**
     * Only keeps the text in a field; Minecraft sets the system clipboard.
     */
    public void m_90911_(String text) { clipboard = text; }
}
