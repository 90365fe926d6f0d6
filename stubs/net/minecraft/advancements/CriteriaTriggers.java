// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers: only what this mod calls, with plain bodies.
package net.minecraft.advancements;

public class CriteriaTriggers {
    public static final net.minecraft.advancements.critereon.ConsumeItemTrigger f_10592_ = new net.minecraft.advancements.critereon.ConsumeItemTrigger();
}
