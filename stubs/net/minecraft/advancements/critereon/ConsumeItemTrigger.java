// Stand-in for Minecraft's net.minecraft.advancements.critereon.ConsumeItemTrigger: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

public class ConsumeItemTrigger {
    /**
     * Does nothing here; Minecraft awards the player's matching advancement criteria.
     */
    public void m_23682_(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.item.ItemStack stack) {}
}
