// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34328_() { return Monster.m_33035_().m_22268_(Attributes.f_22277_, 35.0D).m_22268_(Attributes.f_22279_, 0.23D).m_22268_(Attributes.f_22281_, 3.0D).m_22268_(Attributes.f_22284_, 2.0D).m_22266_(Attributes.f_22287_); }
    /**
     * Empty in this stub, while Minecraft's Zombie registers its attack and target goals in this
     * method.
     */
    protected void m_6878_() {}
    protected boolean m_5884_() { return true; }
    protected boolean m_7593_() { return true; }
    protected ItemStack m_5728_() { return ItemStack.f_41583_; }
    @Override public boolean m_6162_() { return baby; }
    @Override public void m_6863_(boolean baby) { this.baby = baby; }
}
