/*
 * Harmful mob effect that, on a timer set by its amplifier, deals one point of taint-type damage
 * to living targets and instead heals one point on TaintedMob targets.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

import vellenix.client.LegacyEffectIcon;

public class FluxTaintEffect extends MobEffect {
    /**
     * Key of the taint damage type; it is resolved through the level's registry each time damage
     * is dealt.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("thaumcraft", "taint"));

    public FluxTaintEffect() {
        super(MobEffectCategory.HARMFUL, 0x663377);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The interval halves with each amplifier level: 40, 20, 10, 5, 2 ticks for amplifiers 0
        // to 4. Amplifier 5 gives 1 and 6 gives 0, and both fire every tick.
        int interval = 40 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    @Override
    public void m_6742_(LivingEntity target, int amplifier) {
        if (target.m_9236_().f_46443_) return;
        if (target instanceof TaintedMob) target.m_5634_(1.0f);
        else if (!target.m_21222_()) {
            // Builds the damage source from the registry holder for DAMAGE and deals one point
            // with it.
            var source = new DamageSource(target.m_9236_().m_9598_()
                    .m_175515_(Registries.f_268580_).m_246971_(DAMAGE));
            target.m_6469_(source, 1.0f);
        }
    }

    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        // Hands the client the icon renderer with grid coordinates 3 and 1.
        consumer.accept(new LegacyEffectIcon(3, 1));
    }
}
