/*
 * Carries out one instability event, chosen by id, around an infusion matrix. apply maps each id
 * from 0 to 20 onto one of five effects: ejecting or deleting a pedestal's item with optional flux
 * or explosion, zapping or harming living entities within 10 blocks, a small explosion at the
 * matrix, or adding warp to one nearby player. Several ids share an effect, and eject handles 11
 * of the 21 ids. Every random draw except the ejected item's position and motion comes from
 * level.f_46441_.
 */
package vellenix.content;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/** Infusion instability events for ids 0-20. */
public class InfusionInstability {
    private InfusionInstability() {}

    public static void apply(ServerLevel level, BlockPos matrix, List<BlockPos> pedestals,
                             int event) {
        // Ids outside 0 to 20 throw instead of doing nothing, so callers must keep to that range.
        switch (event) {
            case 0, 2, 10, 13 -> eject(level, matrix, pedestals, 0); // ordinary item ejection
            case 1, 11 -> eject(level, matrix, pedestals, 2);        // eject item, flux gas
            case 3, 8, 14 -> zap(level, matrix, false);
            case 4, 15 -> eject(level, matrix, pedestals, 5);        // eject item, explosion
            case 5, 16 -> harm(level, matrix, false);
            case 6, 17 -> eject(level, matrix, pedestals, 1);        // eject item, flux goo
            case 7 -> eject(level, matrix, pedestals, 4);            // delete item, flux gas
            // Id 9 alone explodes at the matrix itself, with power 1.5 plus a random float from
            // the level's source.
            case 9 -> explode(level, matrix, 1.5F + level.f_46441_.m_188501_());
            case 12 -> zap(level, matrix, true);
            case 18 -> harm(level, matrix, true);
            case 19 -> eject(level, matrix, pedestals, 3);           // delete item, flux goo
            case 20 -> warp(level, matrix);
            default -> throw new IllegalArgumentException("Unknown infusion instability event");
        }
    }

    private static List<LivingEntity> targets(ServerLevel level, BlockPos matrix) {
        // The search box is the matrix block grown by 10 in every direction, and zap and harm walk
        // its entities in the returned order.
        return level.m_45976_(LivingEntity.class, new AABB(matrix).m_82400_(10.0));
    }

    private static void zap(ServerLevel level, BlockPos matrix, boolean all) {
        for (LivingEntity target : targets(level, matrix)) {
            // Draws a zap from the matrix centre to the target's mid-height, then deals 4 plus a
            // random bonus of damage.
            FocusEffectPacket.nodeZap(level, Vec3.m_82512_(matrix),
                    target.m_20182_().m_82520_(0.0, target.m_20206_() / 2.0F, 0.0));
            target.m_6469_(level.m_269111_().m_269425_(), 4 + level.f_46441_.m_188503_(4));
            // With all false, only the first entity found is hit; an empty box does nothing.
            if (!all) break;
        }
    }

    private static void harm(ServerLevel level, BlockPos matrix, boolean all) {
        for (LivingEntity target : targets(level, matrix)) {
            // Each target gets one effect on a coin flip: flux taint for 120 ticks or vis exhaust
            // for 2400 ticks.
            if (level.f_46441_.m_188499_()) {
                target.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(),
                        120, 0, false, true));
            } else {
                var exhaust = new MobEffectInstance(TCEffects.VIS_EXHAUST.get(),
                        2400, 0, true, true);
                // No curative item removes this effect.
                exhaust.setCurativeItems(List.of());
                target.m_7292_(exhaust);
            }
            if (!all) break;
        }
    }

    private static void warp(ServerLevel level, BlockPos matrix) {
        List<ServerPlayer> players = level.m_45976_(ServerPlayer.class,
                new AABB(matrix).m_82400_(10.0));
        if (players.isEmpty()) return;
        // Only one random player within 10 blocks is affected; with none, nothing happens and no
        // further random numbers are drawn.
        ServerPlayer player = players.get(level.f_46441_.m_188503_(players.size()));
        // A 25% roll gives sticky warp of exactly 1; otherwise the warp is temporary, 1 plus
        // m_188503_(5).
        boolean sticky = level.f_46441_.m_188501_() < 0.25F;
        int amount = sticky ? 1 : 1 + level.f_46441_.m_188503_(5);
        // This config check comes after the random draws, so disabling warp still consumes the
        // same draws.
        if (TCConfig.SERVER.disableWarp.get()) return;
        PlayerKnowledge.WarpKind kind = sticky ? PlayerKnowledge.WarpKind.STICKY
                : PlayerKnowledge.WarpKind.TEMPORARY;
        // Changes the player's saved knowledge by UUID, then resets the warp counter to the new
        // total; the lambda returns null because no result is used.
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(),
                level.f_46441_::m_188503_, knowledge -> {
                    knowledge.changeWarp(kind, amount);
                    knowledge.setWarpCounter(knowledge.totalWarp());
                    return null;
                });
        // The client is told the kind and amount only after the saved data has changed.
        TCNetwork.send(player, new WarpGainPacket(kind, amount));
    }

    /**
     * Types 0, 1, 2 and 5 drop the pedestal item, 3 and 4 delete it. Types 1 and 3 then place
     * flux goo, 2 and 4 flux gas, and 5 explodes.
     */
    private static void eject(ServerLevel level, BlockPos matrix, List<BlockPos> pedestals, int type) {
        // Up to 50 random picks are made, skipping positions that fail m_46805_, blocks that
        // aren't pedestals and empty pedestals. The first usable pick is handled and the method
        // returns, so at most one pedestal is affected, and a list with none usable ends quietly.
        for (int attempt = 0; attempt < 50 && !pedestals.isEmpty(); attempt++) {
            BlockPos pos = pedestals.get(level.f_46441_.m_188503_(pedestals.size()));
            if (!level.m_46805_(pos)
                    || !(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal)
                    || pedestal.m_7983_()) continue;
            // Dropping spawns a copy of slot 0 at a random point 0.1 to 0.9 into the pedestal
            // block with a small upward toss of about 0.2, then clears the pedestal.
            if (type < 3 || type == 5) {
                Random random = new Random();
                ItemEntity item = new ItemEntity(level,
                        pos.m_123341_() + 0.1 + random.nextFloat() * 0.8,
                        pos.m_123342_() + 0.1 + random.nextFloat() * 0.8,
                        pos.m_123343_() + 0.1 + random.nextFloat() * 0.8,
                        pedestal.m_8020_(0).m_41777_());
                item.m_20334_(random.nextGaussian() * 0.05,
                        random.nextGaussian() * 0.05 + 0.2,
                        random.nextGaussian() * 0.05);
                level.m_7967_(item);
                pedestal.m_6211_();
            } else {
                pedestal.m_6836_(0, ItemStack.f_41583_);
            }
            if (type == 1 || type == 3) {
                // Goo or gas with QUANTA 8 is placed one block above the pedestal, replacing
                // whatever was there.
                level.m_7731_(pos.m_7494_(), TCArcane.FLUX_GOO.get().m_49966_()
                        .m_61124_(FiniteFluidBlock.QUANTA, 8), 3);
                level.m_5594_(null, pos, SoundEvents.f_11918_, SoundSource.BLOCKS, 0.3F, 1.0F);
            } else if (type == 2 || type == 4) {
                level.m_7731_(pos.m_7494_(), TCArcane.FLUX_GAS.get().m_49966_()
                        .m_61124_(FiniteFluidBlock.QUANTA, 8), 3);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3F, 1.0F);
            } else if (type == 5) {
                explode(level, pos, 1.0F);
            }
            // The block event and the zap from the matrix to just above the pedestal run for every
            // type.
            level.m_7696_(pos, pedestal.m_58900_().m_60734_(), 11, 0);
            FocusEffectPacket.nodeZap(level, Vec3.m_82512_(matrix),
                    Vec3.m_82512_(pos).m_82520_(0.0, 1.0, 0.0));
            return;
        }
    }

    private static void explode(ServerLevel level, BlockPos pos, float power) {
        // The explosion is centred in the block, with a null source and ExplosionInteraction.NONE.
        level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, power, Level.ExplosionInteraction.NONE);
    }
}
