// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int f_31986_;
    private UUID thrower;
    private UUID target;
    public final float f_31983_;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); this.f_31983_ = f_19796_.m_188501_() * (float) Math.PI * 2.0F; }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(level, x, y, z, stack, 0.0D, 0.2D, 0.0D); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) { this(null, level); m_6034_(x, y, z); m_20334_(dx, dy, dz); m_32045_(stack); }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public int m_32059_() { return age; }
    public float m_32008_(float partial) { return (age + partial) / 20.0F + f_31983_; }
    public void m_32010_(int delay) { this.f_31986_ = delay; }
    public void m_32060_() { this.f_31986_ = 0; }
    /**
     * Sets the delay to 0 here, allowing pickup; Minecraft sets a delay that blocks pickup for
     * good.
     */
    public void m_32061_() { this.f_31986_ = 0; }
    public boolean m_32063_() { return f_31986_ > 0; }
    public void m_149678_() { this.age = -32768; }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }
    public Entity m_19749_() { return null; }
    /**
     * Writes no Health, Thrower or Owner tags, which Minecraft's save also stores.
     */
    @Override public void m_7380_(CompoundTag tag) { tag.m_128376_("Age", (short) age); tag.m_128376_("PickupDelay", (short) f_31986_); tag.m_128405_("Lifespan", lifespan); if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag())); }
    @Override public void m_7378_(CompoundTag tag) { age = tag.m_128448_("Age"); if (tag.m_128441_("PickupDelay")) f_31986_ = tag.m_128448_("PickupDelay"); if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan"); item = ItemStack.m_41712_(tag.m_128469_("Item")); }
    public void setPickUpDelay(int delay) { m_32010_(delay); }
    public ItemStack getItem() { return m_32055_(); }
}
