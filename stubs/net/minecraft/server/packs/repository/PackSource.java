// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

public interface PackSource {
PackSource f_10528_ = new PackSource() {};
}
