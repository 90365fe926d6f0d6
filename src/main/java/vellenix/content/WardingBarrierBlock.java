/*
 * Invisible block placed above warding paving that stops mobs which are not players while letting
 * players and everything else through. Its collision and pathfinding answers depend on the paving
 * below: mobs are blocked unless the paving is powered. A server-only ticker hands control to the
 * block entity, which removes the barrier once no paving remains below it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WardingBarrierBlock extends BaseEntityBlock {
    public static final TagKey<Block> LEGACY_COSMETIC = BlockTags.create(ResourceLocation.parse("thaumcraft:legacy_cosmetic_solid"));
    /**
     * Each predicate passed to the properties returns false for every state and position.
     */
    public WardingBarrierBlock() { super(BlockBehaviour.Properties.m_284310_().m_280170_().m_60955_().m_60988_().m_222994_().m_60960_((x,y,z)->false).m_60971_((x,y,z)->false).m_60924_((x,y,z)->false).m_60922_((x,y,z,entity)->false)); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
    @Override public VoxelShape m_5940_(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context) { return Shapes.m_83040_(); }
    @Override public VoxelShape m_5939_(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context) {
        // Non-player mobs are blocked unless the paving beneath is powered
        if(context instanceof EntityCollisionContext e && e.m_193113_() instanceof LivingEntity living && !(living instanceof Player)) {
            // Uses the block directly beneath when it carries the cosmetic tag, otherwise the
            // position two blocks down.
            BlockPos source = level.m_8055_(pos.m_7495_()).m_204336_(LEGACY_COSMETIC) ? pos.m_7495_() : pos.m_6625_(2);
            // A level that is only a getter, not a full level, cannot report power, so the mob is
            // blocked.
            return level instanceof Level active && active.m_276867_(source) ? Shapes.m_83040_() : Shapes.m_83144_();
        }
        return Shapes.m_83040_();
    }
    @Override public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Scans one then two blocks down; the first paving entity found decides, and the result is
        // whether that position is powered. With no paving the method returns true.
        for(int i=1;i<=2;i++) if(level.m_7702_(pos.m_6625_(i)) instanceof WardingPavingBlockEntity) return level instanceof Level active && active.m_276867_(pos.m_6625_(i));
        return true;
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new WardingBarrierBlockEntity(pos,state); }
    /**
     * Clients get no ticker, so `tick` runs only on the server.
     */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { return level.f_46443_ ? null : m_152132_(type,TCArcane.WARDING_BARRIER_ENTITY.get(),(world,pos,current,tile)->tile.tick()); }
}
