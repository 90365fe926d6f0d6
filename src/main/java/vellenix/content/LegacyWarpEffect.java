/*
 * Implements status effects whose behaviour comes from a Kind: the kind fixes color and category
 * at construction, m_6584_ decides on which ticks m_6742_ runs, and the kind's x and y pick the
 * client icon cell.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

import vellenix.client.LegacyEffectIcon;

/** Warp-related effect; each kind has its own color, tick rule and icon cell. Only WARD is beneficial. */
public class LegacyWarpEffect extends MobEffect {

  public enum Kind {
    HUNGER(0x446633, 7, 1),
    WARD(0xE0F2F7, 3, 2),
    GAZE(0x664433, 4, 2),
    BLURRED(0x808080, 5, 2),
    SUN(0xF8D86A, 6, 2),
    THAUMARHIA(0x664477, 7, 2);

    final int color;
    final int x;
    final int y;

    Kind(int color, int x, int y) {
      this.color = color;
      this.x = x;
      this.y = y;
    }
  }

  private final Kind kind;

  public LegacyWarpEffect(Kind kind) {
    super(kind == Kind.WARD ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL, kind.color);
    this.kind = kind;
  }

  @Override
  public boolean m_6584_(int duration, int amplifier) {
    // HUNGER runs every tick, SUN when duration is a multiple of 40, THAUMARHIA when it is a
    // multiple of 20; WARD, GAZE and BLURRED never run.
    return switch (kind) {
      case HUNGER -> true;
      case SUN -> duration % 40 == 0;
      case THAUMARHIA -> duration % 20 == 0;
      default -> false;
    };
  }

  @Override
  public void m_6742_(LivingEntity target, int amplifier) {
    Level world = target.m_9236_();
    if (world.f_46443_) {
      return;
    }
    switch (kind) {
      case HUNGER -> {
        if (target instanceof Player player) {
          // The amount scales with amplifier: 0.025 at amplifier 0 and 0.075 at amplifier 2.
          player.m_36399_(0.025F * (amplifier + 1));
        }
      }
      case SUN -> {
        var brightness = target.m_213856_();
        // At brightness 1.0 the bound is (1.0 - 0.4) * 2 = 1.2, so the float times 30 must be
        // under 1.2, about a 4% chance; at brightness 0.1 the else branch passes for floats above
        // 0.2.
        if (brightness > 0.5F
            && world.f_46441_.m_188501_() * 30.0F < (brightness - 0.4F) * 2.0F
            && world.m_45527_(target.m_20183_())) {
          target.m_20254_(4);
        } else if (brightness < 0.25F && world.f_46441_.m_188501_() > brightness * 2.0F) {
          target.m_5634_(1.0F);
        }
      }
      case THAUMARHIA -> {
        // Only one roll in 15 continues, so with the 20-tick rule a placement is tried about once
        // per 300 ticks.
        if (world.f_46441_.m_188503_(15) != 0) {
          return;
        }
        var pos = BlockPos.m_274446_(target.m_20182_());
        if (!world.m_151570_(pos)
            && world.m_46805_(pos)
            && world.m_46859_(pos)) {
          world.m_7731_(pos, TCArcane.FLUX_GOO.get().m_49966_(), 3);
        }
      }
      default -> {}
    }
  }

  @Override
  public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
    consumer.accept(new LegacyEffectIcon(() -> kind.x, () -> kind.y));
  }
}
