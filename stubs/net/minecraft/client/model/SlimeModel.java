// Stand-in for Minecraft's net.minecraft.client.model.SlimeModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class SlimeModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    public SlimeModel(ModelPart root) { this.root = root; }
    @Override public ModelPart m_142109_() { return root; }
    @Override public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
}
