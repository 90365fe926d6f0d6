/*
 * Provides a debug check that every default potion identity survives a round trip through an item
 * stack. For each default entry it builds a stack of the listed item with a Potion tag, then
 * requires three things to agree: the key the potion lookup derives from that stack, the aspects
 * the generic stack resolver returns, and the object aspects the recipe engine gives for the
 * expected key. The check stops at the first disagreement.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;

class PotionAspectDebugCommands {
    private PotionAspectDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("potion_aspects").then(Commands.m_82127_("verify").executes(context -> {
            int checked = 0;
            // Each default entry maps an item id plus potion name to the legacy metadata that
            // identifies it under the shared potion item key.
            for (var entry : PotionAspects.data().defaults().entrySet()) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.getKey().item()));
                ItemStack stack = new ItemStack(item);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("Potion", entry.getKey().potion());
                stack.m_41751_(tag);

                RecipeAspectData.Key expectedKey = new RecipeAspectData.Key("minecraft:potion", entry.getValue());
                Optional<AspectAmounts> actual = ItemStackAspects.resolve(stack);
                AspectAmounts expected = RecipeAspects.newEngine().object(expectedKey);
                // If no key can be derived from the stack, orElseThrow throws rather than
                // reporting a mismatch. Aspects are compared through their views, so the two
                // results only need equal contents.
                if (!PotionAspects.key(stack).orElseThrow().equals(expectedKey) || actual.isEmpty() || !actual.get().view().equals(expected.view())) {
                    context.getSource().m_81352_(Component.m_237113_("Potion identity/aspect mismatch: " + entry));
                    return 0;
                }
                checked++;
            }
            // The lambda below needs an effectively final copy of the loop counter.
            int total = checked;
            context.getSource().m_288197_(() -> Component.m_237113_("Potion checks passed: " + total + " actual drink/splash variants and legacy metadata identities."), false);
            return 1;
        }));
    }
}
