/*
 * Defines a plate block, backed by an OwnedDeviceBlockEntity, whose POWERED state follows which
 * entities stand on it and whose MODE (0 to 2) selects which of them count. When a Player places
 * it, that player's name is stored as owner, and the interaction handler lets a player accepted by
 * mayConfigure cycle MODE. POWERED changes only in updateSignal. That method scans a box over the
 * plate and asks the entity's access rules whether any entity triggers it. It writes the new
 * state, calls notifySignal on a change and re-arms itself with a delay of 20 while powered.
 * canEntityDestroy, m_6903_ and onBlockExploded refuse or ignore destruction by entities and
 * explosions.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.config.TCConfig;

public class ArcanePressurePlateBlock extends BaseEntityBlock {
    /**
     * Set only by updateSignal. It lowers the shape from m_5940_ and makes both signal methods
     * return 15.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * Per the messages in the interaction handler, 0 triggers on every entity, 1 on everything
     * except the owner and 2 on the owner only. The actual test lives in triggersPlate.
     */
    public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 2);

    public ArcanePressurePlateBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(2.0f, 999.0f).m_60918_(SoundType.f_56736_)
                .m_60955_());
        // Starts unpowered in MODE 0, the first step of the cycle the interaction handler walks
        // through.
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false).m_61124_(MODE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED, MODE);
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OwnedDeviceBlockEntity(pos, state);
    }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Spans 1 to 15 on x and z. The height is 1 when unpowered and 0.5 when powered, so a
        // pressed plate is half as tall.
        return m_49796_(1, 0, 1, 15, state.m_61143_(POWERED) ? 0.5 : 1, 15);
    }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // With the wardedStone server option on, this returns 0.0 for every player. Otherwise it
        // returns the inherited value.
        return TCConfig.SERVER.wardedStone.get() ? 0.0f : super.m_5880_(state, player, level, pos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a placing Player becomes owner; placement by any other living entity leaves the
        // access data untouched.
        if (placer instanceof Player player && level.m_7702_(pos) instanceof OwnedDeviceBlockEntity entity) {
            entity.access().setOwner(player.m_36316_().getName());
            entity.changed();
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof OwnedDeviceBlockEntity entity
                && entity.access().mayConfigure(player.m_36316_().getName())) {
            // Cycles 0, 1, 2, 0. For example, MODE 2 gives (2 + 1) % 3 = 0.
            int mode = (state.m_61143_(MODE) + 1) % 3;
            level.m_7731_(pos, state.m_61124_(MODE, mode), 2);
            // changed() follows every edit to the entity's access data or to the MODE that its
            // rules read.
            entity.changed();
            String message = switch (mode) {
                case 1 -> "It will now trigger on everything except you.";
                case 2 -> "It will now trigger on just you.";
                default -> "It will now trigger on everything.";
            };
            player.m_5661_(Component.m_237115_(message), false);
            level.m_5594_(null, pos, SoundEvents.f_12444_, SoundSource.BLOCKS, 0.1f, 0.9f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only an unpowered plate reacts here. Once it is powered, the delayed re-check armed in
        // updateSignal takes over, so further contacts don't start extra scans.
        if (!level.f_46443_ && !state.m_61143_(POWERED)) updateSignal(level, pos, state);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Acts only while POWERED. An unpowered plate waits for the next contact in m_7892_.
        if (state.m_61143_(POWERED)) updateSignal(level, pos, state);
    }

    /**
     * Scans 0.125 to 0.875 on x and z and 0 to 0.25 upward from pos. It stops at the first entity
     * whose name, MODE and m_6090_() value pass triggersPlate. It does nothing if no
     * OwnedDeviceBlockEntity is at pos.
     */
    private void updateSignal(Level level, BlockPos pos, BlockState state) {
        if (!(level.m_7702_(pos) instanceof OwnedDeviceBlockEntity entity)) return;
        boolean powered = false;
        for (Entity candidate : level.m_45933_(null,
                new AABB(pos.m_123341_() + .125, pos.m_123342_(), pos.m_123343_() + .125,
                        pos.m_123341_() + .875, pos.m_123342_() + .25, pos.m_123343_() + .875))) {
            // Non-players pass a null name, so the owner-based modes see them as "not the owner".
            String name = candidate instanceof Player p ? p.m_36316_().getName() : null;
            if (entity.access().triggersPlate(state.m_61143_(MODE), name, candidate.m_6090_())) {
                powered = true;
                break;
            }
        }
        // The state write, notifySignal and sound happen only on a change, so a plate that stays
        // pressed is not rewritten on each check. The pitch is 0.6 on press and 0.5 on release.
        if (powered != state.m_61143_(POWERED)) {
            level.m_7731_(pos, state.m_61124_(POWERED, powered), 2);
            notifySignal(level, pos);
            level.m_5594_(null, pos, SoundEvents.f_12444_, SoundSource.BLOCKS, 0.2f,
                    powered ? 0.6f : 0.5f);
        }
        // Re-arms every 20 while something still triggers the plate. The first check that finds
        // nothing clears POWERED and stops re-arming.
        if (powered) level.m_186460_(pos, this, 20);
    }

    private void notifySignal(Level level, BlockPos pos) {
        // Calls m_46672_ for the plate and for the block below. m_6376_ gives 15 only for
        // Direction.UP, which matters for the block beneath.
        level.m_46672_(pos, this);
        level.m_46672_(pos.m_7495_(), this);
    }

    @Override public boolean m_7899_(BlockState state) { return true; }
    @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(POWERED) ? 15 : 0;
    }
    @Override public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == Direction.UP && state.m_61143_(POWERED) ? 15 : 0;
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Notifies only when a different block replaces a powered plate. Edits to POWERED or MODE
        // on this same block don't reach here with a new block.
        if (!state.m_60713_(replacement.m_60734_()) && state.m_61143_(POWERED)) notifySignal(level, pos);
        super.m_6810_(state, level, pos, replacement, moving);
    }
    @Override public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) { return false; }
    @Override public boolean m_6903_(Explosion explosion) { return false; }
    @Override public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {}
}
