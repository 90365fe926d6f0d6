/*
 * Block item for the bellows that hands its in-hand and inventory drawing to the bellows
 * renderer's item renderer.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.BellowsRenderer;

public class BellowsItem extends LegacyWoodBlockItem {
    public BellowsItem() {
        super(TCArcane.BELLOWS.get(), new Item.Properties());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Forge calls this only on the client; the renderer is used when the item's model asks for
        // built-in entity rendering.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return BellowsRenderer.itemRenderer();
            }
        });
    }
}
