/*
 * Shell block for the outer lands: unbreakable and blast-proof, with a full collision box for
 * everyone but a targeting outline only for creative players. It renders nothing itself. An
 * EXPOSED state, kept current on placement and on every neighbour update, records whether any of
 * the six sides is open.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Outer shell of the outer lands: solid and unbreakable, invisible to survival targeting, drawn
 * as void planes wherever a neighbour leaves it exposed.
 */
public class EldritchVoidBlock extends BaseEntityBlock {
    /**
     * True when at least one neighbour fails the state test in exposed(). Keeping it in the block
     * state sends it to clients along with the state.
     */
    public static final BooleanProperty EXPOSED = BooleanProperty.m_61465_("exposed");

    public EldritchVoidBlock() {
        // Destroy time -1 makes it unbreakable outside creative, and the maximum resistance stops
        // explosions.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0F, Float.MAX_VALUE)
                .m_60955_()
                .m_222994_());
        // Starts unexposed; placement corrects it straight away.
        m_49959_(f_49792_.m_61090_().m_61124_(EXPOSED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(EXPOSED);
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EldritchVoidBlockEntity(pos, state); }

    /** Only creative players can aim at the shell; everyone else sees through it. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline shape: a full cube for a creative player, and empty for anyone else or for
        // contexts without an entity, so survival players' aim passes through.
        return context instanceof EntityCollisionContext entity && entity.m_193113_() instanceof Player player
                && player.m_7500_() ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision stays a full cube for everyone, so the shell still walls players in where they
        // cannot aim at it.
        return Shapes.m_83144_();
    }

    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        boolean exposed = exposed(level, pos);
        // Comparing first matters: changing the state runs this method again, which then finds the
        // values equal and stops. Flag 2 sends the change to clients.
        if (exposed != state.m_61143_(EXPOSED)) level.m_7731_(pos, state.m_61124_(EXPOSED, exposed), 2);
    }

    @Override public BlockState m_7417_(BlockState state, Direction side, BlockState neighbour, LevelAccessor level,
                                        BlockPos pos, BlockPos neighbourPos) {
        // Rechecks all six sides, not only the changed one, since another side may still be open.
        return state.m_61124_(EXPOSED, exposed(level, pos));
    }

    private static boolean exposed(BlockGetter level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos next = pos.m_121945_(side);
            if (!level.m_8055_(next).m_60804_(level, next)) return true;
        }
        return false;
    }
}
