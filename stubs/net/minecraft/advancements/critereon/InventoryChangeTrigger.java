// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger {
    public static class TriggerInstance implements net.minecraft.advancements.CriterionTriggerInstance {
        private final ItemPredicate[] predicates;
        public TriggerInstance(ItemPredicate... predicates) { this.predicates = predicates; }
        // One item predicate for each item.
        public static TriggerInstance m_43199_(ItemLike... items) {
            ItemPredicate[] predicates = new ItemPredicate[items.length];
            for (int i = 0; i < items.length; i++) predicates[i] = ItemPredicate.Builder.m_45068_().m_151445_(items[i]).m_45077_();
            return new TriggerInstance(predicates);
        }
        public static TriggerInstance m_43197_(ItemPredicate... predicates) { return new TriggerInstance(predicates); }
        public ResourceLocation m_7294_() { return new ResourceLocation("inventory_changed"); }
        /**
         * Only the items list is written, even when it is empty; Minecraft can also write player
         * and slot conditions and writes items only when there are some.
         */
        public JsonObject m_7683_() {
            JsonObject conditions = new JsonObject();
            JsonArray items = new JsonArray();
            for (ItemPredicate predicate : predicates) items.add(predicate.m_45048_());
            conditions.add("items", items);
            return conditions;
        }
    }
}
