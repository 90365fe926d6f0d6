/*
 * An item entity that drifts upward instead of falling, refuses one tagged kind of damage, and
 * builds its spawn packet through Forge's NetworkHooks so that clients can create the custom type.
 */
package vellenix.content;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class SpecialItemEntity extends ItemEntity {
    public SpecialItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    public void m_8119_() {
        Vec3 delta = m_20184_();
        // Upward speed is damped to 90 percent, then 0.04 is added, all before the base tick moves
        // the entity; for example, 0.1 up becomes 0.13, and 0.2 down becomes 0.16 down.
        double vertical = delta.f_82480_ > 0.0D ? delta.f_82480_ * 0.9F : delta.f_82480_;
        m_20334_(delta.f_82479_, vertical + 0.04F, delta.f_82481_);
        super.m_8119_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose type is in the checked tag is refused outright; any other damage goes to
        // the base handler.
        return !source.m_269533_(DamageTypeTags.f_268415_) && super.m_6469_(source, amount);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
