// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum ItemDisplayContext implements StringRepresentable {
    NONE(0, "none"), THIRD_PERSON_LEFT_HAND(1, "thirdperson_lefthand"), THIRD_PERSON_RIGHT_HAND(2, "thirdperson_righthand"), FIRST_PERSON_LEFT_HAND(3, "firstperson_lefthand"), FIRST_PERSON_RIGHT_HAND(4, "firstperson_righthand"), HEAD(5, "head"), GUI(6, "gui"), GROUND(7, "ground"), FIXED(8, "fixed");
    private final byte id;
    private final String name;
    ItemDisplayContext(int id, String name) { this.id = (byte) id; this.name = name; }
    public String m_7912_() { return name; }
    public boolean m_269069_() { return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND; }
}
