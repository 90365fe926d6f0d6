// Stand-in for Forge's net.minecraftforge.common.util.INBTSerializable: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();
    void deserializeNBT(T nbt);
}
