/*
 * A zombie variant that may carry a synced villager flag and can be turned into a villager by a
 * timed cure. The flag is rolled or inherited when the mob is first set up. Using a specific item
 * on a flagged zombie that has a specific effect starts the cure. Each server tick then counts the
 * remaining time down, faster near matching blocks, and finally replaces the zombie with a newly
 * spawned villager. The countdown and the flag are saved to the entity's tag, and on load the
 * curing flag is rebuilt from the stored time.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;

public class BrainyZombieEntity extends Zombie {

    /**
     * Synced boolean flags: VILLAGER gates whether feeding can start a cure, and CURING stays true
     * while the countdown runs.
     */
    private static final EntityDataAccessor<Boolean> VILLAGER = SynchedEntityData.m_135353_(BrainyZombieEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> CURING = SynchedEntityData.m_135353_(BrainyZombieEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Remaining cure time, or -1 when not curing. It can drop by more than one per tick, so the
     * check uses <= 0 rather than == 0.
     */
    private int cureTime = -1;

    @Override
    protected void m_8097_() {
        // Both synced flags start false, so a new zombie is neither a villager nor curing until it
        // is set up or loaded.
        super.m_8097_();

        this.f_19804_.m_135372_(VILLAGER, false);
        this.f_19804_.m_135372_(CURING, false);
    }

    public boolean villager() {
        return f_19804_.m_135370_(VILLAGER);
    }

    public void setVillager(boolean value) {
        f_19804_.m_135381_(VILLAGER, value);
    }

    public boolean curing() {
        return f_19804_.m_135370_(CURING);
    }

    // Carries the villager flag alongside the vanilla spawn group data, so a whole group shares it.
    private record Group(SpawnGroupData vanilla, boolean villager) implements SpawnGroupData { }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData group, CompoundTag tag) {
        // The first member of a spawn group rolls a 5% chance, and later members handed a Group
        // reuse that flag, so the whole group matches.
        final var flag = group instanceof Group previous ? previous.villager : this.f_19796_.m_188501_() < 0.05f;

        // The parent only receives its own data, unwrapped from Group, and its result is wrapped
        // again for the next member.
        final var spawned = super.m_6518_(world, difficulty, reason, group instanceof Group previous ? previous.vanilla : group, tag);
        this.setVillager(flag);
        return new Group(spawned, flag);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        final var stack = player.m_21120_(hand);

        // Feeding the cure item to a weakened villager zombie starts turning it back into a villager.
        if (villager() && stack.m_150930_(Items.f_42436_) && m_21023_(MobEffects.f_19613_)) {
            // The item is used and the cure started only when f_46443_ is false; the other side
            // just returns the result.
            if (!m_9236_().f_46443_) {
                // One item is used up unless the player's f_35937_ flag is set.
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                // The duration is 3600 plus a draw of 0 to 2400, which gives 3600 to 6000
                // countdown units.
                startCure(3600 + this.f_19796_.m_188503_(2401));
            }

            // This branch returns on both sides, so the parent's handling never sees a successful
            // feeding.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        return super.m_6071_(player, hand);
    }

    /**
     * Removes the effect that allowed feeding and applies one that lasts exactly the starting
     * countdown. Event 16 is sent so that m_7822_ can play the sound.
     */
    void startCure(int ticks) {
        cureTime = ticks;
        f_19804_.m_135381_(CURING, true);
        m_21195_(MobEffects.f_19613_);
        m_7292_(new MobEffectInstance(MobEffects.f_19600_, ticks, Math.min(m_9236_().m_46791_().m_19028_() - 1, 0)));
        m_9236_().m_7605_(this, (byte) 16);
    }

    @Override
    public void m_7822_(byte event) {
        if (event == 16) {
            // Plays the sound offset by half a block on each axis, with volume 1 to 2 and pitch
            // 0.3 to 1.0 taken from two random draws.
            m_9236_().m_7785_(m_20185_() + 0.5, m_20186_() + 0.5, m_20189_() + 0.5, SoundEvents.f_12644_, m_5720_(), 1.0f + f_19796_.m_188501_(), f_19796_.m_188501_() * 0.7f + 0.3f, false);
        } else {
            super.m_7822_(event);
        }
    }

    @Override
    public boolean m_6785_(double distance) {
        // While curing, this check fails at any distance; otherwise the parent decides.
        return !curing() && super.m_6785_(distance);
    }

    @Override
    public void m_8119_() {
        // The countdown runs only when f_46443_ is false, for a curing zombie that passes m_6084_.
        if (!m_9236_().f_46443_ && curing() && m_6084_()) {
            cureTime -= cureSpeed();

            // If creating or adding the villager fails, the code below the block resets the
            // countdown to 20, so the conversion is retried soon after.
            if (cureTime <= 0 && m_9236_() instanceof ServerLevel server) {
                final var villager = EntityType.f_20492_.m_20615_(server);
                if (villager != null) {
                    villager.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
                    villager.m_6518_(server, server.m_6436_(m_20183_()), MobSpawnType.CONVERSION, null, null);
                    // When m_6162_ holds, the villager gets age -24000; otherwise it gets age 0.
                    villager.m_146762_(m_6162_() ? -24000 : 0);
                    villager.m_21530_();

                    // The zombie is removed only after the villager is added, and returning skips
                    // the parent tick for the removed entity.
                    if (server.m_7967_(villager)) {
                        villager.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200));
                        server.m_46796_(1027, m_20183_(), 0);
                        m_146870_();
                        return;
                    }
                }

                // In case spawning fails.
                cureTime = 20;
            }
        }

        super.m_8119_();
    }

    private int cureSpeed() {
        // The base speed is 1, so the cure advances at least one unit every tick.
        int speed = 1;

        // Occasionally scan nearby blocks; each match may speed up the cure.
        if (this.f_19796_.m_188501_() < 0.01f) {
            int foundBeds = 0;

            // Each axis runs from the truncated coordinate minus 4 to plus 3, an 8 by 8 by 8 cube
            // of 512 positions, and all loops stop after 14 matches.
            for (int x = (int)m_20185_() - 4; x < (int)m_20185_() + 4 && foundBeds < 14; x++) {
                for (int y = (int)m_20186_() - 4; y < (int)m_20186_() + 4 && foundBeds < 14; y++) {
                    for (int z = (int)m_20189_() - 4; z < (int)m_20189_() + 4 && foundBeds < 14; z++) {
                        BlockPos pos = new BlockPos(x, y, z);

                        // Positions failing m_46805_ are skipped without reading their state.
                        if (m_9236_().m_46805_(pos)) {
                            var state = m_9236_().m_8055_(pos);
                            if (state.m_60713_(Blocks.f_50183_) || state.m_60734_() instanceof BedBlock) {
                                foundBeds += 1;
                                // Each match adds one with 30% chance, so speed ranges from 1 to
                                // 15; for example, 10 matches give about 3 extra, for a speed near
                                // 4.
                                if (f_19796_.m_188501_() < 0.3f) {
                                    ++speed;
                                }
                            }
                        }
                    }
                }
            }
        }

        return speed;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IsVillager", villager());
        // Stores -1 unless curing, so a leftover countdown value is not saved.
        tag.m_128405_("ConversionTime", curing() ? cureTime : -1);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setVillager(tag.m_128471_("IsVillager"));
        // A missing key reads as -1. The curing flag is then derived from the time, so any saved
        // time of 0 or more resumes the countdown.
        cureTime = tag.m_128441_("ConversionTime") ? tag.m_128451_("ConversionTime") : -1;
        f_19804_.m_135381_(CURING, cureTime >= 0);
    }

    public BrainyZombieEntity(EntityType<? extends BrainyZombieEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from Zombie's attribute set and overrides three attributes with 25, 5 and 0.
        return Zombie.m_34328_().m_22268_(Attributes.f_22276_, 25.0).m_22268_(Attributes.f_22281_, 5.0).m_22268_(Attributes.f_22287_, 0.0);
    }

    @Override
    protected void m_6878_() {
        super.m_6878_();
        // Adds a HurtByTargetGoal at priority 1 after the parent's goals are registered.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    public int m_21230_() {
        // Adds 3 to the parent's value and caps the result at 20; for example, 2 gives 5 and 19
        // gives 20.
        return Math.min(20, super.m_21230_() + 3);
    }

    protected boolean m_5884_() {
        // True only when m_6162_ is false.
        return !m_6162_();
    }

    protected boolean m_7593_() {
        return false;
    }

    /**
     * The empty body makes this hook do nothing for this mob.
     */
    protected void m_7472_(DamageSource cause, int looting, boolean hitRecently) {
    }

    protected ItemStack m_5728_() {
        return ItemStack.f_41583_;
    }

}
