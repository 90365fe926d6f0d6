/*
 * Draws a warded block as the block state it wraps. Then, only while the item the local player
 * holds has a warding focus attached, it adds a connected-face overlay. Neighbouring wards join
 * that overlay when they share this ward's owner and wrapped state. The overlay values pulse with
 * the player's tick count and the block position, and are stronger for the ward's owner.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import vellenix.content.WandFocusItem;
import vellenix.content.WardedBlockEntity;
import vellenix.content.WardingFocusItem;

public class WardedBlockRenderer implements BlockEntityRenderer<WardedBlockEntity> {
    /**
     * The renderer keeps no state, so the context is not stored.
     */
    public WardedBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(WardedBlockEntity ward, float partial, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay) {
        Level level = ward.m_58904_();
        if (level == null)
            return;
        Minecraft mc = Minecraft.m_91087_();
        BlockState original = ward.original();
        BlockPos pos = ward.m_58899_();
        BlockRenderDispatcher dispatcher = mc.m_91289_();
        BakedModel model = dispatcher.m_110910_(original);
        // The seed comes from the wrapped state and the position, so the same model variant is
        // picked every frame.
        RandomSource random = RandomSource.m_216335_(original.m_60726_(pos));
        // Each render type the wrapped model reports is tessellated into its own buffer.
        for (RenderType type : model.getRenderTypes(original, random, ModelData.EMPTY)) {
            dispatcher.m_110937_().tesselateBlock(level, model, original, pos, pose,
                    buffers.m_6299_(type), false, random, original.m_60726_(pos), overlay, ModelData.EMPTY, type);
        }
        LocalPlayer player = mc.f_91074_;
        // The wrapped block is still drawn, but the overlay is skipped when there is no player or
        // the attached focus is not a warding focus.
        if (player == null || !(WandFocusItem.attached(player.m_21205_()).m_41720_() instanceof WardingFocusItem))
            return;
        boolean owner = ward.ownedBy(player);
        float ticks = player.f_19797_;
        // The first neighbour test matches on owner through Objects.equals, so two ownerless wards
        // also match. The second matches on the wrapped state. The next three values swing by ±0.2
        // around 0.8, around 0.7 or 0.28 depending on ownership, and around 0.28. The fourth is
        // 0.5 for the owner and 0.25 otherwise.
        ConnectedFaces.render(pos,
                neighbor -> level.m_7702_(neighbor) instanceof WardedBlockEntity other
                        && Objects.equals(other.owner(), ward.owner()),
                neighbor -> level.m_7702_(neighbor) instanceof WardedBlockEntity other
                        && other.original().equals(original),
                pose,
                buffers,
                (float) Math.sin(ticks / 2F + pos.m_123341_()) * 0.2F + 0.8F,
                (float) Math.sin(ticks / 3F + pos.m_123342_()) * 0.2F + (owner ? 0.7F : 0.28F),
                (float) Math.sin(ticks / 4F + pos.m_123343_()) * 0.2F + 0.28F,
                owner ? 0.5F : 0.25F,
                false);
    }
}
