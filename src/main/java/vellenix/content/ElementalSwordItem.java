/*
 * Makes a held sword that lifts and slows the player while in use, pushes nearby entities away,
 * and spreads melee hits to mobs around the struck target. Holding use starts through m_7203_, and
 * the game then calls m_5929_ each tick with the ticks still left. That handler turns the
 * remaining count into elapsed ticks against m_8105_, which sets the 20-tick rhythm for sound and
 * wear. Neighbour hits are done by ElementalSwordCombat.attack, and the original target's hit is
 * left to the normal attack.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.client.ElementalSwordEffects;

public class ElementalSwordItem extends ThaumiumSwordItem {
    public ElementalSwordItem() { super(ElementalToolTier.INSTANCE); }

    @Override
    public int m_8105_(ItemStack stack) { return LegacySwordRules.USE_DURATION; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Use must start here, or the per-tick handler is never called for this stack.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) { return Rarity.RARE; }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (!(user instanceof Player player)) return;
        // Ticks since use began, counting from 0 on the first tick, so wear and sound fire on that
        // first tick and then every 20.
        int elapsed = this.m_8105_(stack) - remaining;
        Vec3 motion = player.m_20184_();
        double vertical = motion.f_82480_;
        // Only downward motion is damped. Fall distance is cut by the same 1.2 so a long hover
        // does not build up fall damage: a fall of 6 becomes 5, and a y speed of -0.6 becomes
        // -0.5.
        if (vertical < 0.0D) { vertical /= 1.2F; player.f_19789_ /= 1.2F; }
        // The lift is added after damping, so -0.5 ends at about -0.42. Repeated ticks keep
        // raising the vertical speed.
        vertical += 0.08F;
        // This is a reset, not a clamp: 0.49 + 0.08 = 0.57 is over 0.5, so the speed drops to 0.2.
        // The player bobs instead of gaining speed without limit.
        if (vertical > 0.5D) vertical = 0.2F;
        player.m_20334_(motion.f_82479_, vertical, motion.f_82481_);
        if (player instanceof ServerPlayer sp) ElementalSwordCombat.resetFloating(sp);
        // The client side only draws the effects, while the motion above runs on both sides.
        if (level.f_46443_) ElementalSwordEffects.emit(player);
        // Players are skipped, as are entities that fail m_6084_ and the entity returned by
        // m_20202_.
        for (Entity e : level.m_45933_(player, player.m_20191_().m_82400_(2.5D))) {
            if (e instanceof Player || !e.m_6084_() || e == player.m_20202_()) continue;
            Vec3 push = e.m_20182_().m_82546_(player.m_20182_());
            // The push is scaled by 0.4 / (len + 0.1), so the added speed approaches 0.4 with
            // distance: at 1 block it is about 0.36, and the +0.1 avoids dividing by zero at the
            // player's own position.
            e.m_20256_(e.m_20184_().m_82549_(push.m_82490_(0.4D / (push.m_82553_() + 0.1D))));
        }
        if (!level.f_46443_ && elapsed % 20 == 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                TCSounds.WIND.get(), SoundSource.PLAYERS, 0.5F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
        }
        // Wear is applied on both sides every 20 elapsed ticks. The callback passes the hand from
        // m_7655_ when the stack breaks.
        if (elapsed % 20 == 0) stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // Side attacks are server-only, and nothing happens when the target fails m_6084_.
        if (!target.m_6084_() || player.m_9236_().f_46443_) return false;
        List<Entity> hit = player.m_9236_().m_45933_(player, target.m_20191_().m_82377_(1.2D, 1.1D, 1.2D));
        int attacked = 0;
        // The box normally holds the target itself, so at least two entities are needed before any
        // neighbour can be hit.
        if (hit.size() > 1) {
            for (Entity entity : hit) {
                // Only Mobs other than the target are hit. Golems whose ownerName matches the
                // player's profile name and tamables owned by the player's UUID are spared.
                // Checking the owner for null keeps unowned animals such as wild wolves from
                // crashing the equals call.
                if (entity instanceof Mob e && e.m_6084_() && entity != target
                    && !(entity instanceof GolemEntity g && g.ownerName().equals(player.m_36316_().getName()))
                    && !(entity instanceof TamableAnimal t && t.m_21805_() != null
                        && t.m_21805_().equals(player.m_20148_()))) {
                    ElementalSwordCombat.attack(player, e);
                    attacked++;
                }
            }
        }
        // The swing sound plays once per click, and only when at least one neighbour was hit.
        if (attacked > 0) player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(),
            target.m_20189_(), TCSounds.SWING.get(), SoundSource.PLAYERS, 1.0F,
            0.9F + player.m_217043_().m_188501_() * 0.2F);
        // Returning false lets the normal attack on the target go ahead, so the target is not hit
        // twice.
        return false;
    }
}
