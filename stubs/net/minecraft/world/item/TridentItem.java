// Stand-in for Minecraft's net.minecraft.world.item.TridentItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }
    public int m_8105_(ItemStack stack) { return 72000; }
}
