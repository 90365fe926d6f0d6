// Stand-in for Minecraft's net.minecraft.core.BlockSource: only what this mod calls, with plain bodies.
package net.minecraft.core;

public interface BlockSource {
BlockPos m_7961_();
net.minecraft.server.level.ServerLevel m_7727_();
}
