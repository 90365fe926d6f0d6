// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: only what this mod calls, with plain bodies.
package net.minecraft.world.effect;

public class MobEffects {
    /**
     * These are plain, unregistered effects with no attribute modifiers, while in Minecraft all
     * are registry entries and several carry attribute modifiers.
     */
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x33ebff);
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 0x8bafe0);
    public static final MobEffect MOVEMENT_SLOWDOWN = f_19597_;
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 0x4a4217);
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xffc700);
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xfdff84);
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 0x551d4a);
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xcd5cab);
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146f0);
    public static final MobEffect f_19609_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xf6f6f6);
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 0x1f1f23);
    public static final MobEffect f_19611_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xc2ff66);
    public static final MobEffect f_19612_ = new MobEffect(MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 0x484d48);
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 0x87a363);
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 0x736156);
    public static final MobEffect f_19616_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xf87d23);
    public static final MobEffect f_19617_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552a5);
    public static final MobEffect f_19618_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xf82423);
}
