// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.m_171558_(), PartPose.f_171404_);
    public MeshDefinition() { }
    public PartDefinition m_171576_() { return root; }
    public PartDefinition getRoot() { return root; }
}
