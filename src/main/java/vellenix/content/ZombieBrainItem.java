/*
 * Zombie brain food that, when a server player finishes eating it on the server, rolls a warp
 * gain, hands it to a persistence callback, and then lets the parent food handling run. The public
 * overload takes the callback so the apply step can be swapped. The normal path stores the gain in
 * saved knowledge and sends a WarpGainPacket to that player.
 */
package vellenix.content;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;
import vellenix.research.BrainConsumption;
import vellenix.research.KnowledgeSavedData;

/** Zombie brain: 4 hunger, 0.2 saturation modifier, server-side warp gain. */
public class ZombieBrainItem extends LegacyFoodItem {
    public ZombieBrainItem() {
        // The effect is given with duration 600, amplifier 0 and chance 0.8, and 32 is passed to
        // the parent constructor.
        super(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.2F)
                .m_38757_().effect(() -> new MobEffectInstance(MobEffects.f_19612_, 600, 0), 0.8F)
                .m_38767_()), 32);
    }

    @Override public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return finishUsingItem(stack, level, entity, ZombieBrainItem::persistWarp);
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity,
            BiConsumer<ServerPlayer, BrainConsumption.Gain> persistWarp) {
        Objects.requireNonNull(persistWarp);
        // Clients and non-player entities skip the roll, and the gain is recorded before the
        // parent call handles the stack.
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            persistWarp.accept(player, BrainConsumption.roll(level.f_46441_));
        }
        return super.m_5922_(stack, level, entity);
    }

    private static void persistWarp(ServerPlayer player, BrainConsumption.Gain gain) {
        // The update is keyed by the player's m_20148_ value and given the player's random source;
        // the lambda returns null because only the mutation matters.
        KnowledgeSavedData.get(player.m_20194_()).update(player.m_20148_(), player.m_217043_()::m_188503_,
                knowledge -> { BrainConsumption.apply(knowledge, gain); return null; });
        TCNetwork.send(player, new WarpGainPacket(gain.kind(), gain.amount()));
    }
}
