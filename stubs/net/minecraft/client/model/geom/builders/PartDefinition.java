// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new HashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose partPose) { this.cubes = cubes; this.partPose = partPose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) { PartDefinition child = new PartDefinition(cubes, pose); children.put(name, child); return child; }
    public PartDefinition m_171597_(String name) { return children.get(name); }
    public PartDefinition getChild(String name) { return m_171597_(name); }

    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new HashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes == null ? new ArrayList<>() : new ArrayList<>(cubes.cubes()), baked);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
