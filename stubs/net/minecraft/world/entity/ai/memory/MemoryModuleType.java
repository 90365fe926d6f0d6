// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26360_ = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> f_26361_ = new MemoryModuleType<>();
}
