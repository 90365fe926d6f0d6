/*
 * Builds a humanoid armour model from baked void robe geometry, with one variant for the chest
 * piece and one for the legs piece. Before each draw, prepare copies the pose of the model being
 * replaced, sets each part's flag only for the slot being drawn, swings the legs piece's robe
 * panels from the wearer's walk cycle, and overrides the arm angles of zombies and skeletons. The
 * render method then draws f_102808_ in its own scaled group and the other parts in a second
 * group.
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

/**
 * A player-shaped void robe with swinging robe panels on the legs piece; zombies and
 * skeletons wearing it hold their arms forward.
 */
public class VoidRobeModel extends HumanoidModel<LivingEntity> {
    /**
     * True selects the chest geometry; false selects the legs piece, the only variant whose body
     * part carries the panel children that prepare rotates.
     */
    private final boolean chest;

    public VoidRobeModel(boolean chest) {
        // The same flag picks the geometry, so a model built with false must contain front0,
        // front1, back0, back1 and back2 children for each side "l" and "r".
        super(VoidRobeGeometry.bake(chest));
        this.chest = chest;
    }

    /** Copies the original model's pose, shows the slot's parts, and swings the robe panels. */
    public void prepare(LivingEntity wearer, EquipmentSlot slot, HumanoidModel<?> anchor) {
        // The anchor's pose is copied first, so the flags and angles set below overwrite the
        // copied values rather than being overwritten by them.
        ForgeHooksClient.copyModelProperties(anchor, this);
        m_8009_(false);
        f_102808_.f_104207_ = f_102809_.f_104207_ = slot == EquipmentSlot.HEAD;
        // The body part shows for both CHEST and LEGS because the legs piece hangs its robe panels
        // from it.
        f_102810_.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        f_102812_.f_104207_ = f_102811_.f_104207_ = slot == EquipmentSlot.CHEST;
        f_102814_.f_104207_ = f_102813_.f_104207_ = slot == EquipmentSlot.LEGS;

        float partial = Minecraft.m_91087_().m_91296_();
        float tick = wearer.f_19797_ + partial;
        // The interpolated walk position, tripled when m_6162_ is true so the panel cycle runs
        // three times as fast.
        float limb = wearer.f_267362_.m_267590_(partial) * (wearer.m_6162_() ? 3 : 1);
        float swing = wearer.m_20159_() ? 0 : Math.min(1, wearer.f_267362_.m_267711_(partial));
        // min(cos x, cos(x+π)) equals -|cos x|, so arc stays between -1.4·swing and 0; for
        // example, x = 0 with swing 1 gives -1.4.
        float arc = Math.min(Mth.m_14089_(limb * 0.6662F),
                Mth.m_14089_(limb * 0.6662F + (float) Math.PI)) * 1.4F * swing;
        // Only the legs piece carries the robe panels.
        if (!chest) {
            for (String side : new String[] { "l", "r" }) {
                // Front panels take arc plus a fixed offset and back panels take the negated arc,
                // so the front and back panels swing in opposite directions.
                f_102810_.m_171324_("front0_" + side).f_104203_ = arc - 0.1047198F;
                f_102810_.m_171324_("front1_" + side).f_104203_ = arc - 0.3316126F;
                f_102810_.m_171324_("back0_" + side).f_104203_ = -arc + 0.1047198F;
                f_102810_.m_171324_("back1_" + side).f_104203_ = f_102810_.m_171324_("back2_" + side).f_104203_ =
                        -arc + 0.2268928F;
            }
        }

        // Zombies and skeletons hold both arms raised forward, with a lunge driven by stage and a
        // small sway driven by tick.
        if (wearer instanceof Zombie || wearer instanceof AbstractSkeleton) {
            float stage = wearer.m_21324_(partial);
            // lunge is 0 at stage 0 and 1 and peaks at 1 when stage is 0.5; eased peaks earlier,
            // at stage ≈ 0.293, where 1-(1-s)² = 0.5.
            float lunge = Mth.m_14031_(stage * (float) Math.PI);
            float eased = Mth.m_14031_((1 - (1 - stage) * (1 - stage)) * (float) Math.PI);
            float out = Mth.m_14089_(tick * 0.09F) * 0.05F + 0.05F;
            float rock = Mth.m_14031_(tick * 0.067F) * 0.05F;
            f_102811_.f_104204_ = -0.1F + lunge * 0.6F;
            f_102812_.f_104204_ = 0.1F - lunge * 0.6F;
            f_102811_.f_104205_ = out;
            f_102812_.f_104205_ = -out;
            // -1.5707964 is -π/2, a quarter turn that raises the arm forward; rock is added here
            // and subtracted below, so the two arms sway out of step.
            f_102811_.f_104203_ = -1.5707964F - lunge * 1.2F + eased * 0.4F + rock;
            f_102812_.f_104203_ = -1.5707964F - lunge * 1.2F + eased * 0.4F - rock;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
            float r, float g, float b, float a) {
        pose.m_85836_();
        // When f_102610_ is set, the first part is drawn at 0.75 scale and shifted 1 on y;
        // otherwise it is enlarged by 1%.
        if (f_102610_) {
            pose.m_85841_(0.75F, 0.75F, 0.75F);
            pose.m_252880_(0, 1, 0);
        } else {
            pose.m_85841_(1.01F, 1.01F, 1.01F);
        }
        f_102808_.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();

        pose.m_85836_();
        if (f_102610_) {
            pose.m_85841_(0.5F, 0.5F, 0.5F);
            pose.m_85837_(0, 1.5, 0);
        }
        // f_102809_ is drawn in this group rather than beside f_102808_, so it takes this group's
        // scale instead of the 1.01.
        for (ModelPart part : new ModelPart[] { f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_ }) {
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }
        pose.m_85849_();
    }
}
