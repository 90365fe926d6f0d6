// Stand-in for Minecraft's net.minecraft.server.packs.repository.RepositorySource: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

public interface RepositorySource {
void m_7686_(java.util.function.Consumer<Pack> consumer);
}
