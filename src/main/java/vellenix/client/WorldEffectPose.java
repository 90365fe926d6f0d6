/*
 * Builds a new PoseStack whose top entry holds the values of both matrices from the given stack's
 * top entry.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

public class WorldEffectPose {
    public static PoseStack copy(PoseStack pose) {
        PoseStack copy = new PoseStack();
        copy.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
        copy.m_85850_().m_252943_().set(pose.m_85850_().m_252943_());
        return copy;
    }

    private WorldEffectPose() {}
}
