// Stand-in for Minecraft's net.minecraft.client.model.AnimationUtils: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationUtils {
    /**
     * ageInTicks is ignored here; Minecraft's version then adds an idle arm sway from it.
     */
    public static void m_102102_(ModelPart leftArm, ModelPart rightArm, boolean aggressive, float attackTime, float ageInTicks) {
        float f = (float) Math.sin(attackTime * (float) Math.PI);
        float g = (float) Math.sin((1.0F - (1.0F - attackTime) * (1.0F - attackTime)) * (float) Math.PI);
        rightArm.f_104205_ = 0.0F;
        leftArm.f_104205_ = 0.0F;
        rightArm.f_104204_ = -(0.1F - f * 0.6F);
        leftArm.f_104204_ = 0.1F - f * 0.6F;
        float h = -(float) Math.PI / (aggressive ? 1.5F : 2.25F);
        rightArm.f_104203_ = h + f * 1.2F - g * 0.4F;
        leftArm.f_104203_ = h + f * 1.2F - g * 0.4F;
    }
}
