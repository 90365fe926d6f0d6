/*
 * Defines the cultist boss. It installs its own movement and target goals, equips leader armor and
 * a sword at spawn, keeps nearby cultists under a short repeating effect, and fires GolemOrbEntity
 * shots at distant targets. A synced TITLE byte picks one of the TITLES names used in the champion
 * name. That byte is randomized at spawn, written to and read from the save tag, and reduced
 * modulo TITLES.length wherever it indexes the array. Every CultistMob counts as on its side.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public class CultistLeaderEntity extends ThaumcraftBossEntity implements CultistMob, RangedAttackMob {
    /**
     * Stored as a signed byte; readers convert it with Byte.toUnsignedInt before taking the
     * modulus, so a negative value still maps into range.
     */
    private static final EntityDataAccessor<Byte> TITLE = SynchedEntityData.m_135353_(CultistLeaderEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Fifteen names; TITLE holds an index into this array, so reordering or removing entries
     * changes the names of leaders that are already saved.
     */
    private static final String[] TITLES = {"Alberic", "Anselm", "Bastian", "Beturian", "Chabier", "Chorache", "Chuse",
            "Dodorol", "Ebardo", "Ferrando", "Fertus", "Guillen", "Larpe", "Obano", "Zelipe"};

    public CultistLeaderEntity(EntityType<? extends CultistLeaderEntity> type, Level level) {
        super(type, level);
        f_21364_ = 40;
    }

    public static AttributeSupplier.Builder attributes() {
        return bossAttributes().m_22268_(Attributes.f_22276_, 125.0D).m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 5.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers TITLE with a default of 0 after the parent's entries, so a leader that was
        // never given a title shows TITLES[0].
        f_19804_.m_135372_(TITLE, (byte)0);
    }

    @Override
    public void generateChampionName(ChampionMobs.Kind kind) {
        // Example: a TITLE byte of -1 becomes 255, and 255 % 15 = 0 selects Alberic.
        m_6593_(Component.m_237110_(m_6095_().m_20675_(), TITLES[Byte.toUnsignedInt(f_19804_.m_135370_(TITLE)) % TITLES.length], ChampionMobs.name(kind)));
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Answers true for every CultistMob regardless of its class and false for anything else,
        // without consulting the superclass.
        return entity instanceof CultistMob;
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Ranged attack only when the target is at least 16 blocks away
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0D, 30, 40, 24.0F) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && CultistLeaderEntity.this.m_5448_() != null && CultistLeaderEntity.this.m_5448_().m_6084_()
                        && CultistLeaderEntity.this.m_20280_(CultistLeaderEntity.this.m_5448_()) >= 256.0D;
            }
        });
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.1D, false));
        f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 0.8D));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8D));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // CultistHurtGoal at priority 1 is checked before the generic player search at 2.
        f_21346_.m_25352_(1, new CultistHurtGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData group, CompoundTag tag) {
        for (CultistEquipment.Armor armor : new CultistEquipment.Armor[] {
                CultistEquipment.Armor.LEADER_HELMET, CultistEquipment.Armor.LEADER_CHEST,
                CultistEquipment.Armor.LEADER_LEGS, CultistEquipment.Armor.BOOTS }) {
            m_8061_(armor.slot.m_266308_(), new ItemStack(TCEldritch.armor(armor)));
        }
        // EASY gets the void sword; every other difficulty gets the crimson sword.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(world.m_46791_() == Difficulty.EASY
                ? TCItems.voidTool(VoidEquipment.Tool.SWORD) : (ItemLike) TCEldritch.CRIMSON_SWORD.get()));
        float factor = difficulty.m_19057_();
        // Example: a factor of 1.0 gives a 50% chance, and a draw of 10 yields level (int)(7 + 1.0
        // * 10) = 17, which overwrites the main-hand stack that was just set.
        if (f_19796_.m_188501_() < 0.5F * factor) {
            m_8061_(EquipmentSlot.MAINHAND, EnchantmentHelper.m_220292_(f_19796_, m_21205_(), (int)(7.0F + factor * f_19796_.m_188503_(22)), false));
        }
        // Draws a random index bounded by TITLES.length, so no modulus is needed at this point.
        f_19804_.m_135381_(TITLE, (byte)f_19796_.m_188503_(TITLES.length));
        return super.m_6518_(world, difficulty, reason, group, tag);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // A zero-size box at the leader's position, grown by 8.0, is searched each time this runs.
        AABB area = new AABB(m_20185_(), m_20186_(), m_20189_(), m_20185_(), m_20186_(), m_20189_()).m_82400_(8.0D);
        for (CultistEntity ally : m_9236_().m_45976_(CultistEntity.class, area)) {
            // The effect is only added to allies that lack it, so an existing instance runs out
            // its 60 ticks before a fresh one at amplifier 1 is applied.
            if (!ally.m_21023_(MobEffects.f_19605_)) ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1));
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Does nothing unless the level flag is false and the m_21574_ check passes for the
        // target.
        if (!m_9236_().f_46443_ && m_21574_().m_148306_(target)) {
            m_6674_(InteractionHand.MAIN_HAND);
            m_21563_().m_24950_(target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0F, target.m_20189_(), 30.0F, 30.0F);
            GolemOrbEntity shot = new GolemOrbEntity(m_9236_(), this, target, true);
            shot.advanceCultistLaunch();
            // The aim vector runs from the leader's mid-height to the target's mid-height, lifted
            // by 2.0 on y, and is passed along with 0.66F and 3.0F.
            shot.m_6686_(target.m_20185_() - m_20185_(), target.m_20186_() + target.m_20206_() / 2.0F
                    - (m_20186_() + m_20206_() / 2.0F) + 2.0D, target.m_20189_() - m_20189_(), 0.66F, 3.0F);
            // Pitch varies between 1.0 and 1.1.
            m_5496_(TCSounds.ELDRITCH_ATTACK.get(), 1.0F, 1.0F + f_19796_.m_188501_() * 0.1F);
            m_9236_().m_7967_(shot);
        }
    }

    /**
     * Empty body, so none of the superclass's handling for this call runs for the leader.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("title", f_19804_.m_135370_(TITLE));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reduces the stored byte modulo TITLES.length; for example, a saved 20 loads as 5, which
        // is Chorache.
        f_19804_.m_135381_(TITLE, (byte)(Byte.toUnsignedInt(tag.m_128445_("title")) % TITLES.length));
    }
}
