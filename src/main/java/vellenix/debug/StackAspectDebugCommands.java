/*
 * Checks how ItemStackAspects turns whole item stacks into aspect amounts, legacy identities and
 * scan hashes. tree attaches three branches under item_stack: a fixed table check of ordinary
 * equipment, a check of special stacks (old spawn eggs and numbered filled maps), and a report on
 * any item given as an argument. values is the shared step that flattens AspectAmounts into a map
 * of aspect tags, so results can be compared with literal Map.of expectations.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;

/** ItemStack aspect calculation checks, including special stacks and new-equipment exclusions. */
class StackAspectDebugCommands {
    private StackAspectDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree(CommandBuildContext buildContext) {
        return Commands.m_82127_("item_stack")
                .then(Commands.m_82127_("verify")
                        .executes(context -> verify(context.getSource())))
                .then(Commands.m_82127_("verify_special")
                        .executes(context -> verifySpecial(context.getSource())))
                .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                        .executes(context -> {
                            var input = ItemArgument.m_120963_(context, "item");
                            // The argument becomes a stack of one. The command returns 1 only when
                            // resolve yields a result, so it also works as a pass/fail probe.
                            ItemStack stack = input.m_120980_(1, false);
                            var result = ItemStackAspects.resolve(stack);
                            context.getSource().m_288197_(() -> Component.m_237113_(
                                    ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + ": stack aspects="
                                            + result.map(StackAspectDebugCommands::values)
                                            + "; legacy identity=" + ItemStackAspects.identity(stack)
                                            + "; scan hash=" + ItemStackAspects.scanHash(stack)
                                            + "; includes equipment/enchantments/culling; remaining special-stack providers separate"), false);
                            return result.isPresent() ? 1 : 0;
                        }));
    }

    private static int verify(CommandSourceStack source) {
        // Map.of has no fixed iteration order, so when several items mismatch, the one reported
        // first can vary between runs.
        var expected = Map.of(
                "diamond_pickaxe", Map.of("vitreus", 9, "lucrum", 9, "arbor", 1, "perfodio", 4),
                "diamond_sword", Map.of("vitreus", 6, "lucrum", 6, "telum", 4),
                "chainmail_helmet", Map.of("metallum", 8, "tutamen", 2),
                "golden_hoe", Map.of("metallum", 4, "lucrum", 3, "arbor", 1, "meto", 1),
                "shears", Map.of("metallum", 6, "meto", 3),
                "bow", Map.of("arbor", 2, "bestia", 2, "pannus", 2, "telum", 3, "volatus", 1));
        for (var entry : expected.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", entry.getKey()));
            Optional<AspectAmounts> result = ItemStackAspects.ordinary(new ItemStack(item));
            // Map equality ignores order, so the LinkedHashMap from values matches Map.of by
            // contents alone. An empty result counts as a mismatch, and the first failure ends the
            // check with 0.
            if (result.isEmpty() || !values(result.get()).equals(entry.getValue())) {
                source.m_81352_(Component.m_237113_("Stack aspect mismatch: " + entry.getKey()
                        + " actual=" + result.map(StackAspectDebugCommands::values)));
                return 0;
            }
        }
        // These three items must get no ordinary aspects at all, and any result counts as a
        // failure.
        for (String id : List.of("netherite_sword", "trident", "crossbow")) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
            if (ItemStackAspects.ordinary(new ItemStack(item)).isPresent()) {
                source.m_81352_(Component.m_237113_("Unexpected new equipment adaptation: " + id));
                return 0;
            }
        }
        source.m_288197_(() -> Component.m_237113_("Ordinary stack checks passed: six legacy equipment examples and three new-equipment exclusions."), false);
        return 1;
    }

    private static int verifySpecial(CommandSourceStack source) {
        int checked = 0;
        // Unlike verify, special-stack failures throw instead of returning 0. Each old spawn egg
        // must map to its legacy key and must have empty base aspects.
        for (var entry : LegacyItemMappings.spawnEggs().entrySet()) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(entry.getKey())));
            if (!ItemStackAspects.identity(stack).orElseThrow().equals(entry.getValue())
                    || !ItemStackAspects.resolve(stack).orElseThrow().isEmpty()) {
                throw new IllegalStateException("Spawn egg identity/base mismatch " + entry);
            }
            // Because the base aspects are empty, a level-7 enchantment alone must give exactly
            // telum 7 and praecantatio 7.
            stack.m_41663_(Enchantments.f_44977_, 7);
            if (!values(ItemStackAspects.resolve(stack).orElseThrow())
                    .equals(Map.of("telum", 7, "praecantatio", 7))) {
                throw new IllegalStateException("Spawn egg enchantment mismatch " + entry);
            }
            // The hash taken from the stack must equal the hash computed directly from the legacy
            // key.
            if (ItemStackAspects.scanHash(stack).orElseThrow()
                    != LegacyItemMappings.identity().scanHash(entry.getValue())) {
                throw new IllegalStateException("Spawn egg hash mismatch " + entry);
            }
            checked++;
        }
        // The expected metadata is max(0, number), so -1 maps to 0, while 32768 and
        // Integer.MAX_VALUE are expected unchanged.
        for (int number : new int[]{-1, 0, 42, 32767, 32768, Integer.MAX_VALUE}) {
            ItemStack stack = new ItemStack(Items.f_42573_);
            // The number is stored under "map" in the stack's tag, and identity is expected to
            // report it as the metadata.
            stack.m_41784_().m_128405_("map", number);
            if (!ItemStackAspects.identity(stack).orElseThrow()
                    .equals(new RecipeAspectData.Key("minecraft:filled_map", Math.max(0, number)))) {
                throw new IllegalStateException("Map number identity mismatch " + number);
            }
            if (!ItemStackAspects.resolve(stack).orElseThrow().isEmpty()) {
                throw new IllegalStateException("Map unexpectedly has base aspects");
            }
            stack.m_41663_(Enchantments.f_44977_, 7);
            if (!values(ItemStackAspects.resolve(stack).orElseThrow())
                    .equals(Map.of("telum", 7, "praecantatio", 7))) {
                throw new IllegalStateException("Map enchantment mismatch " + number);
            }
        }
        // The message lambda cannot capture the mutated counter, so it gets this effectively-final
        // copy instead.
        int total = checked;
        source.m_288197_(() -> Component.m_237113_("Special stack checks passed: " + total
                + " actual old spawn eggs, six map numbers, enchantment values and scan identities."), false);
        return 1;
    }

    /**
     * Keys are aspect tags in view order, but callers compare the result only with Map.equals, so
     * that order never matters.
     */
    private static Map<String, Integer> values(AspectAmounts amounts) {
        Map<String, Integer> result = new LinkedHashMap<>();
        amounts.view().forEach((aspect, quantity) -> result.put(aspect.tag(), quantity));
        return result;
    }
}
