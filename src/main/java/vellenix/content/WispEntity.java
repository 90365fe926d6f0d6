/*
 * A flying hostile mob that holds an aspect tag in synced entity data. On each AI step it first
 * makes sure that tag names a catalog aspect, choosing one from its biome when it does not. It
 * then drifts toward random waypoints and turns toward its target. Each tick the target stays
 * visible raises a counter, and when the counter reaches 20 the mob zaps the target. Being hurt
 * makes the attacker its target. The tag is saved and loaded under "Type".
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.WispRenderer;
import vellenix.network.FocusEffectPacket;

public class WispEntity extends FlyingMob implements Enemy
{
    /**
     * Synced string holding the aspect tag, registered with "" in m_8097_.
     */
    private static final EntityDataAccessor<String> TYPE = SynchedEntityData.m_135353_( WispEntity.class, EntityDataSerializers.f_135030_ );
    /**
     * Ticks left before the next course correction; it is post-decremented in m_8024_ and can go
     * negative.
     */
    int courseCooldown;
    /**
     * Lowered every AI step; set to 200 when the wisp is hurt and to 50 when a random search finds
     * a target.
     */
    int aggroCooldown;
    /**
     * Counts up while the target is visible and triggers zap at exactly 20; zap resets it to a
     * negative value.
     */
    int attackCounter;
    /**
     * If the mob is less than 1 or more than 60 from this starting point, the first AI step
     * replaces it.
     */
    Vec3 waypoint = Vec3.f_82478_;

    public WispEntity( EntityType<? extends WispEntity> type, Level level )
    {
        super( type, level );
        f_21364_ = 5;
    }

    public static AttributeSupplier.Builder attributes()
    {
        // The 3.0 set for Attributes.f_22281_ is read again in zap as the base damage.
        return Mob.m_21552_().m_22268_( Attributes.f_22276_, 22.0D ).m_22268_( Attributes.f_22281_, 3.0D );
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        f_19804_.m_135372_( TYPE, "" );
    }

    public String aspectTag()
    {
        return f_19804_.m_135370_( TYPE );
    }

    public void setAspectTag( String tag )
    {
        f_19804_.m_135381_( TYPE, tag );
    }

    /**
     * Returns the incoming air value unchanged.
     */
    @Override protected int m_7302_( int air ) { return air; }

    @Override protected Entity.MovementEmission m_142319_()
    {
        return Entity.MovementEmission.NONE;
    }
    @Override protected boolean m_8028_() { return true; }
    @Override public boolean m_6785_( double distance ) { return true; }
    @Override public int m_5792_() { return 2; }

    /**
     * Only the server retargets. The direct source is checked first and the indirect one second,
     * so when both are living the second one becomes the target. Damage is passed to super in
     * every case.
     */
    @Override
    public boolean m_6469_( DamageSource source, float amount )
    {
        if  ( !m_9236_().f_46443_ )
        {
            if  ( source.m_7640_() instanceof LivingEntity attacker )
            {
                m_6710_( attacker );
                aggroCooldown = 200;
            }

            if  ( source.m_7639_() instanceof LivingEntity owner )
            {
                m_6710_( owner );
                aggroCooldown = 200;
            }
        }

        return super.m_6469_( source, amount );
    }

    /**
     * Runs on every AI step but returns at once while the current tag resolves in the catalog, so
     * a tag is only chosen when the current one does not resolve.
     */
    void initializeAspect()
    {
        if  ( TCAspects.catalog().find( aspectTag() ).isPresent() )
            return;

        // The biome is sampled at ceil(x), truncated y and ceil(z); for x = 3.2 the sampled column
        // is 4.
        Holder<Biome> biome = m_9236_().m_204166_( new BlockPos(
            (int) Math.ceil( m_20185_() ), (int) m_20186_(), (int) Math.ceil( m_20189_() ) ) );

        if  ( biome.m_203565_( TCBiomes.EERIE ) )
        {
            // In the EERIE biome the tag is drawn from these six fixed tags.
            List<String> tags = List.of( "tenebrae", "exanimis", "perditio", "alienis", "venenum", "mortuus" );
            setAspectTag( tags.get( f_19796_.m_188503_( tags.size() )));
        }
        else
        {
            // The primal list is used unless m_188503_(10) returns 0; in that case the list holds
            // only non-primal aspects, despite the variable's name.
            List<Aspect> primals = f_19796_.m_188503_( 10 ) != 0
                ? TCAspects.catalog().primals()
                : TCAspects.catalog().all().stream().filter( aspect -> !aspect.isPrimal() ).toList();

            setAspectTag( primals.get( f_19796_.m_188503_( primals.size() )).tag() );
        }
    }

    @Override
    protected void m_8024_()
    {
        // The aspect is set before the PEACEFUL check, so a wisp that is removed still had a tag
        // chosen.
        initializeAspect();

        if  ( m_9236_().m_46791_() == Difficulty.PEACEFUL )
        {
            m_146870_();
            return;
        }

        // offset and distance are taken before the waypoint may be replaced below, and both are
        // reused for the course step.
        Vec3 offset = waypoint.m_82546_( m_20182_() );
        double distance = offset.m_82553_();

        if( distance < 1.0D || distance > 60.0D )
        {
            // Each axis moves by (r * 2 - 1) * 16 from the current position, so r = 0.75 gives +8
            // and r = 0.25 gives -8.
            waypoint = m_20182_().m_82520_(
                (double) ((f_19796_.m_188501_() * 2.0F - 1.0F) * 16.0F),
            (double)((f_19796_.m_188501_() * 2.0F - 1.0F) * 16.0F),
            (double)((f_19796_.m_188501_() * 2.0F - 1.0F) * 16.0F));
        }

        // Post-decrement: when the counter is 0 it becomes -1, and a draw of 3 then brings it to
        // -1 + 3 + 2 = 4.
        if  ( courseCooldown-- <= 0 )
        {
            courseCooldown += f_19796_.m_188503_( 5 ) + 2;

            // The 1.0E-8 bound keeps the division below away from a zero distance.
            if  ( distance > 1.0E-8D && traversable( waypoint, distance ))
            {
                // Adds a push of length 0.1 toward the offset; at distance 20 the scale is 0.005.
                m_20256_( m_20184_().m_82549_( offset.m_82490_( 0.1D / distance ) ));
            }
            else
            {
                // Setting the waypoint to the current position drops distance below 1 on the next
                // step, which forces a new random waypoint.
                waypoint = m_20182_();
            }
        }

        // Clears the target once its m_6084_ returns false.
        if  ( m_5448_() != null && !m_5448_().m_6084_() )
            m_6710_( null );

        aggroCooldown--;

        // The second decrement runs only when the 1-in-1000 check succeeds and a target already
        // exists, because of short-circuit evaluation.
        if  ( f_19796_.m_188503_( 1000 ) == 0 && ( m_5448_() == null || aggroCooldown-- <= 0 ))
        {
            // Searches within 16.0 of the wisp; when nothing is found, the target becomes null.
            m_6710_( m_9236_().m_45924_( m_20185_(), m_20186_(), m_20189_(), 16.0D, true ));
            if  ( m_5448_() != null )
                aggroCooldown = 50;
        }

        LivingEntity target = m_5448_();

        if  ( target != null && m_20280_( target ) < 256.0D )
        {
            // atan2 of the x and z differences is converted to degrees and negated to get the yaw;
            // the body rotation is then copied from it.
            m_146922_( (float) -( Math.atan2( target.m_20185_() - m_20185_(), target.m_20189_() - m_20189_() ) * 180.0D / Math.PI ));
            f_20883_ = m_146908_();

            // Pre-increment means zap fires only on the tick the counter reaches exactly 20, never
            // on the ticks after.
            if  ( m_142582_( target ))
            {
                if  ( ++attackCounter == 20 )
                    zap( target );
            }
            else if  ( attackCounter > 0 )
            {
                // While the target is hidden the counter only decays when positive, so a negative
                // value left by zap stays until the target is visible again.
                attackCounter--;
            }
        }

        else
        {
            // With no target within range, the wisp faces along its own horizontal motion.
            m_146922_( (float) -( Math.atan2( m_20184_().f_82479_, m_20184_().f_82481_ ) * 180.0D / Math.PI ));
            f_20883_ = m_146908_();

            if  ( attackCounter > 0 )
                attackCounter--;
        }
    }

    boolean traversable( Vec3 destination, double distance )
    {
        // Unit vector from the current position toward the destination.
        Vec3 step = destination.m_82546_( m_20182_() ).m_82490_( 1.0D / distance );
        AABB bounds = m_20191_();

        // The bounding box moves one block per step; distance 5.5 gives steps i = 1 to 5. Any
        // position that fails m_45756_ rejects the route.
        for  ( int i = 1; i < distance; i++ )
        {
            bounds = bounds.m_82383_( step );
            if  ( !m_9236_().m_45756_( this, bounds ))
                return false;
        }

        // The int casts truncate toward zero, so -2.5 maps to -2 and not -3.
        BlockPos pos = new BlockPos((int) destination.f_82479_, (int) destination.f_82480_, (int) destination.f_82481_);

        if  ( m_9236_().m_46805_( pos ) && m_9236_().m_6425_( pos ).m_76178_() )
        {
            // Checks the destination block and the 10 below it; it returns true at the first one
            // for which m_46859_ is false, and false if all 11 pass.
            for  ( int i = 0; i < 11; i++ )
            {
                if  ( !m_9236_().m_46859_( pos.m_6625_( i )) )
                    return true;
            }
        }

        return false;
    }

    void zap( LivingEntity target )
    {
        m_9236_().m_6263_( null, m_20185_(), m_20186_(), m_20189_(), TCSounds.ZAP.get(), SoundSource.HOSTILE, 1.0F, 1.1F );
        FocusEffectPacket.lightning( m_9236_(), this, target );

        Vec3 motion = target.m_20184_();
        // The target counts as moving when any axis of its motion exceeds 0.1 in absolute value.
        boolean moving = Math.abs( motion.f_82479_ ) > 0.10000000149011612D || Math.abs( motion.f_82480_ ) > 0.10000000149011612D
            || Math.abs( motion.f_82481_ ) > 0.10000000149011612D;

        // A moving target is hit if the roll is below 0.4, a still one if it is below 0.66. A
        // still target takes the attribute value plus 1, which is 4.0 with the values from
        // attributes().
        if  ( f_19796_.m_188501_() < ( moving ? 0.4F : 0.66F ))
        {
            target.m_6469_( m_269291_().m_269333_( this ), (float) m_21133_( Attributes.f_22281_ ) + ( moving ? 0 : 1 ));
        }

        // A random negative start makes the delay before the next zap vary
        attackCounter = -20 + f_19796_.m_188503_( 20 );
    }

    @Override
    public void m_8119_()
    {
        // super runs first; the renderer effects are added only on the client.
        super.m_8119_();

        if  ( m_9236_().f_46443_ )
            WispRenderer.effects( this );
    }

    @Override
    public void m_6667_( DamageSource source )
    {
        super.m_6667_( source );

        // The burst is sent from the server only, 0.45 above the death position.
        if  ( !m_9236_().f_46443_ )
            FocusEffectPacket.burst( m_9236_(), m_20182_().m_82520_( 0.0D, 0.45D, 0.0D ), 1.0F );
    }

    /**
     * The empty body stops the superclass behavior for this hook from running.
     */
    @Override protected void m_7472_( DamageSource source, int looting, boolean wasRecentlyHit ) {}
    @Override protected SoundEvent m_7515_() { return TCSounds.WISP_LIVE.get(); }
    @Override protected SoundEvent m_7975_( DamageSource source ) { return SoundEvents.f_12031_; }
    @Override protected SoundEvent m_5592_() { return TCSounds.WISP_DEAD.get(); }
    @Override protected float m_6121_() { return 0.25F; }

    @Override
    public void m_7380_( CompoundTag tag )
    {
        super.m_7380_( tag );
        // The tag is saved as it is; a value that does not resolve is replaced by initializeAspect
        // after loading.
        tag.m_128359_( "Type", aspectTag() );
    }

    @Override
    public void m_7378_( CompoundTag tag )
    {
        super.m_7378_( tag );
        setAspectTag( tag.m_128461_( "Type" ));
    }
}
