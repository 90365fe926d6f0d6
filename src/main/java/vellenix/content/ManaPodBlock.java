/*
 * A hanging pod block aged 0 to 7 whose ManaPodBlockEntity holds the aspect. Its shape and an
 * inherited per-player value both scale with age, and it survives only in a magical biome beneath
 * a block in the tested tag. Random ticks either remove an unsupported pod or hand growth to the
 * block entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ManaPodBlock extends Block implements EntityBlock {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 7);
    /**
     * Bottom edge in pixels of the shape, indexed by AGE; the top stays at 16, so age 0 is 4
     * pixels tall and age 7 is 14.
     */
    private static final int[] BOTTOM = {12, 10, 8, 6, 5, 4, 3, 2};

    public ManaPodBlock() {
        // The state-to-number function passed here returns the age itself, rising from 0 to 7.
        super(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56742_)
                .m_60955_().m_60977_()
                .m_60953_(state -> state.m_61143_(AGE)));
        m_49959_(f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AGE);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ManaPodBlockEntity(pos, state);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(TCItems.MANA_BEAN.get());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_49796_(4.0D, BOTTOM[state.m_61143_(AGE)], 4.0D, 12.0D, 16.0D, 12.0D);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The inherited value is multiplied by 8 minus age: ×8 at age 0 and ×1 at age 7, so it
        // never becomes zero within the range.
        return super.m_5880_(state, player, level, pos) * (8 - state.m_61143_(AGE));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (!LegacyBiomeProfiles.get(level.m_204166_(pos)).magical()) return false;
        BlockState above = level.m_8055_(pos.m_7494_());
        return above.m_204336_(BlockTags.f_13106_);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // An unsupported pod is destroyed with drops; otherwise growth uses the level's own random
        // source, not the random argument, at one chance in 30, and needs the entity present.
        if (!m_7898_(state, level, pos)) {
            level.m_46961_(pos, true);
        } else if (level.f_46441_.m_188503_(30) == 0
                && level.m_7702_(pos) instanceof ManaPodBlockEntity pod) {
            pod.grow();
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
            BlockPos fromPos, boolean moving) {
        // Only the server removes a pod that a neighbour change leaves unsupported.
        if (!level.f_46443_ && !m_7898_(state, level, pos)) {
            level.m_46961_(pos, true);
        }
    }
}
