// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { this.owner = owner; this.ownerUUID = owner == null ? null : owner.m_20148_(); }
    public Entity m_19749_() { return owner; }
    /**
     * Ignores inaccuracy here, so the direction is exact, while Minecraft adds random spread
     * scaled by it.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        m_20256_(v);
        double h = v.m_165924_();
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0F / Math.PI));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * 180.0F / Math.PI));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }
    /**
     * Unlike Minecraft, this adds none of the shooter's own motion to the resulting velocity.
     */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float x = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float y = -(float) Math.sin(Math.toRadians(xRot + zOffset));
        float z = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        m_6686_(x, y, z, velocity, inaccuracy);
    }
    protected boolean m_5603_(Entity entity) { return !entity.m_5833_() && entity.m_6084_() && entity.m_6087_(); }
    protected void m_6532_(HitResult result) { onHit(result); }
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) m_5790_(entityHit);
        else if (result instanceof BlockHitResult blockHit) m_8060_(blockHit);
    }
    public Entity getOwner() { return m_19749_(); }
    public void setOwner(Entity owner) { m_5602_(owner); }
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) { m_6686_(x, y, z, velocity, inaccuracy); }
    protected void m_5790_(EntityHitResult result) {}
    protected void m_8060_(BlockHitResult result) {}
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); addAdditionalSaveData(tag); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner"); readAdditionalSaveData(tag); }
    // Public varargs bridges: let callers outside the hierarchy reach the protected hooks (the tree calls them on subclasses written with Mojang names).
    public void m_6532_(HitResult result, Object... none) { m_6532_(result); }
    public void m_7378_(CompoundTag tag, Object... none) { m_7378_(tag); }
    public void m_7380_(CompoundTag tag, Object... none) { m_7380_(tag); }
}
