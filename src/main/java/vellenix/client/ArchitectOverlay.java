/*
 * After translucent blocks are drawn each frame, highlights the blocks an architect focus or an
 * elemental shovel would affect, and for the focus also draws axis arrows on the targeted block.
 * Static fields cache the last level, hit block, face and wand copy together with the computed
 * selection. The selection is recomputed only when one of these changes or when the 5-tick refresh
 * expires, and logout clears everything. Each selected block is drawn through ConnectedFaces in
 * colours that shimmer by position, and the buffer batch is then ended explicitly.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.ArchitectFocusItem;
import vellenix.content.CastingWandItem;
import vellenix.content.ElementalShovelItem;
import vellenix.content.ElementalShovelLayout;
import vellenix.content.WandFocusItem;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ArchitectOverlay {
    private static final ResourceLocation ARROWS = ResourceLocation.parse("thaumcraft:textures/misc/architect_arrows.png");
    /**
     * Cache key; the level is compared by identity, so a new ClientLevel always forces a
     * recompute.
     */
    private static ClientLevel cachedLevel;
    private static BlockPos cachedOrigin;
    private static Direction cachedFace;
    private static ItemStack cachedWand = ItemStack.f_41583_;
    private static Set<BlockPos> selection = Set.of();
    /**
     * Game time after which the cached selection is rebuilt even when nothing else has changed.
     */
    private static long nextRefresh;

    private ArchitectOverlay() {
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the level reference and resets nextRefresh to 0, so the first render after the
        // next login rebuilds the selection.
        cachedLevel = null;
        cachedOrigin = null;
        cachedFace = null;
        cachedWand = ItemStack.f_41583_;
        selection = Set.of();
        nextRefresh = 0L;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Continues only in the AFTER_TRANSLUCENT_BLOCKS stage, with a player and level present
        // and the crosshair on a block.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || mc.f_91074_ == null || mc.f_91073_ == null
                || !(mc.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        // The main hand wins if it holds a wand or shovel; otherwise the off-hand stack is taken
        // whatever it is, and the checks below reject anything unsuitable.
        ItemStack wand = mc.f_91074_.m_21205_().m_41720_() instanceof CastingWandItem
                || mc.f_91074_.m_21205_().m_41720_() instanceof ElementalShovelItem
                ? mc.f_91074_.m_21205_() : mc.f_91074_.m_21206_();
        boolean shovel = wand.m_41720_() instanceof ElementalShovelItem;
        ArchitectFocusItem focus = WandFocusItem.attached(wand).m_41720_() instanceof ArchitectFocusItem value ? value : null;
        // A shovel needs m_6144_ on the player to be true; a wand needs an attached architect
        // focus whose architect(wand) returns true.
        if (!(shovel ? mc.f_91074_.m_6144_() : focus != null && focus.architect(wand))) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Example: a selection cached at game time 100 sets nextRefresh to 105, so even a steady
        // aim rebuilds it at 105, 110 and so on.
        if (cachedLevel != mc.f_91073_ || !hit.m_82425_().equals(cachedOrigin) || hit.m_82434_() != cachedFace
                || !ItemStack.m_41728_(wand, cachedWand) || now >= nextRefresh) {
            cachedLevel = mc.f_91073_;
            // Stored as an immutable copy so the cache key cannot change after it is saved.
            cachedOrigin = hit.m_82425_().m_7949_();
            cachedFace = hit.m_82434_();
            // A copy is kept so that changes to the held stack show up as a mismatch in the
            // ItemStack comparison above.
            cachedWand = wand.m_41777_();
            // A HashSet, because the selection is queried once per neighbour through contains
            // below.
            selection = new HashSet<>(shovel
                    ? ElementalShovelLayout.placement(mc.f_91073_, cachedOrigin, cachedFace,
                    ElementalShovelLayout.orientation(wand), mc.f_91074_.m_146908_())
                    : focus.blocks(wand, mc.f_91073_, cachedOrigin, cachedFace, mc.f_91074_));
            nextRefresh = now + 5L;
        }
        // An empty selection draws nothing, including the focus arrows.
        if (selection.isEmpty()) return;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float ticks = mc.f_91074_.f_19797_;
        for (BlockPos pos : selection) {
            // The block's minimum corner relative to the camera, since the pose stack is
            // camera-relative.
            Vec3 offset = Vec3.m_82528_(pos).m_82546_(camera);
            pose.m_85836_();
            pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
            // Both neighbour tests use selection membership, so faces between two selected blocks
            // are joined. The colour channels oscillate at different rates (ticks/2, /3, /4) with
            // a blue base of 0.8, and alpha is 0.2.
            ConnectedFaces.render(pos, selection::contains, selection::contains, pose, buffers,
                    (float) Math.sin(ticks / 2F + pos.m_123341_()) * 0.2F + 0.3F,
                    (float) Math.sin(ticks / 3F + pos.m_123342_()) * 0.2F + 0.3F,
                    (float) Math.sin(ticks / 4F + pos.m_123343_()) * 0.2F + 0.8F, 0.2F, true);
            pose.m_85849_();
        }
        // A shovel has no axis arrows, so the batch is ended here.
        if (shovel) {
            buffers.m_109911_();
            return;
        }
        // Arrows are centred on the hit block, unlike the corner-based offsets used above.
        Vec3 origin = Vec3.m_82512_(hit.m_82425_()).m_82546_(camera);
        pose.m_85836_();
        pose.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        RenderType arrowType = TCRenderTypes.revealedNode(ARROWS, false);
        VertexConsumer out = buffers.m_6299_(arrowType);
        // For each axis the focus reports, the base pose is rotated onto that axis and then two
        // perpendicular quads are drawn, the second turned a further 90 degrees about X.
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (focus.showAxis(wand, hit.m_82434_(), axis)) {
                pose.m_85836_();
                if (axis == Direction.Axis.Z) {
                    pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                }
                if (axis == Direction.Axis.Y) {
                    pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                }
                for (int plane = 0; plane < 2; plane++) {
                    if (plane == 1) {
                        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    }
                    // Same shimmer as the blocks, but with the red and blue rates swapped (ticks/4
                    // for red, ticks/2 for blue).
                    ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), 0.5F, 0.0F, 0.0F, 1.0F, 1.0F,
                            (float) Math.sin(ticks / 4F + hit.m_82425_().m_123341_()) * 0.2F + 0.3F,
                            (float) Math.sin(ticks / 3F + hit.m_82425_().m_123342_()) * 0.2F + 0.3F,
                            (float) Math.sin(ticks / 2F + hit.m_82425_().m_123343_()) * 0.2F + 0.8F, 1.0F, 200);
                }
                pose.m_85849_();
            }
        }
        pose.m_85849_();
        buffers.m_109911_();
    }
}
