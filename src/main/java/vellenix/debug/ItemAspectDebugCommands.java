/*
 * Builds the item_aspects command subtree. The verify branch walks every legacy item rule,
 * resolves each listed item's direct aspects and compares them with the rule's amounts from the
 * aspect catalogue, stopping at the first mismatch. It then requires five listed vanilla items to
 * have no direct aspects and requires the thaumcraft:iron_nugget id to be absent from the
 * registry. The item branch resolves a single stack of the chosen item and prints only its direct
 * amounts.
 */
package vellenix.debug;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;
import vellenix.data.LegacyItemDefinitions;

/// Debug subcommands for the direct item aspect layer.  The `verify` command
/// checks every legacy item rule against the registered items; the item form
/// prints only the direct aspects of one item, without recipe or stack layers.
class ItemAspectDebugCommands {
    private ItemAspectDebugCommands() {
    }

    static
    com.mojang.brigadier.builder.ArgumentBuilder<
        CommandSourceStack, ?>
    tree(final CommandBuildContext buildContext) {
        return Commands.m_82127_("item_aspects")
            .then(Commands.m_82127_("verify")
                .executes(context -> verify(
                    context.getSource())))
            .then(Commands
                .m_82129_(
                    "item",
                    ItemArgument.m_235279_(buildContext))
                .executes(context -> {
                    final var stack =
                        ItemArgument
                            .m_120963_(
                                context, "item")
                            .m_120980_(1, false);
                    final var amounts =
                        ItemAspects.direct(stack);
                    final var response = amounts
                        .map(values -> values.view()
                            .entrySet().stream()
                            .map(entry -> entry.getKey()
                                .tag()
                                + "="
                                + entry.getValue())
                            .toList().toString())
                        .orElse(
                            "no direct aspects "
                                + "(recipe/stack layers separate)");
                    context.getSource().m_288197_(
                        () -> Component.m_237113_(
                            net.minecraftforge
                                .registries.ForgeRegistries
                                .ITEMS.getKey(
                                    stack.m_41720_())
                                + ": " + response),
                        false);
                    // Returns 1 only when the item has direct aspects, so an item without them
                    // gives a result of 0 even though the reply is informational.
                    return amounts.isPresent() ? 1 : 0;
                }));
    }

    private static int verify(
        final CommandSourceStack source) {
        final var catalog = TCAspects.catalog();
        var checked = 0;
        // One rule can list several ids. Each id is checked and counted, so checked counts item
        // mappings rather than rules.
        for (final var rule
            : LegacyItemDefinitions.rules()) {
            for (final var id : rule.items()) {
                final var item =
                    ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation(id));
                final var actual = ItemAspects.direct(
                    new ItemStack(item));
                // Compares whole amount views with equals, so a missing aspect or an extra aspect
                // fails just as a wrong amount does. For example, a two-aspect rule fails against
                // an item that resolves to those two aspects plus a third.
                if (actual.isEmpty()
                    || !actual.get().view().equals(
                    rule.amounts(catalog)
                        .view())) {
                    source.m_81352_(
                        Component.m_237113_(
                            "Direct item aspect check failed: "
                                + id
                                + "; required tag="
                                + rule.requiredTag()));
                    // Stops at the first mismatch and names that id along with the rule's required
                    // tag.
                    return 0;
                }
                checked++;
            }
        }
        for (final var item : java.util.List.of(
            net.minecraft.world.item.Items.f_271090_,
            net.minecraft.world.item.Items.f_150964_,
            net.minecraft.world.item.Items.f_151050_,
            net.minecraft.world.item.Items.f_42418_,
            net.minecraft.world.item.Items.f_42498_)) {
            // Any direct aspects on these items fail the check, which the message calls unexpected
            // modern item aspects.
            if (ItemAspects.direct(new ItemStack(item))
                .isPresent()) {
                source.m_81352_(
                    Component.m_237113_(
                        "Unexpected modern item aspects: "
                            + ForgeRegistries.ITEMS
                            .getKey(item)));
                return 0;
            }
        }
        // No thaumcraft:iron_nugget may be registered; the pass message credits the vanilla iron
        // nugget instead.
        if (ForgeRegistries.ITEMS.containsKey(
            new ResourceLocation(
                "thaumcraft", "iron_nugget"))) {
            source.m_81352_(Component.m_237113_(
                "Duplicate TC4 iron nugget"));
            return 0;
        }
        // An effectively final copy for the message lambda, because checked is reassigned in the
        // loop and cannot be captured.
        final var total = checked;
        // Reports the resolver's rule count next to the mapping count. The two differ whenever a
        // rule lists more than one id.
        source.m_288197_(
            () -> Component.m_237113_(
                "Direct item aspect checks passed: "
                    + ItemAspects.directResolver()
                    .ruleCount()
                    + " rules; " + total
                    + " actual item/tag mappings; vanilla iron nugget; new-content exclusions."),
            false);
        return 1;
    }
}
