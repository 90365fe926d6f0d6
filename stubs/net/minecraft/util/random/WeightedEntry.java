// Stand-in for Minecraft's net.minecraft.util.random.WeightedEntry: only what this mod calls, with plain bodies.
package net.minecraft.util.random;

public interface WeightedEntry {
Weight m_142631_();
}
