/*
 * Builds a humanoid armor model for cultist gear from CultistArmorGeometry. On each use it copies
 * the wearer's pose from a parent model, shows only the parts for the equipped slot, and re-angles
 * named cloth pieces so they swing with the legs. prepare must run before rendering, because the
 * render method draws whatever visibility and rotations prepare left on the parts. For zombies and
 * skeletons it also replaces both arm rotations with a reaching pose.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.client.ForgeHooksClient;

import vellenix.content.CultistEquipment;

public class CultistArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Picks which named cloth pieces prepare animates; ROBE has its own branch.
     */
    private final CultistEquipment.Style style;
    /**
     * True for the chest model; together with style it chooses between the robe skirt branch and
     * the cloak branch in prepare.
     */
    private final boolean chest;

    public CultistArmorModel(CultistEquipment.Style style, boolean chest) {
        // The part tree is baked from style and chest, so every child name passed to angle must
        // exist in that geometry for the same combination.
        super(CultistArmorGeometry.bake(style, chest));
        this.style = style;
        this.chest = chest;
    }

    public void prepare(LivingEntity entity, EquipmentSlot slot, HumanoidModel<?> parent) {
        // Copying first makes the parent's pose the base; the later steps overwrite only
        // visibility and selected rotations.
        ForgeHooksClient.copyModelProperties(parent, this);
        m_8009_(false);
        // Each part is shown only for its slot: HEAD shows the first two parts, CHEST shows the
        // body and both arms, and LEGS shows the body and both legs. The body is shared because
        // both the chest and leg cloth hang from it.
        f_102808_.f_104207_ = slot == EquipmentSlot.HEAD;
        f_102809_.f_104207_ = f_102808_.f_104207_;
        f_102810_.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        f_102811_.f_104207_ = f_102812_.f_104207_ = slot == EquipmentSlot.CHEST;
        f_102813_.f_104207_ = f_102814_.f_104207_ = slot == EquipmentSlot.LEGS;

        // The robe sways with the leg swing instead of remaining static.
        float partial = Minecraft.m_91087_().m_91296_();
        // Speed is forced to zero when m_20159_ is true and is otherwise capped at 1, so each
        // swing term below stays within plus or minus 1.4.
        float speed = entity.m_20159_() ? 0.0F : Math.min(1.0F, entity.f_267362_.m_267711_(partial));
        // The walk position is tripled when m_6162_ is true, so the cloth swings three times as
        // often over the same distance.
        float position = entity.f_267362_.m_267590_(partial) * (entity.m_6162_() ? 3 : 1);
        float swing = Mth.m_14089_(position * 0.6662F) * 1.4F * speed;
        float opposite = Mth.m_14089_(position * 0.6662F + (float) Math.PI) * 1.4F * speed;
        // Cosine shifted by pi gives opposite = -swing, so forwardSwing is -|swing| and never
        // positive; a swing of 0.7 gives -0.7, and the skirt tilts the same way on every step.
        float forwardSwing = Math.min(swing, opposite);
        // Front flaps get the forward swing plus a fixed rest tilt and back flaps get its
        // negation, so front and back open apart as the legs move. Robe chests and non-robe leg
        // models animate nothing.
        if (style == CultistEquipment.Style.ROBE && !chest) {
            for (String side : new String[]{"left", "right"}) {
                angle("front1_" + side, forwardSwing - 0.1047198F);
                angle("front2_" + side, forwardSwing - 0.3316126F);
                angle("back1_" + side, -forwardSwing + 0.1047198F);
                angle("back2_" + side, -forwardSwing + 0.2268928F);
                angle("back3_" + side, -forwardSwing + 0.2268928F);
            }
        } else if (style != CultistEquipment.Style.ROBE && chest) {
            // The leader's leg cloths follow each leg through swing and opposite; the cloaks take
            // half of forwardSwing, so they trail less than the skirt.
            if (style == CultistEquipment.Style.LEADER) {
                angle("leg_cloth_right", swing - 0.1047198F);
                angle("leg_cloth_left", opposite - 0.1047198F);
            } else {
                angle("front1", forwardSwing - 0.1047198F);
                angle("front2", forwardSwing - 0.3316126F);
            }
            angle("cloak1", -forwardSwing / 2.0F + 0.1396263F);
            angle("cloak2", -forwardSwing / 2.0F + 0.3069452F);
            angle("cloak3", -forwardSwing / 2.0F + 0.4465716F);
        }

        // The arms are forced into a forward reach. Pitch starts at -pi/2, attack progress pulls
        // it further, the age-driven terms keep it drifting, and the two arms get mirrored yaw and
        // roll.
        if (entity instanceof Zombie || entity instanceof AbstractSkeleton) {
            float attack = entity.m_21324_(partial);
            float forward = Mth.m_14031_(attack * (float) Math.PI);
            // 1-(1-a)^2 eases out, so glide peaks earlier than forward; at attack 0.5, forward is
            // sin(pi/2)=1 and glide is sin(0.75pi), about 0.71.
            float glide = Mth.m_14031_((1.0F - (1.0F - attack) * (1.0F - attack)) * (float) Math.PI);
            float age = entity.f_19797_ + partial;
            float sway = Mth.m_14089_(age * 0.09F) * 0.05F + 0.05F;
            float oscillation = Mth.m_14031_(age * 0.067F) * 0.05F;
            f_102811_.f_104204_ = -(0.1F - forward * 0.6F);
            f_102812_.f_104204_ = 0.1F - forward * 0.6F;
            f_102811_.f_104205_ = sway;
            f_102812_.f_104205_ = -sway;
            f_102811_.f_104203_ = -1.5707964F - forward * 1.2F + glide * 0.4F + oscillation;
            f_102812_.f_104203_ = -1.5707964F - forward * 1.2F + glide * 0.4F - oscillation;
        }
    }

    /**
     * Looks up the named child of the body part and sets only f_104203_, leaving the child's other
     * rotations as baked or copied.
     */
    private void angle(String name, float value) {
        f_102810_.m_171324_(name).f_104203_ = value;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // Two separate push/pop blocks keep the first part's scale from leaking into the others.
        pose.m_85836_();
        // With f_102610_ set, the first part is drawn at 0.75 and shifted one unit on y, and the
        // rest at 0.5 shifted 1.5. Otherwise the first part is enlarged by 1% and the rest draw
        // unscaled.
        if (f_102610_) {
            pose.m_85841_(0.75F, 0.75F, 0.75F);
            pose.m_252880_(0.0F, 1.0F, 0.0F);
        } else {
            pose.m_85841_(1.01F, 1.01F, 1.01F);
        }
        f_102808_.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
        pose.m_85836_();
        if (f_102610_) {
            pose.m_85841_(0.5F, 0.5F, 0.5F);
            pose.m_85837_(0.0D, 1.5D, 0.0D);
        }
        // f_102809_ is drawn here and does not get the first block's scale, even though it shares
        // visibility with f_102808_.
        for (ModelPart part : new ModelPart[]{f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_}) {
            part.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        }
        pose.m_85849_();
    }
}
