// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixers: only what this mod calls, with plain bodies.
package net.minecraft.util.datafix;

public class DataFixers {
    /**
     * Returns input unchanged; Minecraft's fixer applies updates.
     */
    private static final com.mojang.datafixers.DataFixer FIXER = new com.mojang.datafixers.DataFixer() { public <T> com.mojang.serialization.Dynamic<T> update(com.mojang.datafixers.DSL.TypeReference type, com.mojang.serialization.Dynamic<T> input, int version, int newVersion) { return input; } };
    public static com.mojang.datafixers.DataFixer m_14512_() { return FIXER; }
}
