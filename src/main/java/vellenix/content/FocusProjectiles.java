/*
 * Positions and fires focus projectiles relative to the caster. fromHand shifts a projectile
 * sideways when the casting hand maps to the left arm; launch sets the owner, places the
 * projectile beside and just below the owner, copies the owner's rotation, and gives it velocity
 * along the look direction.
 */
package vellenix.content;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Shared firing velocity and wand-arm offset for focus projectiles.
 */
class FocusProjectiles {
    private FocusProjectiles() {
    }

    static <T extends Projectile> T fromHand(T projectile, Player owner, InteractionHand hand) {
        // The main hand uses the player's main arm and the offhand the opposite arm; only a
        // left-arm cast is shifted, a right-arm cast keeps its position.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? owner.m_5737_() : owner.m_5737_().m_20828_();
        if (arm == HumanoidArm.LEFT) {
            // Degrees to radians; the 0.32 offset along (cos yaw, 0, sin yaw) is horizontal and
            // perpendicular to the facing direction.
            float yaw = owner.m_146908_() * 0.017453292F;
            projectile.m_146884_(projectile.m_20182_().m_82520_(
                    Mth.m_14089_(yaw) * 0.32D, 0.0D, Mth.m_14031_(yaw) * 0.32D));
        }
        return projectile;
    }

    static void launch(Projectile projectile, LivingEntity owner, float speed, float scatter) {
        projectile.m_5602_(owner);
        float yaw = owner.m_146908_() * 0.017453292F;
        // The start point sits 0.16 blocks the opposite way along that sideways axis and 0.10
        // lower.
        projectile.m_6034_(
                owner.m_20185_() - Mth.m_14089_(yaw) * 0.16D,
                owner.m_20188_() - 0.10D,
                owner.m_20189_() - Mth.m_14031_(yaw) * 0.16D);
        projectile.m_146922_(owner.m_146908_());
        projectile.m_146926_(owner.m_146909_());

        // Shoot along the look vector first, then re-shoot along the resulting
        // velocity with the requested scatter.
        Vec3 look = owner.m_20154_();
        projectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, speed, 1.0F);
        Vec3 first = projectile.m_20184_();
        // Re-shooting at the same speed keeps the final velocity magnitude near speed while
        // scatter adds the extra spread.
        projectile.m_6686_(first.f_82479_, first.f_82480_, first.f_82481_, speed, scatter);
    }
}
