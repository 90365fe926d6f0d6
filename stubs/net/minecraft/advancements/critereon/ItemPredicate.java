// Stand-in for Minecraft's net.minecraft.advancements.critereon.ItemPredicate: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

// An item predicate in its file form: the items or the item tag it matches, and the enchantments it needs.
public class ItemPredicate {
    private final JsonObject json;

    ItemPredicate(JsonObject json) { this.json = json; }
    public JsonElement m_45048_() { return json; }

    public static class Builder {
        private final JsonObject json = new JsonObject();
        public static Builder m_45068_() { return new Builder(); }
        public Builder m_151445_(ItemLike... items) {
            JsonArray ids = new JsonArray();
            for (ItemLike item : items) ids.add(ForgeRegistries.ITEMS.getKey(item.m_5456_()).toString());
            json.add("items", ids);
            return this;
        }
        public Builder m_204145_(TagKey<Item> tag) { json.addProperty("tag", tag.f_203868_().toString()); return this; }
        // A tool enchanted with the enchantment of this id at the level or above.
        public Builder enchanted(String enchantment, int minLevel) {
            JsonObject levels = new JsonObject();
            levels.addProperty("min", minLevel);
            JsonObject predicate = new JsonObject();
            predicate.addProperty("enchantment", enchantment);
            predicate.add("levels", levels);
            JsonArray enchantments = new JsonArray();
            enchantments.add(predicate);
            json.add("enchantments", enchantments);
            return this;
        }
        /**
         * The predicate shares the builder's object, so later builder calls change it too;
         * Minecraft's built predicate does not change.
         */
        public ItemPredicate m_45077_() { return new ItemPredicate(json); }
    }
}
