/*
 * Places the reservoir block and, after a successful placement, turns the new tank to face
 * opposite the clicked face. It also supplies the item renderer from EssentiaReservoirRenderer.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.EssentiaReservoirRenderer;

public class EssentiaReservoirItem extends BlockItem {
    public EssentiaReservoirItem() {
        super(TCArcane.ESSENTIA_RESERVOIR.get(), new Item.Properties());
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // The position is read before placement so the new block entity can be looked up there
        // afterwards.
        BlockPos pos = context.m_8083_();
        InteractionResult result = super.m_40576_(context);
        // Facing is set only when placement succeeded, f_46443_ is clear and the block entity
        // there really is a reservoir; otherwise the tank keeps DOWN.
        if (result.m_19077_() && !context.m_43725_().f_46443_
                && context.m_43725_().m_7702_(pos) instanceof EssentiaReservoirBlockEntity reservoir) {
            reservoir.face(context.m_43719_().m_122424_());
        }
        return result;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every client render of this item goes through the shared item renderer instead of the
        // default block model.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return EssentiaReservoirRenderer.itemRenderer();
            }
        });
    }
}
