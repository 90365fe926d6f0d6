// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;
    /**
     * Reads no overlay parts, unlike Minecraft.
     */
    public PlayerModel(ModelPart root, boolean slim) { super(root, RenderType::m_110473_); this.slim = slim; }
}
