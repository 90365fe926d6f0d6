// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: only what this mod calls, with plain bodies.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * A villager trade holding costs, result, use counts and pricing values, written to and read from
 * a tag under fixed keys.
 */
public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp = true;
    private int specialPriceDiff;
    private int demand;
    private float priceMultiplier;
    private int xp = 1;
    /**
     * Reads xp and priceMultiplier with no presence check, so a tag without xp overrides the
     * default of 1, which the game keeps when the key is absent.
     */
    public MerchantOffer(CompoundTag tag) { this(ItemStack.m_41712_(tag.m_128469_("buy")), ItemStack.m_41712_(tag.m_128469_("buyB")), ItemStack.m_41712_(tag.m_128469_("sell")), tag.m_128451_("uses"), tag.m_128441_("maxUses") ? tag.m_128451_("maxUses") : 4, tag.m_128451_("xp"), tag.m_128457_("priceMultiplier"), tag.m_128451_("demand")); this.specialPriceDiff = tag.m_128451_("specialPrice"); if (tag.m_128441_("rewardExp")) this.rewardExp = tag.m_128471_("rewardExp"); }
    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) { this(baseCostA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier); }
    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) { this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier); }
    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) { this(baseCostA, costB, result, uses, maxUses, xp, priceMultiplier, 0); }
    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) { this.baseCostA = baseCostA; this.costB = costB; this.result = result; this.uses = uses; this.maxUses = maxUses; this.xp = xp; this.priceMultiplier = priceMultiplier; this.demand = demand; }
    public ItemStack m_45352_() { return baseCostA; }
    public int m_45371_() { return uses; }
    public int m_45373_() { return maxUses; }
    public void m_45374_() { this.uses++; }
    public int m_45375_() { return demand; }
    public float m_45378_() { return priceMultiplier; }
    public int m_45379_() { return xp; }
    public boolean m_45380_() { return uses >= maxUses; }
    public CompoundTag m_45384_() { CompoundTag tag = new CompoundTag(); tag.m_128365_("buy", baseCostA.m_41739_(new CompoundTag())); tag.m_128365_("sell", result.m_41739_(new CompoundTag())); tag.m_128365_("buyB", costB.m_41739_(new CompoundTag())); tag.m_128405_("uses", uses); tag.m_128405_("maxUses", maxUses); tag.m_128379_("rewardExp", rewardExp); tag.m_128405_("xp", xp); tag.m_128350_("priceMultiplier", priceMultiplier); tag.m_128405_("specialPrice", specialPriceDiff); tag.m_128405_("demand", demand); return tag; }
}
