// Stand-in for Minecraft's net.minecraft.client.model.VillagerHeadModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

public interface VillagerHeadModel {
    void m_7491_(boolean visible);
}
