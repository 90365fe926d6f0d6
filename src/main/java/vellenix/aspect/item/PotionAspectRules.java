/*
 * Computes the aspect amounts for an old potion key from its definition. Every potion gets aqua,
 * and splash potions with an effect list also get perditio. Each effect adds praecantatio plus an
 * effect-specific aspect scaled by its level. The source amounts are copied and left unchanged,
 * and every total in the result is capped at 64; modernEffect maps the same old effect numbers to
 * modern effect IDs.
 */
package vellenix.aspect.item;

import java.util.List;
import java.util.Map;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.RecipeAspectData;

public class PotionAspectRules {
    private final Map<Integer, Definition> definitions;
    private final AspectCatalog catalog;

    public PotionAspectRules(Map<Integer, Definition> definitions, AspectCatalog catalog) {
        this.definitions = Map.copyOf(definitions);
        this.catalog = catalog;
    }

    public Map<Integer, Definition> definitions() { return definitions; }

    /**
     * Keys for any item other than minecraft:potion return the source object itself; a potion
     * metadata with no definition throws. Example: effect 1 at amplifier 1 is level 2, adding
     * praecantatio 4 and motus 6 on top of aqua 1.
     */
    public AspectAmounts decorate(RecipeAspectData.Key key, AspectAmounts source) {
        if (!key.item().equals("minecraft:potion")) return source;
        var definition = definitions.get(key.metadata());
        if (definition == null)
            throw new IllegalArgumentException("Unsupported legacy potion metadata: " + key.metadata());
        var result = source == null ? new AspectAmounts() : source.copy();
        result.merge(catalog.require("aqua"), 1);
        // Splash adds perditio only inside this branch, so a splash definition without an effect
        // list gets aqua alone.
        if (definition.hasEffectList()) {
            if (definition.splash()) result.merge(catalog.require("perditio"), 2);
            for (var effect : definition.effects()) {
                // The stored amplifier is zero-based, so amplifier 0 counts as level 1.
                var amplifier = effect.amplifier() + 1;
                result.merge(catalog.require("praecantatio"), amplifier * 2);
                var aspect = switch (effect.id()) {
                    case 1 -> "motus";
                    case 2, 4 -> "vinculum";
                    case 3 -> "instrumentum";
                    case 5 -> "telum";
                    case 6, 10 -> "sano";
                    case 7, 17, 18 -> "mortuus";
                    case 8 -> "volatus";
                    case 9 -> "alienis";
                    case 11 -> "tutamen";
                    case 13 -> "aer";
                    case 14, 16 -> "sensus";
                    case 15 -> "tenebrae";
                    case 19 -> "venenum";
                    default -> null;
                };
                // Effect 12 has no case in the switch and is handled here, giving tutamen at the
                // level and ignis at twice the level; ids with no case, such as 0 or 20, add only
                // praecantatio.
                if (effect.id() == 12) {
                    result.merge(catalog.require("tutamen"), amplifier);
                    result.merge(catalog.require("ignis"), amplifier * 2);
                } else if (aspect != null) result.merge(catalog.require(aspect), amplifier * 3);
            }
        }
        // Capping fills a fresh AspectAmounts: an effect at amplifier 255 is level 256, giving 512
        // praecantatio, which is stored as 64.
        var capped = new AspectAmounts();
        result.view().forEach((aspect, amount) -> capped.merge(aspect, Math.min(64, amount)));
        return capped;
    }

    /**
     * Returns null for any id outside 1..19.
     */
    public static String modernEffect(int oldId) {
        return switch (oldId) {
            case 1 -> "minecraft:speed";
            case 2 -> "minecraft:slowness";
            case 3 -> "minecraft:haste";
            case 4 -> "minecraft:mining_fatigue";
            case 5 -> "minecraft:strength";
            case 6 -> "minecraft:instant_health";
            case 7 -> "minecraft:instant_damage";
            case 8 -> "minecraft:jump_boost";
            case 9 -> "minecraft:nausea";
            case 10 -> "minecraft:regeneration";
            case 11 -> "minecraft:resistance";
            case 12 -> "minecraft:fire_resistance";
            case 13 -> "minecraft:water_breathing";
            case 14 -> "minecraft:invisibility";
            case 15 -> "minecraft:blindness";
            case 16 -> "minecraft:night_vision";
            case 17 -> "minecraft:hunger";
            case 18 -> "minecraft:weakness";
            case 19 -> "minecraft:poison";
            default -> null;
        };
    }

    public record Effect(int id, int amplifier, int duration) {
        public Effect {
            // Only the amplifier has an upper bound; ids just need to be non-negative, so an
            // unknown id is accepted and later adds only praecantatio.
            if (id < 0 || amplifier < 0 || amplifier > 255 || duration < 0)
                throw new IllegalArgumentException("Invalid legacy potion effect");
        }
    }
    public record Definition(boolean splash, boolean hasEffectList, List<Effect> effects) {
        /**
         * Effects are copied to an immutable list, and a definition without an effect list must
         * have no effects.
         */
        public Definition { effects = List.copyOf(effects); if (!hasEffectList && !effects.isEmpty())
            throw new IllegalArgumentException("Null effect list cannot have members"); }
    }
}
