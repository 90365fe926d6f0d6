/*
 * Leaf block whose decay runs on an explicit CHECK_DECAY flag. The static removed hook calls
 * markDecay, which sets the flag on nearby leaves of this class when a block in either of two tags
 * is replaced. Flagged leaves random-tick, and each tick runs supported to either clear the flag
 * or remove the leaf. Leaves placed through a BlockPlaceContext carry PERSISTENT and are never
 * flagged for ticking. Client ticks add occasional particles and, for the silver variant, rare
 * sparkles.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.common.IForgeShearable;

import vellenix.client.ClientFocusEffects;

public class MagicalLeavesBlock extends Block implements IForgeShearable {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.f_61447_;
    /**
     * Set only by markDecay and cleared by the random tick once support is found; together with
     * PERSISTENT it decides whether the block random-ticks at all.
     */
    public static final BooleanProperty CHECK_DECAY = BooleanProperty.m_61465_("check_decay");
    private final boolean silver;

    public MagicalLeavesBlock(boolean silver) {
        // m_60953_ maps every state to 7 for the silver variant and to 0 otherwise.
        super(Properties.m_284310_().m_60978_(.2F).m_60918_(SoundType.f_56740_).m_60955_().m_60977_().m_60953_(s -> silver ? 7 : 0));
        this.silver = silver;
        // Both flags start false, so leaves created from the default state rather than through
        // m_5573_ can still decay once flagged.
        m_49959_(f_49792_.m_61090_().m_61124_(PERSISTENT, false).m_61124_(CHECK_DECAY, false));
    }

    public boolean silver() {
        return silver;
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(PERSISTENT, CHECK_DECAY);
    }

    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Placement through a BlockPlaceContext sets PERSISTENT, which keeps m_6724_ false for
        // good, so these leaves never run the decay check.
        return m_49966_().m_61124_(PERSISTENT, true);
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) {
        return 1;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 60;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 30;
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Ticking only while a check is pending keeps idle or persistent leaves out of random
        // ticks.
        return state.m_61143_(CHECK_DECAY) && !state.m_61143_(PERSISTENT);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The ±5 loaded-area test covers every position the four-step search in supported can
        // read, so the search never reaches an unloaded area.
        if (!m_6724_(state) || !level.m_46832_(pos.m_7918_(-5, -5, -5), pos.m_7918_(5, 5, 5))) return;
        // Supported leaves clear the flag with update flag 3 and stop ticking; unsupported ones go
        // through m_46961_ with true.
        if (supported(level, pos)) level.m_7731_(pos, state.m_61124_(CHECK_DECAY, false), 3);
        else level.m_46961_(pos, true);
    }

    // Breadth-first search through connected leaves, up to four steps, looking for a log.
    public static boolean supported(BlockGetter level, BlockPos origin) {
        record Step(BlockPos pos, int distance) {}
        var todo = new ArrayDeque<Step>();
        var seen = new HashSet<BlockPos>();
        todo.add(new Step(origin, 0));
        seen.add(origin);

        while (!todo.isEmpty()) {
            var current = todo.removeFirst();
            // Nodes at distance 4 are not expanded, so neighbours are examined at most four face
            // steps from origin; for example, a supporting block three leaves away in a straight
            // line is found when the node at distance 3 checks its neighbour.
            if (current.distance() == 4) continue;

            for (var direction : Direction.values()) {
                var next = current.pos().m_121945_(direction);
                // Origin is already in seen, so each position is read at most once and the search
                // cannot loop.
                if (!seen.add(next)) continue;
                var state = WardedBlock.queryOriginal(level, next);
                // A block in the first tag ends the search at once; only blocks in the second tag
                // are walked through, so any other block is a dead end.
                if (state.m_204336_(BlockTags.f_13106_)) return true;
                if (state.m_204336_(BlockTags.f_13035_)) todo.addLast(new Step(next, current.distance() + 1));
            }
        }

        return false;
    }

    public static void markDecay(Level level, BlockPos origin, int r) {
        // Nothing happens on the client side (f_46443_) or unless a cube one block wider than r is
        // loaded; for r = 4 that is an 11×11×11 area, and the loop then scans 9×9×9 = 729
        // positions.
        if (level.f_46443_ || !level.m_46832_(origin.m_7918_(-r - 1, -r - 1, -r - 1), origin.m_7918_(r + 1, r + 1, r + 1)))
            return;
        for (var pos : BlockPos.m_121940_(origin.m_7918_(-r, -r, -r), origin.m_7918_(r, r, r))) {
            var state = level.m_8055_(pos);
            // Leaves that are already flagged are skipped so they get no second state write; new
            // flags are written with update flag 2.
            if (state.m_60734_() instanceof MagicalLeavesBlock && !state.m_61143_(CHECK_DECAY))
                level.m_7731_(pos, state.m_61124_(CHECK_DECAY, true), 2);
        }
    }

    public static void removed(BlockState old, Level level, BlockPos pos, BlockState next) {
        // Client calls are ignored, as is a change to another state of the same block.
        if (level.f_46443_ || old.m_60734_() == next.m_60734_()) return;
        var state = WardedBlock.unwrap(old, level, pos);
        // Radius 4 matches the reach of supported, so every leaf that could have relied on this
        // block is rechecked; a removed block in the second tag flags only its 3×3×3
        // neighbourhood.
        if (state.m_204336_(BlockTags.f_13106_)) markDecay(level, pos, 4);
        else if (state.m_204336_(BlockTags.f_13035_)) markDecay(level, pos, 1);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // m_188503_(15) == 1 passes for one value in fifteen; the particle starts 0.05 below the
        // block at a random x and z inside it.
        if (level.m_46758_(pos.m_7494_()) && !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP) && random.m_188503_(15) == 1)
            level.m_7106_(ParticleTypes.f_123803_, pos.m_123341_() + random.m_188501_(), pos.m_123342_() - 0.05, pos.m_123343_() + random.m_188501_(), 0, 0, 0);
        // The silver sparkle is a separate 1-in-500 roll on each call.
        if (silver && random.m_188503_(500) == 0)
            ClientFocusEffects.silverwoodSparkle(level, pos);
    }

    @Override
    public List<ItemStack> onSheared(Player player, ItemStack item, Level level, BlockPos pos, int fortune) {
        // Shearing always yields exactly one item of this block, whatever the fortune value.
        return List.of(new ItemStack(this));
    }
}
