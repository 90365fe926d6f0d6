/*
 * Draws item forms of three block kinds by reusing their block renderers' static draw methods,
 * through one lazily created renderer instance. A stack whose item is not a BlockItem for one of
 * those blocks produces no drawing.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.EldritchCrabSpawnerBlock;
import vellenix.content.EldritchCrystalBlock;
import vellenix.content.EldritchMonumentBlock;

public class EldritchItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created on the first instance() call, because the superclass constructor reads two values
     * from the running Minecraft client.
     */
    private static EldritchItemRenderer instance;

    private EldritchItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public static EldritchItemRenderer instance() {
        if (instance == null) instance = new EldritchItemRenderer();
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transform, PoseStack poseStack,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Crystals are drawn facing UP with a 0 argument; crab spawners first draw the block's
        // state through the client's block renderer, then the spawner overlay facing NORTH.
        if (stack.m_41720_() instanceof BlockItem bi) {
            if (bi.m_40614_() instanceof EldritchCrystalBlock)
                EldritchCrystalRenderer.draw(Direction.UP, 0, poseStack, buffer, packedLight, packedOverlay);
            else if (bi.m_40614_() instanceof EldritchCrabSpawnerBlock) {
                Minecraft.m_91087_().m_91289_().m_110912_(bi.m_40614_().m_49966_(),
                        poseStack, buffer, packedLight, packedOverlay);
                EldritchCrabSpawnerRenderer.draw(Direction.NORTH, poseStack, buffer, packedLight, packedOverlay);
            } else if (bi.m_40614_() instanceof EldritchMonumentBlock monument) {
                // Push and pop keep the downward shift of 2 for obelisk and segment kinds from
                // reaching later draws; other kinds are drawn unshifted.
                poseStack.m_85836_();
                if (monument.kind() == EldritchMonumentBlock.Kind.OBELISK
                        || monument.kind() == EldritchMonumentBlock.Kind.SEGMENT)
                    poseStack.m_252880_(0, -2, 0);
                EldritchMonumentRenderer.draw(monument.kind(), false, 0, null, 0, poseStack, buffer, packedLight, packedOverlay);
                poseStack.m_85849_();
            }
        }
    }
}
