// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerTrades: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    /**
     * Empty here; Minecraft maps every profession to its trades.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> f_35627_ = new HashMap<>();

    public interface ItemListing {
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
