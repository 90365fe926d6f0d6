// Stand-in for Minecraft's net.minecraft.client.KeyMapping: only what this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) { this.name = name; this.category = category; this.key = type.m_84895_(keyCode); }

    public boolean m_90857_() { return isDown; }
    public boolean m_90859_() { if (clickCount == 0) return false; clickCount--; return true; }
    /**
     * The scan code is ignored here, so a key bound by scan code never matches, unlike Minecraft.
     */
    public boolean m_90832_(int keyCode, int scanCode) { return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode; }
    public void m_7249_(boolean down) { isDown = down; }
    public InputConstants.Key getKey() { return key; }
    public boolean isDown() { return m_90857_(); }
    public void setDown(boolean down) { m_7249_(down); }
    public String getName() { return name; }
    /**
     * Sorts by name only, while Minecraft sorts by category first.
     */
    @Override public int compareTo(KeyMapping other) { return name.compareTo(other.name); }
}
