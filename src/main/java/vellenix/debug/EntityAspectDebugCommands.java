/*
 * Builds the entity_aspects command subtree, whose two branches share only the entity aspect
 * resolver. The verify branch resolves two hand-built fact records, a powered creeper and a
 * warden, and compares the rule count and the results with fixed values. The targets branch
 * resolves each selected entity and prints its registry key together with the legacy identity,
 * scan hash and aspect amounts.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;

import vellenix.aspect.entity.EntityAspects;

/// Debug subcommands for entity aspects: `verify` checks the resolver's rule
/// data, and the targets form prints each selected entity's resolved aspects.
class EntityAspectDebugCommands {
    private EntityAspectDebugCommands() {
    }

    /**
     * Returns a subtree to be attached under a parent command, not a registered root.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("entity_aspects").then(
            Commands
                .m_82127_("verify")
                .executes(
                    context -> {
                        final var resolver =
                            EntityAspects.resolver();
                        // Facts for a powered creeper. The seven values are positional, so their
                        // order must match the EntityFacts constructor. If the creeper does not
                        // resolve, orElseThrow throws out of the command instead of returning 0.
                        final var powered =
                            resolver.resolve(
                                new vellenix.aspect.entity
                                    .EntityFacts(
                                    "minecraft:creeper",
                                    null,
                                    false,
                                    false,
                                    true,
                                    true,
                                    false)).orElseThrow();
                        // The expected values are fixed: 74 rules (vanilla.json's 48 and
                        // taint.json's 26), a total of 9 for the powered creeper, and this exact
                        // legacy identity.  Any change to the data fails the check.  A warden must
                        // resolve to nothing.
                        final var valid =
                            resolver.ruleCount() == 74
                                && powered.aspects().total()
                                == 9L
                                && powered.legacyIdentity().equals(
                                "Creeperpowered1FLASHINGPOWERED")
                                && !resolver.resolve(
                                new vellenix.aspect.entity
                                    .EntityFacts(
                                    "minecraft:warden",
                                    null,
                                    false,
                                    false,
                                    false,
                                    false,
                                    false))
                                .isPresent();
                        // A failed check reports one generic message and does not say which of the
                        // four conditions failed.
                        if (!valid) {
                            context.getSource().m_81352_(
                                net.minecraft.network.chat.Component
                                    .m_237113_(
                                        "Entity aspect data check failed"));
                            return 0;
                        }
                        context.getSource().m_288197_(
                            () -> net.minecraft.network.chat.Component
                                .m_237113_(
                                    "Entity aspect checks passed: 74 rules; "
                                        + "powered-creeper override; legacy identity; new-entity exclusion."),
                            false);
                        return 1;
                    }))
            .then(
                Commands
                    .m_82129_(
                        "targets",
                        EntityArgument.m_91460_())
                    .executes(context -> {
                        // The selector may match many entities, and each one gets its own output
                        // line.
                        final var entities = EntityArgument
                            .m_91461_(context, "targets");
                        for (final var entity : entities) {
                            final var resolved =
                                EntityAspects.resolve(entity);
                            final var key = net.minecraftforge
                                .registries.ForgeRegistries
                                .ENTITY_TYPES.getKey(
                                    entity.m_6095_());
                            // Aspects are printed as tag=amount, in the order the view's entry set
                            // yields them. An entity with no result prints "no assigned aspects".
                            final var description = resolved
                                .map(result -> "legacy="
                                    + result.legacyIdentity()
                                    + "; hash="
                                    + result.scanHash()
                                    + "; " + result
                                    .aspects().view()
                                    .entrySet().stream()
                                    .map(amount -> amount.getKey()
                                        .tag()
                                        + "="
                                        + amount.getValue())
                                    .toList())
                                .orElse(
                                    "no assigned aspects");
                            context.getSource().m_288197_(
                                () -> net.minecraft
                                    .network.chat
                                    .Component.m_237113_(
                                    key + ": "
                                        + description),
                                false);
                        }
                        // The result is the number of entities listed, including those without
                        // aspects.
                        return entities.size();
                    }));
    }
}
