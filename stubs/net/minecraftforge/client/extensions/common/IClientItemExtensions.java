// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions: only what this mod calls, with plain bodies.
package net.minecraftforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};
    default net.minecraft.client.gui.Font getFont(ItemStack stack, FontContext context) { return null; }
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) { return null; }
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) { return false; }
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) { return original; }
    /**
     * Returns the humanoid model as is; Forge first copies the original's properties onto a
     * replacement that differs from it.
     */
    default Model getGenericArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) { return getHumanoidArmorModel(livingEntity, itemStack, equipmentSlot, original); }
    /**
     * Null in this stub; Forge's default returns the item renderer's block entity renderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
    enum FontContext { ITEM_COUNT, TOOLTIP, SELECTED_ITEM_NAME }
}
