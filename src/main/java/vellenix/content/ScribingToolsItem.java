/*
 * An item with 100 durability, so it stacks to one, that acts as scribing tools. It also provides
 * helpers: one recognising any scribing tool or taint bottle, and one reading ink. When used on a
 * single table, it scans neighbours in `TableBlock.SEARCH_ORDER` for another loaded single table.
 * The first match joins the two: the clicked table becomes the master facing the neighbour, and
 * the neighbour becomes an extension facing back. A copy of the tools then goes into the research
 * table's first slot.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.IScribeTools;

/** Scribing tools; used on a table next to a single plain table, they join both into a research table that holds the tools. */
public class ScribingToolsItem extends Item implements IScribeTools {
    public ScribingToolsItem() { super(new Item.Properties().m_41503_(100)); }
    /**
     * Taint bottles are accepted alongside any `IScribeTools` item, although `ink` reports 0 for
     * them.
     */
    public static boolean accepts(ItemStack stack) { return stack.m_41720_() instanceof IScribeTools || stack.m_41720_() instanceof TaintBottleItem; }
    public static int ink(ItemStack stack) { return stack.m_41720_() instanceof IScribeTools tool ? tool.getInk(stack) : 0; }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_(); BlockPos pos = context.m_8083_(); BlockState state = level.m_8055_(pos); Player player = context.m_43723_();
        // A use with no player, or on a block other than a table, is left to default handling.
        if (player == null || !state.m_60713_(TCTables.TABLE.get())) return InteractionResult.PASS;
        // Tables that are already joined are skipped. A master or an extension in any facing passes.
        if (state.m_61143_(TableBlock.PART) == TableBlock.Part.MASTER || state.m_61143_(TableBlock.PART) == TableBlock.Part.EXTENSION) return InteractionResult.PASS;
        for (Direction direction : TableBlock.SEARCH_ORDER) {
            // Neighbours in unloaded chunks are skipped rather than loaded.
            BlockPos other = pos.m_121945_(direction); if (!level.m_46805_(other)) continue;
            BlockState second = level.m_8055_(other);
            if (second.m_60713_(TCTables.TABLE.get()) && second.m_61143_(TableBlock.PART) == TableBlock.Part.SINGLE) {
                // The player must be allowed to edit both blocks; failing either check ends the
                // search with no change.
                if (!player.m_36204_(pos, context.m_43719_(), stack) || !player.m_36204_(other, context.m_43719_(), stack)) return InteractionResult.FAIL;
                // The client only reports success, and the block changes happen on the server.
                if (level.f_46443_) return InteractionResult.SUCCESS;
                // Flag 2: send the change to clients.
                level.m_7731_(pos, state.m_61124_(TableBlock.PART, TableBlock.Part.MASTER).m_61124_(TableBlock.FACING, direction), 2);
                level.m_7731_(other, second.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION).m_61124_(TableBlock.FACING, direction.m_122424_()), 2);
                if (level.m_7702_(pos) instanceof ResearchTableBlockEntity table) {
                    // The copy is stored before the held stack shrinks, so the table keeps the
                    // tools while a non-creative player loses them.
                    table.items.setStackInSlot(0, stack.m_41777_());
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                }
                // The first valid neighbour ends the search, so later directions are never joined.
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }
}
