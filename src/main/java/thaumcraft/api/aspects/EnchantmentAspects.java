/*
 * Maps an enchantment's registry id to the name of one aspect, using a fixed table. The id must
 * match a key exactly, since nothing is parsed or normalised; several enchantments share an
 * aspect, such as the four protections all giving tutamen.
 */
package thaumcraft.api.aspects;

import java.util.Map;

public class EnchantmentAspects {
    /**
     * The private constructor means no instances are made; the lookup is used only through the
     * static method.
     */
    private EnchantmentAspects() {
    }

    /**
     * The table cannot be changed, and Map.ofEntries throws at class initialisation if a key
     * appears twice.
     */
    private static final Map<String, String> ASPECTS = Map.ofEntries(
            Map.entry("minecraft:aqua_affinity", "aqua"),
            Map.entry("minecraft:bane_of_arthropods", "bestia"),
            Map.entry("minecraft:blast_protection", "tutamen"),
            Map.entry("minecraft:efficiency", "instrumentum"),
            Map.entry("minecraft:feather_falling", "volatus"),
            Map.entry("minecraft:fire_aspect", "ignis"),
            Map.entry("minecraft:fire_protection", "tutamen"),
            Map.entry("minecraft:flame", "ignis"),
            Map.entry("minecraft:fortune", "lucrum"),
            Map.entry("minecraft:infinity", "fabrico"),
            Map.entry("minecraft:knockback", "aer"),
            Map.entry("minecraft:looting", "lucrum"),
            Map.entry("minecraft:power", "telum"),
            Map.entry("minecraft:projectile_protection", "tutamen"),
            Map.entry("minecraft:protection", "tutamen"),
            Map.entry("minecraft:punch", "aer"),
            Map.entry("minecraft:respiration", "aer"),
            Map.entry("minecraft:sharpness", "telum"),
            Map.entry("minecraft:silk_touch", "permutatio"),
            Map.entry("minecraft:thorns", "telum"),
            Map.entry("minecraft:smite", "perditio"),
            Map.entry("minecraft:unbreaking", "terra"),
            Map.entry("minecraft:luck_of_the_sea", "lucrum"),
            Map.entry("minecraft:lure", "bestia"),
            Map.entry("thaumcraft:haste", "motus"),
            Map.entry("thaumcraft:repair", "instrumentum"));

    /**
     * An id outside the table gives null, as "minecraft:mending" does, while "minecraft:flame"
     * gives "ignis"; a null id throws NullPointerException from this kind of map.
     */
    public static String special(String enchantmentId) {
        return ASPECTS.get(enchantmentId);
    }
}
