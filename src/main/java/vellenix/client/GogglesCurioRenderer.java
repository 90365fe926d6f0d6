/*
 * Draws goggles in a curios slot by reusing one humanoid model, with its head-slot part copied
 * from the wearer's model on each call. Nothing is drawn unless the server config flag is on and
 * the slot identifier is exactly "head". Nothing is drawn either when the parent's model is not a
 * HumanoidModel.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import vellenix.config.TCConfig;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class GogglesCurioRenderer implements ICurioRenderer
{
    /**
     * Built once per renderer and changed on every render call, so its state is whatever the
     * previous call left.
     */
    private final HumanoidModel<LivingEntity> model = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(
        ModelLayers.f_171165_));

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext context, PoseStack pose,
        RenderLayerParent<T, M> parent, MultiBufferSource buffers, int light, float limbSwing, float limbAmount, float partialTicks,
        float age, float yaw, float pitch)
    {
        if (!TCConfig.SERVER.revival.gogglesHeadSlot.get() || !context.identifier().equals("head"))
            return;
        if (parent.m_7200_() instanceof HumanoidModel<?> wearer)
        {
            // Every part is switched off first, then f_102808_ alone is switched on, so only that
            // part is drawn with the goggles texture.
            model.m_8009_(false);
            model.f_102808_.f_104207_ = true;
            // Copying from the wearer's matching part makes the goggles follow it each frame. The
            // three fields below are copied from the wearer for the same reason.
            model.f_102808_.m_104315_(wearer.f_102808_);
            model.f_102610_ = wearer.f_102610_;
            model.f_102817_ = wearer.f_102817_;
            model.f_102609_ = wearer.f_102609_;
            ResourceLocation texture = ResourceLocation.parse("thaumcraft:textures/models/goggles.png");
            VertexConsumer consumer = ItemRenderer.m_115184_(buffers,
                RenderType.m_110431_(texture), false, stack.m_41790_());
            model.m_7695_(pose, consumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
