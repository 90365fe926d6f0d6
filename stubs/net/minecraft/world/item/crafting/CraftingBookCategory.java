// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");
    private final String name;
    CraftingBookCategory(String name) { this.name = name; }
    public String m_7912_() { return name; }
}
