/*
 * Draws a 16-pixel editor icon for an item, block or entity target. Entities and any key that
 * failed before get the fallback item straight away. Every other target is drawn on a separate
 * graphics object that shares the parent's buffers: a non-empty stack draws as an item, two blocks
 * use the end portal texture, invisible fluid states use the still lava or water sprite, and other
 * blocks render as a rotated 3D model or block entity. Any non-fatal failure marks the key in a
 * static set, logs a warning and draws the fallback with the parent instead.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.VelleNix;

public class EditorIcons {
    /**
     * Keys from Target.key() whose preview threw; the set only grows, so each such key takes the
     * fallback path on every later call.
     */
    private static final Set<String> broken = new HashSet<>();

    public static void draw(GuiGraphics g, EditorViewModel.Target target, int x, int y) {
        if (target.kind().equals("entity") || broken.contains(target.key())) {
            g.m_280480_(new ItemStack(Items.f_42127_), x, y);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        boolean failed = false;
        GuiGraphics parent = g;
        // Separate graphics sharing the parent's buffers, starting from the parent's transform
        g = new GuiGraphics(mc, parent.m_280091_());
        // Copies the parent's current pose matrix into the new graphics so the icon lands where
        // the parent is translated to; the push that follows gives the 3D transforms below their
        // own level.
        g.m_280168_().m_252931_(parent.m_280168_().m_85850_().m_252922_());
        g.m_280168_().m_85836_();
        try {
            if (!target.stack().m_41619_()) {
                g.m_280480_(target.stack(), x, y);
                g.m_280262_();
                return;
            }
            BlockState state = target.state();
            // These two block states have no usable model icon, so a 16x16 region of the portal
            // texture stands in for them.
            if (state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50446_)) {
                g.m_280411_(new ResourceLocation("minecraft:textures/entity/end_portal.png"), x, y, 16, 16, 0.0F, 0.0F, 256, 256, 256, 256);
                return;
            }
            // Only states that have no render shape but carry a non-empty fluid reach this branch;
            // any fluid tagged as lava gets the lava sprite, and every other fluid gets the water
            // sprite.
            if (state.m_60799_() == RenderShape.INVISIBLE && !state.m_60819_().m_76178_()) {
                TextureAtlasSprite sprite = mc.m_91258_(InventoryMenu.f_39692_)
                        .apply(new ResourceLocation(state.m_60819_().m_205070_(FluidTags.f_13132_)
                                ? "minecraft:block/lava_still" : "minecraft:block/water_still"));
                g.m_280159_(x, y, 0, 16, 16, sprite);
                return;
            }
            // Moves to the slot centre (x+8, y+9) and forward by 150, then scales by 11 with Y
            // negated, because GUI Y points down while block Y points up. The two rotations give
            // the angled view, and the -0.5 shift centres the unit block on the origin before it
            // is rotated.
            g.m_280168_().m_252880_((float)(x + 8), (float)(y + 9), 150.0F);
            g.m_280168_().m_85841_(11.0F, -11.0F, 11.0F);
            g.m_280168_().m_252781_(Axis.f_252529_.m_252977_(30.0F));
            g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(225.0F));
            g.m_280168_().m_85837_(-0.5, -0.5, -0.5);
            if(state.m_60799_() == RenderShape.MODEL) {
                mc.m_91289_().m_110912_(state, g.m_280168_(), g.m_280091_(), 15728880, OverlayTexture.f_118083_);
            } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
                // Builds a throwaway block entity at the origin position to preview the block. A
                // null entity or a null renderer throws, which sends this key to the broken set.
                BlockEntity entity = entityBlock.m_142194_(BlockPos.f_121853_, state);
                if (entity == null) {
                    throw new IllegalStateException("No preview entity");
                }
                // The client's level is attached before the renderer is looked up and run.
                entity.m_142339_(mc.f_91073_);
                BlockEntityRenderer<BlockEntity> renderer = mc.m_167982_().m_112265_(entity);
                if (renderer == null) {
                    throw new IllegalStateException("No preview renderer");
                }
                renderer.m_6922_(entity, 0.0F, g.m_280168_(), g.m_280091_(), 15728880, OverlayTexture.f_118083_);
            } else {
                throw new IllegalStateException("No visible block preview");
            }
            g.m_280262_();
        } catch (Throwable error) {
            // Errors from the virtual machine are rethrown unchanged. Every other throwable,
            // including exceptions from model rendering, counts as a broken preview.
            if (error instanceof VirtualMachineError fatal) {
                throw fatal;
            }
            failed = true;
            broken.add(target.key());
            VelleNix.LOGGER.warn("Aspect editor preview failed for {}; using barrier", target.key(), error);
        } finally {
            // Runs after every return in the try as well as after failures, so the shader colour,
            // blend, lighting and depth state are reset before any later GUI drawing.
            parent.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            Lighting.m_84931_();
            RenderSystem.disableDepthTest();
        }
        // The fallback is drawn only after that reset, using the parent graphics, because the
        // separate graphics may be left in a half-drawn state.
        if (failed) {
            parent.m_280480_(new ItemStack(Items.f_42127_), x, y);
        }
    }
}
