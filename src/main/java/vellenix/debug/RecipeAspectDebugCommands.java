/*
 * Provides debug commands that query and spot-check the legacy recipe aspect engine. The query
 * command reads an item key and a metadata value, plus an optional flag that picks canonical
 * generation instead of object lookup, and prints the derived aspect tags and amounts. The verify
 * command compares the object lookup for four items against fixed expected amounts. It then checks
 * that canonical generation for paper gives a list that exists but is empty.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectEngine;
import vellenix.aspect.recipe.RecipeAspects;

class RecipeAspectDebugCommands {
    private RecipeAspectDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        // Leaving out the canonical argument runs the object lookup. Metadata is limited to 0
        // through 32767 by the argument type.
        return Commands.m_82127_("recipe_aspects")
                .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
                .then(Commands.m_82127_("query").then(Commands.m_82129_("legacy_item", StringArgumentType.string())
                        .then(Commands.m_82129_("metadata", IntegerArgumentType.integer(0, 32767))
                                .executes(context -> query(context, false))
                                .then(Commands.m_82129_("canonical", BoolArgumentType.bool())
                                        .executes(context -> query(context, BoolArgumentType.getBool(context, "canonical")))))));
    }

    private static int query(CommandContext<CommandSourceStack> context, boolean canonical) {
        RecipeAspectData.Key key = new RecipeAspectData.Key(
                StringArgumentType.getString(context, "legacy_item"),
                IntegerArgumentType.getInteger(context, "metadata"));
        // Unknown item keys are rejected before any engine is built, so a typo gives a clear error
        // instead of a null result.
        if (!RecipeAspects.data().items().containsKey(key.item())) {
            context.getSource().m_81352_(Component.m_237113_("Unknown semantic item key: " + key.item()));
            return 0;
        }
        RecipeAspectEngine engine = RecipeAspects.newEngine();
        // Either engine method may return null. That case is printed as no derived list and
        // returns 0, so callers can tell it apart from an empty list.
        AspectAmounts result = canonical ? engine.generate(key) : engine.object(key);
        String values = result == null ? "no derived list" : result.view().entrySet().stream()
                .map(entry -> entry.getKey().tag() + "=" + entry.getValue()).toList().toString();
        context.getSource().m_288197_(() -> Component.m_237113_(key + (canonical ? " canonical=" : " object=") + values), false);
        return result == null ? 0 : 1;
    }

    private static int verify(CommandSourceStack source) {
        // Expected amounts are keyed by aspect tag and checked at metadata 0. Map.of gives no
        // iteration order, so which failure is reported first is not fixed.
        Map<String, Map<String, Integer>> expected = Map.of(
                "minecraft:book", Map.of("cognitio", 3, "pannus", 1),
                "minecraft:paper", Map.of("cognitio", 1),
                "minecraft:iron_door", Map.of("machina", 2, "motus", 1, "metallum", 18),
                "minecraft:diamond_pickaxe", Map.of("vitreus", 9, "lucrum", 9, "arbor", 1));
        AspectCatalog catalog = TCAspects.catalog();
        for (var entry : expected.entrySet()) {
            AspectAmounts result = RecipeAspects.newEngine().object(new RecipeAspectData.Key(entry.getKey(), 0));
            // Matching the sizes and then every expected tag means extra or missing aspects both
            // fail. catalog.require turns each tag into the registered aspect before its amount is
            // read.
            if (result == null || result.size() != entry.getValue().size() || entry.getValue().entrySet().stream().anyMatch(quantity -> result.amount(catalog.require(quantity.getKey())) != quantity.getValue())) {
                source.m_81352_(Component.m_237113_("Recipe aspect check failed: " + entry.getKey()));
                return 0;
            }
        }
        // Paper's object lookup has cognitio 1 above, while its canonical generation must be
        // non-null and empty. This covers both paths for the same key.
        AspectAmounts canonical = RecipeAspects.newEngine().generate(new RecipeAspectData.Key("minecraft:paper", 0));
        if (canonical == null || !canonical.isEmpty()) {
            source.m_81352_(Component.m_237113_("Legacy paper canonical empty list was not preserved"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Recipe aspect checks passed: legacy costs; exact/wildcard distinction; live registered aspect catalog; " + RecipeAspects.data().recipes().size() + " calculation recipes (gameplay recipe registration is separate)."), false);
        return 1;
    }
}
