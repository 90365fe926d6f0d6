// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance: only what this mod calls, with plain bodies.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
