// Stand-in for Forge's net.minecraftforge.entity.IEntityAdditionalSpawnData: only what this mod calls, with plain bodies.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);
    void readSpawnData(FriendlyByteBuf additionalData);
}
