/*
 * Provides the "item_base" debug commands: a report for one item and a "verify" sweep over the
 * legacy item identity table. Both paths get a base session from ItemAspects and read the legacy
 * identity through it. The report prints base and canonical amounts, the legacy recipe key and,
 * when one exists, its scan key and scan hash. Verification runs three groups of checks in order
 * and stops at the first failure, which it reports as an error with result 0. Amounts are compared
 * through values, which flattens them into tag-to-quantity maps.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemBaseAspectSession;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;

class ItemBaseAspectDebugCommands {
    private ItemBaseAspectDebugCommands() {
    }

    /**
     * buildContext is passed to the item argument, which needs it to parse item ids; the builder
     * returned here is a literal node for a parent command to attach.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree(CommandBuildContext buildContext) {
        return Commands.m_82127_("item_base")
                .then(Commands.m_82127_("verify")
                        .executes(context -> verify(context.getSource())))
                .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                        .executes(context -> {
                            // Builds a single-item stack from the parsed argument so that its
                            // registry id can be looked up.
                            ItemStack stack = ItemArgument.m_120963_(context, "item").m_120980_(1, false);
                            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                            ItemBaseAspectSession session = ItemAspects.baseSession();
                            // raw is null when the id has no legacy recipe key; the ternary below
                            // then omits scan and hash so neither is called with null.
                            RecipeAspectData.Key raw = session.identity().recipeKey(id);
                            Optional<AspectAmounts> base = session.base(id);
                            Optional<AspectAmounts> canonical = session.canonical(id);
                            context.getSource().m_288197_(() -> Component.m_237113_(
                                    id
                                            + ": base=" + base.map(ItemBaseAspectDebugCommands::values)
                                            + "; canonical=" + canonical.map(ItemBaseAspectDebugCommands::values)
                                            + "; legacy=" + raw
                                            + (raw == null
                                            ? ""
                                            : "; scan=" + session.identity().scanKey(raw)
                                            + "; hash=" + session.identity().scanHash(raw))
                                            + "; plain base only (bonuses/NBT separate)"), false);
                            // The result is 1 only when a base amount exists, so a caller of the
                            // command can detect items without base aspects.
                            return base.isPresent() ? 1 : 0;
                        }));
    }

    /**
     * For every legacy alias, the base amount from the session must equal what a new recipe-aspect
     * engine computes for the alias's scan key. The anvil variants must then share one scan hash,
     * and four newer items must have no base amounts.
     */
    private static int verify(CommandSourceStack source) {
        ItemBaseAspectSession session = ItemAspects.baseSession();
        int checked = 0;
        for (Map.Entry<String, RecipeAspectData.Key> alias : session.identity().items().entrySet()) {
            AspectAmounts expected = RecipeAspects.newEngine()
                    .object(session.identity().scanKey(alias.getValue()));
            // A missing base becomes null, which values turns into an empty map. An alias with no
            // expected aspects and no base therefore passes.
            AspectAmounts actual = ItemAspects.baseSession().base(alias.getKey()).orElse(null);
            // Comparing the flattened maps rather than the amount objects makes the check depend
            // only on tag and quantity pairs.
            if (!values(expected).equals(values(actual))) {
                source.m_81352_(Component.m_237113_(
                        "Item base mismatch: "
                                + alias + " expected=" + values(expected) + " actual=" + values(actual)));
                return 0;
            }
            checked++;
        }
        LegacyItemIdentity identity = session.identity();
        // The plain anvil's hash is the reference that the chipped and damaged variants must
        // match.
        int hash = identity.scanHash(identity.recipeKey("minecraft:anvil"));
        for (String id : List.of("minecraft:chipped_anvil", "minecraft:damaged_anvil")) {
            if (identity.scanHash(identity.recipeKey(id)) != hash) {
                source.m_81352_(Component.m_237113_("Anvil scan group mismatch"));
                return 0;
            }
        }
        for (String id : List.of(
                "minecraft:dragon_head",
                "minecraft:cherry_log",
                "minecraft:black_dye",
                "minecraft:granite"
        )) {
            if (session.base(id).isPresent()) {
                source.m_81352_(Component.m_237113_("Unexpected new-content base aspects: " + id));
                return 0;
            }
        }
        // checked keeps changing inside the loop, so the lambda below needs this effectively final
        // copy.
        int total = checked;
        source.m_288197_(() -> Component.m_237113_(
                "Item base checks passed: " + total
                        + " actual modern aliases; legacy anvil group/hash; new-content exclusions."), false);
        return 1;
    }

    /**
     * Uses insertion order so that printed amounts keep the order of the amount view; a null
     * argument yields an empty map instead of failing.
     */
    private static Map<String, Integer> values(AspectAmounts amounts) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        if (amounts != null) {
            amounts.view().forEach((aspect, quantity) -> result.put(aspect.tag(), quantity));
        }
        return result;
    }
}
