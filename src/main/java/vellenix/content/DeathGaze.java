/*
 * Server-side handler for living-entity ticks that acts every tenth tick for players with the
 * death-gaze effect. Targets in a forward cone, in line of sight and not already withering, are
 * turned against the player and given an 80-tick wither effect. Other players count as targets
 * only when the server's `m_129799_` check passes.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class DeathGaze {
    private DeathGaze() {}

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.f_19797_ % 10 != 0)
            return;
        MobEffectInstance effect = player.m_21124_(TCEffects.DEATH_GAZE.get());
        if (effect == null) return;
        // Range is 8 plus 3 per amplifier level, capped at 24: amplifier 2 gives 14, and amplifier
        // 6 gives 26, which is capped to 24.
        int range = Math.min(8 + effect.m_19564_() * 3, 24);
        for (LivingEntity target : player.m_9236_().m_45976_(LivingEntity.class,
            player.m_20191_().m_82400_(range))) {
            // Skipping targets already withering means an active effect is not refreshed on every
            // pass.
            if (target == player || !target.m_6087_() || !target.m_6084_()
                || target.m_21023_(MobEffects.f_19615_)) continue;
            if (target instanceof Player && !player.f_8924_.m_129799_()) continue;
            // The vector runs from the player's eyes to the target's vertical middle.
            Vec3 delta = new Vec3(target.m_20185_(), target.m_20191_().f_82289_ + target.m_20206_() / 2.0F,
                target.m_20189_()).m_82546_(player.m_146892_());
            if (!inCone(delta, player.m_20154_(), range) || !player.m_142582_(target)) continue;
            target.m_6703_(player);
            target.m_6598_(player);
            if (target instanceof PathfinderMob mob) mob.m_6710_(player);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80));
        }
    }

    // True when the target lies within the view cone around the look direction
    // and closer than range along it.
    static boolean inCone(Vec3 delta, Vec3 look, int range) {
        // `along` is the length of `delta` projected onto the look direction. Dividing by
        // `delta`'s length gives the cosine of the angle between them, and cos(0.375) ≈ 0.93
        // allows about 21.5 degrees off-axis.
        double along = delta.m_82526_(look) / look.m_82553_();
        return along / delta.m_82553_() > Math.cos(0.375) && along < range;
    }
}
