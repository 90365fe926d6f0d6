/*
 * Defines a small centred block that can be waterlogged and keeps its state in an
 * AuraNodeBlockEntity, which also draws and ticks it. When a player places it on the server, the
 * block restores node data from the aura node item, or else generates a random node at that spot.
 * When a player starts breaking it, the block drops wisp essence for the node's aspects and sends
 * a burst effect. The fluid methods work together so that the waterlogged flag is set at placement
 * and reported as water.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;

import vellenix.aspect.Aspect;
import vellenix.client.ClientFocusEffects;
import vellenix.network.FocusEffectPacket;

public class AuraNodeBlock extends BaseEntityBlock implements SimpleWaterloggedBlock
{
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public AuraNodeBlock()
    {
        super(Properties.m_284310_().m_60913_(2F, 200F).m_60910_().m_60955_()
            .m_60953_(state -> 8)
            .m_222994_());
        // Blocks start dry; m_5573_ decides waterlogging at placement.
        m_49959_(f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context)
    {
        // Waterlogged only when the fluid type at the placement position is exactly
        // Fluids.f_76193_; any other fluid leaves it dry.
        return m_49966_().m_61124_(WATERLOGGED,
            context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state)
    {
        // A waterlogged block reports a water fluid state, so the world treats the cell as holding
        // water.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighbor,
        LevelAccessor level, BlockPos position, BlockPos neighborPosition)
    {
        // Schedules a water tick whenever a neighbour changes, so surrounding water can keep
        // flowing around a waterlogged node.
        if (state.m_61143_(WATERLOGGED))
            level.m_186469_(position, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        return super.m_7417_(state, facing, neighbor, level, position, neighborPosition);
    }

    @Override
    public boolean m_5946_(BlockState state, Fluid fluid)
    {
        // Refuses every fluid for every state, so waterlogging can come only from placement.
        return false;
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader world, BlockPos position, Entity entity)
    {
        // A new SoundType is built on each call, with volume and pitch 1 and the custom craft-fail
        // sound in the first slot.
        return new SoundType(1F, 1F, TCSounds.CRAFT_FAIL.get(),
            SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_);
    }

    @Override
    public void initializeClient(Consumer<IClientBlockExtensions> consumer)
    {
        consumer.accept(new IClientBlockExtensions()
        {
            @Override
            public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine engine)
            {
                // Hit particles are added on about half of the hits, depending on a random
                // boolean; returning true in either case replaces the default particles.
                if (target instanceof BlockHitResult blockTarget && level.f_46441_.m_188499_())
                    ClientFocusEffects.infusedOreHit(level, blockTarget.m_82425_(), ShardType.AIR);
                return true;
            }

            @Override
            public boolean addDestroyEffects(BlockState state, Level level, BlockPos position, ParticleEngine engine)
            {
                // Returning true without spawning anything means breaking the block shows no
                // destroy particles.
                return true;
            }
        });
    }

    @Override
    public RenderShape m_7514_(BlockState state)
    {
        // The block model is not drawn; the visible node comes from the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos position, CollisionContext context)
    {
        // A cube from 4.8 to 11.2 on each axis, 6.4 units wide and centred in the block.
        return Block.m_49796_(4.8D, 4.8D, 4.8D, 11.2D, 11.2D, 11.2D);
    }

    @Override
    public BlockEntity m_142194_(BlockPos position, BlockState state)
    {
        return new AuraNodeBlockEntity(position, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos position, BlockState state,
        LivingEntity placer, ItemStack stack)
    {
        // Runs only on the server, for a player placing the aura node item. If the block entity is
        // missing or restoreNode fails, a random node is generated in its place; super still runs
        // in every case.
        if (level instanceof ServerLevel serverLevel && placer instanceof Player
            && stack.m_150930_(TCItems.AURA_NODE.get()))
        {
            BlockEntity blockEntity = level.m_7702_(position);
            if (!(blockEntity instanceof AuraNodeBlockEntity node)
                || !CreativeAuraNodeItem.restoreNode(stack, node))
                AuraNodeGeneration.createRandom(serverLevel, position, serverLevel.f_46441_, false, false, false);
        }
        super.m_6402_(level, position, state, placer, stack);
    }

    @Override
    public void m_5707_(Level level, BlockPos position, BlockState state, Player player)
    {
        // Drops are handled here instead of through the loot path. dropEssence returns at once on
        // the client, and the burst is sent only from the server.
        dropEssence(level, position);
        if (!level.f_46443_) FocusEffectPacket.burst(level, position.m_252807_(), 1F);
        super.m_5707_(level, position, state, player);
    }

    public static void dropEssence(Level level, BlockPos position)
    {
        if (level.f_46443_) return;
        // Reads the block entity before super runs, while the node's aspects are still there.
        for (ItemStack drop : essenceDrops(level.m_7702_(position))) m_49840_(level, position, drop);
    }

    // One wisp essence per ten points of each aspect the node holds, skipping aspects below five.
    public static List<ItemStack> essenceDrops(BlockEntity blockEntity)
    {
        List<ItemStack> drops = new ArrayList<>();
        if (blockEntity instanceof AuraNodeBlockEntity node)
        {
            for (Aspect aspect : node.aspects().aspects())
            {
                int amount = node.aspects().amount(aspect);
                if (amount < 5) continue;
                // The loop runs amount / 10 + 1 times. For example, an amount of 25 gives counts 0
                // to 2, which is three essences, and an amount of 5 gives one.
                for (int count = 0; count <= amount / 10; ++count)
                    drops.add(TCItems.WISP_ESSENCE.get().of(aspect));
            }
        }
        return drops;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
    {
        // The ticker is returned only when the type matches the registered aura node type. Because
        // it does not check the level's side, node.tick runs wherever a ticker is requested.
        return m_152132_(type, TCArcane.AURA_NODE_ENTITY.get(),
            (tickLevel, position, tickState, node) -> node.tick());
    }
}
