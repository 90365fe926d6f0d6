package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Replaces minecraft:armor_dye. Robes and void robes mix the old 16-colour palette into their
 * current (or base) colour and also take the four raw dyes of old (bone meal, ink sac, lapis,
 * cocoa); everything else dyeable is dyed exactly as vanilla does.
 */
public class RobeDyeRecipe extends CustomRecipe {
    /** The old fleece colours by dye colour id, white to black. */
    private static final float[][] PALETTE = {
            {1.0F, 1.0F, 1.0F}, {0.85F, 0.5F, 0.2F}, {0.7F, 0.3F, 0.85F}, {0.4F, 0.6F, 0.85F},
            {0.9F, 0.9F, 0.2F}, {0.5F, 0.8F, 0.1F}, {0.95F, 0.5F, 0.65F}, {0.3F, 0.3F, 0.3F},
            {0.6F, 0.6F, 0.6F}, {0.3F, 0.5F, 0.6F}, {0.5F, 0.25F, 0.7F}, {0.2F, 0.3F, 0.7F},
            {0.4F, 0.3F, 0.2F}, {0.4F, 0.5F, 0.2F}, {0.6F, 0.2F, 0.2F}, {0.1F, 0.1F, 0.1F}};

    public RobeDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /** Palette index of a dye for this target, or -1 when it is not a dye here. */
    private static int colour(ItemStack stack, boolean robe) {
        // A dye's colour id (0 to 15) is its PALETTE index, for robes and for other armour alike.
        if (stack.m_41720_() instanceof DyeItem dye) return dye.m_41089_().m_41060_();
        if (!robe) return -1;
        Item item = stack.m_41720_();
        // The raw items count only for robes: in this white-to-black palette they take 0, 15, 11
        // and 12.
        return item == Items.f_42499_ ? 0 : item == Items.f_42532_ ? 15 : item == Items.f_42534_ ? 11
                : item == Items.f_42533_ ? 12 : -1;
    }

    private static boolean robe(ItemStack stack) {
        return stack.m_41720_() instanceof RobeArmorItem || stack.m_41720_() instanceof VoidRobeArmorItem;
    }

    /** The single dyeable armour piece of a valid grid, or empty. */
    private static ItemStack armour(Container grid) {
        ItemStack armour = ItemStack.f_41583_;
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack stack = grid.m_8020_(i);
            if (stack.m_41720_() instanceof DyeableLeatherItem) {
                // A second dyeable piece makes the grid invalid.
                if (!armour.m_41619_()) return ItemStack.f_41583_;
                armour = stack;
            }
        }
        if (armour.m_41619_()) return armour;
        boolean robe = robe(armour);
        int dyes = 0;
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack stack = grid.m_8020_(i);
            // The armour's own slot is recognised by reference, not by item.
            if (stack.m_41619_() || stack == armour) continue;
            if (colour(stack, robe) < 0) return ItemStack.f_41583_;
            dyes++;
        }
        // At least one dye is required; armour alone does not match.
        return dyes > 0 ? armour : ItemStack.f_41583_;
    }

    @Override
    public boolean m_5818_(Container grid, Level level) {
        return !armour(grid).m_41619_();
    }

    @Override
    public ItemStack m_5874_(Container grid, RegistryAccess access) {
        ItemStack armour = armour(grid);
        if (armour.m_41619_()) return ItemStack.f_41583_;
        if (!robe(armour)) {
            List<DyeItem> dyes = new ArrayList<>();
            for (int i = 0; i < grid.m_6643_(); i++)
                if (grid.m_8020_(i).m_41720_() instanceof DyeItem dye) dyes.add(dye);
            // Only DyeItems can reach this point, because colour() rejects raw dyes for non-robes.
            return DyeableLeatherItem.m_41118_(armour, dyes);
        }
        DyeableLeatherItem dyeable = (DyeableLeatherItem) armour.m_41720_();
        // Robes always mix their current colour, which falls back to the base colour when undyed.
        int colour = dyeable.m_41121_(armour);
        int r = colour >> 16 & 255, g = colour >> 8 & 255, b = colour & 255;
        // The armour counts as one input in both averages.
        int brightness = Math.max(r, Math.max(g, b)), count = 1;
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack stack = grid.m_8020_(i);
            if (stack.m_41619_() || stack == armour) continue;
            float[] rgb = PALETTE[colour(stack, true)];
            int dr = (int) (rgb[0] * 255.0F), dg = (int) (rgb[1] * 255.0F), db = (int) (rgb[2] * 255.0F);
            brightness += Math.max(dr, Math.max(dg, db));
            r += dr;
            g += dg;
            b += db;
            count++;
        }
        r /= count;
        g /= count;
        b /= count;
        // The averaged colour is rescaled to the average brightness of the inputs.
        float average = (float) brightness / count, peak = Math.max(r, Math.max(g, b));
        r = (int) (r * average / peak);
        g = (int) (g * average / peak);
        b = (int) (b * average / peak);
        // The result is a single robe that keeps the tags of the input.
        ItemStack result = armour.m_255036_(1);
        dyeable.m_41115_(result, (r << 8 | g) << 8 | b);
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // One slot for the armour and at least one for a dye.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return TCArcane.ROBE_DYE_SERIALIZER.get();
    }
}
