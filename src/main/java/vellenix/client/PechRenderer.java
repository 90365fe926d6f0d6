/*
 * Draws the pech mob with one of three skins picked by its profession value, plus a render layer
 * that shows its main-hand item on the model's right arm. The layer is added once in the
 * constructor and runs each time the entity is drawn. It reads the held stack, moves the pose onto
 * the arm, then picks one of four placement recipes by the item's kind before passing the stack to
 * the item renderer. The skin lookup and the layer share nothing but the entity.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.stream.Stream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;

import vellenix.content.CastingWandItem;
import vellenix.content.PechEntity;

public class PechRenderer extends MobRenderer<PechEntity, PechModel> {
    /**
     * Built once from three names in a fixed order; the position in this array is what a
     * profession value selects, so reordering the names swaps the skins.
     */
    private static final ResourceLocation[] SKINS = Stream.of("pech_forage", "pech_thaum", "pech_stalker").map(name -> ResourceLocation.parse("thaumcraft:textures/models/" + name + ".png")).toArray(ResourceLocation[]::new);

    public PechRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the layer registered as PechModel.LAYER, and 0.5 is the shadow
        // radius handed to the mob renderer.
        super(context, new PechModel(context.m_174023_(PechModel.LAYER)), 0.5F);
        m_115326_(new RenderLayer<>(this) {
            // Called on each frame the pech is drawn; every transform below is nested inside one
            // saved pose, so nothing leaks to later layers.
            public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, PechEntity entity, float x, float y, float partial, float age, float yaw, float pitch) {
                ItemStack stack = entity.m_21205_();
                // Empty hands return before the pose is touched, so no matching restore is needed
                // on this path.
                if (stack.m_41619_()) return;
                pose.m_85836_();
                // Attaching to the right arm first makes every later offset relative to that arm's
                // current swing, not to the body.
                m_117386_().rightArm.m_104299_(pose);
                pose.m_85837_(-0.0625D, 0.3375D, 0.0625D);
                // Block items get a small flipped scale and a forward offset so they sit upright
                // in the hand, unlike the flat-item recipes below.
                if (stack.m_41720_() instanceof BlockItem) {
                    pose.m_85837_(0.0D, 0.1875D, -0.3125D);
                    pose.m_252781_(Axis.f_252529_.m_252977_(20.0F));
                    pose.m_252781_(Axis.f_252436_.m_252977_(45.0F));
                    pose.m_85841_(-0.375F, -0.375F, 0.375F);
                } else if (stack.m_150930_(Items.f_42411_)) {
                    pose.m_85837_(0.0D, 0.125D, 0.3125D);
                    pose.m_252781_(Axis.f_252436_.m_252977_(-20.0F));
                    pose.m_85841_(0.625F, -0.625F, 0.625F);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-100.0F));
                    pose.m_252781_(Axis.f_252436_.m_252977_(45.0F));
                } else if (stack.m_41720_() instanceof TieredItem || stack.m_41720_() instanceof CastingWandItem || stack.m_150930_(Items.f_42523_)) {
                    if (stack.m_41720_() instanceof CastingWandItem) pose.m_85837_(0.0D, -0.125D, 0.0D);
                    if (stack.m_150930_(Items.f_42523_)) {
                        // This item is turned half a turn and nudged, which together with the
                        // shared steps flips its grip end.
                        pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
                        pose.m_85837_(0.0D, -0.125D, 0.0D);
                    }
                    pose.m_85837_(0.0D, 0.1875D, 0.0D);
                    pose.m_85841_(0.625F, -0.625F, 0.625F);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-100.0F));
                    pose.m_252781_(Axis.f_252436_.m_252977_(45.0F));
                } else {
                    pose.m_85837_(0.25D, 0.1875D, -0.1875D);
                    pose.m_85841_(0.375F, 0.375F, 0.375F);
                    pose.m_252781_(Axis.f_252403_.m_252977_(60.0F));
                    pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    pose.m_252781_(Axis.f_252403_.m_252977_(20.0F));
                }
                // The stack is drawn with no display context and the flag set to false, so all
                // placement comes from the pose built above.
                context.m_234598_().m_269530_(entity, stack, ItemDisplayContext.NONE, false, pose, buffers, light);
                pose.m_85849_();
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(PechEntity entity) {
        // profession() is used directly as an index, so it has to be 0, 1 or 2; any other value
        // has no skin.
        return SKINS[entity.profession()];
    }
}
