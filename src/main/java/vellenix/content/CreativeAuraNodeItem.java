/*
 * Block item for the aura node block that shows a custom item renderer and two tooltip lines.
 * restoreNode reads node data from the stack's BlockEntityTag, or else from the stack's own tag,
 * keeps only six known keys, fills in a missing base from the current aspects, and then loads the
 * result into the given node and syncs it.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.client.CreativeAuraNodeRenderer;

/** Creative aura node spawner. */
public class CreativeAuraNodeItem extends BlockItem {
    public CreativeAuraNodeItem() {
        super(TCArcane.AURA_NODE.get(), new Properties());
    }

    /** Restores node data from the BlockEntityTag or, failing that, from the stack's own tag. */
    static boolean restoreNode(ItemStack stack, AuraNodeBlockEntity node) {
        CompoundTag source = stack.m_41737_("BlockEntityTag");
        // The stack's own tag is used only when the BlockEntityTag is absent or holds none of the
        // node keys.
        if (!hasNodeData(source)) source = stack.m_41783_();
        // Returns false without touching the node when neither tag has node data.
        if (!hasNodeData(source)) return false;
        CompoundTag restored = new CompoundTag();
        // Only these six keys are carried over; any other key in the source tag is dropped.
        for (String key : List.of("Aspects", "AspectsBase", "nodeVisBase", "nodeId", "type", "modifier")) {
            if (source.m_128441_(key)) restored.m_128365_(key, source.m_128423_(key).m_6426_());
        }
        // Without a stored base, the current aspects become the base.
        if (!restored.m_128425_("AspectsBase", 9) && !restored.m_128425_("nodeVisBase", 99) && restored.m_128425_("Aspects", 9)) {
            restored.m_128365_("AspectsBase", restored.m_128423_("Aspects").m_6426_());
        }
        // The node is loaded first so that sync sends the restored data rather than the old state.
        node.m_142466_(restored);
        node.sync();
        return true;
    }

    /**
     * A null tag counts as empty. Any one of the four checked keys is enough, but nodeId or
     * nodeVisBase on its own is not.
     */
    private static boolean hasNodeData(CompoundTag tag) {
        return tag != null && (
            tag.m_128425_("Aspects", 9) || tag.m_128425_("AspectsBase", 9) ||
            tag.m_128425_("type", 99) || tag.m_128425_("modifier", 99));
    }

    /**
     * Items of this class are drawn on the client by the shared CreativeAuraNodeRenderer instance.
     */
    @Override public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.minecraftforge.client.extensions.common.IClientItemExtensions() {
            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CreativeAuraNodeRenderer.instance();
            }
        });
    }

    /**
     * The two node lines go first, and then the superclass adds its own tooltip lines.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.thaumcraft.aura_node.place").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.thaumcraft.aura_node.creative").m_130940_(ChatFormatting.ITALIC));
        super.m_7373_(stack, level, tooltip, flag);
    }

}
