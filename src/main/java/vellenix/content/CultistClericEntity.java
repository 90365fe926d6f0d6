/*
 * Ranged cultist mob that keeps a ritualist flag and a home position in synced entity data. While
 * the flag is set, a priority-1 goal claiming MOVE, LOOK and JUMP holds the mob in place. Every 40
 * ticks that goal clears the flag if home is over 4 blocks away or no longer holds a device, and
 * any accepted damage clears it as well. m_21446_ writes HOME on the server, and the client tick
 * turns the head toward it. Attacks launch either a GolemOrbEntity or three SmallFireballs.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Cleric cultist: attacks at range and, as a ritualist, stands still facing
// the device at its home position until disturbed.
public class CultistClericEntity extends CultistEntity implements RangedAttackMob {
    /**
     * Bit 0 is the ritualist flag; setRitualist keeps the other bits, and the whole byte is saved.
     */
    private static final EntityDataAccessor<Byte> FLAGS =
            SynchedEntityData.m_135353_(CultistClericEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Holds BlockPos.f_121853_ until m_21446_ is first called.
     */
    private static final EntityDataAccessor<BlockPos> HOME =
            SynchedEntityData.m_135353_(CultistClericEntity.class, EntityDataSerializers.f_135038_);

    public CultistClericEntity(EntityType<? extends CultistClericEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the shared cultist attributes and sets Attributes.f_22276_ to 30 on top of
        // them.
        return CultistEntity.cultistAttributes().m_22268_(Attributes.f_22276_, 30.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both entries must be defined here before any read or write of them.
        f_19804_.m_135372_(FLAGS, (byte) 0);
        f_19804_.m_135372_(HOME, BlockPos.f_121853_);
    }

    public boolean ritualist() {
        return (f_19804_.m_135370_(FLAGS) & 1) != 0;
    }

    public BlockPos ritualHome() {
        return f_19804_.m_135370_(HOME);
    }

    public void setRitualist(boolean value) {
        // Read-modify-write of the byte: true ORs in bit 0 and false masks it out, e.g. 0b110
        // becomes 0b111 and back.
        f_19804_.m_135381_(FLAGS, (byte) (value ? f_19804_.m_135370_(FLAGS) | 1 : f_19804_.m_135370_(FLAGS) & ~1));
    }

    @Override
    public void m_21446_(BlockPos pos, int distance) {
        super.m_21446_(pos, distance);
        // Synced so the client can turn the head toward the ritual home.
        f_19804_.m_135381_(HOME, pos.m_7949_());
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 ranks above the ranged goal at 2 and the inherited melee goal at 3, and the
        // claimed flags keep conflicting lower goals from running while the flag is set.
        f_21345_.m_25352_(1, new Goal() {
            {
                m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
            }

            @Override
            public boolean m_8036_() {
                return ritualist();
            }

            @Override
            public boolean m_8045_() {
                return ritualist();
            }

            // Returning true makes the goal tick on every game tick; ticking only every other tick
            // could miss each multiple of 40.
            @Override
            public boolean m_183429_() {
                return true;
            }

            @Override
            public void m_8037_() {
                // Reads the restriction home rather than the synced HOME; m_21446_ sets both
                // together.
                BlockPos home = CultistClericEntity.this.m_21534_();
                // Every two seconds: leave the ritual when too far from home
                // or when the home block is no longer a device.
                if (CultistClericEntity.this.f_19797_ % 40 == 0
                        && (home.m_123331_(CultistClericEntity.this.m_20183_())
                        > 16.0
                        || !TCEldritch.isDevice(CultistClericEntity.this.m_9236_()
                        .m_8055_(home).m_60734_()))) {
                    CultistClericEntity.this.setRitualist(false);
                }
            }
        });
        goalSelectorRanged();
    }

    private void goalSelectorRanged() {
        // Speed 1.0, 20 to 40 ticks between shots, 24-block attack radius.
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 20, 40, 24f) {
            @Override
            public boolean m_8036_() {
                // Ranged attacks only against a living target at least two blocks away.
                return super.m_8036_() && CultistClericEntity.this.m_5448_() != null
                        && CultistClericEntity.this.m_5448_().m_6084_()
                        && CultistClericEntity.this.m_20280_(CultistClericEntity.this.m_5448_())
                        >= 4.0;
            }
        });
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // The three robe pieces are always equipped, and only boots are left to chance.
        for (CultistEquipment.Armor piece : new CultistEquipment.Armor[]{
                CultistEquipment.Armor.ROBE_HELMET, CultistEquipment.Armor.ROBE_CHEST,
                CultistEquipment.Armor.ROBE_LEGS}) {
            m_8061_(piece.slot.m_266308_(), new ItemStack(TCEldritch.armor(piece)));
        }
        // m_188501_ is in [0, 1), so boots appear 30% of the time on HARD and 10% otherwise.
        if (random.m_188501_() < (m_9236_().m_46791_() == Difficulty.HARD ? 0.3f : 0.1f)) {
            m_8061_(EquipmentSlot.FEET,
                    new ItemStack(TCEldritch.armor(CultistEquipment.Armor.BOOTS)));
        }
    }

    @Override
    public boolean m_6785_(double distance) {
        // Returns true only for non-ritualists, replacing the base class answer of always true.
        return !ritualist();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits rejected by m_6673_ return before the flag is touched, so they do not break the
        // ritual.
        if (m_6673_(source)) {
            return false;
        }
        setRitualist(false);
        return super.m_6469_(source, amount);
    }

    // Either a golem orb or a volley of three small fireballs.
    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Client calls stop here, so projectiles are only spawned on the server side.
        if (m_9236_().f_46443_) {
            return;
        }
        m_6674_(InteractionHand.MAIN_HAND);
        double dx = target.m_20185_() - m_20185_();
        // Aims from the cleric's mid-height to the target's mid-height.
        double dy = target.m_20186_() + target.m_20206_() / 2f - (m_20186_() + m_20206_() / 2f);
        double dz = target.m_20189_() - m_20189_();

        // A roll above 0.66 throws the orb, about one attack in three; the rest fire fireballs.
        if (f_19796_.m_188501_() > 0.66f) {
            GolemOrbEntity grenade =
                    new GolemOrbEntity(m_9236_(), this, target, true);
            grenade.advanceCultistLaunch();
            // Aimed 2 blocks above the target's midpoint at speed 0.66 with inaccuracy 3.
            grenade.m_6686_(dx, dy + 2.0, dz, 0.66f, 3f);
            m_9236_().m_7967_(grenade);
            m_5496_(TCSounds.ELDRITCH_ATTACK.get(), 1f, 1f + f_19796_.m_188501_() * 0.1f);
        } else {
            // Spread scales with the square root of power, e.g. power 1.0 gives 0.5 and 0.25 gives
            // 0.25; each fireball adds a gaussian offset times this to dx and dz.
            float spread = Mth.m_14116_(power) * 0.5f;
            // Level event 1018 is sent once per volley, not once per fireball.
            m_9236_().m_5898_(null, 1018, m_20183_(), 0);
            for (int orb = 0; orb < 3; orb++) {
                SmallFireball fireball = new SmallFireball(m_9236_(), this,
                        dx + f_19796_.m_188583_() * spread, dy,
                        dz + f_19796_.m_188583_() * spread);
                // Each fireball starts half a block above the cleric's mid-height.
                fireball.m_6034_(m_20185_(), m_20186_() + m_20206_() / 2f + 0.5, m_20189_());
                m_9236_().m_7967_(fireball);
            }
        }
    }

    // Client side: a ritualist turns its head toward the home block, the
    // pitch by at most 10 degrees per tick.
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ && ritualist()) {
            BlockPos home = f_19804_.m_135370_(HOME);
            // Aims at the centre of the block above home: +0.5 centres x and z, and +1.5 is
            // measured against eye height.
            double dx = home.m_123341_() + 0.5 - m_20185_();
            double dy = home.m_123342_() + 1.5 - m_20188_();
            double dz = home.m_123343_() + 0.5 - m_20189_();
            // Subtracting 90 turns the atan2 angle into entity yaw, where 0 faces +Z; e.g. home
            // due +Z gives atan2(1, 0) = 90, so yaw 0.
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            // Both deltas are wrapped by Mth.m_14177_ before clamping so a crossing of ±180 does
            // not spin the long way; head yaw is clamped by m_8132_.
            m_146926_(m_146909_() + Mth.m_14036_(Mth.m_14177_(pitch - m_146909_()), -10f, 10f));
            f_20885_ += Mth.m_14036_(Mth.m_14177_(yaw - f_20885_), -m_8132_(), m_8132_());
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return TCSounds.CHANT.get();
    }

    @Override
    public int m_8100_() {
        return 500;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only FLAGS is written; HOME is rebuilt on load when CultistEntity.m_7378_ calls the
        // overridden m_21446_.
        tag.m_128344_("Flags", f_19804_.m_135370_(FLAGS));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing Flags key reads as 0, which leaves the mob as a non-ritualist.
        f_19804_.m_135381_(FLAGS, tag.m_128445_("Flags"));
    }
}
