package vellenix.content;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Shared base of the mod's bosses: a boss bar, no despawning, champion naming instead of champion
 * stats, and a spawn timer that counts down from 150 after a natural spawn.
 */
public abstract class ThaumcraftBossEntity extends Monster {
    /** Ticks left of the entrance; subclasses animate and heal while it runs. */
    protected int spawnTimer;
    /**
     * The bar takes the display name at construction; setCustomName keeps it in step afterwards.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    protected ThaumcraftBossEntity(EntityType<? extends ThaumcraftBossEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        f_21364_ = 50;
    }

    public static AttributeSupplier.Builder bossAttributes() {
        // Follow range 40 and knockback resistance 0.95, added to the base monster attributes.
        return Monster.m_33035_().m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22278_, 0.95);
    }

    public int spawnTimer() {
        return spawnTimer;
    }

    /** Bosses keep their stats as champions and only take the champion title. */
    public void generateChampionName(ChampionMobs.Kind kind) {
        // Gives "<title> <name>". The title is copied so the append leaves the shared component
        // unchanged.
        m_6593_(ChampionMobs.name(kind).m_6881_().m_130946_(" ").m_7220_(m_7755_()));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        // Only finalizeSpawn starts the entrance. The timer is not saved, so a reloaded boss has
        // none left.
        spawnTimer = 150;
        return super.m_6518_(world, difficulty, reason, data, tag);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (spawnTimer > 0) spawnTimer--;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Progress is health over max health, 0..1, refreshed each server AI step.
        bossBar.m_142711_(m_21223_() / m_21233_());
    }

    @Override
    public void m_6593_(Component name) {
        super.m_6593_(name);
        bossBar.m_6456_(m_5446_());
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // A player sees the bar only while tracking the boss.
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public boolean m_6785_(double distanceSq) {
        // Never despawns, whatever the distance.
        return false;
    }
}
