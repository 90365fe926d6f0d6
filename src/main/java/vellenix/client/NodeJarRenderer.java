/*
 * Draws the aura node held in a node jar, both for the placed block and for the jar as an item.
 * The placed block hands its NodeJarData to EnergizedNodeRenderer.renderNode. The item form uses
 * one shared renderer that reads the data from the stack's tag, draws the node three times with
 * turns between, and then draws the jar block. itemNode sizes and fades sprite quads by aspect
 * amounts, modifier and time, and strip maps a sheet cell to UVs and colour.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.AuraNodeType;
import vellenix.content.NodeJarBlockEntity;
import vellenix.content.NodeJarData;
import vellenix.content.TCArcane;

public class NodeJarRenderer implements BlockEntityRenderer<NodeJarBlockEntity> {
  /**
   * strip treats this sheet as a 32 by 32 grid of cells.
   */
  private static final ResourceLocation NODE = ResourceLocation.parse("thaumcraft:textures/misc/nodes.png");
  private static BlockEntityWithoutLevelRenderer itemRenderer;

  public NodeJarRenderer(BlockEntityRendererProvider.Context context) {}

  @Override
  public void m_6922_(NodeJarBlockEntity jar, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    NodeJarData data = jar.contents();
    pose.m_85836_();
    pose.m_85837_(0.15d, 0.05d, 0.15d);
    pose.m_85841_(0.7f, 0.7f, 0.7f);
    EnergizedNodeRenderer.renderNode(jar.m_58899_(), data.aspects(), data.type(), data.modifier(), true, false, 64d, pose, buffers);
    pose.m_85849_();
  }

  public static BlockEntityWithoutLevelRenderer itemRenderer() {
    // Built on the first call and returned on every later call.
    if (itemRenderer == null) {
      Minecraft mc = Minecraft.m_91087_();
      itemRenderer = new BlockEntityWithoutLevelRenderer(mc.m_167982_(), mc.m_167973_()) {
        @Override
        public void m_108829_(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
          // A stack with no tag reads from a fresh empty CompoundTag, so read always gets a tag.
          NodeJarData data = NodeJarData.read(stack.m_41782_() ? stack.m_41783_() : new CompoundTag());
          pose.m_85836_();
          pose.m_85837_(0.5d, 0.4d, 0.5d);
          itemNode(data, pose, buffers);
          // The pose is turned 90 degrees before the second and third draws, so the flat quads are
          // seen from more than one direction.
          pose.m_252781_(Axis.f_252436_.m_252977_(90f));
          itemNode(data, pose, buffers);
          pose.m_252781_(Axis.f_252529_.m_252977_(90f));
          itemNode(data, pose, buffers);
          pose.m_85849_();
          mc.m_91289_().m_110912_(TCArcane.NODE_JAR.get().m_49966_(), pose, buffers, light, overlay);
        }
      };
    }
    return itemRenderer;
  }

  /** Draws a node as one sprite quad per contained aspect, tinted by that aspect,
      followed by a quad for the node's type. */
  static void itemNode(NodeJarData data, PoseStack pose, MultiBufferSource buffers) {
    AspectAmounts aspects = data.aspects();
    // Returning on no aspects also keeps the later divisions by aspects.size() off zero.
    if (aspects.isEmpty()) return;
    Entity camera = Minecraft.m_91087_().m_91288_();
    int age = camera == null ? 0 : camera.f_19797_;
    float alpha = 0.5f;
    // Scales the base 0.5: BRIGHT gives 0.75, PALE 0.33, and FADING swings between 0.04 and 0.29
    // with the camera's age.
    if (data.modifier() != null) alpha *= switch (data.modifier()) {
      case BRIGHT -> 1.5f;
      case PALE -> 0.66f;
      case FADING -> 0.33f + (float) Math.sin(age / 3f) * 0.25f;
    };
    // A frame index from 0 to 31 that steps every 40 ms of wall-clock time and picks the sheet
    // column.
    int part = (int) ((System.nanoTime() / 40_000_000L + 1L) % 32L);
    int i = 0;
    double total = 0;
    for (Aspect aspect : aspects.aspects()) {
      int amount = NodeVisualSize.amount(aspects.amount(aspect));
      total += amount;
      // Each aspect gets a smaller divisor, 14, 13 and so on, so aspects pulse at different rates;
      // a divisor of 0 becomes 1.
      int divisor = 14 - i++;
      // For an amount of 50 with sine 0 this gives 0.2 + 0.5 × 50 / 50 = 0.7. Over all amounts and
      // phases it ranges from 0.2 to 1.7.
      float size = 0.2f + ((float) Math.sin(age / (float) (divisor == 0 ? 1 : divisor)) * 0.25f + 0.5f) * amount / 50f;
      strip(pose, buffers, size, alpha / aspects.size() * (aspect.blendFactor() == 771 ? 1.5f : 1f),
          0, part, aspect.color(), aspect.blendFactor() == 771);
    }
    int cell = switch (data.type()) {
      case PURE -> 4;
      case DARK -> 2;
      case HUNGRY -> 3;
      case TAINTED -> 5;
      case UNSTABLE -> 6;
      default -> 1;
    };
    // Based on the mean clamped amount: a mean of 75 gives 0.1 + 0.5 = 0.6, and HUNGRY scales that
    // to 0.45.
    float size = (float) (0.1 + total / aspects.size() / 150) * (data.type() == AuraNodeType.HUNGRY ? 0.75f : 1f);
    strip(pose, buffers, size, alpha, cell, part, 0xFFFFFF,
        data.type() == AuraNodeType.DARK || data.type() == AuraNodeType.TAINTED);
  }

  /**
   * The UVs span column part and row cell, each 1/32 wide. color is split into its three 8-bit
   * channels, and dark picks the translucent render type.
   */
  private static void strip(PoseStack pose, MultiBufferSource buffers, float size, float alpha, int cell, int part, int color, boolean dark) {
    ClientFocusEffects.quad(buffers.m_6299_(dark
            ? TCRenderTypes.softTranslucent(NODE)
            : TCRenderTypes.softParticles(NODE)),
        pose.m_85850_().m_252922_(), size / 2f,
        (part + 1) / 32f, (cell + 1) / 32f, part / 32f, cell / 32f,
        (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, alpha, 220);
  }
}
