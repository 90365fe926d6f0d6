/*
 * Builds random loot enchantments from a fixed table of legacy definitions, each with a numeric
 * id, a pick weight, a level cap and a power window for each level. select jitters the requested
 * power and asks candidates for every definition that accepts the stack and whose window holds
 * that power. It then draws weighted picks, and before each later draw it drops entries that
 * compatible rejects against earlier picks. apply runs that selection and writes the result onto
 * the stack, swapping the book item for a fresh stack first.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Legacy random loot enchantment table and weighted selection algorithm. */
public class LegacyRandomEnchantments {
    private LegacyRandomEnchantments() {}

    /**
     * Groups definitions by the items they accept; accepts maps each value to one item test, and
     * compatible treats any two DAMAGE rows as exclusive.
     */
    private enum Target { ARMOR, BOOTS, HELMET, DAMAGE, SWORD, DIGGER, SHEARS, BREAKABLE, BOW, FISHING, HASTE, REPAIR }

    /**
     * Row fields are legacy id, registry path, weight, maximum level, base cost, cost step per
     * level and window width; a negative width makes maximumCost use the fixed ceiling 51 + 10 ×
     * level.
     */
    public enum Definition {
        PROTECTION(0, "protection", 10, 4, 1, 11, 20, Target.ARMOR),
        FIRE_PROTECTION(1, "fire_protection", 5, 4, 10, 8, 12, Target.ARMOR),
        FEATHER_FALLING(2, "feather_falling", 5, 4, 5, 6, 10, Target.BOOTS),
        BLAST_PROTECTION(3, "blast_protection", 2, 4, 5, 8, 12, Target.ARMOR),
        PROJECTILE_PROTECTION(4, "projectile_protection", 5, 4, 3, 6, 15, Target.ARMOR),
        RESPIRATION(5, "respiration", 2, 3, 10, 10, 30, Target.HELMET),
        AQUA_AFFINITY(6, "aqua_affinity", 2, 1, 1, 0, 40, Target.HELMET),
        THORNS(7, "thorns", 1, 3, 10, 20, -1, Target.ARMOR),
        SHARPNESS(16, "sharpness", 10, 5, 1, 11, 20, Target.DAMAGE),
        SMITE(17, "smite", 5, 5, 5, 8, 20, Target.DAMAGE),
        BANE_OF_ARTHROPODS(18, "bane_of_arthropods", 5, 5, 5, 8, 20, Target.DAMAGE),
        KNOCKBACK(19, "knockback", 5, 2, 5, 20, -1, Target.SWORD),
        FIRE_ASPECT(20, "fire_aspect", 2, 2, 10, 20, -1, Target.SWORD),
        LOOTING(21, "looting", 2, 3, 15, 9, -1, Target.SWORD),
        EFFICIENCY(32, "efficiency", 10, 5, 1, 10, -1, Target.SHEARS),
        SILK_TOUCH(33, "silk_touch", 1, 1, 15, 0, -1, Target.SHEARS),
        UNBREAKING(34, "unbreaking", 5, 3, 5, 8, -1, Target.BREAKABLE),
        FORTUNE(35, "fortune", 2, 3, 15, 9, -1, Target.DIGGER),
        POWER(48, "power", 10, 5, 1, 10, 15, Target.BOW), PUNCH(49, "punch", 2, 2, 12, 20, 25, Target.BOW),
        FLAME(50, "flame", 2, 1, 20, 0, 30, Target.BOW), INFINITY(51, "infinity", 1, 1, 20, 0, 30, Target.BOW),
        LUCK_OF_THE_SEA(61, "luck_of_the_sea", 2, 3, 15, 9, -1, Target.FISHING),
        LURE(62, "lure", 2, 3, 15, 9, -1, Target.FISHING),
        HASTE(150, "thaumcraft:haste", 3, 3, 15, 9, -1, Target.HASTE),
        REPAIR(151, "thaumcraft:repair", 2, 2, 20, 10, -1, Target.REPAIR);

        /**
         * legacyId is also the key in the candidate map, so it must be unique per row; any two
         * rows with ids 0 to 4 are exclusive unless one of them is FEATHER_FALLING.
         */
        public final int legacyId, weight, maximumLevel;
        private final String id;
        private final int minimum, step, range;
        private final Target target;

        Definition(int legacyId, String id, int weight, int maximumLevel, int minimum, int step, int range, Target target) {
            // Bare paths get the minecraft namespace, and paths that already name one, such as
            // thaumcraft:haste, are kept as given.
            this.legacyId = legacyId; this.id = id.contains(":") ? id : "minecraft:" + id;
            this.weight = weight; this.maximumLevel = maximumLevel; this.minimum = minimum; this.step = step;
            this.range = range; this.target = target;
        }

        /**
         * Lowest power that grants this level; PROTECTION level 3 needs 1 + 2 × 11 = 23.
         */
        public int minimumCost(int level) { return minimum + (level - 1) * step; }

        /**
         * PROTECTION level 3 allows up to 23 + 20 = 43, while KNOCKBACK, whose width is -1, allows
         * up to 51 + 2 × 10 = 71 at level 2.
         */
        public int maximumCost(int level) { return range < 0 ? 51 + level * 10 : minimumCost(level) + range; }

        /**
         * Looks the registry entry up on every call and throws IllegalStateException when nothing
         * is registered under the id.
         */
        public Enchantment enchantment() {
            Enchantment result = ForgeRegistries.ENCHANTMENTS.getValue(ResourceLocation.parse(id));
            if (result == null) throw new IllegalStateException("Missing legacy loot enchantment " + id);
            return result;
        }

        public boolean accepts(ItemStack stack) {
            // The item that apply later swaps out passes every target, so it can receive any
            // definition in the table.
            if (stack.m_150930_(Items.f_42517_)) return true;
            Item item = stack.m_41720_();
            // Hoes are left out of the digging tools, so FORTUNE, EFFICIENCY and SILK_TOUCH skip
            // them; the SHEARS target adds ShearsItem to this group.
            boolean digger = item instanceof DiggerItem && !(item instanceof HoeItem);
            return switch (target) {
                case ARMOR -> item instanceof ArmorItem;
                case BOOTS -> item instanceof ArmorItem armor && armor.m_266204_() == ArmorItem.Type.BOOTS;
                case HELMET -> item instanceof ArmorItem armor && armor.m_266204_() == ArmorItem.Type.HELMET;
                case DAMAGE -> item instanceof SwordItem || item instanceof AxeItem;
                case SWORD -> item instanceof SwordItem;
                case DIGGER -> digger;
                case SHEARS -> digger || item instanceof ShearsItem;
                case BREAKABLE -> stack.m_41763_();
                case BOW -> item instanceof BowItem;
                case FISHING -> item instanceof FishingRodItem;
                case HASTE -> TCEnchantments.HASTE.get().m_6081_(stack);
                case REPAIR -> TCEnchantments.REPAIR.get().m_6081_(stack);
            };
        }
    }

    public record Choice(Definition definition, int level) {}

    /**
     * Compares registry entries by identity; each row resolves its enchantment in turn, so a
     * missing registration in an earlier row throws before later rows are checked.
     */
    public static Optional<Definition> definition(Enchantment enchantment) {
        return Arrays.stream(Definition.values()).filter(value -> value.enchantment() == enchantment).findFirst();
    }

    /**
     * Symmetric rule used to prune candidates. A definition never pairs with itself, and the armor
     * group, two DAMAGE rows, SILK_TOUCH with a lootBonus row, and REPAIR with UNBREAKING are also
     * refused; any other pair is allowed.
     */
    public static boolean compatible(Definition first, Definition second) {
        if (first == second) return false;
        if (first.legacyId <= 4 && second.legacyId <= 4) return first == Definition.FEATHER_FALLING || second == Definition.FEATHER_FALLING;
        if (first.target == Target.DAMAGE && second.target == Target.DAMAGE) return false;
        if (first == Definition.SILK_TOUCH && lootBonus(second) || second == Definition.SILK_TOUCH && lootBonus(first)) return false;
        return (first != Definition.REPAIR || second != Definition.UNBREAKING)
                && (second != Definition.REPAIR || first != Definition.UNBREAKING);
    }

    private static boolean lootBonus(Definition definition) {
        return definition == Definition.LOOTING || definition == Definition.FORTUNE || definition == Definition.LUCK_OF_THE_SEA;
    }

    /**
     * Levels are tried in ascending order and every hit overwrites the same legacyId key, so only
     * the highest fitting level survives. At power 30, SHARPNESS level 2 (12 to 32) and level 3
     * (23 to 43) both fit, and level 3 is kept.
     */
    public static HashMap<Integer, Choice> candidates(ItemStack stack, int power) {
        HashMap<Integer, Choice> candidates = new HashMap<>();
        for (Definition definition : Definition.values()) {
            if (!definition.accepts(stack)) continue;
            for (int level = 1; level <= definition.maximumLevel; level++)
                if (power >= definition.minimumCost(level) && power <= definition.maximumCost(level))
                    candidates.put(definition.legacyId, new Choice(definition, level));
        }
        return candidates;
    }

    public static List<Choice> select(ItemStack stack, int requestedPower, RandomSource random) {
        int enchantability = stack.m_41720_().getEnchantmentValue(stack);
        // Zero or negative enchantability returns an empty list before any random value is drawn.
        if (enchantability <= 0) return List.of();
        // Equals enchantability / 4 + 1 for non-negative input: enchantability 10 gives 10 / 2 =
        // 5, then 5 >> 1 = 2, so spread is 3.
        int spread = (enchantability / 2 >> 1) + 1;
        // Adds one plus two rolls bounded by spread; with spread 3 and rolls of 1 and 2, a request
        // of 20 becomes 24.
        int power = requestedPower + 1 + random.m_188503_(spread) + random.m_188503_(spread);
        // Scales by 1 + (a + b − 1) × 0.15 from two float rolls, rounds half up by adding 0.5
        // before truncating, and clamps to at least 1. Rolls summing to 1.6 give 24 × 1.09 + 0.5 =
        // 26.66, so the power is 26.
        power = Math.max(1, (int) (power * (1.0F + (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F) + 0.5F));
        HashMap<Integer, Choice> candidates = candidates(stack, power);
        ArrayList<Choice> selected = new ArrayList<>();
        if (candidates.isEmpty()) return selected;
        selected.add(weighted(candidates, random));
        // remaining halves after every pass, so at power 26 the thresholds run 26, 13, 6, 3, 1 and
        // then stay at 0, and further picks need ever smaller rolls bounded by 50.
        for (int remaining = power; random.m_188503_(50) <= remaining; remaining >>= 1) {
            // compatible rejects a definition paired with itself, so this also drops the rows
            // already chosen; it changes the same map that weighted reads.
            candidates.values().removeIf(candidate -> selected.stream()
                    .anyMatch(prior -> !compatible(prior.definition(), candidate.definition())));
            if (!candidates.isEmpty()) selected.add(weighted(candidates, random));
        }
        return selected;
    }

    /**
     * Roulette draw: a roll below the total weight is reduced by each weight in the map's
     * iteration order until it goes negative. With weights 10 then 5, a roll of 12 leaves 2 and
     * then -3, so the second entry is returned.
     */
    private static Choice weighted(HashMap<Integer, Choice> candidates, RandomSource random) {
        int total = candidates.values().stream().mapToInt(candidate -> candidate.definition().weight).sum();
        int roll = random.m_188503_(total);
        for (Choice choice : candidates.values())
            if ((roll -= choice.definition().weight) < 0) return choice;
        throw new IllegalStateException("Invalid enchantment weight selection");
    }

    public static ItemStack apply(ItemStack stack, int power, RandomSource random) {
        // Selection runs on the original stack, so enchantability and target checks see the book
        // item before it is replaced.
        List<Choice> chosen = select(stack, power, random);
        boolean book = stack.m_150930_(Items.f_42517_);
        if (book) {
            // The replacement keeps the original count and, under the guard, data taken from the
            // original stack.
            ItemStack replacement = new ItemStack(Items.f_42690_, stack.m_41613_());
            if (stack.m_41782_()) replacement.m_41751_(stack.m_41783_().m_6426_());
            stack = replacement;
        }
        for (Choice choice : chosen) {
            if (book) EnchantedBookItem.m_41153_(stack,
                    new EnchantmentInstance(choice.definition().enchantment(), choice.level()));
            else stack.m_41663_(choice.definition().enchantment(), choice.level());
        }
        return stack;
    }
}
