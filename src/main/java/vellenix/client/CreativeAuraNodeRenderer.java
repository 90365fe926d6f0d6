package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.content.AuraNodeType;
import vellenix.content.NodeJarData;

/**
 * Item renderer that draws a fixed aura node with 40 each of aer, ignis, terra and aqua, of normal
 * type. The node is drawn three times in differently rotated frames.
 */
public class CreativeAuraNodeRenderer extends BlockEntityWithoutLevelRenderer {
    private static CreativeAuraNodeRenderer instance;

    private CreativeAuraNodeRenderer() {
        super(
                Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    /**
     * Created on first use rather than at class load, since the constructor pulls renderer
     * dependencies from the running client.
     */
    public static CreativeAuraNodeRenderer instance() {
        if (instance == null) {
            instance = new CreativeAuraNodeRenderer();
        }
        return instance;
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        // The aspect set and node data are rebuilt on every call; nothing about the stack affects
        // the result.
        var aspects = new AspectAmounts();
        for (String id : new String[] {"aer", "ignis", "terra", "aqua"}) {
            aspects.add(TCAspects.catalog().require(id), 40);
        }
        var data = new NodeJarData(aspects, AuraNodeType.NORMAL, null, "");
        pose.m_85836_();
        // Moves to the block centre and doubles the scale before any of the three draws.
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_85841_(2, 2, 2);
        NodeJarRenderer.itemNode(data, pose, buffers);
        // The rotations accumulate: the second draw is turned 90 degrees about one axis, and the
        // third adds a further 90 degrees about another. The push and pop around them keep the
        // caller's pose unchanged.
        pose.m_252781_(Axis.f_252436_.m_252977_(90));
        NodeJarRenderer.itemNode(data, pose, buffers);
        pose.m_252781_(Axis.f_252529_.m_252977_(90));
        NodeJarRenderer.itemNode(data, pose, buffers);
        pose.m_85849_();
    }
}
