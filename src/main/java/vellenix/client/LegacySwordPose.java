/*
 * Supplies a custom arm pose and first-person hand transform for one item. getArmPose returns the
 * BLOCK pose only while the entity's m_6117_ is true and its m_7655_ matches the queried hand, and
 * the ITEM pose otherwise. BLOCK's lambda then reshapes the matching arm on the model.
 * applyForgeHandTransform works out which arm holds the m_7655_ hand, and only for that arm, while
 * m_6117_ holds, applies its own translations and rotations and returns true.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Thaumcraft 4 held-sword block pose, driven as a first-person hand transform by Forge. */
public class LegacySwordPose implements IClientItemExtensions {
    /**
     * The lambda halves the arm's f_104203_ and subtracts 0.3π, so an incoming 0.2 becomes 0.1 −
     * 0.942 ≈ −0.842, and it zeroes f_104204_; the side argument picks f_102811_ for RIGHT and
     * f_102812_ otherwise.
     */
    private static final HumanoidModel.ArmPose BLOCK = HumanoidModel.ArmPose.create("TC4_SWORD_BLOCK", false,
            (model, entity, side) -> {
                ModelPart arm = side == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
                arm.f_104203_ = arm.f_104203_ * 0.5f - (float) Math.PI * 0.3f;
                arm.f_104204_ = 0f;
            });

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return entity.m_6117_() && entity.m_7655_() == hand ? BLOCK : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
            float partialTick, float equipProcess, float swingProcess) {
        // The main hand maps to m_5737_ and the off hand to m_5737_().m_20828_(), so the result
        // can be compared directly with the arm being drawn.
        HumanoidArm usedArm = player.m_7655_() == InteractionHand.MAIN_HAND
                ? player.m_5737_() : player.m_5737_().m_20828_();
        // Returning false leaves Forge's default transform in place for other arms, or when
        // m_6117_ is false.
        if (!player.m_6117_() || usedArm != arm) {
            return false;
        }
        // side mirrors the x offsets and the rotation angles for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // equipProcess lowers the item: at 0 the y offset is −0.52, at 1 it is −1.12.
        pose.m_252880_(side * 0.56f, -0.52f - equipProcess * 0.6f, -0.72f);
        pose.m_252880_(side * -0.5f, 0.2f, 0f);
        // The three rotations compose in this order: ±30° about f_252436_, −80° about f_252529_,
        // then ±60° about f_252436_. Reordering them changes the pose, because rotations don't
        // commute.
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 30));
        pose.m_252781_(Axis.f_252529_.m_252977_(-80f));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 60));
        return true;
    }
}
