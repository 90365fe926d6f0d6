/*
 * Declares nine mob effects in the thaumcraft namespace through one deferred register that becomes
 * active when register receives an event bus. Two are variants of the nested Exhaustion effect,
 * one is a FluxTaintEffect, and six are LegacyWarpEffect instances told apart only by their Kind.
 * The infectious exhaustion variant periodically hands exhaustion to living entities near its
 * carrier, referring back to the register's own INFECTIOUS_VIS_EXHAUST and VIS_EXHAUST entries.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.client.LegacyEffectIcon;

/** Status effects registered by Thaumcraft. */
public class TCEffects {

    private static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "thaumcraft");

    public static final RegistryObject<MobEffect> VIS_EXHAUST =
        EFFECTS.register("vis_exhaust", () -> new Exhaustion(false));
    public static final RegistryObject<MobEffect> INFECTIOUS_VIS_EXHAUST =
        EFFECTS.register("infectious_vis_exhaust", () -> new Exhaustion(true));

    public static final RegistryObject<MobEffect> FLUX_TAINT = EFFECTS.register("flux_taint", FluxTaintEffect::new);
    /**
     * The six entries from here on share LegacyWarpEffect and differ only in the Kind passed in.
     */
    public static final RegistryObject<MobEffect> UNNATURAL_HUNGER =
        EFFECTS.register("unnatural_hunger", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.HUNGER));
    public static final RegistryObject<MobEffect> WARP_WARD =
        EFFECTS.register("warp_ward", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.WARD));
    public static final RegistryObject<MobEffect> DEATH_GAZE =
        EFFECTS.register("death_gaze", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.GAZE));
    public static final RegistryObject<MobEffect> BLURRED_VISION =
        EFFECTS.register("blurred_vision", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.BLURRED));
    public static final RegistryObject<MobEffect> SUN_SCORNED =
        EFFECTS.register("sun_scorned", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.SUN));
    public static final RegistryObject<MobEffect> THAUMARHIA =
        EFFECTS.register("thaumarhia", () -> new LegacyWarpEffect(LegacyWarpEffect.Kind.THAUMARHIA));

    private TCEffects() {}

    /** Registers the deferred register on the given event bus. */
    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /** Vis exhaustion; the infectious form spreads to nearby living entities. */
    private static class Exhaustion extends MobEffect {
        private final boolean infectious;

        Exhaustion(boolean infectious) {
            super(MobEffectCategory.HARMFUL, infectious ? 0x665577 : 0x664477);
            this.infectious = infectious;
        }

        /**
         * Tick gate: only the infectious form ever returns true, and only when t is a multiple of
         * 40, so across 80 consecutive values of t it fires twice.
         */
        @Override public boolean m_6584_(int t, int amp) { return infectious && t % 40 == 0; }

        @Override public void m_6742_(LivingEntity e, int amp) {
            // The plain form does nothing here, and nothing spreads while the level's f_46443_
            // flag is set.
            if (!infectious || e.m_9236_().f_46443_) return;
            // spread within 4 blocks; only amplifiers above 0 pass on the infectious form, one level lower
            for (LivingEntity other : e.m_9236_().m_45976_(LivingEntity.class, e.m_20191_().m_82400_(4.0))) {
                // Entities already carrying the infectious form are skipped, which also excludes e
                // itself because the search box around e contains it; holders of only the plain
                // form are not skipped and receive the new instance.
                if (other.m_21023_(INFECTIOUS_VIS_EXHAUST.get())) continue;
                // The amplifier drops by one per hop: amp 2 gives infectious at 1, amp 1 gives
                // infectious at 0, and amp 0 gives plain exhaustion at 0, which ends the chain.
                // Each new instance lasts 6000 with ambient false and visible true.
                other.m_7292_(new MobEffectInstance(amp > 0 ? INFECTIOUS_VIS_EXHAUST.get() : VIS_EXHAUST.get(),
                    6000, Math.max(0, amp - 1), false, true));
            }
        }

        @Override public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            // The infectious form passes 6 and the plain form 5 as the first icon argument; both
            // pass 1 as the second.
            consumer.accept(new LegacyEffectIcon(infectious ? 6 : 5, 1));
        }
    }
}
