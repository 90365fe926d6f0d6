// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers: only what this mod calls, with plain bodies.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Trades are saved to, and rebuilt from, the tag list under the key Recipes.
 */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() { }
    public MerchantOffers(CompoundTag tag) { ListTag list = tag.m_128437_("Recipes", 10); for (int i = 0; i < list.size(); i++) add(new MerchantOffer(list.m_128728_(i))); }
    public CompoundTag m_45388_() { CompoundTag tag = new CompoundTag(); ListTag list = new ListTag(); for (MerchantOffer offer : this) list.add(offer.m_45384_()); tag.m_128365_("Recipes", list); return tag; }
}
