// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final Brain<Villager> brain = new Brain<>();
    private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private MerchantOffers offers;
    private Player tradingPlayer;
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
    public Villager(EntityType<? extends Villager> type, Level level, VillagerType villagerType) { this(type, level); villagerData = villagerData.m_35567_(villagerType); }

    @Override public Brain<Villager> m_6274_() { return brain; }
    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { this.villagerData = data; }
    /**
     * An unset list becomes an empty one here, while Minecraft's Villager fills it with its
     * profession's trades.
     */
    public MerchantOffers m_6616_() { if (offers == null) offers = new MerchantOffers(); return offers; }
    public void m_35476_(MerchantOffers offers) { this.offers = offers; }
    /**
     * Only updates the offer here, while Minecraft's Villager also adds the trade's experience.
     */
    public void m_6996_(MerchantOffer offer) { offer.m_45374_(); }
    public void m_7189_(Player player) { this.tradingPlayer = player; }
    public void m_35510_() {}
    public void m_35483_(ServerLevel level) {}
    public int m_7809_() { return villagerXp; }
    public void m_6621_(int xp) { this.villagerXp = xp; }
    public boolean m_7826_() { return true; }
    @Override public Villager m_142606_(ServerLevel level, AgeableMob partner) { return new Villager(EntityType.f_20492_, level); }
}
