// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }
    public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }
    /**
     * Shrinks the stack by one even for creative players and plays no sound, unlike Minecraft.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) { if (!context.m_7059_()) return InteractionResult.FAIL; BlockState state = m_5965_(context); if (state == null || !m_7429_(context, state)) return InteractionResult.FAIL; context.m_43722_().m_41774_(1); return InteractionResult.m_19078_(context.m_43725_().f_46443_); }
    @Nullable protected BlockState m_5965_(BlockPlaceContext context) { return block.m_5573_(context); }
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) { return context.m_43725_().m_7731_(context.m_8083_(), state, 11); }
    /**
     * Stores the tag without adding the block entity type id, unlike Minecraft, and ignores the
     * type argument.
     */
    public static void m_186338_(ItemStack stack, BlockEntityType<?> type, CompoundTag tag) { if (tag.m_128456_()) stack.m_41749_("BlockEntityTag"); else stack.m_41700_("BlockEntityTag", tag); }
    public String m_5524_() { return block.m_7705_(); }
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { super.m_7373_(stack, level, tooltip, flag); }
    public Block m_40614_() { return block; }
    public Block getBlock() { return block; }
    public void m_6192_(Map<Block, Item> map, Item item) { map.put(block, item); }
    public boolean m_245993_(FeatureFlagSet flags) { return super.m_245993_(flags); }
}
