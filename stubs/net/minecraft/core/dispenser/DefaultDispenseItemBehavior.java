// Stand-in for Minecraft's net.minecraft.core.dispenser.DefaultDispenseItemBehavior: only what this mod calls, with plain bodies.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    /**
     * Empty here; Minecraft plays the dispenser click.
     */
    protected void m_6823_(BlockSource source) {}
}
