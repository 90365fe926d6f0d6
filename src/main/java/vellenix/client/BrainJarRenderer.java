/*
 * Draws the contents of a jar block: a three-part brain model that turns with the block entity's
 * rotation and bobs with the local player's tick count, plus a brine box around it. The block path
 * and the lazily built item renderer both go through the same static contents routine, so the two
 * views match. The item path supplies a freshly made block entity and a partial tick of 0, then
 * draws the block state's own model around the contents. Both models are built once, when the
 * class initialises, and every renderer instance shares them.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.BrainJarBlockEntity;
import vellenix.content.TCArcane;

/**
 * Renders the brain jar's spinning, bobbing brain and its brine, both as a block and as an item.
 */
public class BrainJarRenderer implements BlockEntityRenderer<BrainJarBlockEntity> {

    private static final ResourceLocation BRAIN = ResourceLocation
            .parse("thaumcraft:textures/models/brain2.png");
    private static final ResourceLocation BRINE = ResourceLocation
            .parse("thaumcraft:textures/models/jarbrine.png");
    private static final ModelPart brain = brain();
    private static final ModelPart brine = brine();
    /**
     * Null until the first itemRenderer call, then kept and returned for the life of the class.
     */
    private static BlockEntityWithoutLevelRenderer item;

    /**
     * Nothing is taken from the context because both models are static.
     */
    public BrainJarRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Three parts hang off one root. The main 12x10x16 box is offset so it spans x -6 to 6, y 8 to
     * 18 and z -8 to 8. The 8x3x7 piece starts at y 18, where the main box ends. The tilted 2x6x2
     * stem covers x -1 to 1 and z -2 to 0. Each part starts at its own texture origin.
     */
    private static ModelPart brain() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("brain", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, 0.0F, 0.0F, 12.0F, 10.0F, 16.0F),
                PartPose.m_171419_(-6.0F, 8.0F, -8.0F));
        root.m_171599_("lower", CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(0.0F, 0.0F, 0.0F, 8.0F, 3.0F, 7.0F), PartPose.m_171419_(-4.0F, 18.0F, 0.0F));
        root.m_171599_("stem", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(0.0F, 0.0F, 0.0F, 2.0F, 6.0F, 2.0F), PartPose.m_171423_(-1.0F, 18.0F, -2.0F, 0.4089647F, 0.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    /**
     * One 8x10x8 box spanning x and z from -4 to 4 and y from -11 to -1.
     */
    private static ModelPart brine() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("brine", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -11.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    /**
     * The block path forwards straight to contents with this frame's partial tick.
     */
    @Override
    public void m_6922_(BrainJarBlockEntity jar, float pTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        contents(jar, pTicks, pose, buffers, light, overlay);
    }

    /**
     * Shared rendering between the TE and the item.
     */
    private static void contents(BrainJarBlockEntity jar, float pTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // The bob follows the local player's tick count rather than the jar, so all jars bob in
        // step; with no player the count is taken as 0.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // sin(ticks/14) * 0.03 + 0.03 keeps the bob between 0 and 0.06; at tick 0 it is exactly
        // 0.03.
        float bob = (float) Math.sin((player == null ? 0 : player.f_19797_) / 14F) * 0.03F + 0.03F;
        pose.m_85836_();
        // Moves to the block's horizontal centre just above its floor, then flips 180 degrees;
        // every later offset, including the brain's -0.8 raise, is in this flipped frame.
        pose.m_85837_(0.5D, 0.01D, 0.5D);
        pose.m_252781_(Axis.f_252529_.m_252977_(180));
        // This inner level holds the brain-only transforms, so the brine drawn after it closes
        // gets only the centring and flip.
        pose.m_85836_();
        pose.m_252880_(0, -0.8F + bob, 0);
        // Wraps the per-tick change into [-pi, pi) so interpolation takes the short way round. For
        // example, previous 6.2 and current 0.1 give -6.1, which becomes about 0.18 instead of
        // nearly a full backward turn.
        float r = jar.rotation - jar.previousRotation;
        while (r >= Math.PI) r -= (float) (Math.PI * 2);
        while (r < -Math.PI) r += (float) (Math.PI * 2);
        // The angle is interpolated in radians from previousRotation by the partial tick; a fixed
        // -90 degree turn and a 0.4 scale follow.
        pose.m_252781_(Axis.f_252436_.m_252961_(jar.previousRotation + r * pTicks));
        pose.m_252781_(Axis.f_252436_.m_252977_(-90));
        pose.m_85841_(0.4F, 0.4F, 0.4F);
        brain.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(BRAIN)), light, overlay);
        pose.m_85849_();

        // Drawn after the inner level is closed, so the brine ignores the spin, bob and scale.
        brine.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(BRINE)), light, overlay);
        pose.m_85849_();
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (item == null) {
            // Built once on the first call; every later call returns the same renderer.
            item = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
                    BlockState state = TCArcane.BRAIN_JAR.get().m_49966_();
                    // A throwaway entity at the origin in the block's default state. It is never
                    // ticked, and with partial tick 0 the brain is shown at whatever
                    // previousRotation a new entity starts with.
                    BrainJarBlockEntity jar = new BrainJarBlockEntity(BlockPos.f_121853_, state);
                    pose.m_85836_();
                    // Move to centre, rotate 90 degrees, move back, so the turn happens about the
                    // block's middle and does not shift the contents off the cell.
                    pose.m_85837_(0.5D, 0.0D, 0.5D);
                    pose.m_252781_(Axis.f_252436_.m_252977_(90));
                    pose.m_85837_(-0.5D, 0.0D, -0.5D);
                    contents(jar, 0F, pose, buffers, light, overlay);
                    pose.m_85849_();
                    // Drawn after the rotation level is closed, so the block model uses the
                    // caller's pose and the item's light and overlay.
                    Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, overlay);
                }
            };
        }
        return item;
    }
}
