// Stand-in for Minecraft's net.minecraft.util.datafix.fixes.References: only what this mod calls, with plain bodies.
package net.minecraft.util.datafix.fixes;

public class References {
    public static final com.mojang.datafixers.DSL.TypeReference f_16782_ = () -> "item_stack";
}
