// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[] {1, 2, 3, 1}, 15, 0.0F, 0.0F),
    CHAIN("chainmail", 15, new int[] {1, 4, 5, 2}, 12, 0.0F, 0.0F),
    IRON("iron", 15, new int[] {2, 5, 6, 2}, 9, 0.0F, 0.0F),
    GOLD("gold", 7, new int[] {1, 3, 5, 2}, 25, 0.0F, 0.0F),
    DIAMOND("diamond", 33, new int[] {3, 6, 8, 3}, 10, 2.0F, 0.0F),
    TURTLE("turtle", 25, new int[] {2, 5, 6, 2}, 9, 0.0F, 0.0F),
    NETHERITE("netherite", 37, new int[] {3, 6, 8, 3}, 15, 3.0F, 0.1F);
    private static final int[] HEALTH_PER_SLOT = {13, 15, 16, 11};
    private final String name;
    private final int durabilityMultiplier;
    private final int[] protection;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;
    /**
     * No equip sound or repair item is set, so these fall back to the interface's null and empty
     * ingredient, unlike Minecraft, where each material has both.
     */
    ArmorMaterials(String name, int durabilityMultiplier, int[] protection, int enchantmentValue, float toughness, float knockbackResistance) { this.name = name; this.durabilityMultiplier = durabilityMultiplier; this.protection = protection; this.enchantmentValue = enchantmentValue; this.toughness = toughness; this.knockbackResistance = knockbackResistance; }
    private static int index(ArmorItem.Type type) { return 3 - type.ordinal(); }
    public int m_266425_(ArmorItem.Type type) { return HEALTH_PER_SLOT[index(type)] * durabilityMultiplier; }
    public int m_7366_(ArmorItem.Type type) { return protection[index(type)]; }
    public int m_6646_() { return enchantmentValue; }
    public String m_6082_() { return name; }
    public float m_6651_() { return toughness; }
    public float m_6649_() { return knockbackResistance; }
}
