// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0), OFFHAND(Type.HAND, 1), FEET(Type.ARMOR, 0), LEGS(Type.ARMOR, 1), CHEST(Type.ARMOR, 2), HEAD(Type.ARMOR, 3);

    public enum Type { HAND, ARMOR }

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index) { this.type = type; this.index = index; this.name = name().toLowerCase(java.util.Locale.ROOT); }

    public String m_20751_() { return name; }

    public Type m_20743_() { return type; }
    public int m_20749_() { return index; }
}
