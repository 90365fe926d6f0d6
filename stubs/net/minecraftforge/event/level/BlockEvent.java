// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level; private final BlockPos pos; private final BlockState state;
    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) { this.level = level; this.pos = pos; this.state = state; }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }
    @Cancelable public static class BreakEvent extends BlockEvent {
        private final Player player; private int exp;
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }
        public Player getPlayer() { return player; }
        /**
         * Always 0 here because nothing sets exp, while Forge's constructor works out the block's
         * XP drop from the player's tool and enchantments.
         */
        public int getExpToDrop() { return exp; }
    }
    @Cancelable public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity; private final BlockSnapshot blockSnapshot; private final BlockState placedBlock; private final BlockState placedAgainst;
        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getCurrentBlock());
            this.entity = entity; this.blockSnapshot = blockSnapshot; this.placedBlock = blockSnapshot.getCurrentBlock(); this.placedAgainst = placedAgainst;
        }
        public Entity getEntity() { return entity; }
    }
    @Cancelable public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;
        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst, Entity entity) { super(blockSnapshots.get(0), placedAgainst, entity); this.blockSnapshots = List.copyOf(blockSnapshots); }
    }
}
