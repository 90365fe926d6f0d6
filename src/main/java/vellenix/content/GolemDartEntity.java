/*
 * Arrow-based projectile that a GolemEntity launches at a living target through the static fire
 * method. fire creates the dart from the shooter's level and places it a fifth of a block in front
 * of the shooter. It aims the dart through m_6686_, which hands off to
 * EldritchProjectileLaunch.shoot, scales a value from a shooter attribute, plays a sound and adds
 * the dart to the level. writeSpawnData and readSpawnData must agree on order: three motion
 * doubles, then two floats. On the client, the first tick emits a five-particle burst before the
 * inherited tick runs.
 */
package vellenix.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class GolemDartEntity extends AbstractArrow implements IEntityAdditionalSpawnData {
    /**
     * Cleared on the first client-side tick so the particle burst happens once per dart instance.
     */
    private boolean first = true;
    public GolemDartEntity(EntityType<? extends GolemDartEntity> type, Level level) {
        super(type, level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public static void fire(GolemEntity shooter, LivingEntity target) {
        GolemDartEntity dart = TCEntities.GOLEM_DART.get().m_20615_(shooter.m_9236_());
        // If the entity type yields no instance, nothing is fired and no sound plays.
        if (dart == null) return;
        dart.m_5602_(shooter);
        double x = shooter.m_20185_();
        double y = shooter.m_20188_() - 0.10000000149011612D;
        double z = shooter.m_20189_();
        double dx = target.m_20185_() - x;
        // Aims 0.7 below the target's m_20188_ value, measured from a start point 0.1 below the
        // shooter's.
        double dy = target.m_20188_() - 0.699999988079071D - y;
        double dz = target.m_20189_() - z;
        // The square root is cast to float, so the horizontal distance carries float precision
        // even though it is stored as a double.
        double horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        dart.m_6034_(x, y, z);
        // When the target is almost straight above or below (horizontal under 1e-7), the dart
        // keeps the shooter's position and is never aimed, which avoids dividing by that near-zero
        // value below.
        if (horizontal >= 0.0000001D) {
            // Steps one fifth of a block along the horizontal unit direction; for example dx=3 and
            // dz=4 give horizontal 5 and an offset of (0.12, 0.16).
            dart.m_6034_(x + dx / horizontal / 5D, y, z + dz / horizontal / 5D);
            // Adds 0.2 times the horizontal distance to dy to raise the aim on longer shots.
            // Divergence falls by 1.75 per level of upgrades(3): 7 at level 0, 3.5 at level 2.
            dart.m_6686_(dx, dy + (float) horizontal * 0.2F, dz, 1.6F, 7F - (float)shooter.configuration().upgrades(3) * 1.75F);
        }
        // Takes 0.4 of the shooter's Attributes.f_22281_ value; a value of 10 gives 4.0.
        dart.m_36781_((double)((float)shooter.m_21133_(Attributes.f_22281_) * 0.4F));
        shooter.m_5496_(TCSounds.GOLEM_IRON_SHOOT.get(), 0.5F, 1.0F / (shooter.m_217043_().m_188501_() * 0.4F + 0.6F));
        shooter.m_9236_().m_7967_(dart);
    }

    @Override
    public void m_6686_(double dx, double dy, double dz, float speed, float divergence) {
        EldritchProjectileLaunch.shoot(this, this.f_19796_, dx, dy, dz, speed, divergence);
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(Items.f_42412_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold is this bounding-box measure times 640, squared; a measure of 0.5 gives
        // 320 and a limit of 102400.
        double size = this.m_20191_().m_82309_() * 640;
        return distance < size * size;
    }

    @Override
    public void m_8119_() {
        // Spawn a short particle trail once on the client when the dart first ticks
        if (first && m_9236_().f_46443_) {
            first = false;
            Vec3 motion = m_20184_();
            // Each particle starts behind the dart by motion/1.5 and moves at motion/9, plus
            // random jitter scaled by 0.01 on every axis.
            for(int i = 0; i < 5; ++i) {
                m_9236_().m_7106_(
                        ParticleTypes.f_123762_,
                        this.m_20185_() - motion.f_82479_ / 1.5D,
                        this.m_20186_() - motion.f_82480_ / 1.5D,
                        this.m_20189_() - motion.f_82481_ / 1.5D,
                        motion.f_82479_ / 9D + f_19796_.m_188583_() * 0.01D,
                        motion.f_82480_ / 9D + f_19796_.m_188583_() * 0.01D,
                        motion.f_82481_ / 9D + f_19796_.m_188583_() * 0.01D
                );
            }
        }
        // Runs on every tick, after the burst, so the dart still moves on its first tick.
        super.m_8119_();
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Write order must match readSpawnData exactly, or the client reads the floats into the
        // wrong fields.
        Vec3 motion = m_20184_();
        buf.writeDouble(motion.f_82479_);
        buf.writeDouble(motion.f_82480_);
        buf.writeDouble(motion.f_82481_);
        buf.writeFloat(m_146908_());
        buf.writeFloat(m_146909_());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        // Reads back the three motion doubles first, then the two floats, in the order
        // writeSpawnData wrote them.
        m_20334_(buf.readDouble(), buf.readDouble(), buf.readDouble());
        m_146922_(buf.readFloat());
        m_146926_(buf.readFloat());
    }
}
