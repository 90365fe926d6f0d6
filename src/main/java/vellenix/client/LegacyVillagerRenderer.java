/*
 * Renders villagers for which TCVillagers.role is non-null with a role-chosen texture and without
 * profession layers or the "hat" part, and leaves every other villager to the superclass. Each
 * m_7392_ call goes through render, which temporarily edits the renderer's shared layer list
 * f_115291_ and the hat's f_104207_ flag, draws, then restores both in a finally block. That
 * restore lets the next villager drawn by this same renderer start from the original layers and
 * hat state.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

import vellenix.content.LegacyVillagerTrades;
import vellenix.content.TCVillagers;

/** Keeps normal villager rendering but removes the profession-specific overlay for wizard/moneychanger villagers. */
public class LegacyVillagerRenderer extends VillagerRenderer {
    public LegacyVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Villager villager) {
        // A WIZARD role maps to wizard.png, any other non-null role to moneychanger.png, and a
        // null role falls back to the superclass texture.
        LegacyVillagerTrades.Role role = TCVillagers.role(villager);
        return role == null ? super.m_5478_(villager)
                : ResourceLocation.parse("thaumcraft:textures/models/"
                + (role == LegacyVillagerTrades.Role.WIZARD ? "wizard" : "moneychanger") + ".png");
    }

    public void render(Villager villager, float yaw, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light) {
        if (TCVillagers.role(villager) == null) {
            super.m_7392_(villager, yaw, partial, pose, buffers, light);
            return;
        }
        // The layer list belongs to the renderer and is shared by all villagers, so it is copied
        // before removal; without the copy the profession layers would be lost for every later
        // villager.
        ArrayList<RenderLayer<Villager, VillagerModel<Villager>>> original = new ArrayList<>(f_115291_);
        // The hat is found by child name on the model's m_5585_() part, and its current f_104207_
        // value is saved so it can be put back exactly.
        ModelPart hat = ((VillagerModel<?>) f_115290_).m_5585_().m_171324_("hat");
        boolean visible = hat.f_104207_;
        // The finally block restores the layers and hat even if the superclass render throws.
        try {
            f_115291_.removeIf(layer -> layer instanceof VillagerProfessionLayer);
            hat.f_104207_ = false;
            super.m_7392_(villager, yaw, partial, pose, buffers, light);
        } finally {
            // Clearing and re-adding from the copy restores both the removed layers and their
            // original order.
            f_115291_.clear();
            f_115291_.addAll(original);
            hat.f_104207_ = visible;
        }
    }

    /**
     * The render override funnels into the same method; calls through the erased Mob, LivingEntity
     * and Entity forms reach it through the compiler's bridges.
     */
    @Override
    public void m_7392_(Villager villager, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        render(villager, yaw, partial, pose, buffers, light);
    }
}
