package thaumcraft.api;

import net.minecraft.world.item.ItemStack;

/**
 * Compatibility scribing tools: an item whose durability holds its ink.
 * Other tools can store ink their own way by overriding both methods.
 */
public interface IScribeTools {
    /** Ink left is the durability left: maximum damage less current damage. */
    default int getInk(ItemStack stack) { return stack.m_41776_() - stack.m_41773_(); }

    /** Ink is written back as damage: maximum damage less the ink. */
    default void setInk(ItemStack stack, int ink) { stack.m_41721_(stack.m_41776_() - ink); }
}
