// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (with Forge's additions): only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    /**
     * Every entity gets only the base living attribute set, whatever its type, where the game
     * builds the map from the defaults registered for that entity type.
     */
    private final AttributeMap attributes = new AttributeMap(createLivingAttributes().m_22265_());
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private Player lastHurtByPlayer;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private float speed;
    private boolean jumping;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20916_;
    public int f_20919_;
    public float f_20900_;
    public float f_20902_;
    public float xxa;
    public float zza;
    public boolean f_20911_;
    protected boolean f_20890_;
    protected int f_20889_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    private static AttributeSupplier.Builder createLivingAttributes() { return m_21183_(); }
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override public void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }
    @Override public void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
    @Override public void addAdditionalSaveData(CompoundTag tag) { tag.m_128350_("Health", health); }

    public Brain<?> m_6274_() { return brain; }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { this.absorption = Math.max(0.0F, amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    public int m_21230_() { return (int) m_21133_(Attributes.f_22284_); }
    public boolean m_6040_() { return false; }
    public boolean m_21222_() { return false; }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6162_() { return false; }
    public boolean m_21515_() { return !m_9236_().f_46443_; }

    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }

    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    /**
     * A new instance replaces any active one of the same effect, where the game merges it into the
     * existing one.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) { if (!m_7301_(effect)) return false; activeEffects.put(effect.m_19544_(), effect); return true; }
    /**
     * Always true; the game refuses some effects by mob type, such as poison or regeneration on
     * undead mobs.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }
    public boolean m_21219_() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> m_6168_() { List<ItemStack> out = new ArrayList<>(); for (EquipmentSlot s : EquipmentSlot.values()) if (s.m_20743_() == EquipmentSlot.Type.ARMOR) out.add(m_6844_(s)); return out; }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public abstract HumanoidArm m_5737_();
    public void m_21166_(EquipmentSlot slot) {}

    /**
     * Only raises the flag, where the game also records the arm, restarts the swing timer and
     * tells tracking clients.
     */
    public void m_21011_(InteractionHand hand, boolean sendToSwingingEntity) { f_20911_ = true; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_6672_(InteractionHand hand) { useItem = m_21120_(hand); usedHand = hand; useItemRemaining = useItem.m_41779_(); }
    public void m_21253_() { m_5810_(); }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public InteractionHand m_7655_() { return usedHand; }
    public ItemStack m_21211_() { return useItem; }
    public int m_21212_() { return useItemRemaining; }
    public int m_21252_() { return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0; }
    public boolean m_21254_() { return false; }
    public float m_21324_(float partial) { return 0.0F; }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity mob) { this.lastHurtByMob = mob; }
    public void m_6598_(Player player) { this.lastHurtByPlayer = player; }
    public void m_21335_(Entity target) { if (target instanceof LivingEntity living) lastHurtMob = living; }
    public LivingEntity m_21232_() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }
    public boolean m_6779_(LivingEntity target) { return true; }
    /**
     * Always true, with no ray check against blocks as in the game.
     */
    public boolean m_142582_(Entity other) { return true; }
    public boolean m_214076_(ServerLevel level, LivingEntity killed) { return true; }
    /**
     * Subtracts the raw amount; the game first applies armor, enchantment and effect reductions
     * and absorption.
     */
    protected void m_6475_(DamageSource source, float amount) { m_21153_(m_21223_() - amount); }
    protected float m_21161_(DamageSource source, float amount) { return amount; }
    /**
     * Only sets the flag, where the game also drops loot, awards kill credit and broadcasts the
     * death.
     */
    public void m_6667_(DamageSource source) { f_20890_ = true; }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { dropCustomDeathLoot(source, looting, recentlyHit); }
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit) {}
    /**
     * Only counts up; the game removes the entity once the counter reaches 20.
     */
    protected void m_6153_() { f_20919_++; }
    public void m_8107_() { aiStep(); }
    public void aiStep() {}
    public void m_7023_(Vec3 input) {}
    public void m_6862_(boolean jumping) { this.jumping = jumping; }
    public void m_7910_(float speed) { this.speed = speed; }
    protected float m_274460_() { return 0.02F; }
    protected void m_267651_(boolean flying) {}
    public boolean m_6147_() { return false; }
    protected int m_7302_(int air) { return air - 1; }
    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }
    public float m_6100_() { return 1.0F; }
    protected float m_6121_() { return getSoundVolume(); }
    protected float getSoundVolume() { return 1.0F; }
    protected SoundEvent m_5592_() { return getDeathSound(); }
    protected SoundEvent getDeathSound() { return null; }
    protected SoundEvent m_7975_(DamageSource source) { return getHurtSound(source); }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    public int m_213860_() { return 0; }

    public void m_21190_(InteractionHand hand) { broadcastBreakEvent(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void broadcastBreakEvent(EquipmentSlot slot) {}
    public void broadcastBreakEvent(InteractionHand hand) { m_21190_(hand); }
    public boolean addEffect(MobEffectInstance effect) { return m_7292_(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return m_21124_(effect); }
    public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }
    public float getHealth() { return m_21223_(); }
    public void setHealth(float health) { m_21153_(health); }
    public float getMaxHealth() { return m_21233_(); }
    public boolean hasLineOfSight(Entity other) { return m_142582_(other); }
    public void swing(InteractionHand hand) { m_6674_(hand); }
    public ItemStack getItemInHand(InteractionHand hand) { return m_21120_(hand); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public void setJumping(boolean jumping) { m_6862_(jumping); }
    public void setSpeed(float speed) { m_7910_(speed); }
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops() { return null; }
    /**
     * Always null and the argument is ignored, where Forge stores the given collection and returns
     * the previous one.
     */
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> value) { return null; }
    public ItemStack getOffhandItem() { return m_21206_(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_21008_(hand, stack); }
    public void m_269138_(DamageSource source) { f_20916_ = 10; }
}
