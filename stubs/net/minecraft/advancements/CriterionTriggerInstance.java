// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance: only what this mod calls, with plain bodies.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

// A criterion as an advancement file holds it: its trigger's id and the trigger's conditions.
public interface CriterionTriggerInstance {
    ResourceLocation m_7294_();
    JsonObject m_7683_();
}
