/*
 * Zombie variant that spawns in cultist plate and, when its death completes, replaces itself with
 * an eldritch crab flagged by setHelm. On spawn the helmet is always equipped, and the chest and
 * legs are each rolled separately. Targeting adds cultists to the inherited zombie goals, and the
 * spawn check refuses any spot with another of its kind nearby. The crab, experience and particles
 * are all produced on the server before the entity is removed.
 */
package vellenix.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/** Zombie in cultist plate that releases a helmeted eldritch crab when it dies. */
public class InhabitedZombieEntity extends Zombie
{
    public InhabitedZombieEntity( EntityType<? extends InhabitedZombieEntity> type, Level level )
    {
        super( type, level );
    }

    public static AttributeSupplier.Builder attributes()
    {
        // Starts from the base zombie attribute set and overrides three attributes with 30, 5 and
        // 0.
        return Zombie.m_34328_()
                .m_22268_( Attributes.f_22276_, 30 )
                .m_22268_( Attributes.f_22281_, 5 )
                .m_22268_( Attributes.f_22287_, 0 );
    }

    @Override
    protected void m_6878_()
    {
        super.m_6878_();
        // These goals are added after the inherited ones. Retaliation at priority 1 outranks
        // cultists at priority 3, and cultists are targeted with no random interval, only when
        // seen, and without needing to be reachable.
        f_21346_.m_25352_( 1, new HurtByTargetGoal( this ).m_26044_() );
        f_21346_.m_25352_( 3, new NearestAttackableTargetGoal<>( this, CultistEntity.class, 0, true, false, null ) );
    }

    @Override
    public boolean m_214076_( ServerLevel level, LivingEntity target )
    {
        // Killed villagers are not converted.
        return true;
    }

    @Override
    protected boolean m_7593_()
    {
        return false; // Never turns into a drowned
    }

    @Override
    public SpawnGroupData m_6518_( ServerLevelAccessor world, DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData group, CompoundTag tag )
    {
        // Chest and legs are rolled separately with the same chance. Both appear with probability
        // 0.9 x 0.9 = 0.81 on HARD and 0.6 x 0.6 = 0.36 otherwise.
        var pieces = world.m_46791_() == Difficulty.HARD ? 0.9F : 0.6F;
        m_8061_( EquipmentSlot.HEAD, new ItemStack( TCEldritch.armor( CultistEquipment.Armor.PLATE_HELMET ) ) );
        if( f_19796_.m_188501_() <= pieces ) m_8061_( EquipmentSlot.CHEST, new ItemStack( TCEldritch.armor( CultistEquipment.Armor.PLATE_CHEST ) ) );
        if( f_19796_.m_188501_() <= pieces ) m_8061_( EquipmentSlot.LEGS, new ItemStack( TCEldritch.armor( CultistEquipment.Armor.PLATE_LEGS ) ) );
        return group;
    }

    @Override
    public void m_6667_( DamageSource source )
    {
        // Ordinary death handling is skipped; the death tick releases the crab instead.
    }

    @Override
    protected void m_6153_()
    {
        // On a client level nothing here runs, so only the server spawns the crab, gives
        // experience and removes the entity.
        if( m_9236_() instanceof ServerLevel server )
        {
            var crab = TCEntities.ELDRITCH_CRAB.get().m_20615_( server );
            // A null crab is skipped, but experience, particles and removal still happen.
            if( crab != null )
            {
                crab.m_7678_( m_20185_(), m_20188_(), m_20189_(), m_146908_(), m_146909_() );
                crab.setHelm( true );
                server.m_7967_( crab );
            }
            // Experience is given only when f_20889_ is positive and the f_46135_ game rule is on.
            if( f_20889_ > 0 && server.m_46469_().m_46207_( GameRules.f_46135_ ) )
                ExperienceOrb.m_147082_( server, m_20182_(), m_213860_() );
            // Twenty particles are scattered over the body. The x and z offsets, random * width *
            // 2 - width, fall between -width and +width, y stays within the height, and each
            // particle gets small gaussian motion scaled by 0.02.
            for( var i = 0; i < 20; ++i )
                server.m_8767_( ParticleTypes.f_123759_,
                        m_20185_() + f_19796_.m_188501_() * m_20205_() * 2 - m_20205_(),
                        m_20186_() + f_19796_.m_188501_() * m_20206_(),
                        m_20189_() + f_19796_.m_188501_() * m_20205_() * 2 - m_20205_(),
                        0, f_19796_.m_188583_() * 0.02, f_19796_.m_188583_() * 0.02, f_19796_.m_188583_() * 0.02, 1 );
            // Removal comes last so the crab, orbs and particles can still read this entity's
            // position.
            m_146870_();
        }
    }

    @Override
    public boolean m_5545_( LevelAccessor world, MobSpawnType reason )
    {
        // A one-block box at the feet, grown by 32, 16 and 32, spans 65 x 33 x 65 blocks. The
        // spawn is allowed only if that box holds no inhabited zombie and the inherited check also
        // passes.
        var area = new AABB( m_20185_(), m_20186_(), m_20189_(), m_20185_() + 1, m_20186_() + 1, m_20189_() + 1 )
                .m_82377_( 32, 16, 32 );
        return m_9236_().m_45976_( InhabitedZombieEntity.class, area ).isEmpty()
                && super.m_5545_( world, reason );
    }

    @Override
    protected SoundEvent m_7515_() { return TCSounds.CRAB_TALK.get(); }

    @Override
    protected SoundEvent m_7975_( DamageSource source ) { return SoundEvents.f_12039_; }
}
