// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;
    public DataSlot() { }
    public static DataSlot m_39403_(ContainerData data, int index) { return new DataSlot() { public int m_6501_() { return data.m_6413_(index); } public void m_6422_(int v) { data.m_8050_(index, v); } }; }
    public abstract int m_6501_();
    public abstract void m_6422_(int value);
}
