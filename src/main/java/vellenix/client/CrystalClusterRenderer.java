/*
 * Renders a crystal cluster as six stretched copies of one cube model: a central shard and five
 * around it about 72 degrees apart in yaw, all turned by the block's FACING. Layout, tilt and size
 * come from a java.util.Random seeded from shard type metadata and block position, so a cluster
 * looks the same every frame as long as the Random is read in the same order through draw. A
 * shimmer driven by a tick count varies brightness. A lazily built item renderer reuses the block
 * path for items by drawing a throwaway block entity.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CrystalClusterBlock;
import vellenix.content.CrystalClusterBlockEntity;
import vellenix.content.CrystalClusterItem;
import vellenix.content.ShardType;

public class CrystalClusterRenderer implements BlockEntityRenderer<CrystalClusterBlockEntity> {
    private static final ResourceLocation TEXTURE =
        ResourceLocation.parse("thaumcraft:textures/models/crystal.png");
    private final ModelPart model;
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public CrystalClusterRenderer(BlockEntityRendererProvider.Context context) {
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();
        // One 16-unit cube with a fixed part pose; the per-shard scales in draw stretch it into a
        // thin, tall shard.
        root.m_171599_("crystal", CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171481_(-16F, -16F, 0F, 16F, 16F, 16F),
            PartPose.m_171423_(0F, 32F, 0F, 0.7071F, 0F, 0.7071F));
        model = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    @Override
    public void m_6922_(CrystalClusterBlockEntity entity, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // The block entity's state must hold a CrystalClusterBlock, or this cast throws.
        var block = (CrystalClusterBlock) entity.m_58900_().m_60734_();
        var type = block.type();
        var pos = entity.m_58899_();
        // Seed is metadata + x + y * z, e.g. metadata 2 at (3, 4, 5) gives 25; reordering the
        // draws below changes every cluster's look.
        var random = new Random(type.metadata() + pos.m_123341_() + pos.m_123342_() * pos.m_123343_());
        var face = entity.m_58900_().m_61143_(CrystalClusterBlock.FACING);
        // Shimmer clock, 0 whenever Minecraft.m_91087_().f_91074_ is null.
        float tick = Minecraft.m_91087_().f_91074_ == null ? 0F : Minecraft.m_91087_().f_91074_.f_19797_;

        // Central shard: yaw and tilt are each 5 times a difference of two draws, inside plus or
        // minus 5 degrees, at size 1.1; BALANCED clusters colour it as ORDER.
        draw(pose, buffers, face, (random.nextFloat() - random.nextFloat()) * 5F,
            (random.nextFloat() - random.nextFloat()) * 5F, random,
            type == ShardType.BALANCED ? ShardType.ORDER : type, 1.1F, tick, overlay);
        // Side shards: yaw 72 * i plus 0 to 35 spreads them around the centre, tilt is 15 to 29,
        // and BALANCED clusters use ShardType.values() at indices 0, 1, 2, 3 and 5, skipping 4.
        for (int i = 1; i < 6; i++) {
            draw(pose, buffers, face, random.nextInt(36) + 72F * i, 15F + random.nextInt(15), random,
                type == ShardType.BALANCED ? ShardType.values()[i == 5 ? 5 : i - 1] : type, 0.8F, tick, overlay);
        }
    }

    /**
     * Reads the shimmer phase, shimmer period and three scale factors from the shared Random
     * before drawing.
     */
    private void draw(PoseStack pose, MultiBufferSource buffers, Direction face, float yaw, float tilt, Random random,
                      ShardType type, float size, float tick, int overlay) {
        // Shade swings between 0.85 and 1.0, so the value passed to m_104306_ is 178 to 210.
        float shade = (float) Math.sin((tick + random.nextInt(10)) / (5F + random.nextFloat())) * 0.075F + 0.925F;
        pose.m_85836_();
        // Each facing moves the shard base 0.3 outside the block on the side opposite the facing,
        // e.g. UP to y = -0.3 and DOWN to y = 1.3, and turns it 90 or 180 degrees; UP needs no
        // turn.
        switch (face) {
            case DOWN -> {
                pose.m_85837_(0.5, 1.3, 0.5);
                pose.m_252781_(Axis.f_252529_.m_252977_(180F));
            }
            case UP -> pose.m_85837_(0.5, -0.3, 0.5);
            case NORTH -> {
                pose.m_85837_(0.5, 0.5, 1.3);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90F));
            }
            case SOUTH -> {
                pose.m_85837_(0.5, 0.5, -0.3);
                pose.m_252781_(Axis.f_252529_.m_252977_(90F));
            }
            case WEST -> {
                pose.m_85837_(1.3, 0.5, 0.5);
                pose.m_252781_(Axis.f_252403_.m_252977_(90F));
            }
            case EAST -> {
                pose.m_85837_(-0.3, 0.5, 0.5);
                pose.m_252781_(Axis.f_252403_.m_252977_(-90F));
            }
        }
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(tilt));
        // Scales are narrow in x (0.15 to 0.225) and z (0.15 to 0.2) and long in y (0.5 to 0.6),
        // times size.
        pose.m_85841_((0.15F + random.nextFloat() * 0.075F) * size,
            (0.5F + random.nextFloat() * 0.1F) * size,
            (0.15F + random.nextFloat() * 0.05F) * size);
        // Channels are divided by 220 and capped at 1, so any channel of 220 or more draws at full
        // strength.
        int color = type.tint();
        model.m_104306_(pose,
            buffers.m_6299_(RenderType.m_110473_(TEXTURE)),
            (int) (210F * shade),
            overlay,
            Math.min(1F, ((color >> 16) & 255) / 220F),
            Math.min(1F, ((color >> 8) & 255) / 220F),
            Math.min(1F, (color & 255) / 220F),
            1F);
        pose.m_85849_();
    }

    /**
     * Built once and cached in the static field; the inner CrystalClusterRenderer gets a null
     * context, which the constructor never reads.
     */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(
                    Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                final CrystalClusterRenderer renderer =
                        new CrystalClusterRenderer(null);

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                                         int light, int overlay) {
                    // Turns the item 90 degrees about the block centre and draws it through the
                    // block path with a new entity at BlockPos.f_121853_ holding
                    // item.m_40614_().m_49966_(), so facing and position are fixed and only the
                    // shard type changes the look.
                    if (!(stack.m_41720_() instanceof CrystalClusterItem item)) return;
                    pose.m_85836_();
                    pose.m_85837_(0.5, 0.5, 0.5);
                    pose.m_252781_(Axis.f_252436_.m_252977_(90F));
                    pose.m_85837_(-0.5, -0.5, -0.5);
                    renderer.m_6922_(
                            new CrystalClusterBlockEntity(BlockPos.f_121853_, item.m_40614_().m_49966_()),
                            0F, pose, buffers, light, overlay);
                    pose.m_85849_();
                }
            };
        }
        return itemRenderer;
    }
}
