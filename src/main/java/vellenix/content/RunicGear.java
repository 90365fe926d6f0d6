/*
 * Computes an item's runic charge as its intrinsic amount plus stored hardening, counting both
 * only for runic-enabled items.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;

/** Item-intrinsic runic metadata used by transient equipment evaluation. */
public interface RunicGear {
    default boolean runicEnabled(ItemStack stack) {
        return true;
    }

    /** Permanent charge from the item itself. */
    default int intrinsicRunicCharge(ItemStack stack) {
        return 0;
    }

    /**
     * Non-runic, disabled or tagless stacks give 0; otherwise the "RS.HARDEN" byte.
     */
    static int hardening(ItemStack stack) {
        return stack.m_41720_() instanceof RunicGear gear && gear.runicEnabled(stack) && stack.m_41782_()
                ? (int) stack.m_41783_().m_128445_("RS.HARDEN") : 0;
    }

    /**
     * For example, intrinsic 4 plus hardening 2 gives 6.
     */
    static int charge(ItemStack stack) {
        return stack.m_41720_() instanceof RunicGear gear && gear.runicEnabled(stack)
                ? gear.intrinsicRunicCharge(stack) + hardening(stack) : 0;
    }
}
