/*
 * Golem body model built from six cuboids, posed each frame from golem state and drawn at 0.4
 * scale. m_6839_ caches the partial tick, healing ticks, block appearance and the golem itself;
 * m_6973_ resets and then poses the head, arms and legs. m_7695_ reads the cached appearance and
 * golem to retexture with that block's sprite and tint, and the healing ticks to shift the color,
 * so m_6839_ must run first for the same golem.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import vellenix.content.GolemCoreType;
import vellenix.content.GolemEntity;

public class GolemModel extends HierarchicalModel<GolemEntity> {
    /**
     * Baked directly from create(), so each instance owns a separate part tree.
     */
    private final ModelPart root = create().m_171564_();
    private float partial;
    private int healing;
    private BlockState appearance;
    private GolemEntity rendered;

    /**
     * The texture is 128 by 128. Pivots sit at y 30 and 48 because m_7695_ shrinks everything by
     * 0.4; the left arm and leg reuse the right ones' texture offsets mirrored, and the lower body
     * cube is inflated by 0.5.
     */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-4F, -11F, -5.5F, 8F, 9F, 8F), PartPose.m_171419_(0F, 30F, -2F));
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 40)
                .m_171481_(-8F, -2F, -6F, 16F, 12F, 11F)
                .m_171514_(0, 70)
                .m_171488_(-4.5F, 10F, -3F, 9F, 5F, 6F, new CubeDeformation(0.5F)), PartPose.m_171419_(0F, 30F, 0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(60, 21)
                .m_171481_(-12F, -2.5F, -3F, 4F, 25F, 6F), PartPose.m_171419_(0F, 30F, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(60, 21).m_171480_()
                .m_171481_(8F, -2.5F, -3F, 4F, 25F, 6F), PartPose.m_171419_(0F, 30F, 0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(37, 0)
                .m_171481_(-3.5F, -3F, -3F, 6F, 16F, 5F), PartPose.m_171419_(-4F, 48F, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(37, 0).m_171480_()
                .m_171481_(-3.5F, -3F, -3F, 6F, 16F, 5F), PartPose.m_171419_(5F, 48F, 0F));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override public ModelPart m_142109_() { return root; }

    @Override
    public void m_6839_(GolemEntity golem, float walk, float walkSpeed, float partial) {
        this.partial = partial;
        healing = golem.healingTicks();
        appearance = golem.configuration().blockAppearance();
        rendered = golem;
    }

    @Override
    public void m_6973_(GolemEntity golem, float walk, float walkSpeed, float age, float yaw, float pitch) {
        // Parts keep their rotations from the last frame, so every part is reset to its baked pose
        // before new angles are applied.
        root.m_171331_().forEach(ModelPart::m_233569_);
        ModelPart head = root.m_171324_("head");
        ModelPart right = root.m_171324_("right_arm");
        ModelPart left = root.m_171324_("left_arm");
        // A golem without a task, or with negative bootup, only tilts its head down 33° and skips
        // every limb animation. Angles are given in degrees and divided by 180/π to get radians.
        if (!golem.configuration().hasTask() || golem.bootup() < 0F) {
            head.f_104203_ = 33F / (180F / (float) Math.PI);
            return;
        }
        if (golem.state().inactive()) {
            head.f_104203_ = 33F / (180F / (float) Math.PI);
        } else if (golem.bootup() > 0F) {
            head.f_104203_ = golem.bootup() / (180F / (float) Math.PI);
        } else {
            head.f_104204_ = yaw / (180F / (float) Math.PI);
            head.f_104203_ = pitch / (180F / (float) Math.PI);
        }
        // Legs swing in opposite phase on a period-13 triangle wave, up to ±1.5 radians times
        // walkSpeed.
        root.m_171324_("right_leg").f_104203_ = -1.5F * triangle(walk, 13.0F) * walkSpeed;
        root.m_171324_("left_leg").f_104203_ = 1.5F * triangle(walk, 13.0F) * walkSpeed;
        if (golem.configuration().core() == GolemCoreType.ESSENTIA) {
            // fill runs from 0.5 to 1.0 as carryLimit goes from 0 to 64 or more, so the arms roll
            // outward by (1 - fill) * 25°: 12.5° at 0, 6.25° at 32, none at 64.
            float fill = 0.5F + Math.min(64, golem.configuration().carryLimit()) / 128F;
            float amount = (1F - fill) * 25F / (180F / (float) Math.PI);
            left.f_104205_ = amount;
            right.f_104205_ = -amount;
        }
        // hitTimer peaks at 3 when actionTicks is 3 and is positive only for actionTicks 1 to 5,
        // e.g. 1 gives 1 and 6 gives 0. Arm poses take priority in this order: attack swing,
        // per-arm ticks, carrying pose, walking swing.
        int hitTimer = 3 - Math.abs(golem.actionTicks() - 3);
        if (hitTimer > 0) {
            right.f_104203_ = left.f_104203_ = -2F + 1.5F * triangle(hitTimer - partial, 5F);
        } else if (golem.leftArmTicks() > 0 || golem.rightArmTicks() > 0) {
            if (golem.leftArmTicks() > 0) left.f_104203_ = -2F + 1.5F * triangle(golem.leftArmTicks() - partial, 20F);
            if (golem.rightArmTicks() > 0) right.f_104203_ = -2F + 1.5F * triangle(golem.rightArmTicks() - partial, 20F);
        } else if (!golem.carried().m_41619_() || golem.configuration().core() == GolemCoreType.LIQUID
                || golem.configuration().core() == GolemCoreType.ESSENTIA) {
            left.f_104203_ = right.f_104203_ = -1F;
        } else {
            right.f_104203_ = (-0.2F + 1.5F * triangle(walk, 13F)) * walkSpeed;
            left.f_104203_ = (-0.2F - 1.5F * triangle(walk, 13F)) * walkSpeed;
        }
    }

    /**
     * Triangle wave in [-1, 1] for non-negative value: 1 at multiples of period and -1 halfway,
     * e.g. period 13 gives -1 at 6.5.
     */
    private static float triangle(float value, float period) {
        return (Math.abs(value % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertices, int light, int overlay,
                               float red, float green, float blue, float alpha) {
        // With a block appearance, UVs are remapped into that block's particle sprite and the
        // color is multiplied by the block's tint at the golem's position; a tint of -1 leaves the
        // color unchanged.
        if (appearance != null) {
            Minecraft minecraft = Minecraft.m_91087_();
            TextureAtlasSprite sprite = minecraft.m_91289_().m_110910_(appearance)
                    .getParticleIcon(ModelData.EMPTY);
            vertices = sprite.m_118381_(vertices);
            int color = minecraft.m_91298_().m_92577_(appearance, rendered.m_9236_(), rendered.m_20183_(), 0);
            if (color != -1) {
                red *= (color >> 16 & 255) / 255F;
                green *= (color >> 8 & 255) / 255F;
                blue *= (color & 255) / 255F;
            }
        }
        // Healing scales red and blue by 0.5 + healing / 10, e.g. healing 1 gives 0.6 while green
        // stays at 1.0, a green cast; at 5, red and blue are back to 1.0.
        if (healing > 0) {
            red *= 0.5F + healing / 10F;
            green *= Math.min(1F, 0.9F + healing / 5F);
            blue *= 0.5F + healing / 10F;
        }
        pose.m_85836_();
        // The scale is applied inside push and pop so the shrink does not carry into later drawing
        // on the same pose.
        pose.m_85841_(0.4F, 0.4F, 0.4F);
        root.m_104306_(pose, vertices, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
    }
}
