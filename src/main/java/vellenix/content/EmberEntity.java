/*
 * Simulates a short-lived ember projectile that slows by a fixed drag each tick and expires after
 * its duration. On impact it either damages an entity and sets it burning, or may set a block
 * beside the struck face. Damage, fire level and duration are set at construction, saved to NBT
 * and clamped when loaded. Only the duration goes to clients in the spawn data, so both sides
 * apply the same drag and expiry.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class EmberEntity extends ThrowableProjectile implements IEntityAdditionalSpawnData {

    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_, ResourceLocation.parse("thaumcraft:ember"));

    private int duration = 20;
    /**
     * Fire level: each point adds a second of burning on entity hits and 2.5% ignition chance on
     * block hits, so the loaded cap of 5 gives 12.5%.
     */
    private int fire = 0;
    private float damage = 1.0F;

    public EmberEntity(EntityType<? extends EmberEntity> type, Level level) {
        super(type, level);
    }

    public EmberEntity(Level level, LivingEntity caster, float scatter, float damage, int fire, int duration) {
        this(TCEntities.EMBER.get(), level);
        FocusProjectiles.launch(this, caster, 1.0F, scatter);
        this.damage = damage;
        this.fire = fire;
        this.duration = duration;
    }

    public int duration() {
        return this.duration;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected float m_7139_() {
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        // Once its age passes the duration the ember is marked removed, but the rest of this tick,
        // including the parent update, still runs.
        if (this.f_19797_ > this.duration) {
            this.m_146870_();
        }

        // Drag is 0.95 per tick for a duration of 20 or less and 0.975 for longer ones, times 0.66
        // on the ground: a speed of 1.0 becomes 0.95 in the air, or about 0.63 on the ground.
        this.m_20256_(this.m_20184_().m_82490_((this.duration <= 20 ? 0.95D : 0.975D)
                * (this.m_20096_() ? 0.66D : 1.0D)));
        super.m_8119_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Effects apply only on the server and only once; the discard below runs on both sides
        // either way.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            if (result instanceof EntityHitResult entityResult) {
                Entity entity = entityResult.m_82443_();
                DamageSource source = new DamageSource(
                        this.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE),
                        this,
                        this.m_19749_());

                // Fire-immune targets and hits the target rejects get no burning; a landed hit
                // burns for 3 plus the fire level in seconds.
                if (!entity.m_5825_() && entity.m_6469_(source, this.damage)) {
                    entity.m_20254_(3 + this.fire);
                }
            } else if (result instanceof BlockHitResult blockResult && this.f_19796_.m_188501_() < 0.025F * this.fire) {
                // Ignition targets the neighbour on the struck face, and only if that position is
                // loaded and empty.
                BlockPos pos = blockResult.m_82425_().m_121945_(blockResult.m_82434_());
                if (this.m_9236_().m_46805_(pos) && this.m_9236_().m_46859_(pos)) {
                    this.m_9236_().m_46597_(pos, Blocks.f_50083_.m_49966_());
                }
            }
        }

        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("damage", this.damage);
        tag.m_128405_("firey", this.fire);
        tag.m_128405_("duration", this.duration);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        float value = tag.m_128457_("damage");
        // NaN or infinite damage loads as 0; otherwise damage is held to 0..100, fire to 0..5 and
        // duration to 1..100, so a tag without duration loads as 1 tick.
        this.damage = Float.isFinite(value) ? Mth.m_14036_(value, 0.0F, 100.0F) : 0.0F;
        this.fire = Mth.m_14045_(tag.m_128451_("firey"), 0, 5);
        this.duration = Mth.m_14045_(tag.m_128451_("duration"), 1, 100);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeByte(this.duration);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        // Keeps the client duration at least 1, matching the lower clamp used when loading.
        this.duration = Math.max(1, buffer.readUnsignedByte());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so the spawn data methods above are carried with the spawn.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
