/*
 * A log block that also holds an aura node block entity: it creates an AuraNodeBlockEntity at its
 * position, ticks it every game tick, and adds aura essence to what breaking it yields. Essence
 * comes out by two routes: the direct dropEssence call when the breaking player has the checked
 * ability flag set, and the essence stacks appended to the loot drop list.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class SilverwoodNodeLogBlock extends MagicalLogBlock implements EntityBlock {
    public SilverwoodNodeLogBlock() {
        super(true);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AuraNodeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the aura node entity type gets a ticker, so the cast inside the lambda always
        // holds; any other type gets null and is not ticked.
        return type == TCArcane.AURA_NODE_ENTITY.get() ? (lvl, pos, blockState, entity) -> ((AuraNodeBlockEntity) entity).tick() : null;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (player.m_150110_().f_35937_) AuraNodeBlock.dropEssence(level, pos);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Copies the base drops into a new ArrayList so that addAll works even if the base list
        // cannot be modified.
        List<ItemStack> drops = new ArrayList<>(super.m_49635_(state, builder));
        drops.addAll(AuraNodeBlock.essenceDrops(builder.m_287159_(LootContextParams.f_81462_)));
        return drops;
    }
}
