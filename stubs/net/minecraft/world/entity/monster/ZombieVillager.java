// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombieVillager: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private int villagerConversionTime;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }

    @Override public net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return super.m_6071_(player, hand); }
    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { this.villagerData = data; }
    /**
     * No code here ever sets villagerConversionTime, so this always returns false in the stub.
     */
    public boolean m_34408_() { return villagerConversionTime > 0; }
}
