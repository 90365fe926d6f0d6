// Stand-in for Minecraft's net.minecraft.world.item.PotionItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) { super(properties); }
    /**
     * Sets no water potion on the stack, unlike the game's default potion.
     */
    public ItemStack m_7968_() { return super.m_7968_(); }
    public int m_8105_(ItemStack stack) { return 32; }
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
}
