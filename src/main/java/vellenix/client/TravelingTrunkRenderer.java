/*
 * Renders the trunk entity with TravelingTrunkModel, a texture that switches while anger() is
 * positive, and an extra layer that draws the current upgrade icon on the knob. The layer reuses
 * the knob part's transform, so the icon follows the lid as the model's animation rotates it.
 * m_7546_ reshapes the whole model before drawing and uses a larger size for upgrade index 1.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.TravelingTrunkEntity;

public class TravelingTrunkRenderer extends MobRenderer<TravelingTrunkEntity, TravelingTrunkModel> {
    /**
     * Icon names indexed by upgrade(). A negative upgrade selects the empty icon instead.
     */
    private static final String[] UPGRADES = {"air", "earth", "fire", "water", "order", "entropy"};

    public TravelingTrunkRenderer(EntityRendererProvider.Context context) {
        super(context, new TravelingTrunkModel(), 0.5F);
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(
                    PoseStack pose,
                    MultiBufferSource buffers,
                    int light,
                    TravelingTrunkEntity entity,
                    float walk,
                    float amount,
                    float partial,
                    float age,
                    float yaw,
                    float pitch) {
                pose.m_85836_();
                // Follows the knob's current pivot and rotation, then offsets and shrinks the icon
                // onto its face.
                m_117386_().knob().m_104299_(pose);
                pose.m_85837_(-0.075, -0.115, -0.94301);
                pose.m_85841_(0.15F, 0.15F, 0.15F);
                var texture = ResourceLocation.parse("thaumcraft:textures/item/golem_upgrade_"
                        + (entity.upgrade() < 0 ? "empty" : UPGRADES[entity.upgrade()]) + ".png");
                var out = buffers.m_6299_(RenderType.m_110473_(texture));
                // Corners go (0,0), (1,0), (1,1), (0,1). UVs use 1 - x and 1 - y, so the texture
                // is flipped on both axes, and the normal points along +Z.
                for (int index = 0; index < 4; index++) {
                    float x = index == 1 || index == 2 ? 1.0F : 0.0F;
                    float y = index >= 2 ? 1.0F : 0.0F;
                    out.m_252986_(pose.m_85850_().m_252922_(), x, y, 0.0F).m_6122_(255, 255, 255, 255)
                            .m_7421_(1.0F - x, 1.0F - y).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
                }
                pose.m_85849_();
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(TravelingTrunkEntity entity) {
        return ResourceLocation.parse(
                "thaumcraft:textures/models/" + (entity.anger() > 0 ? "trunkangry" : "trunk") + ".png");
    }

    @Override
    protected void m_7546_(TravelingTrunkEntity entity, PoseStack pose, float partial) {
        // X and Z are scaled by 5/7·size and Y by 0.7·size. The default size 1.333… gives 0.952
        // across and 0.933 vertically. The translate that follows moves half a unit in the scaled
        // frame.
        float horizontal = 5.0F / 7.0F;
        float size = (float) (entity.upgrade() == 1 ? 1.5037593984962405 : 1.3333333333333333);
        pose.m_85841_(horizontal * size, 0.5F / horizontal * size, horizontal * size);
        pose.m_85837_(-0.5, 0.5, -0.5);
    }
}
