/*
 * An item used by holding it for up to 200 ticks with the blocking pose. While it is in use, the
 * client plays an occasional sound and soap effects, and past 195 elapsed ticks use is stopped
 * automatically. Release past that point consumes one soap. On the server, the player's stored
 * knowledge is updated through `WarpCleansing.wash`, and a warp-relief effect packet is sent when
 * that reports mitigation. The client plays a finishing sound and effect instead.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import vellenix.client.CrucibleEffects;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;

/** Soap that, once used for almost its full duration, is consumed and may wash away warp on the server. */
public class SanitySoapItem extends Item {
    public SanitySoapItem() {
        super(new Properties());
    }

    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        // Supplies the client-side rendering extension used for this item's held pose.
        consumer.accept(new vellenix.client.LegacySwordPose());
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 200; // 10 seconds.
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Starting use on both sides is what leads the game to call the per-tick and release
        // handlers below.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(entity instanceof Player player)) return;
        // `200 - remaining` is the number of ticks elapsed. At elapsed 196 (remaining 4), use is
        // released automatically, which runs the release handler with the soap's full effect.
        if (200 - remaining > 195) player.m_21253_();
        if (level.f_46443_) {
            // About one tick in five plays the quiet sound, with pitch between 1.5 and 1.7.
            if (level.f_46441_.m_188501_() < 0.2f) {
                level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), TCSounds.ROOTS.get(), SoundSource.PLAYERS, 0.1f, 1.5f + level.f_46441_.m_188501_() * 0.2f, false);
            }
            CrucibleEffects.soap(player, false);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        if (!(entity instanceof Player player)) return;
        // Release at 195 elapsed ticks or fewer does nothing, so letting go early keeps the soap.
        if (200 - remaining <= 195) return;

        // The stack shrinks on both sides, so the client's copy matches the server's.
        stack.m_41774_(1);
        if (player instanceof ServerPlayer sp) {
            // The update receives the player's UUID, a bounded random-int source and a function
            // whose boolean result becomes `mitigated`. Inputs to the wash are whether the player
            // has warp ward, whether the block at the player's position is pure water, and a
            // random float.
            boolean mitigated = KnowledgeSavedData.get(sp.f_8924_).update(player.m_20148_(), level.f_46441_::m_188503_,
                    knowledge -> WarpCleansing.wash(knowledge, player.m_21023_(TCEffects.WARP_WARD.get()),
                            level.m_8055_(player.m_20183_()).m_60713_(TCCleansing.PURE_WATER.get()), level.f_46441_.m_188501_()));
            // Start and end positions are both the player's position, with strength 1.
            if (mitigated) TCNetwork.send(sp, new FocusEffectPacket(level.m_46472_().m_135782_(), FocusEffectPacket.Kind.WARP_RELIEF,
                    player.m_20182_(), player.m_20182_(), 1f, 0));
        } else if (level.f_46443_) {
            level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), TCSounds.CRAFT_START.get(), SoundSource.PLAYERS, 0.25f, 1f, false);
            CrucibleEffects.soap(player, true);
        }
    }
}
