/*
 * Default read and write of aspect amounts kept in an item stack's tag: a stack without a tag
 * reads as a new AspectAmounts, and writing creates the tag first when it is missing.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public interface StoredAspectItem {
    default AspectAmounts storedAspects(ItemStack stack) {
        return stack.m_41782_()
                ? AspectNbt.read(stack.m_41783_(), TCAspects.catalog()).amounts()
                : new AspectAmounts();
    }

    default void setStoredAspects(ItemStack stack, AspectAmounts aspects) {
        AspectNbt.write(stack.m_41784_(), aspects);
    }
}
