/*
 * Block item that places the alchemy centrifuge block with default item properties, and whose
 * stacks are drawn by the centrifuge renderer's item renderer instead of a plain item model.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.AlchemyCentrifugeRenderer;

public class AlchemyCentrifugeItem extends BlockItem {
    public AlchemyCentrifugeItem() {
        super(TCArcane.ALCHEMY_CENTRIFUGE.get(), new Item.Properties());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Forge asks for these extensions on the client; the custom renderer takes effect where
        // the item's model defers to the built-in entity renderer.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return AlchemyCentrifugeRenderer.itemRenderer();
            }
        });
    }
}
