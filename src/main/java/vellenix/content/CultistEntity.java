/*
 * Abstract base for the cultist mobs, giving them shared attributes, navigation settings, goals,
 * spawn setup and a saved home restriction. Subclasses add goals by extending m_8099_ and supply
 * gear through m_213945_, which m_6518_ runs together with m_213946_ before the superclass spawn
 * logic. Targeting tries CultistHurtGoal first and then the nearest Player, and any CultistMob
 * counts as an ally. The home restriction is saved only when one is set and restored on load
 * through m_21446_.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

// Shared base of the cultist mobs.
public abstract class CultistEntity extends Monster implements CultistMob {

    protected CultistEntity(EntityType<? extends CultistEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
        // Cultists open doors and avoid pathing through water.
        if (this.m_21573_() instanceof GroundPathNavigation ground) {
            ground.m_26477_(true);
        }
        // A malus of 8 makes water nodes costly for the path finder without forbidding them.
        this.m_21441_(BlockPathTypes.WATER, 8f);
    }

    public static AttributeSupplier.Builder cultistAttributes() {
        // Overrides three attributes on top of Monster.m_33035_; CultistClericEntity adds another
        // on top of these.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 4.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win; subclasses insert goals at 1 and 2, between FloatGoal and the melee
        // goal at 3.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, false));
        f_21345_.m_25352_(5, new OpenDoorGoal(this, true));
        f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 0.8));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        f_21346_.m_25352_(1, new CultistHurtGoal(this));
        // Random interval 0, must see the target, need not reach it, no extra predicate.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class,
                0, true, false, null));
    }

    public boolean m_21531_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return true;
    }

    // Cultists are allied with each other.
    public boolean m_7307_(Entity entity) {
        // Any CultistMob counts, across all cultist subclasses.
        return entity instanceof CultistMob;
    }

    @Override
    protected void m_213946_(RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData group, CompoundTag tag) {
        // Both gear hooks run before the superclass spawn logic, and m_21559_(false) comes after
        // it so it overrides whatever the superclass set.
        m_213945_(f_19796_, difficulty);
        m_213946_(f_19796_, difficulty);
        SpawnGroupData result = super.m_6518_(world, difficulty, reason, group, tag);
        m_21559_(false);
        return result;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    // The restriction home and radius are saved so they survive reloads.
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Keys are written only for mobs with a restriction, so m_7378_ uses the presence of
        // HomeDistance to decide whether to restore.
        if (m_21536_()) {
            // Packed to a long by m_121878_ and unpacked by BlockPos.m_122022_ on load.
            tag.m_128356_("Home", m_21534_().m_121878_());
            // The radius is truncated to int, e.g. 16.7 is saved as 16.
            tag.m_128405_("HomeDistance", (int) m_21535_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HomeDistance")) {
            // Math.max raises a negative saved radius to 0; in CultistClericEntity this call also
            // refreshes the synced HOME.
            m_21446_(BlockPos.m_122022_(tag.m_128454_("Home")),
                    Math.max(0, tag.m_128451_("HomeDistance")));
        }
    }
}
