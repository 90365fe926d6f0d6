// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.Serializer: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public interface Serializer<T> {
    void m_6170_(JsonObject json, T value, JsonSerializationContext context);
    T m_7561_(JsonObject json, JsonDeserializationContext context);
}
