// Stand-in for Minecraft's net.minecraft.client.OptionInstance: only what this mod calls, with plain bodies.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;
    public OptionInstance(T value) { this.value = value; }
    public T m_231551_() { return value; }
    public T get() { return value; }
    /**
     * Stores any value unchecked; Minecraft validates it first.
     */
    public void set(T value) { this.value = value; }
}
