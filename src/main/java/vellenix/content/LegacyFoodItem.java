/*
 * Implements a food item whose use duration is fixed per instance. For players it handles the
 * finish-eating step itself: it consumes one item, feeds the player from the stack's food
 * properties and plays a sound. On the server it also rolls each listed effect by its chance,
 * records a stat, fires an advancement trigger with the uneaten stack and emits a game event.
 * Non-player entities fall back to the standard Item behaviour.
 */
package vellenix.content;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class LegacyFoodItem extends Item {

    private final int duration;

    public LegacyFoodItem(Properties properties, int duration) {
        super(properties);
        // Returned unchanged by the use-duration override, so each registration chooses its own
        // eating time.
        this.duration = duration;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return duration;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        if (!(living instanceof Player player))
            return super.m_5922_(stack, level, living);

        // A stack without food properties for this entity is returned untouched, with nothing
        // consumed.
        FoodProperties food = stack.getFoodProperties(living);
        if (food == null)
            return stack;

        // The copy is taken before shrinking, so the trigger still receives the item and count as
        // eaten, even when the stack has just become empty.
        ItemStack original = stack.m_41777_();
        stack.m_41774_(1);
        player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
        // The pitch falls between 0.9 and 1.0.
        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12321_,
                SoundSource.PLAYERS,
                0.5F,
                level.f_46441_.m_188501_() * 0.1F + 0.9F
        );

        if (!level.f_46443_) {
            // Each effect is applied when a random float falls below its chance; for example, a
            // chance of 0.3 applies it on about 30% of meals.
            for (var pair : food.m_38749_())
                if (level.f_46441_.m_188501_() < pair.getSecond())
                    player.m_7292_(new MobEffectInstance(pair.getFirst()));

            player.m_36246_(Stats.f_12982_.m_12902_(this));
            if (player instanceof ServerPlayer serverPlayer)
                CriteriaTriggers.f_10592_.m_23682_(serverPlayer, original);

            player.m_146850_(GameEvent.f_157806_);
        }

        return stack;
    }
}
