/*
 * Liquid block for the pure fluid, giving light 10 in every state. Only a source block can be
 * bucketed, and only a source block gives a server player the warp ward effect, which uses up that
 * block. A client-side hook shows particles on every call and sometimes plays a quiet sound.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.client.CrucibleEffects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class PureWaterBlock extends LiquidBlock {
    public PureWaterBlock() {
        super(TCFluids.PURE, BlockBehaviour.Properties.m_60926_(Blocks.f_49990_)
                .m_222994_().m_60953_(state -> 10));
    }

    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Level 0 is the source; the && stops non-source blocks from being removed, and a failed
        // removal returns an empty stack instead of a bucket.
        return state.m_61143_(f_54688_) == 0
                && level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
                ? new ItemStack(TCItems.PURE_WATER_BUCKET.get()) : ItemStack.f_41583_;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The base liquid handling runs first, so normal fluid contact still applies.
        super.m_7892_(state, level, pos, entity);
        // Players who already have the ward are skipped, so standing in the source does not drain
        // it.
        if (entity instanceof ServerPlayer player && state.m_61143_(f_54688_) == 0
                && !player.m_21023_(TCEffects.WARP_WARD.get())) {
            // Counts as 0 permanent warp when the player has no knowledge snapshot.
            int permanent = KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                    .map(knowledge -> knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT)).orElse(0);
            player.m_7292_(new MobEffectInstance(TCEffects.WARP_WARD.get(),
                    WarpCleansing.wardDuration(permanent), 0, true, true));
            // Removing the source means each source block grants the ward once.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        CrucibleEffects.pureWater(level, pos, state.m_61143_(f_54688_));
        // About 1 call in 25 plays a sound, at volume 0.1 to 0.2 and pitch 0.9 to 1.05.
        if (random.m_188503_(25) == 0) {
            level.m_7785_(pos.m_123341_() + random.m_188501_(), pos.m_123342_() + 1,
                    pos.m_123343_() + random.m_188501_(), SoundEvents.f_12032_, SoundSource.BLOCKS,
                    0.1f + random.m_188501_() * 0.1f, 0.9f + random.m_188501_() * 0.15f, false);
        }
    }
}
