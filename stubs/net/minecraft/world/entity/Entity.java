// Stand-in for Minecraft's net.minecraft.world.entity.Entity (with Forge's additions): only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraft.world.level.ChunkPos;

public abstract class Entity implements CommandSource {
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy;
        private final boolean save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL;
    }

    private static int nextId;

    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final RandomSource random = f_19796_;
    protected final SynchedEntityData f_19804_;
    protected SynchedEntityData entityData;
    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID f_19820_ = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int portalCooldown;
    private float maxUpStep;
    private Component customName;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_19864_;
    public int tickCount;
    public int invulnerableTime;
    public float xRotO;
    public float yRotO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData();
        this.entityData = f_19804_;
        m_8097_();
    }

    protected void m_8097_() { defineSynchedData(); }
    protected void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }
    protected void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }
    protected void defineSynchedData() {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}

    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public String m_20149_() { return f_19820_.toString(); }
    public String m_6302_() { return m_20149_(); }
    public RandomSource m_217043_() { return f_19796_; }

    public void m_8119_() { tick(); }
    /**
     * Only counts ticks, while Minecraft's tick runs baseTick, which handles fire, fluids, portals
     * and other per-tick state.
     */
    public void tick() { f_19797_++; tickCount = f_19797_; }
    /**
     * Adds the motion to the position with no collision test, so the entity passes through blocks,
     * while Minecraft clips motion against collision shapes and updates onGround.
     */
    public void m_6478_(MoverType type, Vec3 motion) { m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_); }
    protected void m_20101_() {}
    protected void m_20314_(double x, double y, double z) {}
    public boolean m_20073_() { return false; }
    public void m_19920_(float amount, Vec3 input) {}

    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return blockPosition; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20227_(double scale) { return m_20186_() + m_20206_() * scale; }
    public double m_20188_() { return m_20186_() + m_20192_(); }
    public double m_20208_(double scale) { return m_20185_() + m_20205_() * (2.0D * f_19796_.m_188500_() - 1.0D) * scale; }
    public double m_20262_(double scale) { return m_20189_() + m_20205_() * (2.0D * f_19796_.m_188500_() - 1.0D) * scale; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public Vec3 m_20299_(float partial) { return m_146892_(); }
    public Vec3 m_20318_(float partial) { return position; }
    public Vec3 m_20252_(float partial) { return m_20154_(); }
    public Vec3 m_20154_() { double p = Math.toRadians(xRot), y = Math.toRadians(-yRot); return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p)); }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }
    public AABB m_20191_() { return bb; }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return getDimensions(pose); }
    public EntityDimensions getDimensions(Pose pose) { return dimensions; }
    /**
     * Replaces the dimensions but keeps the old bounding box, while Minecraft also rebuilds the
     * box at the current position.
     */
    public void m_6210_() { this.dimensions = m_6972_(m_20089_()); }
    public void refreshDimensions() { m_6210_(); }
    public Pose m_20089_() { return Pose.STANDING; }
    public void m_274367_(float step) { this.maxUpStep = step; }
    public float m_6143_() { return 0.0F; }

    public void m_6034_(double x, double y, double z) { this.position = new Vec3(x, y, z); this.blockPosition = BlockPos.m_274561_(x, y, z); double w = m_20205_() / 2.0D; this.bb = new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public void m_20035_(BlockPos pos, float yRot, float xRot) { m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, xRot); }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); }
    public Entity m_5489_(ServerLevel destination) { return changeDimension(destination, null); }
    /**
     * Always null here, while Forge moves the entity into the destination level and returns the
     * entity created there.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) { return null; }
    public ChunkPos m_146902_() { return new ChunkPos(blockPosition); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float rot) {}
    public void m_5618_(float rot) {}

    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) { remove(reason); }
    /**
     * Only records the reason, and a second call overwrites the first. Minecraft keeps the first
     * reason, dismounts the entity, ejects its passengers and notifies the level.
     */
    public void remove(RemovalReason reason) { this.removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20067_() { return silent; }
    public boolean m_20145_() { return invisible; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6090_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_7313_(Entity attacker) { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6051_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_5830_() { return false; }
    public boolean m_20069_() { return false; }
    public boolean m_20077_() { return false; }
    public boolean m_20071_() { return false; }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    /**
     * Keeps the longer burn time, so 5 seconds gives 100 ticks, while Minecraft also shortens the
     * time by fire protection on living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_20092_() { return portalCooldown > 0; }
    public void m_20091_() { portalCooldown = 300; }
    public int m_287157_() { return portalCooldown; }
    public void m_287199_(int ticks) { portalCooldown = ticks; }
    public void m_7822_(byte event) {}
    public float m_213856_() { return 0.0F; }
    public boolean m_6783_(double distance) { return true; }
    /**
     * False for every level here, while Minecraft compares against the entity's permission level,
     * which is 0 for a plain entity, so a level-0 check passes there.
     */
    public boolean m_20310_(int level) { return false; }
    // The entity as a command source, at its position and in its level, with no permission level of its own.
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel server ? server : null, 0, m_7755_().getString(), m_5446_(), m_20194_(), this); }
    public void m_213846_(Component message) {}
    public boolean m_6999_() { return false; }
    public boolean m_7028_() { return false; }
    public boolean m_6102_() { return false; }
    public void m_146850_(GameEvent event) {}

    public Component m_5446_() { return customName != null ? customName : m_5677_(); }
    protected Component m_5677_() { return type == null ? Component.m_237113_("entity") : type.m_20676_(); }
    public Component m_7755_() { return m_5446_(); }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }
    public boolean m_8077_() { return customName != null; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    /**
     * Does nothing here, while Minecraft plays the sound at the entity's position unless the
     * entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }
    protected void m_7355_(BlockPos pos, BlockState state) {}
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {}
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public boolean m_6469_(DamageSource source, float amount) { return hurt(source, amount); }
    /**
     * Returns false without marking the entity hurt, while Minecraft's base version calls markHurt
     * unless the entity is invulnerable to the source.
     */
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Invulnerability blocks every source here, while Minecraft lets through sources tagged to
     * bypass invulnerability and creative-mode players.
     */
    public boolean m_6673_(DamageSource source) { return removalReason != null || invulnerable; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    protected void m_5834_() { f_19811_ = true; }
    public void m_6123_(Player player) { playerTouch(player); }
    public void playerTouch(Player player) {}
    public boolean m_7307_(Entity other) { return false; }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public double m_20275_(double x, double y, double z) { double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z; return dx * dx + dy * dy + dz * dz; }
    public HitResult m_19907_(double distance, float partial, boolean fluids) { return null; }

    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return passengers; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    /**
     * Mounts with no checks and without leaving a current vehicle, so that vehicle keeps this
     * entity in its passenger list. Minecraft refuses invalid mounts and dismounts first.
     */
    public boolean m_7998_(Entity vehicle, boolean force) { this.vehicle = vehicle; vehicle.passengers.add(this); return true; }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void m_7332_(Entity passenger) {}
    public double m_6048_() { return m_20206_() * 0.75D; }
    public double m_6049_() { return 0.0D; }
    public void m_6452_(ServerPlayer player) {}
    public void m_6457_(ServerPlayer player) {}

    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    public ItemEntity m_5552_(ItemStack stack, float offset) { return null; }

    /**
     * Writes only the subclass's extra data, while Minecraft also saves position, motion,
     * rotation, UUID and other base fields.
     */
    public CompoundTag m_20240_(CompoundTag tag) { m_7380_(tag); return tag; }
    /**
     * Always true here and writes no type id, while Minecraft writes the id and returns false for
     * an entity that has no id or was removed without saving.
     */
    public boolean m_20223_(CompoundTag tag) { m_20240_(tag); return true; }
    public void m_20258_(CompoundTag tag) { m_7378_(tag); }
    public void m_7350_(EntityDataAccessor<?> key) { onSyncedDataUpdated(key); }
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    public Packet<ClientGamePacketListener> m_5654_() { return getAddEntityPacket(); }
    public Packet<ClientGamePacketListener> getAddEntityPacket() { return null; }

    /**
     * Created on first use and never written by m_20240_, while Forge saves it with the entity
     * under ForgeData.
     */
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public CompoundTag serializeNBT() { return m_20240_(new CompoundTag()); }
    public void deserializeNBT(CompoundTag tag) { m_20258_(tag); }
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public void revive() { removalReason = null; }

    public Level level() { return m_9236_(); }
    public int getId() { return m_19879_(); }
    public RandomSource getRandom() { return f_19796_; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos blockPosition() { return m_20183_(); }
    public float getBbWidth() { return m_20205_(); }
    public float getBbHeight() { return m_20206_(); }
    public AABB getBoundingBox() { return m_20191_(); }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void setDeltaMovement(Vec3 motion) { m_20256_(motion); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public float getXRot() { return m_146909_(); }
    public float getYRot() { return m_146908_(); }
    public void setXRot(float xRot) { m_146926_(xRot); }
    public void setYRot(float yRot) { m_146922_(yRot); }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }
    public void setPos(Vec3 pos) { m_146884_(pos); }
    public void moveTo(Vec3 pos) { m_20219_(pos); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public boolean isAlive() { return m_6084_(); }
    public boolean isRemoved() { return m_213877_(); }
    public void discard() { m_146870_(); }
    public boolean onGround() { return m_20096_(); }
    public float distanceTo(Entity other) { return m_20270_(other); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public double distanceToSqr(double x, double y, double z) { return m_20275_(x, y, z); }
    public void playSound(SoundEvent sound, float volume, float pitch) { m_5496_(sound, volume, pitch); }
    protected void markHurt() { m_5834_(); }
    public DamageSources damageSources() { return m_269291_(); }
    public void sendSystemMessage(Component message) { m_213846_(message); }
    public EntityType<?> getType() { return m_6095_(); }
    public UUID getUUID() { return m_20148_(); }
    public boolean isSpectator() { return m_5833_(); }
    public void setYHeadRot(float rot) { m_5616_(rot); }
    public MinecraftServer getServer() { return m_20194_(); }
    public Vec3 m_7371_(float partial) { return m_20318_(partial).m_82520_(0.0D, m_20192_() * 0.7D, 0.0D); }
}
