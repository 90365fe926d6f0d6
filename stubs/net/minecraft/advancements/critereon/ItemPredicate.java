// Stand-in for Minecraft's net.minecraft.advancements.critereon.ItemPredicate: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ItemPredicate {
    public static class Builder {
        private final java.util.Set<Item> items = new java.util.LinkedHashSet<>();
        public static Builder m_45068_() { return new Builder(); }
        public Builder m_151445_(ItemLike... items) { for (ItemLike i : items) this.items.add(i.m_5456_()); return this; }
    }
}
