/*
 * humanoid armour model that draws only the parts of the slot being rendered. prepare copies the
 * vanilla pose, picks the slot's parts, then shows extra details by how many fortress pieces the
 * wearer has, counted once a second and cached per entity. the cache is a static weak map, so both
 * model instances share it and an entry can go once its entity is no longer referenced. zombies
 * and skeletons get their arm pose recomputed here, and rendering draws the head slightly
 * enlarged, with baby scaling for small wearers.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import vellenix.content.FortressArmorItem;

// shows only the parts of the slot being drawn, with more details the more fortress pieces are worn
public class FortressArmorModel extends HumanoidModel<LivingEntity> {
    private static final WeakHashMap<LivingEntity, Appearance> APPEARANCE = new WeakHashMap<>();

    private final boolean chest;

    private static class Appearance {
        int pieces = -1; // fortress pieces worn; -1 when none or not yet counted
        /**
         * mask variant from the helmet; only 0 to 2 show a mask cube, any other value hides all
         * three
         */
        int mask = -1;
        boolean goggles;
    }

    public FortressArmorModel(boolean chest) {
        super(FortressArmorGeometry.bake(chest));
        this.chest = chest;
    }

    public void prepare(LivingEntity entity, EquipmentSlot slot, HumanoidModel<?> reference) {
        // position and pose from the vanilla model; this model only draws its item's parts
        ForgeHooksClient.copyModelProperties(reference, this);
        this.m_8009_(false);
        // head and hat for the helmet, body for chest and legs (the leggings' belt lives on body),
        // arms only for the chest, legs only for the leggings; boots show none of these
        f_102808_.f_104207_ = f_102809_.f_104207_ = slot == EquipmentSlot.HEAD;
        f_102810_.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        f_102811_.f_104207_ = f_102812_.f_104207_ = slot == EquipmentSlot.CHEST;
        f_102813_.f_104207_ = f_102814_.f_104207_ = slot == EquipmentSlot.LEGS;

        Appearance look = APPEARANCE.computeIfAbsent(entity, e -> new Appearance());
        // recounts only every 20 ticks; a new entry keeps pieces at -1 until its first count, so
        // all details stay hidden until then
        if (entity.f_19797_ % 20 == 0) {
            int pieces = 0;
            for (EquipmentSlot armorSlot : new EquipmentSlot[]{EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
                ItemStack piece = entity.m_6844_(armorSlot);
                if (piece.m_41720_() instanceof FortressArmorItem) {
                    pieces++;
                    // mask and goggles change only while a fortress helmet is worn; without one
                    // the last values stay
                    if (armorSlot == EquipmentSlot.HEAD) {
                        look.mask = FortressArmorItem.mask(piece);
                        look.goggles = FortressArmorItem.hasGoggles(piece);
                    }
                }
            }
            // feet are not counted, so pieces runs 1 to 3, or -1 when none is worn
            look.pieces = pieces > 0 ? pieces : -1;
        }
        int worn = look.pieces;
        f_102808_.m_171324_("goggles").f_104207_ = look.goggles;
        for (int i = 0; i < 3; i++)
            f_102808_.m_171324_("mask" + i).f_104207_ = look.mask == i;
        for (String slat : new String[]{"gem", "gem_frame", "ornament1_l", "ornament2_l", "ornament1_r", "ornament2_r"})
            f_102808_.m_171324_(slat).f_104207_ = worn >= 3;
        f_102808_.m_171324_("flap_l").f_104207_ = f_102808_.m_171324_("flap_r").f_104207_ = worn >= 2;
        // the scroll and the book exist only on the chest model
        if (chest) {
            f_102810_.m_171324_("scroll").f_104207_ = worn >= 3;
            f_102810_.m_171324_("book").f_104207_ = worn >= 2;
        }
        for (ModelPart arm : new ModelPart[]{f_102812_, f_102811_}) {
            // two pieces show plate_top and plate0; three add plate1 and plate2
            arm.m_171324_("plate_top").f_104207_ = arm.m_171324_("plate0").f_104207_ = worn >= 2;
            arm.m_171324_("plate1").f_104207_ = arm.m_171324_("plate2").f_104207_ = worn >= 3;
        }
        for (ModelPart leg : new ModelPart[]{f_102813_, f_102814_}) {
            leg.m_171324_("side1").f_104207_ = worn >= 2;
            leg.m_171324_("side2").f_104207_ = worn >= 3;
        }
        // zombies and skeletons hold their arms forward, swaying and following the attack swing
        if (entity instanceof Zombie || entity instanceof AbstractSkeleton) {
            float partial = Minecraft.m_91087_().m_91296_();
            // swing runs 0 to 1; down peaks at mid swing, while up uses the eased value 1 - (1 -
            // s)^2, which reaches 0.5 at s = 0.29, so it peaks earlier
            float swing = entity.m_21324_(partial);
            float down = Mth.m_14031_(swing * (float) Math.PI);
            float up = Mth.m_14031_((1 - (1 - swing) * (1 - swing)) * (float) Math.PI);
            float age = entity.f_19797_ + partial;
            // wobble stays between 0 and 0.1 rad, weave between -0.05 and 0.05
            float wobble = Mth.m_14089_(age * 0.09F) * 0.05F + 0.05F;
            float weave = Mth.m_14031_(age * 0.067F) * 0.05F;
            f_102811_.f_104204_ = -0.1F + down * 0.6F;
            f_102812_.f_104204_ = 0.1F - down * 0.6F;
            f_102811_.f_104205_ = wobble;
            f_102812_.f_104205_ = -wobble;
            // at rest both arms point straight forward (-PI / 2), and the weave moves them in
            // opposite directions
            f_102811_.f_104203_ = (float) -(Math.PI / 2) - down * 1.2F + up * 0.4F + weave;
            f_102812_.f_104203_ = (float) -(Math.PI / 2) - down * 1.2F + up * 0.4F - weave;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer builder, int light, int overlay, float r, float g, float b, float a) {
        // the head is drawn slightly enlarged; baby models are scaled down and shifted
        pose.m_85836_();
        // babies get a 0.75 head shifted one unit along y, and a half-size body shifted 1.5 units
        if (f_102610_) {
            pose.m_85841_(0.75F, 0.75F, 0.75F);
            pose.m_252880_(0, 1, 0);
        } else {
            pose.m_85841_(1.01F, 1.01F, 1.01F);
        }
        f_102808_.m_104306_(pose, builder, light, overlay, r, g, b, a);
        pose.m_85849_();
        pose.m_85836_();
        if (f_102610_) {
            pose.m_85841_(0.5F, 0.5F, 0.5F);
            pose.m_85837_(0, 1.5, 0);
        }
        for (ModelPart part : new ModelPart[]{f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_})
            part.m_104306_(pose, builder, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
}
