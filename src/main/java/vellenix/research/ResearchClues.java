/*
 * Builds research clues from what a player encounters: a dropped item stack, a scanned block or an
 * entity. Item clues capture an item key, a damageable flag, an NBT snapshot and the stack's tag
 * names. They return a matcher that accepts a trigger through a matching material tag, or else
 * through ResearchItemMatch. Entity clues exist only when the entity has a legacy name.
 */
package vellenix.research;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;

public class ResearchClues {
    private ResearchClues() { }

    public static ResearchRules.ItemClue dropped(ItemStack source) {
        ItemStack stack = source.m_255036_(1);
        RecipeAspectData.Key key = ItemStackAspects.identity(stack).orElse(null);
        CompoundTag nbt = stack.m_41782_() ? stack.m_41783_().m_6426_() : null;
        if (nbt != null && stack.m_41720_().m_41465_() && nbt.m_128441_("Damage")) {
            nbt.m_128473_("Damage");
            if (nbt.m_128456_()) nbt = null;
        }
        return item(key, stack.m_41763_(), nbt, tags(stack));
    }

    public static ResearchRules.ItemClue block(BlockScanMapping.Target target) {
        // A target without a legacy key yields a null key and null properties, so the clue is not
        // damageable.
        RecipeAspectData.Key key = target.legacyKey() == null ? null
                : LegacyItemMappings.identity().scanKey(target.legacyKey());
        RecipeAspectData.ItemProperties properties = key == null ? null
                : RecipeAspects.data().items().get(key.item());
        Set<String> tags = Set.of();
        String item = target.modernItem();
        // When the scan key differs from the target's legacy key, tags come from the
        // alphabetically first modern item mapped to that key. If no item maps to it, tags stay
        // empty.
        if (key != null && !key.equals(target.legacyKey())) {
            item = LegacyItemMappings.identity().items().entrySet().stream()
                    .filter(entry -> entry.getValue().equals(key)).map(Map.Entry::getKey).sorted()
                    .findFirst().orElse(null);
        }
        if (item != null) {
            // requireNonNull fails when the registry gives null for the item name.
            tags = tags(new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(item)))));
        }
        // Block clues carry no NBT. They match on NBT only when readNbt of the trigger gives null,
        // as for a trigger with no nbt.
        return item(key, properties != null && properties.damageable(), null, tags);
    }

    public static Optional<ResearchRules.Clue> entity(Entity entity) {
        return EntityAspects.legacyName(entity).map(name -> new ResearchRules.EntityClue(name));
    }

    private static Set<String> tags(ItemStack stack) {
        return stack.m_204131_().map(tag -> tag.f_203868_().toString()).collect(Collectors.toUnmodifiableSet());
    }

    private static ResearchRules.ItemClue item(
            RecipeAspectData.Key expected, boolean damageable, CompoundTag snapshot, Set<String> actualTags) {
        return new ResearchRules.ItemClue(trigger -> {
            // A trigger with an ore name passes when the stack carries the mapped tag. Otherwise
            // the check falls back to ResearchItemMatch with its last argument fixed to false.
            boolean material = trigger.ore().map(ResearchClues::materialTag)
                    .filter(actualTags::contains).isPresent();
            return material || ResearchItemMatch.matches(
                    trigger, expected, damageable, Objects.equals(snapshot, readNbt(trigger.nbt())), false);
        });
    }

    /**
     * Only quicksilver is mapped; any other ore name throws, which aborts the match that asked.
     */
    public static String materialTag(String ore) {
        return switch (ore) {
            case "quicksilver" -> "forge:quicksilver";
            default -> throw new IllegalArgumentException("Unmapped research trigger material " + ore);
        };
    }

    /**
     * An empty value gives null, which Objects.equals treats as equal to a clue without an NBT
     * snapshot.
     */
    public static CompoundTag readNbt(Optional<String> value) {
        return value.map(LegacyStackNbt::read).orElse(null);
    }
}
