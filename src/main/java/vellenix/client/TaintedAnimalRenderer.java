/*
 * Renders every tainted animal kind with one renderer class set up per kind. The constructor uses
 * the kind to choose the body model, the value passed to the MobRenderer constructor and a texture
 * path, and it adds the Fleece layer only for sheep. At render time the overridden hooks branch on
 * each entity: chickens get a wing-driven value, TaintedCreeperEntity instances get a flash-driven
 * pose scale and blink, and villagers always get false from m_6512_.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.TaintedAnimalEntity;
import vellenix.content.TaintedCreeperEntity;

public class TaintedAnimalRenderer extends MobRenderer<TaintedAnimalEntity, EntityModel<TaintedAnimalEntity>> {
    private final ResourceLocation texture;

    public TaintedAnimalRenderer(EntityRendererProvider.Context context, TaintedAnimalEntity.Kind kind) {
        super(context, model(context, kind), scale(kind));
        // Locale.ROOT keeps the lower-casing independent of the default locale, so PIG becomes
        // textures/models/pig.png.
        texture = ResourceLocation.parse("thaumcraft:textures/models/" + kind.name().toLowerCase(Locale.ROOT) + ".png");
        if (kind == TaintedAnimalEntity.Kind.SHEEP) this.m_115326_(new Fleece(this));
    }

    private static float scale(TaintedAnimalEntity.Kind kind) {
        return switch (kind) {
            case CREEPER, VILLAGER -> 0.5F;
            case CHICKEN -> 0.3F;
            default -> 0.7F;
        };
    }

    /**
     * The switch has no default, so it must cover every Kind; a new kind needs a case here or
     * compilation fails.
     */
    private static EntityModel<TaintedAnimalEntity> model(EntityRendererProvider.Context context, TaintedAnimalEntity.Kind kind) {
        return switch (kind) {
            case PIG -> new PigModel(context.m_174023_(ModelLayers.f_171205_));
            case CHICKEN -> new ChickenModel(context.m_174023_(ModelLayers.f_171277_));
            case COW -> new CowModel(context.m_174023_(ModelLayers.f_171284_));
            case SHEEP -> new TaintedSheepModel(false);
            case CREEPER -> new CreeperModel(context.m_174023_(ModelLayers.f_171285_));
            case VILLAGER -> {
                ModelPart root = context.m_174023_(ModelLayers.f_171210_);
                // The hat child is changed on this root before VillagerModel is built from it.
                root.m_171324_("head").m_171324_("hat").f_104207_ = false;
                yield new VillagerModel(root);
            }
        };
    }

    @Override
    public ResourceLocation m_5478_(TaintedAnimalEntity entity) {
        return texture;
    }

    @Override
    protected boolean m_6512_(TaintedAnimalEntity entity) {
        return entity.kind() != TaintedAnimalEntity.Kind.VILLAGER && super.m_6512_(entity);
    }

    @Override
    protected float m_6930_(TaintedAnimalEntity entity, float partialTick) {
        if (entity.kind() == TaintedAnimalEntity.Kind.CHICKEN) {
            // The flap term, after Mth.m_14031_ and the added 1, is multiplied by the wing spread
            // term, so a wing spread of 0 gives 0 whatever the flap.
            return (Mth.m_14031_(Mth.m_14179_(partialTick, entity.oldFlap, entity.flap)) + 1.0F) * Mth.m_14179_(partialTick, entity.oldWingSpread, entity.wingSpread);
        }
        return super.m_6930_(entity, partialTick);
    }

    @Override
    protected void m_7546_(TaintedAnimalEntity entity, PoseStack pose, float partialTick) {
        if (entity instanceof TaintedCreeperEntity creeper) {
            float flash = creeper.flash(partialTick);
            // The oscillation term uses the raw flash, while the growth uses the Mth.m_14036_
            // result squared twice, which is its fourth power. If that result is 0.5, the power is
            // 0.0625, so horizontal is 1.025 times the oscillation and vertical is 1.00625 divided
            // by it.
            float oscillation = 1.0F + Mth.m_14031_(flash * 100.0F) * flash * 0.01F;
            flash = Mth.m_14036_(flash, 0.0F, 1.0F);
            flash *= flash;
            flash *= flash;
            float horizontal = (1.0F + flash * 0.4F) * oscillation;
            float vertical = (1.0F + flash * 0.1F) / oscillation;
            pose.m_85841_(horizontal, vertical, horizontal);
        }
    }

    @Override
    protected float m_6931_(TaintedAnimalEntity entity, float partialTick) {
        if (entity instanceof TaintedCreeperEntity creeper) {
            float flash = creeper.flash(partialTick);
            // The parity of the integer part of flash * 10 makes a blink: flash 0.15 gives 1 and
            // returns Mth.m_14036_ of 0.03, while flash 0.25 gives 2 and returns 0.
            return (int) (flash * 10.0F) % 2 == 0 ? 0.0F : Mth.m_14036_(flash * 0.2F, 0.0F, 1.0F);
        }
        return 0.0F;
    }

    private static class Fleece extends RenderLayer<TaintedAnimalEntity, EntityModel<TaintedAnimalEntity>> {
        private final TaintedSheepModel fleece = new TaintedSheepModel(true);

        Fleece(TaintedAnimalRenderer parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource source, int light, TaintedAnimalEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Sheared sheep skip the fur; otherwise the inflated fleece model is drawn with the
            // fur texture and colour factors of 1.
            if (!entity.sheared()) {
                m_117359_(m_117386_(), fleece, ResourceLocation.parse("thaumcraft:textures/models/sheep_fur.png"), pose, source, light, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, partialTick, 1.0F, 1.0F, 1.0F);
            }
        }
    }
}
