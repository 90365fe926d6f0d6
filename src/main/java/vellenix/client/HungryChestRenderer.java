/*
 * Draws a chest model whose lid opens and whose body turns to match the block's FACING value, both
 * in the world and as an item. Each frame the lid values set the lid and knob angles on a model
 * built once per renderer, then the pose is transformed and the model drawn with one texture.
 */
package vellenix.client;

import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import vellenix.content.HungryChestBlock;
import vellenix.content.HungryChestBlockEntity;
import vellenix.content.TCArcane;

public class HungryChestRenderer implements BlockEntityRenderer<HungryChestBlockEntity> {
    private final ModelPart chest;
    /**
     * One instance shared by every caller; it is built on the first itemRenderer() call and reused
     * after that.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public HungryChestRenderer(BlockEntityRendererProvider.Context context) {
        chest = TravelingTrunkModel.create().m_171564_();
    }

    @Override
    public void m_6922_(HungryChestBlockEntity blockEntity, float partialTicks, com.mojang.blaze3d.vertex.PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        Direction facing = blockEntity.m_58900_().m_61143_(HungryChestBlock.FACING);
        // SOUTH, and any value not listed, falls to 0 degrees; NORTH is a half turn.
        float yaw = switch (facing) {
            case NORTH -> 180f;
            case WEST -> 90f;
            case EAST -> -90f;
            default -> 0f;
        };
        float closed = 1f - Mth.m_14179_(partialTicks, blockEntity.previousLid, blockEntity.lid);
        // Eases the motion: an interpolated lid value of 0.5 gives closed 0.5, then 1 - 0.125 =
        // 0.875, an angle of about -1.37 radians; a value of 0 gives angle 0 and 1 gives a quarter
        // turn.
        closed = 1f - closed * closed * closed;
        float lidAngle = -(closed * 1.5707964f);
        chest.m_171324_("lid").f_104203_ = lidAngle;
        // The knob takes the lid's angle so it stays attached as the lid swings.
        chest.m_171324_("knob").f_104203_ = lidAngle;

        pose.m_85836_();
        pose.m_252880_(0f, 1f, 1f);
        // The shift by (0,1,1) and then negating Y and Z keep the flipped model inside the unit
        // cell. The half shift, turn and shift back that follow rotate it about the cell centre.
        pose.m_85841_(1f, -1f, -1f);
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_85837_(-0.5, -0.5, -0.5);
        chest.m_104301_(pose, buffer.m_6299_(RenderType.m_110452_(ResourceLocation.parse("thaumcraft:textures/models/chesthungry.png"))), light, overlay);
        pose.m_85849_();
    }

    public static net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer(
                    net.minecraft.client.Minecraft.m_91087_().m_167982_(),
                    net.minecraft.client.Minecraft.m_91087_().m_167973_()) {
                // Passing null works because the constructor never reads its context.
                private final HungryChestRenderer renderer = new HungryChestRenderer(null);

                @Override
                public void m_108829_(ItemStack stack, net.minecraft.world.item.ItemDisplayContext type, com.mojang.blaze3d.vertex.PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
                    pose.m_85836_();
                    pose.m_85837_(0.5, 0.5, 0.5);
                    pose.m_252781_(Axis.f_252436_.m_252977_(90f));
                    pose.m_85837_(-0.5, -0.5, -0.5);
                    // Each draw builds a new block entity from the block's default state, with
                    // zero partial ticks.
                    renderer.m_6922_(new HungryChestBlockEntity(net.minecraft.core.BlockPos.f_121853_, TCArcane.HUNGRY_CHEST.get().m_49966_()), 0f, pose, buffer, light, overlay);
                    pose.m_85849_();
                }
            };
        }
        return itemRenderer;
    }
}
