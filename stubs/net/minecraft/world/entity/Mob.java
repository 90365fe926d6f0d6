// Stand-in for Minecraft's net.minecraft.world.entity.Mob: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    public final GoalSelector goalSelector = f_21345_;
    protected MoveControl f_21342_;
    protected MoveControl moveControl;
    protected LookControl f_21365_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    protected int f_21364_;
    protected int xpReward;
    protected final float[] f_21347_ = new float[2];
    protected final float[] f_21348_ = new float[4];
    private final Sensing sensing;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean leftHanded;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.moveControl = f_21342_;
        this.f_21365_ = new LookControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_); }

    protected void m_8099_() { registerGoals(); }
    protected void registerGoals() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return f_21344_; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl m_21563_() { return f_21365_; }
    public LookControl getLookControl() { return m_21563_(); }
    public JumpControl m_21569_() { return f_21343_; }
    public Sensing m_21574_() { return sensing; }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    public void m_6710_(LivingEntity target) { this.target = target; }
    /**
     * Accepts every entity type in this stub, while Minecraft's Mob refuses ghasts.
     */
    public boolean m_6549_(EntityType<?> type) { return true; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    public boolean m_6785_(double distance) { return true; }
    /**
     * Returns true in this stub, while Minecraft's Mob returns false and leaves despawning in
     * peaceful to subclasses.
     */
    protected boolean m_8028_() { return true; }
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public boolean m_21531_() { return canPickUpLoot; }
    public void m_21559_(boolean leftHanded) { this.leftHanded = leftHanded; }
    @Override public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void m_21409_(EquipmentSlot slot, float chance) { (slot.m_20743_() == EquipmentSlot.Type.HAND ? f_21347_ : f_21348_)[slot.m_20749_()] = chance; }
    /**
     * Always false in this stub, while Minecraft's Mob allows leashing any mob that is not already
     * leashed.
     */
    public boolean m_6573_(Player player) { return false; }
    public void m_6863_(boolean baby) {}

    public void m_21446_(BlockPos center, int radius) { this.restrictCenter = center; this.restrictRadius = radius; }
    public BlockPos m_21534_() { return restrictCenter; }
    public float m_21535_() { return restrictRadius; }
    public boolean m_21536_() { return restrictRadius != -1.0F; }
    public void m_147271_() { restrictRadius = -1.0F; }
    public boolean m_21444_(BlockPos pos) { return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < (double) (restrictRadius * restrictRadius); }

    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    /**
     * Empty in this stub, so the mob never turns, while Minecraft adjusts its yaw and pitch toward
     * the target.
     */
    public void m_21391_(Entity target, float maxYRot, float maxXRot) {}
    public int m_8132_() { return 10; }
    public int m_8100_() { return 80; }
    public void m_8032_() {}
    protected SoundEvent m_7515_() { return null; }
    public void m_21373_() {}
    public int m_5792_() { return getMaxSpawnClusterSize(); }
    public int getMaxSpawnClusterSize() { return 4; }
    protected void m_8024_() { customServerAiStep(); }
    protected void customServerAiStep() {}
    public void m_21564_(float zza) { f_20902_ = zza; }
    public void m_21570_(float xxa) { f_20900_ = xxa; }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Returns the data untouched, while Minecraft's Mob also adds a random follow range bonus and
     * may make the mob left-handed.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) { return data; }
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }
    /**
     * Always true in this stub, while Minecraft checks the mob's box for liquid and colliding
     * entities.
     */
    public boolean m_6914_(LevelReader level) { return true; }
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {}
    protected void m_213946_(RandomSource random, DifficultyInstance difficulty) {}
    @Override public int m_213860_() { return f_21364_; }
    /**
     * Allows every spawn in this stub, while Minecraft requires a valid spawn block below unless
     * the reason is a spawner.
     */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) { return true; }
}
