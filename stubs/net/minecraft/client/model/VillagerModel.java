// Stand-in for Minecraft's net.minecraft.client.model.VillagerModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends HierarchicalModel<T> implements HeadedModel, VillagerHeadModel {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart hat;
    public VillagerModel(ModelPart root) { this.root = root; this.head = root.m_171324_("head"); this.hat = head.m_171324_("hat"); }
    @Override public ModelPart m_142109_() { return root; }
    @Override public ModelPart m_5585_() { return head; }
    /**
     * Leaves the hat_rim part alone, while Minecraft's villager model also shows or hides it.
     */
    @Override public void m_7491_(boolean visible) { head.f_104207_ = visible; hat.f_104207_ = visible; }
    @Override public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
}
