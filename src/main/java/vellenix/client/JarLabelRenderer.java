/*
 * Renders the jar label item with a custom item renderer. wrap replaces the item's baked model
 * with a LabelModel whose m_7521_ override returns true, and instance supplies the single
 * renderer. Drawing renders the underlying model at the block centre and flushes it, then draws
 * the first stored aspect's texture as a colored quad on both faces of the label. Override
 * resolution still works because the wrapper wraps whatever model the original overrides pick, so
 * the renderer can unwrap it again.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.BakedModelWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.JarLabelItem;

/** Re-renders the item, layering the stored aspect's colored tag over the label. */
public class JarLabelRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Model last passed to wrap, used when the resolved model is not a LabelModel; nothing is
     * drawn until wrap has run.
     */
    private static BakedModel base;
    private static JarLabelRenderer instance;

    private JarLabelRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
            Minecraft.m_91087_().m_167973_());
    }

    /**
     * Created on first use, once the client exists to supply the constructor's arguments.
     */
    public static JarLabelRenderer instance() {
        if (instance == null)
            instance = new JarLabelRenderer();
        return instance;
    }

    public static BakedModel wrap(BakedModel model) {
        base = model;
        return new LabelModel(model);
    }

    private static class LabelModel extends BakedModelWrapper<BakedModel> {

        LabelModel(BakedModel model) {
            super(model);
        }

        @Override
        public boolean m_7521_() {
            return true;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack,
                boolean applyLeftHandTransform) {
            // Applies the wrapped model's display transform but returns the wrapper, so its
            // custom-render flag stays in effect.
            originalModel.applyTransform(context, poseStack, applyLeftHandTransform);
            return this;
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            return List.of(this);
        }

        @Override
        public ItemOverrides m_7343_() {
            return new ItemOverrides() {
                @Override
                public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level,
                        LivingEntity entity, int seed) {
                    // Resolves overrides on the wrapped model; a null or unchanged result keeps
                    // this wrapper, and any other variant is wrapped anew so the renderer can
                    // still unwrap it.
                    BakedModel next = originalModel.m_7343_().m_173464_(
                        originalModel, stack, level, entity, seed);
                    return next == null || next == originalModel ? LabelModel.this : new LabelModel(next);
                }
            };
        }

        BakedModel baseModel() {
            return originalModel;
        }
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        if (base == null)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // Resolves the stack's model with overrides, then unwraps it so the base draw uses the
        // plain variant instead of a LabelModel flagged for this renderer.
        var wrapped = mc.m_91291_().m_174264_(stack, mc.f_91073_, null, 0);
        BakedModel model = wrapped instanceof LabelModel labeled ? labeled.baseModel() : base;
        poseStack.m_85836_();
        // Move to the block centre before drawing the base model.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        mc.m_91291_().m_115143_(stack, ItemDisplayContext.NONE, false, poseStack, buffers,
            light, overlay, model);
        poseStack.m_85849_();
        // Flush the base pass before drawing the aspect overlay.
        if (buffers instanceof MultiBufferSource.BufferSource source)
            source.m_109911_();
        // Items that are not JarLabelItem, or labels with no stored aspects, stop after the base
        // model.
        if (!(stack.m_41720_() instanceof JarLabelItem label))
            return;
        AspectAmounts aspects = label.storedAspects(stack);
        if (aspects.isEmpty())
            return;
        // Only the first aspect in the stored map's key order is shown.
        Aspect aspect = aspects.view().keySet().iterator().next();
        int color = aspect.color();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(aspect.texture()));
        // Aspect quad on both sides of the label, spanning 22..46 by 18..42 of 64.
        for (int face : new int[] {-1, 1}) {
            // Each face sits 0.034 in front of or behind the centre plane, spanning x 0.34375 to
            // 0.71875. The back face swaps u so the texture reads the same way from behind, and
            // the normal points along that face's z.
            float z = 0.5f + face * 0.034f;
            vertex(out, poseStack, 22 / 64f, 18 / 64f, z, face < 0 ? 1 : 0, 1, color, light, overlay, face);
            vertex(out, poseStack, 46 / 64f, 18 / 64f, z, face < 0 ? 0 : 1, 1, color, light, overlay, face);
            vertex(out, poseStack, 46 / 64f, 42 / 64f, z, face < 0 ? 0 : 1, 0, color, light, overlay, face);
            vertex(out, poseStack, 22 / 64f, 42 / 64f, z, face < 0 ? 1 : 0, 0, color, light, overlay, face);
        }
        // Ends the batch for the aspect render type immediately, as was done for the base pass.
        if (buffers instanceof MultiBufferSource.BufferSource source)
            source.m_109912_(RenderType.m_110473_(aspect.texture()));
    }

    /**
     * Emits one vertex through the pose matrices: the packed RGB is split into bytes with full
     * alpha, and the normal is (0, 0, normal).
     */
    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z,
            float u, float v, int color, int light, int overlay, int normal) {
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
            .m_6122_((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, 255)
            .m_7421_(u, v).m_86008_(overlay).m_85969_(light)
            .m_252939_(pose.m_85850_().m_252943_(), 0, 0, normal).m_5752_();
    }
}
