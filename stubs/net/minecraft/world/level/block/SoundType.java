// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Each constant here holds null for all five sounds, unlike Minecraft's constants, which carry
     * real sound events, so a caller asking any of them for a break, step, place, hit or fall
     * sound gets null.
     */
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.5F, null, null, null, null, null);
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_154677_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public final float f_56731_;
    public final float f_56732_;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {

        this.f_56731_ = volume; this.f_56732_ = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    public float m_56773_() { return f_56731_; }
    public float getVolume() { return m_56773_(); }
    public float m_56774_() { return f_56732_; }
    public float getPitch() { return m_56774_(); }
    public SoundEvent m_56775_() { return breakSound; }
    public SoundEvent getBreakSound() { return m_56775_(); }
    public SoundEvent m_56776_() { return stepSound; }
    public SoundEvent m_56777_() { return placeSound; }
    public SoundEvent m_56778_() { return hitSound; }
    public SoundEvent m_56779_() { return fallSound; }
}
