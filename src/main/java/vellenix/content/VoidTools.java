/*
 * Builds the void-tier tool items: create maps each VoidEquipment.Tool kind to a private subclass
 * of the matching Thaumium pickaxe, axe, shovel, hoe or sword class, built on
 * VoidToolTier.INSTANCE. Every subclass mixes in WarpingTool, so each reports a warp of 1. Each
 * one also hands its stack and holder to VoidEquipment.repair from m_6883_. The four tools call
 * VoidEquipment.weaken with 80 on left-click, while the sword calls it with 60 from m_7579_ and
 * adds a gold tooltip line.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VoidTools {
    private VoidTools() {

    }

    /**
     * Returns a new item object on every call. The switch expression has no default, so a new Tool
     * constant needs a case here or this will not compile.
     */
    public static Item create(VoidEquipment.Tool type) {
        return switch (type) {
            case PICKAXE -> new Pick();
            case AXE -> new Axe();
            case SHOVEL -> new Shovel();
            case HOE -> new Hoe();
            case SWORD -> new Sword();
        };
    }

    /**
     * The default method fixes warp at 1 whatever the stack or wearer, so none of the five
     * subclasses overrides it.
     */
    private interface WarpingTool extends WarpingGear {
        @Override
        default int warp(ItemStack stack, Player wearer) {
            return 1;
        }
    }

    private static class Pick extends ThaumiumTools.Pick implements WarpingTool {
        Pick() {
            super(VoidToolTier.INSTANCE);
        }

        /**
         * Repairs on every call whatever the slot or inUse flag, and does not call super, so the
         * parent's version of this hook is replaced. The other four classes repeat this same
         * override.
         */
        @Override
        public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean inUse) {
            VoidEquipment.repair(stack, holder);
        }

        /**
         * Weakens the clicked entity with 80 before the hit. Returning false lets Forge carry on
         * with the normal attack, so the tool still deals its damage. Axe, Shovel and Hoe do the
         * same.
         */
        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
            VoidEquipment.weaken(target, player, 80);
            return false;
        }
    }

    private static class Axe extends ThaumiumTools.Axe implements WarpingTool {
        Axe() {
            super(VoidToolTier.INSTANCE);
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean inUse) {
            VoidEquipment.repair(stack, holder);
        }

        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
            VoidEquipment.weaken(target, player, 80);
            return false;
        }
    }

    private static class Shovel extends ThaumiumTools.Shovel implements WarpingTool {
        Shovel() {
            super(VoidToolTier.INSTANCE);
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean inUse) {
            VoidEquipment.repair(stack, holder);
        }

        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
            VoidEquipment.weaken(target, player, 80);
            return false;
        }
    }

    private static class Hoe extends ThaumiumTools.Hoe implements WarpingTool {
        Hoe() {
            super(VoidToolTier.INSTANCE);
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean inUse) {
            VoidEquipment.repair(stack, holder);
        }

        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
            VoidEquipment.weaken(target, player, 80);
            return false;
        }
    }

    private static class Sword extends ThaumiumSwordItem implements WarpingTool {
        Sword() {
            super(VoidToolTier.INSTANCE);
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean inUse) {
            VoidEquipment.repair(stack, holder);
        }

        /**
         * The sword weakens with 60 here instead of on left-click, and still returns whatever the
         * superclass result is.
         */
        @Override
        public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            VoidEquipment.weaken(target, attacker, 60);
            return super.m_7579_(stack, target, attacker);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lore, TooltipFlag advanced) {
            // Added before calling super, so the sapless line appears above the lines the
            // superclass appends.
            lore.add(Component.m_237115_("enchantment.special.sapless").m_130940_(ChatFormatting.GOLD));
            super.m_7373_(stack, level, lore, advanced);
        }
    }
}
