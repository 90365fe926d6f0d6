/*
 * Draws the thaumatorium block entity from an OBJ mesh and shows the output of one of its selected
 * recipes in front of it. The mesh is static and shared by all instances; it is read on the first
 * render after startup or after reload has cleared it. Each render of a lower block pushes a pose,
 * orients the mesh by facing, emits every vertex and pops. It then picks a recipe that changes
 * every 40 counts of the viewpoint entity's f_19797_ and draws that recipe's output.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CrucibleRecipe;
import vellenix.content.ThaumatoriumBlockEntity;

public class ThaumatoriumRenderer implements BlockEntityRenderer<ThaumatoriumBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("thaumcraft", "models/thaumatorium.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("thaumcraft", "textures/models/thaumatorium.png");
    private static GroupedObjMesh mesh;

    public ThaumatoriumRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    @Override
    public void m_6922_(ThaumatoriumBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Upper blocks draw nothing, so the mesh and the item appear once per lower block.
        if (entity.upper()) return;
        if (mesh == null) {
            try (InputStreamReader reader = new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_(), StandardCharsets.UTF_8)) {
                mesh = GroupedObjMesh.read(reader);
            } catch (IOException exception) {
                // A read failure becomes an unchecked exception and leaves mesh null, so the next
                // render tries again.
                throw new IllegalStateException("Cannot load thaumatorium model", exception);
            }
        }
        Direction facing = entity.facing();
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        // WEST and any vertical facing use 0 degrees here through the default case.
        pose.m_252781_(Axis.f_252403_.m_252977_(switch (facing) {
            case EAST -> 180.0F;
            case SOUTH -> 90.0F;
            case NORTH -> 270.0F;
            default -> 0.0F;
        }));
        PoseStack.Pose frame = pose.m_85850_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        for (List<ScannerMesh.Vertex> group : mesh.groups().values()) {
            for (ScannerMesh.Vertex vertex : group) {
                // Every vertex is emitted white with full alpha, using the given light and
                // overlay.
                consumer.m_252986_(frame.m_252922_(), vertex.x(), vertex.y(), vertex.z())
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(vertex.u(), vertex.v())
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_252939_(frame.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz())
                        .m_5752_();
            }
        }
        pose.m_85849_();
        Entity viewpoint = Minecraft.m_91087_().m_91288_();
        List<ResourceLocation> selected = entity.process().selected();
        // With no viewpoint, no selection or no level, the item is skipped; on an empty selection,
        // floorMod below would also divide by zero.
        if (viewpoint == null || selected.isEmpty() || entity.m_58904_() == null) {
            return;
        }
        // With three selected recipes, a count of 130 gives 130/40 = 3 and index 0, while 85 gives
        // 2 and index 2; floorMod keeps the index non-negative.
        Optional<vellenix.content.CrucibleRecipe> recipe = entity.recipe(selected.get(Math.floorMod(viewpoint.f_19797_ / 40, selected.size())));
        if (recipe.isEmpty()) {
            return;
        }
        ItemStack output = recipe.get().m_8043_(entity.m_58904_().m_9598_());
        output.m_41764_(1);
        pose.m_85836_();
        // A facing component of 1 puts the item at 0.5 + 1/1.99, about 1.0025, just past the block
        // edge; a component of 0 keeps it centred.
        pose.m_85837_(0.5 + facing.m_122429_() / 1.99, 1.325, 0.5 + facing.m_122431_() / 1.99);
        pose.m_252781_(Axis.f_252436_.m_252977_(switch (facing) {
            case EAST -> 90.0F;
            case NORTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        }));
        pose.m_85841_(0.75F, 0.75F, 0.75F);
        Minecraft.m_91087_().m_91291_().m_269128_(output, ItemDisplayContext.FIXED, light, overlay, pose, buffers, entity.m_58904_(), 0);
        pose.m_85849_();
    }
}
