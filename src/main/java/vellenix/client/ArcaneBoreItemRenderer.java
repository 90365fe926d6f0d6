/*
 * Draws the bore and its base as items by passing placeholder block entities, at the origin with
 * default block states, to the block renderers. The lazily made single instance owns both
 * renderers and both placeholders. The item stack decides which renderer draws.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.ArcaneBoreBaseBlockEntity;
import vellenix.content.ArcaneBoreBlockEntity;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

// Draws the bore and its base as items, using the same renderers as the placed blocks.
public class ArcaneBoreItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static ArcaneBoreItemRenderer instance;
    /**
     * The bore renderer's constructor does not use its context, so null is accepted.
     */
    private final ArcaneBoreRenderer boreRenderer = new ArcaneBoreRenderer(null);
    private final ArcaneBoreBaseRenderer baseRenderer = new ArcaneBoreBaseRenderer(null);
    /**
     * These placeholders are never placed in a level. They only supply state for the renderers.
     */
    private final ArcaneBoreBlockEntity bore = new ArcaneBoreBlockEntity(BlockPos.f_121853_,
            TCArcane.ARCANE_BORE.get().m_49966_());
    private final ArcaneBoreBaseBlockEntity base = new ArcaneBoreBaseBlockEntity(BlockPos.f_121853_,
            TCArcane.ARCANE_BORE_BASE.get().m_49966_());

    private ArcaneBoreItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public static ArcaneBoreItemRenderer instance() {
        if (instance == null) instance = new ArcaneBoreItemRenderer();
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transform, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
        boolean isBase = stack.m_150930_(TCItems.ARCANE_BORE_BASE.get());
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        // turn the model around its centre; the bore is lowered further than the base
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
        poseStack.m_85837_(-0.5, isBase ? -0.5 : -0.75, -0.5);
        // The partial tick is 0, so any motion between ticks is frozen.
        if (isBase) baseRenderer.m_6922_(base, 0, poseStack, buffer, light, overlay);
        else boreRenderer.m_6922_(bore, 0, poseStack, buffer, light, overlay);
        poseStack.m_85849_();
    }
}
