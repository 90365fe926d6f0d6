/*
 * Wraps the hungry chest block as a LegacyWoodBlockItem with properties supplied by the caller. On
 * the client it draws the item through HungryChestRenderer.itemRenderer().
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.HungryChestRenderer;

public class HungryChestItem extends LegacyWoodBlockItem {
    /**
     * Unlike the other block items here, both the block and the item properties come from the
     * caller.
     */
    public HungryChestItem(HungryChestBlock block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return HungryChestRenderer.itemRenderer();
            }
        });
    }
}
