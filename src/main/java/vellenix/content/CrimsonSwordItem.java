/*
 * Thaumium-style sword on the crimson tier that shows as rare, reports two warp and is repaired
 * through VoidEquipment.repair on every inventory tick. Each hit on the server applies Weakness
 * and Hunger, except in player-versus-player fights where the server does not report PvP as
 * allowed. In every case the superclass hit handling still runs afterwards.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Crimson cult sword; hits apply short debuffs unless they would break disabled PvP. */
public class CrimsonSwordItem extends ThaumiumSwordItem implements WarpingGear {
    public CrimsonSwordItem() {
        super(CultistEquipment.CrimsonTier.INSTANCE);
    }

    @Override public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    @Override public int warp(ItemStack stack, Player player) {
        return 2;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // The superclass tick runs first, and then the void repair is applied to the same stack
        // and holder.
        super.m_6883_(stack, level, entity, slot, selected);
        VoidEquipment.repair(stack, entity);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects are skipped on the client. A mob target always gets them. Between two players
        // they apply only when a server exists and reports PvP as allowed, so a null server also
        // blocks them.
        if (!target.m_9236_().f_46443_ && !(target instanceof Player && attacker instanceof Player
            && !(target.m_20194_() != null && target.m_20194_().m_129799_()))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60)); // 3 seconds Weakness.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 120)); // 6 seconds Hunger.
        }
        // The superclass result is returned whether or not the effects were applied.
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("enchantment.special.sapgreat").m_130940_(ChatFormatting.GOLD));
    }

}
