// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: only what this mod calls, with plain bodies.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon; }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    /**
     * Writes only Duration and Amplifier, while Minecraft also saves the effect id and the flags.
     */
    public CompoundTag m_19555_(CompoundTag tag) { tag.m_128405_("Duration", duration); tag.m_128344_("Amplifier", (byte) amplifier); return tag; }
    /**
     * Always null here, while Minecraft rebuilds the instance from the tag.
     */
    public static MobEffectInstance m_19560_(CompoundTag tag) { return null; }

    @Override public int compareTo(MobEffectInstance other) { return Integer.compare(duration, other.duration); }
    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    private java.util.List<net.minecraft.world.item.ItemStack> curativeItems;
    /**
     * Gives an empty list when unset, while Forge falls back to the effect's curative items, which
     * are milk by default.
     */
    public java.util.List<net.minecraft.world.item.ItemStack> getCurativeItems() { return curativeItems == null ? java.util.List.of() : curativeItems; }
    public void setCurativeItems(java.util.List<net.minecraft.world.item.ItemStack> items) { this.curativeItems = items; }
}
