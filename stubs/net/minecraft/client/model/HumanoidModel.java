// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) { this(root, RenderType::m_110458_); }
    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.m_171469_(0.5F)), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.m_171419_(-5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.m_171419_(5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.m_171419_(-1.9F, 12.0F + yOffset, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.m_171419_(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    /**
     * Empty here, so no pose is computed; Minecraft's humanoid model sets head, arm and leg
     * rotations, crouching and item poses from these arguments.
     */
    @Override public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
    /**
     * Empty here; Minecraft's version records the entity's swim amount for this frame.
     */
    @Override public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) { }
    /**
     * Draws all seven parts at full size, whereas Minecraft scales the head and body parts
     * separately when the young flag is set.
     */
    @Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (ModelPart part : new ModelPart[] {f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_}) part.m_104306_(pose, buffer, light, overlay, red, green, blue, alpha);
    }
    public void m_8009_(boolean visible) { f_102808_.f_104207_ = visible; f_102809_.f_104207_ = visible; f_102810_.f_104207_ = visible; f_102811_.f_104207_ = visible; f_102812_.f_104207_ = visible; f_102813_.f_104207_ = visible; f_102814_.f_104207_ = visible; }
    public ModelPart m_5585_() { return f_102808_; }

    public enum ArmPose {
        EMPTY(false), ITEM(false), BLOCK(false), BOW_AND_ARROW(true), THROW_SPEAR(false), CROSSBOW_CHARGE(true), CROSSBOW_HOLD(true), SPYGLASS(false), TOOT_HORN(false), BRUSH(false);
        private final boolean twoHanded;
        ArmPose(boolean twoHanded) { this.twoHanded = twoHanded; }
        /**
         * Returns null here; under Forge the enum is extended at load time and this yields a new
         * constant.
         */
        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) { return null; }
    }
}
