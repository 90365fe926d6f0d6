/*
 * Adds the block_scan debug subcommands. query reports the scan target, hash and aspects for the
 * block state at a position. verify walks every scan mapping rule, checks the rule's legacy
 * identity against recipe data, resolves its aspects and hash, and confirms that every matching
 * state of the rule's block resolves back to that rule's target. Any inconsistency throws out of
 * the command.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspects;

class BlockScanDebugCommands {
    private BlockScanDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("block_scan")
                .then(Commands.m_82127_("query")
                        .then(Commands.m_82129_("position", BlockPosArgument.m_118239_()).executes(context -> {
                            BlockPos position = BlockPosArgument.m_118242_(context, "position");
                            BlockState state = context.getSource().m_81372_().m_8055_(position);
                            Optional<BlockScanMapping.Target> target = BlockScanTargets.target(state);
                            String result = state + " -> " + target.map(value -> value
                                    + "; hash=" + BlockScanTargets.hash(value)
                                    + "; aspects=" + BlockScanTargets.aspects(value).view())
                                    .orElse("no legacy scan target");
                            context.getSource().m_288197_(() -> Component.m_237113_(result), false);
                            // The result is 1 only when the state has a scan target, and 0
                            // otherwise.
                            return target.isPresent() ? 1 : 0;
                        })))
                .then(Commands.m_82127_("verify").executes(context -> {
                    int actualStates = 0;
                    LegacyItemIdentity identity = LegacyItemMappings.identity();
                    for (BlockScanMapping.Rule rule : BlockScanTargets.mapping().rules()) {
                        BlockScanMapping.Target target = rule.target();
                        // Legacy checks apply only to targets that have a legacy key. Its item
                        // must exist in the recipe data, and any chosen modern item must map back
                        // to the same key.
                        if (target.legacyKey() != null) {
                            if (!RecipeAspects.data().items().containsKey(target.legacyKey().item())) {
                                throw new IllegalStateException("Unknown old block identity " + target);
                            }
                            if (target.modernItem() != null && !target.legacyKey().equals(
                                    identity.recipeKey(target.modernItem()))) {
                                throw new IllegalStateException("Picked modern item has a different old identity " + target);
                            }
                        }
                        // Resolved only for validation; the results are discarded.
                        BlockScanTargets.aspects(target);
                        BlockScanTargets.hash(target);

                        // Every state matched by the rule must resolve to this exact target. If
                        // two rules match one state with different targets, one of them fails
                        // here.
                        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block()));
                        for (BlockState state : block.m_49965_().m_61056_()) {
                            if (!rule.matches(BlockScanTargets.properties(state))) {
                                continue;
                            }
                            // A state matched by several rules is counted once per rule, so the
                            // total can exceed the number of distinct states.
                            actualStates++;
                            if (!BlockScanTargets.target(state).orElseThrow().equals(target)) {
                                throw new IllegalStateException("Block state identity mismatch " + state);
                            }
                        }
                    }
                    // Copied into an effectively final local so the message lambda can use it.
                    int checked = actualStates;
                    context.getSource().m_288197_(() -> Component.m_237113_("Block scan checks passed: "
                            + BlockScanTargets.mapping().rules().size() + " rules, " + checked
                            + " actual block states, semantic identities and aspect resolution."), false);
                    return 1;
                }));
    }
}
