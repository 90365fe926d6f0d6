/*
 * Builds the "aspects" debug command subtree and its handlers over the aspect catalog from
 * TCAspects. list prints every tag, and combine reports the result of combining two named aspects.
 * primals breaks an amount of one aspect into primals by sum or maximum. verify runs fixed checks
 * on registration, combination, NBT storage and decomposition. Each handler sends its report to
 * the command source and returns a count, or 1 on success, while fail gives 0.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

class AspectDebugCommands {

    private AspectDebugCommands() {}

    /**
     * primals takes an amount from 0 to 10000 and uses SUM unless the literal maximum follows,
     * which switches to MAXIMUM.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("aspects")
            .then(Commands.m_82127_("verify").executes(c -> verify(c.getSource())))
            .then(Commands.m_82127_("list").executes(c -> {
                c.getSource().m_288197_(() -> Component.m_237113_(
                        TCAspects.catalog().all().stream().map(Aspect::tag).reduce((a, b) -> a + ", " + b).orElse("")), false);
                // The result counts registry entries, not the catalog tags printed above.
                return TCAspects.REGISTRY.get().getValues().size();
            }))
            .then(Commands.m_82127_("combine")
                .then(aspectArgument("first").then(aspectArgument("second").executes(c -> {
                    var catalog = TCAspects.catalog();
                    var first = catalog.find(StringArgumentType.getString(c, "first"));
                    var second = catalog.find(StringArgumentType.getString(c, "second"));
                    if (first.isEmpty() || second.isEmpty()) return fail(c.getSource(), "Unknown aspect");
                    var result = catalog.combine(first.get(), second.get());
                    c.getSource().m_288197_(() -> Component.m_237113_("Combination: "
                            + result.map(Aspect::tag).orElse("none")), false);
                    return result.isPresent() ? 1 : 0;
                }))))
            .then(Commands.m_82127_("primals")
                .then(aspectArgument("aspect")
                    .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 10000))
                        .executes(c -> decompose(c.getSource(), StringArgumentType.getString(c, "aspect"),
                                IntegerArgumentType.getInteger(c, "amount"), AspectCatalog.Reduction.SUM))
                        .then(Commands.m_82127_("maximum")
                            .executes(c -> decompose(c.getSource(), StringArgumentType.getString(c, "aspect"),
                                    IntegerArgumentType.getInteger(c, "amount"), AspectCatalog.Reduction.MAXIMUM))))));
    }

    /**
     * Suggestions list every catalog tag but do not restrict input; an unknown word reaches the
     * handler and is rejected there through find.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> aspectArgument(String name) {
        return Commands.m_82129_(name, StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                        TCAspects.catalog().all().stream().map(Aspect::tag), builder));
    }

    private static int decompose(CommandSourceStack source, String id, int amount, AspectCatalog.Reduction reduction) {
        var catalog = TCAspects.catalog();
        Optional<Aspect> aspect = catalog.find(id);
        if (aspect.isEmpty()) return fail(source, "Unknown aspect: " + id);
        // The single aspect and amount are wrapped in a fresh AspectAmounts so that toPrimals can
        // take them.
        AspectAmounts primals = catalog.toPrimals(new AspectAmounts().add(aspect.get(), amount), reduction);
        source.m_288197_(() -> Component.m_237113_("Primals (" + reduction + "): "
                + primals.view().entrySet().stream()
                .map(e -> e.getKey().tag() + "=" + e.getValue()).toList()
                + "; total=" + primals.total()), false);
        // If the total is beyond int range, toIntExact throws instead of wrapping.
        return Math.toIntExact(primals.total());
    }

    private static int verify(CommandSourceStack source) {
        var catalog = TCAspects.catalog();
        // The counts must be exactly 48 registered, 6 primal and 42 compound; checking the 42
        // compounds in both orders gives the 84 combinations named in the success message.
        if (TCAspects.REGISTRY.get().getValues().size() != 48
                || catalog.primals().size() != 6 || catalog.compounds().size() != 42) {
            return fail(source, "Incorrect registered aspect counts");
        }
        for (Aspect aspect : catalog.all()) {
            ResourceLocation key = TCAspects.REGISTRY.get().getKey(aspect);
            // Each aspect must be registered under "thaumcraft:" followed by its tag.
            if (key == null || !key.toString().equals("thaumcraft:" + aspect.tag()))
                return fail(source, "Incorrect aspect registry key");
            if (!aspect.isPrimal()) {
                // The first two components of a compound must combine back into it in either
                // order.
                Aspect first = catalog.require(aspect.components().get(0));
                Aspect second = catalog.require(aspect.components().get(1));
                if (!catalog.combine(first, second).orElseThrow().equals(aspect)
                        || !catalog.combine(second, first).orElseThrow().equals(aspect))
                    return fail(source, "Combination mismatch");
            }
        }
        // The zero aer entry tests that zero amounts survive writing and reading.
        AspectAmounts before = new AspectAmounts().add(catalog.require("metallum"), 4)
                .add(catalog.require("aer"), 0);
        CompoundTag saved = new CompoundTag();
        AspectNbt.write(saved, before);
        CompoundTag unknown = new CompoundTag();
        unknown.m_128359_("key", "unknown_test_aspect"); unknown.m_128405_("amount", 9);
        // An extra entry with an unregistered key is appended to the Aspects list, so reading must
        // return the original amounts and report exactly one problem.
        saved.m_128437_("Aspects", 10).add(unknown);
        var read = AspectNbt.read(saved, catalog);
        if (!read.amounts().view().equals(before.view()) || read.problems().size() != 1)
            return fail(source, "NBT round trip or unknown-entry handling failed");
        AspectAmounts primals = catalog.toPrimals(read.amounts(), AspectCatalog.Reduction.SUM);
        // The check expects 4 metallum under SUM to give 8 terra and 4 ordo, 12 in total, with aer
        // still present at zero.
        if (primals.total() != 12 || primals.amount(catalog.require("terra")) != 8
                || primals.amount(catalog.require("ordo")) != 4 || !primals.contains(catalog.require("aer")))
            return fail(source, "Metal decomposition or zero-entry retention failed");
        source.m_288197_(() -> Component.m_237113_("Aspect checks passed: 48 registered, 6 primal, 42 compound; "
                + "84 ordered combinations; NBT round trip, unknown-entry recovery, zero retention and metal decomposition."), false);
        return 1;
    }

    /**
     * Sends the message as an error and returns 0, the failure result for every handler here.
     */
    private static int fail(CommandSourceStack source, String message) {
        source.m_81352_(Component.m_237113_(message)); return 0;
    }
}
