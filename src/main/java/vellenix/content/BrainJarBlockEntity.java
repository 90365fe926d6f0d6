/*
 * Keeps an integer XP count capped at CAPACITY, lets other code move XP in and out through
 * insertExperience and extractExperience, and on each tick pulls the closest live ExperienceOrb
 * within six blocks toward the jar and absorbs orbs that touch it. Absorption may overshoot
 * CAPACITY until the next tick clamps it. Every change to xp goes through changed(), which marks
 * the entity dirty, pushes a block update and notifies comparator neighbours. release and broken
 * turn stored XP back into orbs through emit, and release also sets eatDelay so the jar does not
 * swallow its own output at once. Only xp is saved; the rotation fields drive the client-side
 * swivel.
 */
package vellenix.content;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.LiveBlockEntity;

/** Server authoritative integer XP store and inexpensive vanilla-orb attraction. */
public class BrainJarBlockEntity extends BlockEntity {
    /**
     * Enforced directly by insertExperience and by tick after absorption; it is also the divisor
     * in comparator().
     */
    public static final int CAPACITY = 2000;
    private int xp;
    /**
     * Ticks left before attraction and absorption resume; release sets it to 40, and tick counts
     * it down and returns early while it is positive.
     */
    public int eatDelay;
    /**
     * Angles in radians kept in [-pi, pi) by wrap; previousRotation holds the value from before
     * this tick's update.
     */
    public float rotation, previousRotation, targetRotation;
    /**
     * Wall-clock time after which the next ambient brain sound may play; the first one is allowed
     * 1.5 s after construction.
     */
    private long nextSigh = System.currentTimeMillis() + 1500L;

    public BrainJarBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.BRAIN_JAR_ENTITY.get(), pos, state);
    }

    public int experience() { return xp; }
    public int experienceCapacity() { return CAPACITY; }
    /**
     * Returns how much of amount fits: xp 1990 with amount 25 accepts 10. When simulate is true
     * nothing changes, off the server nothing is accepted, and a negative amount throws.
     */
    public int insertExperience(int amount, boolean simulate) {
        if (amount < 0) throw new IllegalArgumentException("Negative experience transfer");
        if (!LiveBlockEntity.server(this)) return 0;
        // The Math.max(0, ...) keeps the free room non-negative while xp has overshot CAPACITY
        // between absorption and the next tick's clamp.
        int accepted = Math.min(amount, Math.max(0, experienceCapacity() - xp));
        if (!simulate && accepted > 0) { xp += accepted; changed(); }
        return accepted;
    }
    /**
     * Mirrors insertExperience, but takes at most the stored xp, so xp cannot go negative here.
     */
    public int extractExperience(int amount, boolean simulate) {
        if (amount < 0) throw new IllegalArgumentException("Negative experience transfer");
        if (!LiveBlockEntity.server(this)) return 0;
        int extracted = Math.min(amount, xp);
        if (!simulate && extracted > 0) { xp -= extracted; changed(); }
        return extracted;
    }

    /**
     * Maps xp onto 1..15 and gives 0 only when empty: xp 1000 gives (int)(0.5*14)+1 = 8, and xp
     * 2000 gives 14+1 = 15. The min covers overshoot above CAPACITY.
     */
    public int comparator() { return Math.min(15, (int) (xp / (float) CAPACITY * 14.0F) + (xp > 0 ? 1 : 0)); }

    /**
     * On the server this issues a block update with the same old and new state, so clients get the
     * new XP through the update packet.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            // Stored XP affects the jar's comparator output rather than the neighbouring block state.
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    /**
     * Searches a box grown by 6 around the block for live orbs and picks the one with the smallest
     * squared distance to the block centre. Returns null when there are none or the level is
     * unset.
     */
    public ExperienceOrb closestOrb() {
        if (f_58857_ == null) return null;
        return f_58857_.m_6443_(ExperienceOrb.class, new AABB(f_58858_).m_82400_(6.0), Entity::m_6084_)
            .stream().min(Comparator.comparingDouble(orb -> orb.m_20182_().m_82557_(Vec3.m_82512_(f_58858_)))).orElse(null);
    }

    /**
     * Returns the orb value times the Count read from a fresh serialised tag. A missing or zero
     * Count counts as 1 and a negative value as 0. The product is taken in long and clamped to
     * Integer.MAX_VALUE: value 7 with Count 10 yields 70.
     */
    static int orbExperience(ExperienceOrb orb) {
        CompoundTag tag = new CompoundTag();
        orb.m_7380_(tag);
        return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, orb.m_20801_()) * Math.max(1, tag.m_128451_("Count")));
    }

    public void tick() {
        if (f_58857_ == null) return;
        // Clamps the overshoot left by the previous tick's batch, so a jar at 1999 that eats 10
        // reads 2009 until this line runs on the next tick.
        if (xp > CAPACITY) { xp = CAPACITY; changed(); }
        // A full jar stops seeking orbs, which also frees the client rotation to track a player or
        // drift.
        Entity target = xp < CAPACITY ? closestOrb() : null;
        if (target != null && eatDelay == 0) {
            // delta points from the orb to the jar and is scaled by 1/7, so strength falls to zero
            // at seven blocks. An orb 2 blocks east gives distance 2/7 and strength 5/7, which
            // squares to 25/49, so x velocity changes by -25/49*0.15.
            Vec3 delta = Vec3.m_82512_(f_58858_).m_82546_(target.m_20182_()).m_82490_(1.0 / 7.0);
            double distance = delta.m_82553_(), strength = 1.0 - distance;
            // The distance guard prevents dividing by zero for an orb exactly at the centre, which
            // would otherwise produce NaN velocity.
            if (distance > 1.0E-8 && strength > 0.0) {
                strength *= strength;
                target.m_20256_(target.m_20184_().m_82520_(delta.f_82479_ / distance * strength * 0.15, delta.f_82480_ / distance * strength * 0.33, delta.f_82481_ / distance * strength * 0.15));
            }
        }
        // Client visuals: the jar turns toward the attracted orb, otherwise toward the nearest
        // player within six blocks, otherwise it spins slowly.
        if (f_58857_.f_46443_) {
            previousRotation = rotation;
            if (target == null) {
                target = f_58857_.m_45924_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, 6.0, false);
                // The sigh plays only when a fallback target exists and the timer has expired; the
                // next one is scheduled 5000 to 29999 ms later.
                if (target != null && System.currentTimeMillis() > nextSigh) {
                    f_58857_.m_7785_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5,
                        TCSounds.BRAIN.get(), SoundSource.BLOCKS, 0.15F, 0.8F + f_58857_.f_46441_.m_188501_() * 0.4F, false);
                    nextSigh = System.currentTimeMillis() + 5000L + f_58857_.f_46441_.m_188503_(25000);
                }
            }
            if (target == null) targetRotation += 0.01F;
            else targetRotation = (float) Math.atan2(target.m_20189_() - f_58858_.m_123343_() - 0.5, target.m_20185_() - f_58858_.m_123341_() - 0.5);
            // Wrapping both angles and then their difference makes the swivel take the short way
            // round; each tick closes 4% of the remaining gap.
            rotation = wrap(rotation); targetRotation = wrap(targetRotation);
            rotation += wrap(targetRotation - rotation) * 0.04F;
        }
        // While the delay runs, the tick ends here, and attraction was already skipped above, so
        // nothing is absorbed.
        if (eatDelay > 0) { eatDelay--; return; }
        if (!f_58857_.f_46443_ && xp < CAPACITY) {
            boolean changed = false;
            // Only orbs overlapping a box 0.1 beyond the block are eaten. Every orb in the batch
            // is taken even past CAPACITY, with the sum clamped to Integer.MAX_VALUE.
            for (var orb : f_58857_.m_6443_(ExperienceOrb.class, new AABB(f_58858_).m_82400_(0.1), Entity::m_6084_)) {
                xp = (int) Math.min(Integer.MAX_VALUE, (long) xp + orbExperience(orb));
                changed = true;
                f_58857_.m_6263_(null, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), SoundEvents.f_11912_, SoundSource.BLOCKS,
                    0.1F, (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.2F + 1.0F);
                // Discarding the orb keeps the same entity from being counted again on the next
                // tick.
                orb.m_146870_();
            }
            // Sends one update per tick, however many orbs were eaten.
            if (changed) changed();
        }
    }

    /** Returns the actually emitted XP. */
    public int release() {
        // The delay is set even on the client and when nothing is emitted.
        eatDelay = 40;
        if (f_58857_ == null || f_58857_.f_46443_) return 0;
        // Draws a random amount from 0 to min(xp, 63) and emits it at the block centre; load
        // clamps negative XP, so the random bound stays at least 1.
        int emitted = emit(f_58857_.f_46441_.m_188503_(Math.min(xp, 63) + 1), Vec3.m_82512_(f_58858_));
        // Only XP actually spawned is subtracted, so orbs that fail to spawn leave their share in
        // the jar.
        xp -= emitted;
        if (emitted > 0) changed();
        return emitted;
    }

    /**
     * Splits total into orbs using ExperienceOrb's size steps and stops at the first orb the level
     * refuses to add. Returns the amount that got out.
     */
    private int emit(int total, Vec3 position) {
        int emitted = 0;
        while (total > 0) {
            int value = ExperienceOrb.m_20782_(total);
            ExperienceOrb orb = new ExperienceOrb(f_58857_, position.f_82479_, position.f_82480_, position.f_82481_, value);
            if (!f_58857_.m_7967_(orb)) break;
            total -= value; emitted += value;
        }
        return emitted;
    }

    /**
     * On the server, emits all stored xp as orbs and keeps only what could not be spawned, then
     * calls changed even if nothing was emitted.
     */
    public void broken() { if (f_58857_ != null && !f_58857_.f_46443_) { xp -= emit(xp, Vec3.m_82528_(f_58858_)); changed(); } }

    /**
     * Brings an angle into [-pi, pi) by whole turns; for example, 4.0 becomes about -2.283.
     */
    private static float wrap(float angle) { while (angle >= 3.1415927F) angle -= 6.2831855F; while (angle < -3.1415927F) angle += 6.2831855F; return angle; }

    /**
     * Only xp is saved, so eatDelay and the rotations reset on reload.
     */
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128405_("XP", xp); }
    /**
     * Negative saved values are clamped to zero, which keeps release's random bound positive.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); xp = Math.max(0, tag.m_128451_("XP")); }
    /**
     * The update tag and packet reuse the entity's saved data, so clients receive xp.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
