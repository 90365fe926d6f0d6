/*
 * A thrown projectile that leaves its owner's hand, flies, and on its first hit explodes once at
 * its own position and removes itself. The owner constructor places and aims it. m_6532_ runs the
 * explosion only where f_46443_ is false, while m_8119_ adds client effects each tick on the other
 * side.
 */
package vellenix.content;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.FocusProjectileEffects;

public class AlumentumEntity extends ThrowableProjectile {
    public AlumentumEntity(EntityType<? extends AlumentumEntity> type, Level level) {
        super(type, level);
    }

    public AlumentumEntity(Level level, LivingEntity owner) {
        this(TCEntities.ALUMENTUM.get(), level);
        m_5602_(owner);
        // Yaw in degrees times 0.017453292 (pi/180) gives radians. The spawn point is shifted 0.16
        // blocks sideways by that angle's cosine and sine, and sits 0.10 below eye height.
        float rotation = owner.m_146908_() * 0.017453292F;
        m_6034_(owner.m_20185_() - Mth.m_14089_(rotation) * 0.16D, owner.m_20188_() - 0.10D, owner.m_20189_() - Mth.m_14031_(rotation) * 0.16D);
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
        Vec3 direction = owner.m_20154_();
        m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.75F, 1.0F);
    }

    @Override
    protected void m_8097_() {
        // no synched data
    }

    @Override
    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The m_213877_ check stops an entity that is already removed from exploding a second
        // time.
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }
        // Block damage follows the game rule f_46132_: the explosion uses BLOCK interaction when
        // the rule is on and NONE otherwise, with radius 1.66 and no fire.
        boolean destroyBlocks = m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
        m_9236_().m_255391_(null, m_20185_(), m_20186_(), m_20189_(), 1.66F, false,
                destroyBlocks ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            FocusProjectileEffects.alumentum(this);
        }
    }

    /**
     * Forge's spawning packet is used so that clients create this modded entity type.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
