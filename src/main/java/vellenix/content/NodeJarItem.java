/*
 * Block item for the node jar, built around TCArcane.NODE_JAR, whose stack tag holds NodeJarData.
 * The tooltip reads that data into a type and modifier line, then lists aspects. On the client,
 * rendering goes through NodeJarRenderer's item renderer via Forge's client extension. Placement
 * defers to BlockItem, and on success it shrinks the context's stack by one itself when the
 * placing player's f_35937_ ability flag is set.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientKnowledge;
import vellenix.client.NodeJarRenderer;

/** Portable node jar carrying captured node data; placing it always consumes the item. */
public class NodeJarItem extends BlockItem implements StoredAspectItem {
    public NodeJarItem() { super(TCArcane.NODE_JAR.get(), new Item.Properties().m_41487_(1)); }

    @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return NodeJarRenderer.itemRenderer();
            }
        });
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // A stack without a tag is read as an empty tag, so type and modifier fall back to
        // whatever NodeJarData.read yields for missing keys.
        NodeJarData data = NodeJarData.read(stack.m_41782_() ? stack.m_41783_() : new CompoundTag());
        MutableComponent line = Component.m_237115_("nodetype." + data.type() + ".name").m_130940_(ChatFormatting.BLUE);
        // The modifier part is appended only when one is present, since null stands for no
        // modifier.
        if (data.modifier() != null) line.m_130946_(", ").m_7220_(Component.m_237115_("nodemod." + data.modifier() + ".name"));
        tooltip.add(line);
        // When AspectTooltips.enabled() is true, only the type line is added and the aspect list
        // is skipped.
        if (AspectTooltips.enabled()) return;
        var known = ClientKnowledge.snapshot();
        AspectAmounts amounts = data.aspects();
        // Aspects are sorted by tag, so the order is stable. Each one shows its name and amount
        // only if a knowledge snapshot exists and knows it; otherwise it shows as unknown, so with
        // no snapshot at all every aspect is hidden.
        amounts.aspects().stream().sorted(Comparator.comparing(Aspect::tag)).forEach(aspect -> tooltip.add(
                known.map(view -> view.knows(aspect)).orElse(false)
                        ? Component.m_237113_(aspect.displayName() + " x " + amounts.amount(aspect))
                        : Component.m_237115_("tc.aspect.unknown")));
    }

    @Override public InteractionResult m_40576_(BlockPlaceContext ctx) {
        InteractionResult result = super.m_40576_(ctx);
        // Shrinks only after a successful placement and only for a non-null player whose f_35937_
        // flag is set, so placements without a player never reach this extra shrink.
        if (result.m_19077_() && ctx.m_43723_() != null && ctx.m_43723_().m_150110_().f_35937_)
            ctx.m_43722_().m_41774_(1);
        return result;
    }
}
