/*
 * Holds a fixed primal element index for an arrow item and exposes it through element().
 */
package vellenix.content;

import net.minecraft.world.item.Item;

public class PrimalArrowItem extends Item {
    private final int element;

    public PrimalArrowItem(int element) {
        super(new Properties());
        this.element = element;
    }

    public int element() {
        return element;
    }
}
