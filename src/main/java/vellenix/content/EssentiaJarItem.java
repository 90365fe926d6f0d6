/*
 * Item form of the essentia and void jars. The portable variant stacks to one, uses the filled-jar
 * description keys and stays out of the block-to-item map; the plain variant acts as an ordinary
 * block item. Both render through EssentiaJarRenderer's item renderer, and the tooltip shows the
 * label stored under AspectFilter.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.TCAspects;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientKnowledge;
import vellenix.client.EssentiaJarRenderer;

public class EssentiaJarItem extends BlockItem implements StoredAspectItem {
    /**
     * Set for stacks carrying jar contents; it limits the stack size to 1, selects the filled
     * description key and keeps this item out of m_6192_'s map, so the block maps to its plain
     * item.
     */
    private final boolean portable;

    public EssentiaJarItem(boolean voidJar, boolean portable) {
        super(voidJar ? TCArcane.VOID_JAR.get() : TCArcane.ESSENTIA_JAR.get(), new Properties().m_41487_(portable ? 1 : 64));
        this.portable = portable;
    }

    @Override
    public String m_5524_() {
        return portable ? m_40614_() == TCArcane.VOID_JAR.get()
                ? "item.thaumcraft.filled_void_jar" : "item.thaumcraft.filled_essentia_jar" : super.m_5524_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() { return EssentiaJarRenderer.itemRenderer(); }
        });
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flags) {
        // The aspect tooltip shows the label itself when it is enabled.
        if (AspectTooltips.enabled()) {
            return;
        }
        if (!stack.m_41782_()) {
            return;
        }
        TCAspects.catalog().find(stack.m_41783_().m_128461_("AspectFilter")).ifPresent(filter -> {
            // The label is named only when a client snapshot exists and knows the aspect;
            // otherwise the unknown-aspect text is shown.
            boolean known = ClientKnowledge.snapshot()
                    .map(snapshot -> snapshot.knows(filter))
                    .orElse(false);
            MutableComponent text = known ? Component.m_237113_(filter.displayName()) : Component.m_237115_("tc.aspect.unknown");
            tooltip.add(text.m_130940_(ChatFormatting.DARK_PURPLE));
        });
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        InteractionResult result = super.m_40576_(context);
        // For portable jars, a successful placement removes one from the stack even when
        // m_150110_().f_35937_ is set on the placing player.
        if (portable && result.m_19077_() && context.m_43723_() != null && context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return result;
    }

    @Override
    public void m_6192_(Map<Block, Item> blockToItem, Item item) {
        if (!portable) {
            super.m_6192_(blockToItem, item);
        }
    }
}
