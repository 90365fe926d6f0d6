/*
 * Describes what an infusion does to the center item: replace it with a fixed item, consume it,
 * leave it unchanged, write one NBT entry, or add enchantment levels. Factories build each kind,
 * apply computes the new center stack, and save/load round-trip the kind through NBT.
 */
package vellenix.content;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class InfusionOutput {
    /**
     * Copied at construction, and again on each apply, so callers never share this stack.
     */
    private final ItemStack item;
    private final String label;
    private final Tag value;
    private final ResourceLocation enchantment;
    public static InfusionOutput consumed() {
        var output = item(ItemStack.EMPTY);
        // Set after construction, because consumed shares the empty-item shape with other outputs
        // and only this flag tells them apart.
        output.consumed = true;
        return output;
    }

    public boolean consumesCenter() { return consumed; }

    private InfusionOutput(ItemStack item, String label, Tag value, ResourceLocation enchantment) {
        this(item, label, value, enchantment, false);
    }

    private InfusionOutput(ItemStack item, String label, Tag value, ResourceLocation enchantment, boolean unchanged) {
        this.unchanged = unchanged;
        this.item = item.copy();
        this.label = label;
        this.value = value == null ? null : value.copy();
        this.enchantment = enchantment;
    }

    public static InfusionOutput item(ItemStack stack) { return new InfusionOutput(stack, "", null, null); }

    public static InfusionOutput patch(String label, Tag value) {
        // Rejects an empty label or a null value, since apply uses a non-null value to choose the
        // patch branch.
        if (label.isEmpty() || value == null) throw new IllegalArgumentException("Invalid infusion tag output");
        return new InfusionOutput(ItemStack.EMPTY, label, value, null);
    }

    public static InfusionOutput enchant(ResourceLocation id) {
        return new InfusionOutput(ItemStack.EMPTY, "", null, id);
    }

    public static InfusionOutput enchant(ResourceLocation id, int levels) {
        // Levels must be 1 to 256; the increment is then marked persistent so save writes it.
        if (levels < 1 || levels > 256) throw new IllegalArgumentException("Invalid enchantment increment");
        var output = enchant(id);
        output.enchantmentLevels = levels;
        output.persistentEnchantment = true;
        return output;
    }

    /**
     * Defaults to one added level for the single-argument enchant.
     */
    private int enchantmentLevels = 1;
    private boolean persistentEnchantment;
    private boolean consumed;
    private final boolean unchanged;
    public static InfusionOutput unchanged() { return new InfusionOutput(ItemStack.EMPTY, "", null, null, true); }

    public ItemStack apply(ItemStack central) {
        // Precedence: a fixed item wins, then an empty center gives empty, then unchanged, patch
        // and enchantment in turn. A consumed output falls through to empty.
        if (!item.isEmpty()) return item.copy();
        if (central.isEmpty()) return ItemStack.EMPTY;
        var result = central.copy();
        if (unchanged) return result;
        // Overwrites any existing entry under label with a copy of the value.
        if (value != null) result.getOrCreateTag().put(label, value.copy());
        else if (enchantment == null) return ItemStack.EMPTY;
        else {
            Enchantment target = ForgeRegistries.ENCHANTMENTS.getValue(enchantment);
            // An enchantment id missing from the registry yields an empty result, which finish
            // treats as a failure.
            if (target == null) return ItemStack.EMPTY;
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.getEnchantments(result);
            // Adds to the existing level, so level 3 plus 2 gives 5; addExact throws rather than
            // wrap on overflow.
            enchantments.put(target, Math.addExact(enchantments.getOrDefault(target, 0), enchantmentLevels));
            EnchantmentHelper.setEnchantments(enchantments, result);
        }
        return result;
    }
    public CompoundTag save() {
        var tag = new CompoundTag();
        // The consumed and unchanged flags are saved alone, since the other fields are irrelevant
        // for them.
        if (consumed) { tag.putBoolean("Consumed", true); return tag; }
        if (unchanged) { tag.putBoolean("Unchanged", true); return tag; }
        if (!item.isEmpty()) tag.put("Item", item.save(new CompoundTag()));
        else if (value != null) {
            tag.putString("Label", label);
            tag.put("Value", value.copy());
        } else if (enchantment != null) {
            tag.putString("Enchantment", enchantment.toString());
            // A single-argument enchant omits the level count, and load restores it as one level.
            if (persistentEnchantment) tag.putInt("EnchantmentLevels", enchantmentLevels);
        }
        return tag;
    }
    public static InfusionOutput load(CompoundTag tag) {
        if (tag.getBoolean("Consumed")) return consumed();
        if (tag.getBoolean("Unchanged")) return unchanged();
        if (tag.contains("Item", Tag.TAG_COMPOUND)) return item(ItemStack.of(tag.getCompound("Item")));
        // A patch is rebuilt only when a value and a non-empty label are both present.
        if (tag.contains("Value") && !tag.getString("Label").isEmpty()) return patch(tag.getString("Label"), tag.get("Value"));
        var id = ResourceLocation.tryParse(tag.getString("Enchantment"));
        // An enchantment id that fails to parse falls back to an empty-item output, and a stored
        // level count is clamped to 1–256.
        return id == null ? item(ItemStack.EMPTY) : tag.contains("EnchantmentLevels")
                ? enchant(id, Math.max(1, Math.min(256, tag.getInt("EnchantmentLevels"))))
                : enchant(id);
    }
}
