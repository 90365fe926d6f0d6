/*
 * Defines a champion boss variant of TaintacleEntity with a purple progress boss bar and an anger
 * counter held in synced entity data. Hits above 35 are capped at 35, and the first such hit while
 * anger is zero applies three timed effects and sets anger to 200. The per-tick override then
 * counts anger back down. On the side where f_46443_ is false it also restores a little health
 * every 30 ticks and keeps the boss bar's name and fill matched to health; on the other side it
 * shows particles while anger is above zero. Primordial pearl drops are spawned as
 * SpecialItemEntity instead of through the inherited drop path.
 */
package vellenix.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public class GiantTaintacleEntity extends TaintacleEntity {
    /**
     * Anger countdown in ticks, kept in synced data so the side where f_46443_ is true can read it
     * to decide whether to show particles.
     */
    private static final EntityDataAccessor<Integer> ANGER =
            SynchedEntityData.m_135353_(GiantTaintacleEntity.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    public GiantTaintacleEntity(EntityType<? extends GiantTaintacleEntity> type, Level level) {
        super(type, level);
        f_21364_ = 20;
    }

    public static AttributeSupplier.Builder attributes() {
        return TaintacleEntity.attributes().m_22268_(Attributes.f_22276_, 125.0).m_22268_(Attributes.f_22281_, 9.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers ANGER with a start value of 0, so a new boss is calm and its first big hit can
        // trigger the effects.
        f_19804_.m_135372_(ANGER, 0);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData group, CompoundTag tag) {
        // Every spawn that goes through this override becomes a champion; the incoming group data
        // is returned unchanged.
        ChampionMobs.make(this, true);
        return group;
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_6040_() {
        return true;
    }

    protected int m_7302_(int air) {
        return air;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int anger = f_19804_.m_135370_(ANGER);
        // Counts down by one per call and stops at zero, so an anger of 200 lasts 200 calls.
        if (anger > 0) {
            f_19804_.m_135381_(ANGER, anger - 1);
        }
        // About one call in 15 spawns a particle above the head, offset sideways by up to half the
        // width and upward by up to 0.5.
        if (m_9236_().f_46443_ && f_19796_.m_188503_(15) == 0 && f_19804_.m_135370_(ANGER) > 0) {
            m_9236_().m_7106_(ParticleTypes.f_123792_,
                    m_20185_() + (f_19796_.m_188501_() - 0.5D) * m_20205_(),
                    m_20186_() + m_20206_() + f_19796_.m_188501_() * 0.5D,
                    m_20189_() + (f_19796_.m_188501_() - 0.5D) * m_20205_(),
                    f_19796_.m_188583_() * 0.02D, f_19796_.m_188583_() * 0.02D, f_19796_.m_188583_() * 0.02D);
        }
        if (!m_9236_().f_46443_) {
            // Every 30th value of f_19797_ passes 1.0 to m_5634_.
            if (f_19797_ % 30 == 0) {
                m_5634_(1.0f);
            }
            bossBar.m_6456_(m_5446_());
            // Fill is the ratio of m_21223_ to m_21233_, so 62.5 out of 125 gives 0.5.
            bossBar.m_142711_(m_21223_() / m_21233_());
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        // Only hits above 35 are changed; a hit of exactly 35 passes through untouched.
        if (!m_9236_().f_46443_ && damage > 35.0f) {
            if (f_19804_.m_135370_(ANGER) == 0) {
                // Amplifiers come from the raw hit before it is capped: a hit of 90 gives 90/15 =
                // 6 for the first effect and 90/40 = 2 for the other two, each lasting 200.
                m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, (int) (damage / 15.0f)));
                m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, (int) (damage / 40.0f)));
                m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, (int) (damage / 40.0f)));
                // Setting anger to 200 blocks new effects until the countdown reaches zero, though
                // big hits in that window are still capped.
                f_19804_.m_135381_(ANGER, 200);
                // Only a Player source gets a message, made of the boss name, a space and the
                // tc.boss.enrage translation.
                if (source.m_7639_() instanceof Player player) {
                    player.m_5661_(m_5446_().m_6881_().m_130946_(" ").m_7220_(Component.m_237115_("tc.boss.enrage")),
                            false);
                }
            }
            // The cap applies whether or not anger was already running.
            damage = 35.0f;
        }
        return super.m_6469_(source, damage);
    }

    /**
     * Empty body, so nothing is dropped through this override.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public ItemEntity m_5552_(ItemStack stack, float offset) {
        // Any stack other than a primordial pearl takes the inherited drop path.
        if (!stack.m_150930_(TCItems.PRIMORDIAL_PEARL.get())) {
            return super.m_5552_(stack, offset);
        }
        SpecialItemEntity item = TCEntities.SPECIAL_ITEM.get().m_20615_(m_9236_());
        // If the entity type yields no instance, nothing is spawned and null is returned.
        if (item == null) {
            return null;
        }
        // Placed at half the boss's height rather than at its feet.
        item.m_6034_(m_20185_(), m_20186_() + m_20206_() / 2.0f, m_20189_());
        item.m_32045_(stack);
        item.m_32060_();
        // When a drop-capture list is present the item goes into it instead of being added to the
        // level directly.
        if (captureDrops() != null) {
            captureDrops().add(item);
        } else {
            m_9236_().m_7967_(item);
        }
        return item;
    }
}
