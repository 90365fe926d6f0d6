/*
 * Recognises wand and sceptre recipes in a nine-slot crafting grid. match first checks which slots
 * are filled, then that the caps agree and, for a sceptre, the extra cap and the ItemResource
 * slot. It then resolves the first WandParts cap and rod whose ingredients match and returns a
 * Result with the cost and an unlocked flag. equal is the one comparison used throughout; strict
 * mode is used for sceptres.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.recipe.RecipeAspectData;

public class WandAssembly {
    /**
     * @param item     legacy item id
     * @param metadata item metadata, 32767 = wildcard
     * @param tag      optional NBT that has to match
     */
    public record Ingredient(String item, int metadata, CompoundTag tag) {
        public Ingredient {
            tag = tag == null ? null : tag.m_6426_();
        }

        public CompoundTag tag() {
            return tag == null ? null : tag.m_6426_();
        }
    }

    public record Result(WandParts.Cap cap, WandParts.Rod rod, boolean sceptre, int costPerPrimal, boolean unlocked) {
        public boolean hasOutput() {
            // A plain IRON cap on a WOOD rod yields nothing unless it is a sceptre; any other cap
            // or rod gives output.
            return sceptre || (cap != WandParts.Cap.IRON || rod != WandParts.Rod.WOOD);
        }

        public CompoundTag components() {
            CompoundTag tag = new CompoundTag();
            // The sceptre byte is only written when true, so readers must treat a missing key as a
            // plain wand.
            tag.m_128359_("cap", cap.tag);
            tag.m_128359_("rod", rod.tag);
            if (sceptre)
                tag.m_128344_("sceptre", (byte) 1);
            return tag;
        }
    }

    private WandAssembly() {
    }

    public static Optional<Result> match(List<Ingredient> grid, boolean sceptreBlock, Predicate<String> unlocked) {
        // Any grid that is not exactly nine slots is rejected before indexing.
        if (grid.size() != 9) {
            return Optional.empty();
        }

        // The listed indices are the slots that must hold an item, and every other slot must be
        // null. For a wand that is 2, 4 and 6 (caps on 6 and 2, rod on 4); a sceptre also needs 1
        // and 5.
        int[] blocked = sceptreBlock ? new int[]{1, 2, 4, 5, 6} : new int[]{2, 4, 6};
        for (int i = 0; i < 9; i++) {
            boolean blank = false;
            for (int fix : blocked) {
                blank |= fix == i;
            }
            // Either a listed slot that is empty or an unlisted slot that is filled rejects the
            // grid.
            if (blank != (grid.get(i) != null)) {
                return Optional.empty();
            }
        }

        Ingredient cap1 = grid.get(sceptreBlock ? 1 : 6);
        Ingredient cap2 = grid.get(sceptreBlock ? 5 : 2);
        if (!equal(cap1, cap2, sceptreBlock)) {
            return Optional.empty();
        }

        if (sceptreBlock) {
            // A sceptre needs a third cap in slot 6 equal to cap1, and exactly ItemResource with
            // metadata 15 in slot 2. Both are compared strictly, so tags are ignored and wildcards
            // do not apply.
            if (!equal(cap1, grid.get(6), true) || !equal(grid.get(2), new Ingredient("Thaumcraft:ItemResource", 15, null), true)) {
                return Optional.empty();
            }
        }

        WandParts.Cap cap = null;
        WandParts.Rod rod = null;
        // The first cap in enum order whose expected ingredient matches wins. Caps with no item of
        // their own are looked up as WandCap with their metadata.
        for (WandParts.Cap wCap : WandParts.Cap.values()) {
            Ingredient ingredient = wCap.item == null ? new Ingredient("Thaumcraft:WandCap", wCap.metadata, null) : new Ingredient(wCap.item, 0, null);
            if (equal(cap1, ingredient, sceptreBlock)) {
                cap = wCap;
                break;
            }
        }
        for (WandParts.Rod wRod : WandParts.Rod.values()) {
            // A rod's own item takes precedence; only when it has none does WOOD map to a stick
            // and the others to WandRod with their metadata.
            Ingredient ingredient = wRod.item != null ? new Ingredient(wRod.item, 0, null) : wRod == WandParts.Rod.WOOD ? new Ingredient("minecraft:stick", 0, null) : new Ingredient("Thaumcraft:WandRod", wRod.metadata, null);
            if (equal(grid.get(4), ingredient, sceptreBlock)) {
                rod = wRod;
                break;
            }
        }

        if (cap != null && rod != null) {
            // For example, craft costs of 3 and 5 give 15; a sceptre multiplies by 1.5 and
            // truncates, giving 22.
            int costPerPrimal = cap.craftCost * rod.craftCost;
            if (sceptreBlock) {
                costPerPrimal = (int) (costPerPrimal * 1.5f);
            }
            // A locked recipe still matches; unlocked is simply false. Empty research strings
            // count as unlocked, and a sceptre also needs SCEPTRE.
            return Optional.of(new Result(cap, rod, sceptreBlock, costPerPrimal,
                    (cap.research().isEmpty() || unlocked.test(cap.research()))
                    && (rod.research().isEmpty() || unlocked.test(rod.research()))
                    && (!sceptreBlock || unlocked.test("SCEPTRE"))));
        }
        return Optional.empty();
    }

    /**
     * Leniency comes only from the first argument. Its null tag or wildcard metadata matches
     * anything, while the expected side's tag and metadata must be matched exactly. Two nulls are
     * equal and one null is not.
     */
    private static boolean equal(Ingredient gridItem, Ingredient expected, boolean strict) {
        if (gridItem == null || expected == null) {
            return gridItem == expected;
        } else if (!gridItem.item.equals(expected.item)) {
            return false;
        } else if (strict) {
            return gridItem.metadata == expected.metadata;
        } else {
            return (gridItem.tag == null || gridItem.tag.equals(expected.tag))
                    && (gridItem.metadata == RecipeAspectData.WILDCARD || gridItem.metadata == expected.metadata);
        }
    }
}
