// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;
        public static Pickup m_36808_(int ordinal) { return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal]; }
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    private double baseDamage = 2.0D;
    private int knockback;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) { this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level); m_5602_(shooter); if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED; }

    protected abstract ItemStack m_7941_();
    public double m_36789_() { return baseDamage; }
    public void m_36781_(double damage) { this.baseDamage = damage; }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public void m_36762_(boolean crit) { this.critArrow = crit; }
    public boolean m_36792_() { return critArrow; }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128347_("damage", baseDamage); tag.m_128379_("crit", critArrow); tag.m_128344_("pickup", (byte) f_36705_.ordinal()); }
    /**
     * A tag with no damage entry sets base damage to 0.0 here, while Minecraft keeps the current
     * value.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); baseDamage = tag.m_128459_("damage"); critArrow = tag.m_128471_("crit"); f_36705_ = Pickup.m_36808_(tag.m_128445_("pickup")); }
}
