/*
 * Block item for either the arcane bore or its base, chosen by the constructor flag; both variants
 * draw their stacks through the renderer returned by the bore item renderer's instance().
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.ArcaneBoreItemRenderer;

public class ArcaneBoreItem extends BlockItem {
    public ArcaneBoreItem(boolean base) {
        // True selects the base block and false the bore itself, so one class serves both items,
        // each built with its own flag value.
        super((base ? TCArcane.ARCANE_BORE_BASE : TCArcane.ARCANE_BORE).get(), new Item.Properties());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ArcaneBoreItemRenderer.instance();
            }
        });
    }
}
