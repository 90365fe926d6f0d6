/*
 * A hostile mob class that stands in for six tainted animals, with one Kind enum value setting its
 * stats, size, goals, sounds and special behaviour. The constructor stores the kind and calls
 * installGoals, which adds goals by kind and gives creepers none. Shearing state lives in synced
 * entity data so client and server agree, and it is saved only for sheep. Sheep graze through
 * ConvertGrassGoal on the server and entity event 10 on the client, and grazingTicks counts down
 * on both sides to drive the head pose and the single tile conversion.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IForgeShearable;

import vellenix.client.TaintedAnimalEffects;

public class TaintedAnimalEntity extends Monster implements TaintedMob, IForgeShearable {
    /**
     * Per-kind constants read by attributes(), the constructor and the switches below; the last
     * two values are kept only for spawn eggs and are not used in this class.
     */
    public enum Kind {
        CHICKEN(8, 3, 0.4, 2, 0.5F, 0.8F, "Chicken", 22, 0xC0C0C0),
        COW(40, 6, 0.27, 0, 0.9F, 1.3F, "Cow", 23, 0x7E3A3B),
        CREEPER(30, 2, 0.25, 0, 0.6F, 1.8F, "Creeper", 24, 0x00FF00),
        PIG(20, 4, 0.275, 2, 0.9F, 0.9F, "Pig", 25, 0xEF99EF),
        SHEEP(20, 3, 0.25, 1, 0.9F, 1.3F, "Sheep", 26, 0x808080),
        VILLAGER(30, 4, 0.3, 0, 0.6F, 1.8F, "Villager", 27, 0x00FFFF);

        public final double health, damage, speed, armor;
        public final float width, height;
        public final String legacy;
        public final int eggMetadata, eggColor;

        Kind(double health, double damage, double speed, double armor, float width, float height, String legacy,
                int eggMetadata, int eggColor) {
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.armor = armor;
            this.width = width;
            this.height = height;
            // Stored with a prefix, so CHICKEN holds "TaintedChicken".
            this.legacy = "Tainted" + legacy;
            this.eggMetadata = eggMetadata;
            this.eggColor = eggColor;
        }

        /**
         * Built from the constant's name in root locale, so CHICKEN gives "tainted_chicken"
         * whatever the system locale.
         */
        public String id() {
            return "tainted_" + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Synced flag, defined in m_8097_ and written by onSheared and on load, so the client sees the
     * server's value.
     */
    private static final EntityDataAccessor<Boolean> SHEARED = SynchedEntityData.m_135353_(
            TaintedAnimalEntity.class, EntityDataSerializers.f_135035_);

    private final Kind kind;
    /**
     * Counts down from 40 while grazing; it is decremented by the goal tick on the server and in
     * m_8107_ on the client.
     */
    private int grazingTicks;
    public float flap;
    public float oldFlap;
    public float wingSpread;
    public float oldWingSpread;
    private float flapSpeed = 1.0F;

    public TaintedAnimalEntity(EntityType<? extends TaintedAnimalEntity> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        // Every kind but chicken and creeper gets a water path cost of 16.
        if (kind != Kind.CHICKEN && kind != Kind.CREEPER) {
            m_21441_(BlockPathTypes.WATER, 16);
        }
        installGoals();
    }

    public Kind kind() {
        return kind;
    }

    public static AttributeSupplier.Builder attributes(Kind kind) {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, kind.health)
                .m_22268_(Attributes.f_22281_, kind.damage)
                .m_22268_(Attributes.f_22279_, kind.speed)
                .m_22268_(Attributes.f_22284_, kind.armor)
                .m_22268_(Attributes.f_22277_, 16);
    }

    /**
     * Left empty because goals depend on kind, which the superclass constructor cannot see yet;
     * installGoals runs once kind is set.
     */
    @Override
    protected void m_8099_() {
    }

    private void installGoals() {
        if (kind == Kind.CREEPER) {
            return;
        }
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        // Sheep put players at priority 3, below grass eating at 2; all other kinds use 2.
        int playerPriority = kind == Kind.SHEEP ? 3 : 2;
        f_21345_.m_25352_(playerPriority, new TaintMeleeGoal(this, Player.class, false));
        f_21346_.m_25352_(playerPriority, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));

        // Villagers take their own set of shelter, door and village-walking goals and return
        // early, so they never hunt other villagers or animals.
        if (kind == Kind.VILLAGER) {
            ((GroundPathNavigation) m_21573_()).m_26477_(true);
            f_21345_.m_25352_(2, new TaintedVillageGoals.Shelter(this));
            f_21345_.m_25352_(3, new TaintedVillageGoals.DoorRestriction(this));
            f_21345_.m_25352_(4, new OpenDoorGoal(this, true));
            f_21345_.m_25352_(5, new MoveTowardsRestrictionGoal(this, 1));
            f_21345_.m_25352_(6, new MoveThroughVillageGoal(this, 1, false, 4, () -> true));
            f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
            f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Villager.class, 5, 0.02F));
            f_21345_.m_25352_(9, new RandomStrollGoal(this, 1));
            f_21345_.m_25352_(10, new LookAtPlayerGoal(this, LivingEntity.class, 8));
            return;
        }

        f_21345_.m_25352_(3, new TaintMeleeGoal(this, Villager.class, true));
        f_21346_.m_25352_(kind == Kind.SHEEP ? 3 : 2,
                new NearestAttackableTargetGoal<>(this, Villager.class, 0, false, false, null));
        if (kind == Kind.SHEEP) {
            f_21345_.m_25352_(2, new ConvertGrassGoal(this));
        } else {
            // Chickens chase and target animals at priority 3 and may leap at them; cows and pigs
            // use 8, below wandering at 5, so other goals come first.
            int priority = kind == Kind.CHICKEN ? 3 : 8;
            f_21345_.m_25352_(priority, new TaintMeleeGoal(this, Animal.class, kind == Kind.CHICKEN));
            f_21346_.m_25352_(priority,
                    new NearestAttackableTargetGoal<>(this, Animal.class, 0, false, false, null));
        }
        if (kind == Kind.CHICKEN) {
            f_21345_.m_25352_(2, new LeapAtTargetGoal(this, 0.3F));
        }
        // Wandering and the two looking goals sit in a row from this base: a cow gets stroll 5,
        // look at player 6 and look around 7.
        int wander = kind == Kind.CHICKEN ? 3 : kind == Kind.SHEEP ? 6 : 5;
        f_21345_.m_25352_(wander, new RandomStrollGoal(this, 1));
        f_21345_.m_25352_(wander + 1, new LookAtPlayerGoal(this, Player.class, 6));
        f_21345_.m_25352_(wander + 2, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(SHEARED, false);
    }

    public boolean sheared() {
        return f_19804_.m_135370_(SHEARED);
    }

    /**
     * The distance is ignored; only cows answer true.
     */
    @Override
    public boolean m_6785_(double distance) {
        return kind == Kind.COW;
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }

    /**
     * Cows are quieter at 0.4; other kinds keep the inherited volume.
     */
    @Override
    protected float m_6121_() {
        return kind == Kind.COW ? 0.4F : super.m_6121_();
    }

    @Override
    protected SoundEvent m_7515_() {
        return switch (kind) {
            case CHICKEN -> SoundEvents.f_11750_;
            case COW -> SoundEvents.f_11830_;
            case PIG -> SoundEvents.f_12233_;
            case SHEEP -> SoundEvents.f_12341_;
            case VILLAGER -> SoundEvents.f_12503_;
            // Creepers make no idle sound.
            case CREEPER -> null;
        };
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damage) {
        return switch (kind) {
            case CHICKEN -> SoundEvents.f_11753_;
            case COW -> SoundEvents.f_11832_;
            case VILLAGER -> SoundEvents.f_12506_;
            case CREEPER -> SoundEvents.f_11836_;
            // Pigs and sheep reuse their idle sound when hurt.
            default -> m_7515_();
        };
    }

    @Override
    protected SoundEvent m_5592_() {
        return switch (kind) {
            case PIG -> SoundEvents.f_12234_;
            case VILLAGER -> SoundEvents.f_12505_;
            case CREEPER -> SoundEvents.f_11835_;
            // Other kinds fall back to the hurt sound for a generic damage source; for a sheep
            // this goes on to its idle sound.
            default -> m_7975_(m_269291_().m_269264_());
        };
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Cows, pigs and sheep play their own step sound at volume 0.15; other kinds use the
        // inherited step sound.
        SoundEvent sound = switch (kind) {
            case COW -> SoundEvents.f_11834_;
            case PIG -> SoundEvents.f_12237_;
            case SHEEP -> SoundEvents.f_12345_;
            default -> null;
        };
        if (sound != null) {
            m_5496_(sound, 0.15F, 1);
        } else {
            super.m_7355_(pos, state);
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Chickens never take fall damage, and the superclass is not consulted for them.
        return kind != Kind.CHICKEN && super.m_142535_(distance, multiplier, source);
    }

    @Override
    public void m_6703_(LivingEntity attacker) {
        super.m_6703_(attacker);
        // After the attacker is recorded, villagers pass it on to TaintedVillageGoals.
        if (kind == Kind.VILLAGER) {
            TaintedVillageGoals.reportAttack(this, attacker);
        }
    }

    @Override
    public void m_8107_() {
        // Only the client decrements here; on the server ConvertGrassGoal's tick does it, so the
        // count is never lowered twice on one side.
        if (m_9236_().f_46443_ && grazingTicks > 0) {
            grazingTicks--;
        }
        super.m_8107_();

        if (kind == Kind.CHICKEN) {
            oldFlap = flap;
            oldWingSpread = wingSpread;
            // Spread rises by 1.2 each tick in the air and falls 0.3 on the ground, clamped to 0
            // to 1, so it opens fully in one tick and closes in about four.
            wingSpread = Mth.m_14036_(wingSpread + (m_20096_() ? -0.3F : 1.2F), 0, 1);
            if (!m_20096_()) {
                // Airborne chickens keep flap speed at least 1; after the 0.9 decay it settles at
                // 0.9, while on the ground it fades toward zero.
                flapSpeed = Math.max(1, flapSpeed);
            }
            flapSpeed *= 0.9F;
            Vec3 velocity = m_20184_();
            if (!m_20096_() && velocity.f_82480_ < 0) {
                // Only downward speed is scaled by 0.9 each tick, which slows the chicken's fall.
                m_20256_(velocity.m_82542_(1, 0.9, 1));
            }
            flap += 2 * flapSpeed;
        }
        if (kind == Kind.VILLAGER && !m_9236_().f_46443_) {
            TaintedVillageGoals.updateHome(this);
        }
        // The appearance effect plays on the client during the entity's first five ticks.
        if (m_9236_().f_46443_ && f_19797_ < 5) {
            TaintedAnimalEffects.appear(this);
        }
    }

    @Override
    public boolean isShearable(ItemStack tool, Level level, BlockPos pos) {
        return kind == Kind.SHEEP && !sheared();
    }

    @Override
    public List<ItemStack> onSheared(Player player, ItemStack tool, Level level, BlockPos pos, int fortune) {
        // Returns an empty list on the client or when the mob can't be sheared, so the flag and
        // the drops are set only on the server.
        if (!isShearable(tool, level, pos) || level.f_46443_) {
            return List.of();
        }
        f_19804_.m_135381_(SHEARED, true);
        List<ItemStack> result = new ArrayList<>();
        // The random bound is 3, so one to three stacks of one item each are returned.
        int count = 1 + f_19796_.m_188503_(3);
        for (int i = 0; i < count; i++) {
            result.add(new ItemStack(Items.f_41933_));
        }
        return result;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only sheep write the tag, but loading always reads it; a missing key reads as false.
        if (kind == Kind.SHEEP) {
            tag.m_128379_("Sheared", sheared());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(SHEARED, tag.m_128471_("Sheared"));
    }

    @Override
    public void m_7822_(byte event) {
        // Event 10 is sent by ConvertGrassGoal.m_8056_; for sheep it starts the client's 40-tick
        // countdown, and other events go to the superclass.
        if (event == 10 && kind == Kind.SHEEP) {
            grazingTicks = 40;
        } else {
            super.m_7822_(event);
        }
    }

    /**
     * Head lowering from 0 to 1: lowering during the first four ticks, held from 36 down to 4,
     * raising over the last four. With partial 0, ticks 38 gives 0.5 and ticks 2 gives 0.5.
     */
    public float grazingHeadHeight(float partial) {
        if (grazingTicks <= 0) {
            return 0;
        }
        if (grazingTicks < 4) {
            return (grazingTicks - partial) / 4;
        }
        if (grazingTicks <= 36) {
            return 1;
        }
        return (40 - grazingTicks + partial) / 4;
    }

    public float grazingHeadAngle(float partial) {
        if (grazingTicks > 4 && grazingTicks <= 36) {
            // While the head is fully down, the angle swings around its base value by a sine of
            // elapsed ticks.
            return 0.62831855F + 0.2199115F * Mth.m_14031_((grazingTicks - 4 - partial) * 28.7F / 32);
        }
        // While grazing but outside the swing, the base angle is held; otherwise the pitch in
        // degrees is turned into radians.
        return grazingTicks > 0 ? 0.62831855F : m_146909_() * (float) (Math.PI / 180);
    }

    /**
     * Left empty, so this mob adds no extra death loot of its own.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /**
     * Sheep grazing: it holds move, look and jump so no other goal with those flags runs during
     * it, and four ticks before the end it turns the spot into tainted land.
     */
    static class ConvertGrassGoal extends Goal {
        private final TaintedAnimalEntity sheep;

        ConvertGrassGoal(TaintedAnimalEntity sheep) {
            this.sheep = sheep;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // A 1 in 250 chance each check, and only when the feet block or the block below
            // matches the blocks tested here.
            return sheep.f_19796_.m_188503_(250) == 0 && (sheep.m_9236_().m_8055_(sheep.m_20183_()).m_60713_(Blocks.f_50034_)
                    || sheep.m_9236_().m_8055_(sheep.m_20183_().m_7495_()).m_60713_(Blocks.f_50440_));
        }

        @Override
        public void m_8056_() {
            sheep.grazingTicks = 40;
            // Broadcasts event 10 so clients start the same 40-tick countdown, and stops any path
            // in progress.
            sheep.m_9236_().m_7605_(sheep, (byte) 10);
            sheep.m_21573_().m_26573_();
        }

        @Override
        public boolean m_8045_() {
            return sheep.grazingTicks > 0;
        }

        /**
         * Asks for a tick every game tick so the server countdown keeps pace with the client's,
         * which drops by one per tick.
         */
        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8041_() {
            // Resetting to zero ends the head pose at once if the goal is cut short.
            sheep.grazingTicks = 0;
        }

        @Override
        public void m_8037_() {
            sheep.grazingTicks--;
            // The change happens only once, at tick 4 on the server, when the head is about to
            // rise.
            if (sheep.grazingTicks != 4 || !(sheep.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            BlockPos pos = sheep.m_20183_();
            BlockState grass = level.m_8055_(pos);
            // Any of three plant blocks at the feet counts; otherwise the block below must match.
            boolean atFeet = grass.m_60713_(Blocks.f_50034_) || grass.m_60713_(Blocks.f_50035_)
                    || grass.m_60713_(Blocks.f_50036_);
            if (!atFeet && !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_)) {
                return;
            }
            // Sends level event 2001 at the block that was eaten, built from the state id of the
            // feet plant or the block below.
            level.m_46796_(2001, atFeet ? pos : pos.m_7495_(),
                    Block.m_49956_(atFeet ? Blocks.f_50034_.m_49966_() : Blocks.f_50440_.m_49966_()));
            // Taint fibres always go at the feet position, with faces worked out by
            // TaintFibreBlock, and the biome of that column is switched to tainted land.
            level.m_7731_(pos, TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_(), level, pos), 3);
            WorldBiomeChanges.changeColumn(level, pos, TCBiomes.TAINTED_LAND);
        }
    }
}
