/*
 * Block item for a deepslate ore variant that follows DeepslateOreBlock.enabled(): while that
 * returns false the item reports itself disabled for the enabled feature flags, and placing it
 * returns FAIL without reaching the normal placement logic.
 */
package vellenix.content;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

public class DeepslateOreItem extends BlockItem {
    public DeepslateOreItem(DeepslateOreBlock block) {
        super(block, new Properties());
    }

    @Override
    public boolean m_245993_(FeatureFlagSet enabledFeatures) {
        return DeepslateOreBlock.enabled() && super.m_245993_(enabledFeatures);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        return DeepslateOreBlock.enabled() ? super.m_40576_(context) : InteractionResult.FAIL;
    }
}
