/*
 * Adds the aspects stored in an item's NBT to its tooltip, sorted by tag, unless
 * AspectTooltips.enabled() is true. Aspects the client knowledge snapshot knows show their display
 * name, with an amount suffix for five listed item classes; others show a generic unknown-aspect
 * line.
 */
package vellenix.client;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.content.EssenceCrystalItem;
import vellenix.content.EssentiaJarItem;
import vellenix.content.EssentiaPhialItem;
import vellenix.content.ManaBeanItem;
import vellenix.content.StoredAspectItem;
import vellenix.content.WispEssenceItem;
import vellenix.research.PlayerKnowledge;

/** Lists stored aspects on item tooltips, hiding the ones the player has not discovered. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class KnowledgeFragmentTooltip {
    private KnowledgeFragmentTooltip() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (AspectTooltips.enabled()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // Stacks without a tag, and events without an entity, add nothing.
        if (!(stack.m_41720_() instanceof StoredAspectItem) || !stack.m_41782_()
                || event.getEntity() == null) {
            return;
        }
        Optional<PlayerKnowledge> knowledge = ClientKnowledge.snapshot();
        // Amounts are read against the shared catalog; only the key set drives which lines appear.
        AspectAmounts stored = AspectNbt.read(stack.m_41783_(),
                TCAspects.catalog()).amounts();
        List<MutableComponent> names = stored.view().keySet().stream()
                .sorted(Comparator.comparing(Aspect::tag))
                .map(aspect -> knowledge.filter(state -> state.knows(aspect)).isPresent()
                        ? Component.m_237113_(aspect.displayName()
                        + (stack.m_41720_() instanceof ManaBeanItem
                        || stack.m_41720_() instanceof WispEssenceItem
                        || stack.m_41720_() instanceof EssenceCrystalItem
                        || stack.m_41720_() instanceof EssentiaPhialItem
                        || stack.m_41720_() instanceof EssentiaJarItem
                        ? " x" + stored.amount(aspect) : ""))
                        : Component.m_237115_("tc.aspect.unknown"))
                .toList();
        // Inserts after the first line, normally the item name, or at index 0 if the tooltip is
        // empty; with lines [name, lore] the aspects go between them.
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), names);
    }
}
