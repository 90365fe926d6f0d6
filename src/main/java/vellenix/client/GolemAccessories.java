package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import vellenix.content.GolemEntity;

/**
 * Draws the decorations a golem wears ("HGBFRVPM": hat, glasses, bowtie, fez, dart launcher,
 * visor, armour plate, mace). Each one is a small cube model fixed to a golem model part, so it
 * follows that part's animation, and is textured with its decoration item's sprite.
 */
public class GolemAccessories {
    /** Decoration letters in item order; NAMES and HOSTS follow the same order. */
    private static final String IDS = "HGBFRVPM";
    /**
     * NAMES and HOSTS line up with IDS by position, so a new decoration needs an entry at the same
     * index in all three. NAMES completes the sprite path. HOSTS must name a part of the golem
     * model's root.
     */
    private static final String[] NAMES = {"hat", "glasses", "bowtie", "fez", "dart", "visor", "armor", "mace"};
    private static final String[] HOSTS = {"head", "head", "body", "head", "left_arm", "head", "body", "right_arm"};

    /**
     * Indexed by a decoration's position in IDS, which is the same index render uses for NAMES and
     * HOSTS.
     */
    private final ModelPart[] parts = new ModelPart[IDS.length()];

    public GolemAccessories() {
        // Coordinates are in the golem model's units (built at 2.5 times size) relative to each
        // host part's pivot, like GolemModel's own cubes.
        parts[0] = bake(CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-5.5F, -12, -7, 11, 1, 11)
                .m_171514_(0, 12).m_171481_(-4, -19, -5.5F, 8, 7, 8));
        parts[1] = bake(CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.5F, -8, -6.5F, 9, 2, 1));
        parts[2] = bake(CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.5F, -1.5F, -7, 5, 3, 1));
        MeshDefinition fez = new MeshDefinition();
        PartDefinition cap = fez.m_171576_().m_171599_("main", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3, -15, -4.5F, 6, 4, 6), PartPose.f_171404_);
        // The tassel hangs from the cap's top edge and swings about that point.
        cap.m_171599_("tassel", CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(0, 0, -0.5F, 1, 4, 1),
                PartPose.m_171419_(2.5F, -15, -1.5F));
        // The fez gets its own mesh so the tassel is a child of "main" and can be looked up and
        // posed through parts[3].
        parts[3] = LayerDefinition.m_171565_(fez, 64, 64).m_171564_().m_171324_("main");
        parts[4] = bake(CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(8.5F, -6, -3, 3, 3, 7)
                .m_171514_(0, 12).m_171481_(9.5F, -5, -6, 1, 1, 3));
        parts[5] = bake(CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.5F, -9, -7, 9, 4, 1));
        parts[6] = bake(CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-7, 0, -7, 14, 9, 1));
        parts[7] = bake(CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-10.5F, 19, -10, 1, 1, 12)
                .m_171514_(0, 16).m_171481_(-12, 17.5F, -14, 4, 4, 4));
    }

    public void render(GolemEntity golem, GolemModel model, PoseStack pose, MultiBufferSource buffers, int light,
            float walk, float walkAmount, float partial) {
        String decorations = golem.configuration().decorations();
        // A golem with no decorations draws nothing and leaves the pose stack untouched.
        if (decorations.isEmpty()) return;
        // The fez tassel swings with the stride and sways a little while standing.
        ModelPart tassel = parts[3].m_171324_("tassel");
        // The tassel angles are rewritten on every call, so one instance can draw any number of
        // golems.
        tassel.f_104203_ = Mth.m_14089_(walk * 0.6662F) * walkAmount * 0.5F;
        tassel.f_104205_ = Mth.m_14031_((golem.f_19797_ + partial) * 0.1F) * 0.1F;
        pose.m_85836_();
        // Same shrink as GolemModel applies to its own parts.
        pose.m_85841_(0.4F, 0.4F, 0.4F);
        for (char id : decorations.toCharArray()) {
            int index = IDS.indexOf(id);
            // Letters not in IDS are skipped. A repeated letter draws that decoration again.
            if (index < 0) continue;
            pose.m_85836_();
            // Each decoration starts from the shrunk root pose and takes on only its host part's
            // transform, which the pop below undoes.
            model.m_142109_().m_171324_(HOSTS[index]).m_104299_(pose);
            parts[index].m_104301_(pose, sprite(buffers, NAMES[index]), light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /** The decoration item's sprite in the block atlas; cube uvs of 0 to 1 map into it. */
    private static VertexConsumer sprite(MultiBufferSource buffers, String name) {
        ResourceLocation atlas = InventoryMenu.f_39692_;
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(atlas)
                .apply(ResourceLocation.parse("thaumcraft:item/golem_decoration_" + name));
        return sprite.m_118381_(buffers.m_6299_(RenderType.m_110458_(atlas)));
    }

    /**
     * Wraps the cubes in one unposed "main" part on a 64x64 sheet and returns that part.
     */
    private static ModelPart bake(CubeListBuilder cubes) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("main", cubes, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_().m_171324_("main");
    }
}
