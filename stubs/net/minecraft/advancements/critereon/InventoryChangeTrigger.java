// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

public class InventoryChangeTrigger {
    public static class TriggerInstance implements net.minecraft.advancements.CriterionTriggerInstance {
        public static TriggerInstance m_43199_(net.minecraft.world.level.ItemLike... items) { return new TriggerInstance(); }
    }
}
