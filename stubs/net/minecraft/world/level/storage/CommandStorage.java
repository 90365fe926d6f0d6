// Stand-in for Minecraft's net.minecraft.world.level.storage.CommandStorage: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class CommandStorage {
    private final Map<ResourceLocation, CompoundTag> values = new HashMap<>();

    public CompoundTag m_78044_(ResourceLocation id) { CompoundTag tag = values.get(id); return tag != null ? tag : new CompoundTag(); }
    public void m_78046_(ResourceLocation id, CompoundTag tag) { values.put(id, tag); }
}
