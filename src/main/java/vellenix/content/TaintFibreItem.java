/*
 * Places TAINT_FIBRES with a VARIANT fixed per item instance. m_5965_ takes the block's placement
 * state, passes null through and otherwise overrides VARIANT. Non-zero variants build their
 * description id from the item's registry path under a fixed prefix.
 */
package vellenix.content;

import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class TaintFibreItem extends BlockItem {

    private final int variant;

    public TaintFibreItem(int variant) {
        super(TCArcane.TAINT_FIBRES.get(), new Item.Properties());
        this.variant = variant;
    }

    @Override
    public String m_5524_() {
        return variant == 0 ? super.m_5524_()
                : "item.thaumcraft." + ForgeRegistries.ITEMS.getKey(this).m_135815_();
    }
    @Override
    public void m_6192_(Map<Block, Item> map, Item item) {
        // Only the variant-0 item enters the block-to-item map, so just one of the items sharing
        // TAINT_FIBRES claims that key.
        if (variant == 0) super.m_6192_(map, item);
    }
    @Override
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = super.m_5965_(context);
        return state == null ? null : state.m_61124_(TaintFibreBlock.VARIANT, variant);
    }
}
