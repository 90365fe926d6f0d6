/*
 * Defines a decorative block in three kinds with six boolean side flags that are recomputed from
 * neighbours. connected sets all six from the block's surroundings, and m_5573_ calls it to build
 * the initial state. The neighbour-change override m_7417_ rewrites only the flag for the side
 * that changed. kind selects the per-kind numbers passed to the properties builder and decides the
 * experience drop.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Decorative eldritch stone block. Carries six BooleanProperties (north/south/west/east/up/down)
 * that mirror the state of the neighbouring block on each side.
 */
public class EldritchDecorBlock extends Block {

    public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
    public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");
    public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");

    public enum Kind {
        GLOWING, GLYPHED, CARVED
    }

    private final Kind kind;

    /**
     * Every value passed to the properties builder depends only on kind. CARVED gets 4.0F, 100.0F
     * and 5, and the other two kinds get 2.0F, 30.0F and 12. The lambda given to m_60922_ returns
     * false for any input.
     */
    public EldritchDecorBlock(Kind kind) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(kind == Kind.CARVED ? 4.0F : 2.0F, kind == Kind.CARVED ? 100.0F : 30.0F)
                .m_60955_()
                .m_60918_(SoundType.f_56742_)
                .m_60953_(state -> kind == Kind.CARVED ? 5 : 12)
                .m_60922_((state, world, pos, type) -> false));
        this.kind = kind;
        // Starts from the base state of the definition that m_7926_ fills and clears each of the
        // six flags before m_49959_ stores it. A fresh state therefore has no side set until
        // connected or m_7417_ updates it.
        BlockState state = (BlockState) (Object) this.f_49792_.m_61090_();
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(property(dir), false);
        }
        m_49959_(state);
    }

    public Kind kind() {
        return kind;
    }

    /**
     * The switch covers all six Direction constants, so every direction that connected and m_7417_
     * pass in maps to exactly one flag.
     */
    public static BooleanProperty property(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(NORTH, SOUTH, WEST, EAST, UP, DOWN);
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return connected(m_49966_(), context.m_43725_(), context.m_8083_());
    }

    /**
     * Static, so it works on any state and position. It reads the block state one step away in
     * each of the six directions and copies that neighbour's m_280555_ result into the matching
     * flag, then returns the updated state.
     */
    public static BlockState connected(BlockState state, LevelReader world, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(property(dir), world.m_8055_(pos.m_121945_(dir)).m_280555_());
        }
        return state;
    }

    /**
     * The other five flags are left unchanged, so a state built by connected stays in step as long
     * as each side change arrives through this method.
     */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor world, BlockPos pos, BlockPos neighbourPos) {
        return state.m_61124_(property(direction), neighbour.m_280555_());
    }

    /**
     * Only GLYPHED yields experience: m_188503_(4) gives 0 to 3, so the drop is 1 to 4. CARVED and
     * GLOWING give 0. fortune and silk are not read.
     */
    public int getExpDrop(BlockState state, LevelReader world, RandomSource rand, BlockPos pos, int fortune, int silk) {
        return kind == Kind.GLYPHED ? 1 + rand.m_188503_(4) : 0;
    }
}
