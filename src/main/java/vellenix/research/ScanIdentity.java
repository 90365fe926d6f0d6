/*
 * Builds the string key a scanned item is recorded under. It uses the legacy scan hash written in
 * decimal when ItemStackAspects provides one, and otherwise "modern:item:" followed by the item's
 * registry key. The one-argument form uses the server aspect access.
 */
package vellenix.research;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemStackAspects;

public class ScanIdentity {
    public static final String EMPTY_ICON = "_empty";

    private ScanIdentity() {}

    public static String item(ItemStack stack) {
        return item(stack, ItemAspectAccess.SERVER);
    }

    public static String item(ItemStack stack, ItemAspectAccess aspects) {
        var legacy = ItemStackAspects.scanHash(stack, aspects);
        return legacy.isPresent()
            ? Integer.toString(legacy.getAsInt())
            : "modern:item:"
                + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }
}
