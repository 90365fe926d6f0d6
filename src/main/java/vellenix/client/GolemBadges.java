/*
 * Draws a golem's core and upgrade badges as textured geometry in the golem's current pose. render
 * places an extruded core plate when the configuration has a core. It then places a row of flat
 * upgrade quads, one per entry in the upgrades array, each between its own pair of pose stack
 * calls. Textures are sprites taken from the item atlas. plate and quad build geometry in a unit
 * square from 0 to 1, and vertex writes each corner through the current pose.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import vellenix.content.GolemConfiguration;
import vellenix.content.GolemEntity;

public class GolemBadges
{
    /**
     * Indexed by displayedUpgrade's result. A negative result selects the "empty" texture instead.
     */
    private static final String[] UPGRADES = {"air", "earth", "fire", "water", "order", "entropy"};

    public static void render(GolemEntity entity, PoseStack pose, MultiBufferSource buffers, int light)
    {
        GolemConfiguration config = entity.configuration();
        if (config.core() != null)
        {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            // The z offset is 0.15, rising to 0.18 when the configuration is decorated with 'P'.
            pose.m_85837_(0.175 * 0.5, -1.92 * 0.5, 0.15 + (config.decorated('P') ? 0.03 : 0.0));
            pose.m_85841_(0.175F, 0.175F, 0.175F);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            // The core's enum name is lowercased with Locale.ROOT, so the sprite name does not
            // depend on the user's locale.
            ResourceLocation texture = ResourceLocation.parse("thaumcraft:item/golem_core_" + config.core().name().toLowerCase(Locale.ROOT));
            plate(pose, animatedItem(buffers, texture), light, 0.2F, 16);
            pose.m_85849_();
        }
        var upgrades = config.upgrades();
        for (int index = 0; index < upgrades.length; index++)
        {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            // Centres the row on x = -0.05 with 0.08 between badges. With three upgrades the
            // badges sit at -0.13, -0.05 and 0.03.
            pose.m_85837_(-0.05 - 0.08 * (upgrades.length - 1) / 2.0 + 0.08 * index, -1.106, 0.099);
            pose.m_85841_(0.1F, 0.1F, 0.1F);
            int visible = config.displayedUpgrade(index);
            ResourceLocation texture = ResourceLocation.parse("thaumcraft:item/golem_upgrade_" + (visible < 0 ? "empty" : UPGRADES[visible]));
            VertexConsumer out = animatedItem(buffers, texture);
            // The texture coordinates run opposite to x and y, so the sprite is mirrored on both
            // axes across the unit quad.
            vertex(out, pose, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, light, 0.0F, 0.0F, 1.0F);
            vertex(out, pose, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, light, 0.0F, 0.0F, 1.0F);
            vertex(out, pose, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, light, 0.0F, 0.0F, 1.0F);
            vertex(out, pose, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, light, 0.0F, 0.0F, 1.0F);
            pose.m_85849_();
        }
    }

    /**
     * Callers pass texture coordinates from 0 to 1. The buffer for the whole atlas is wrapped by
     * the sprite found under the given name.
     */
    private static VertexConsumer animatedItem(MultiBufferSource buffers, ResourceLocation texture)
    {
        ResourceLocation atlas = InventoryMenu.f_39692_;
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(atlas).apply(texture);
        return sprite.m_118381_(buffers.m_6299_(RenderType.m_110458_(atlas)));
    }

    /**
     * Builds a 1 by 1 plate of the given depth from a face at z = 0 and a face at z = -depth, both
     * with u mirrored, plus the edge strips. Pixels sets how many columns and rows get strips.
     */
    static void plate(PoseStack pose, VertexConsumer out, int light, float depth, int pixels)
    {
        quad(out, pose, light, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        quad(out, pose, light, 0.0F, 0.0F, -depth, 1.0F, 1.0F, -depth, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F);
        // One-pixel edge strips along each column and row give the plate its thickness
        for (int index = 0; index < pixels; index++)
        {
            float low = (float) index / pixels;
            float high = (index + 1.0F) / pixels;
            // Samples the centre of each texel. With 16 pixels, index 0 gives low 0, high 0.0625
            // and uv 0.03125, so its strips use texture coordinate 0.96875, which matches the
            // mirrored faces.
            float uv = (index + 0.5F) / pixels;
            // Each column gets a strip facing -x at low and one facing +x at high. Each row gets
            // strips facing -y and +y in the same way, for interior columns and rows too.
            quad(out, pose, light, low, 0.0F, -depth, low, 1.0F, 0.0F, 1.0F - uv, 1.0F, 1.0F - uv, 0.0F, -1.0F, 0.0F, 0.0F);
            quad(out, pose, light, high, 0.0F, -depth, high, 1.0F, 0.0F, 1.0F - uv, 1.0F, 1.0F - uv, 0.0F, 1.0F, 0.0F, 0.0F);
            quad(out, pose, light, 0.0F, low, -depth, 1.0F, low, 0.0F, 1.0F, 1.0F - uv, 0.0F, 1.0F - uv, 0.0F, -1.0F, 0.0F);
            quad(out, pose, light, 0.0F, high, -depth, 1.0F, high, 0.0F, 1.0F, 1.0F - uv, 0.0F, 1.0F - uv, 0.0F, 1.0F, 0.0F);
        }
    }

    private static void quad(VertexConsumer out, PoseStack pose, int light, float x0, float y0, float z0, float x1, float y1, float z1,
        float u0, float v0, float u1, float v1, float nx, float ny, float nz)
    {
        vertex(out, pose, x0, y0, z0, u0, v0, light, nx, ny, nz);
        // The corner order depends on which axis is held fixed. A strip with x fixed must change y
        // before z. The else order would give it two repeated corners, making a degenerate quad.
        if (nx != 0.0F)
        {
            vertex(out, pose, x0, y1, z0, u0, v1, light, nx, ny, nz);
            vertex(out, pose, x1, y1, z1, u1, v1, light, nx, ny, nz);
            vertex(out, pose, x1, y0, z1, u1, v0, light, nx, ny, nz);
        }
        else
        {
            vertex(out, pose, x1, y0, z0, u1, v0, light, nx, ny, nz);
            vertex(out, pose, x1, y1, z1, u1, v1, light, nx, ny, nz);
            vertex(out, pose, x0, y1, z1, u0, v1, light, nx, ny, nz);
        }
    }

    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z, float u, float v, int light, float nx,
        float ny, float nz)
    {
        // The pose is read on every vertex, so whatever transform is current at the call applies.
        // The remaining attributes are constants.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }

    private GolemBadges()
    {
    }
}
