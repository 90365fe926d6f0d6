/*
 * Throwable taint in stacks of 8. Each use plays the throw sound on both sides and spawns a
 * TaintBottleEntity on the server only. It takes one bottle unless the player's abilities allow
 * instant building.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Bottled taint, thrown like a splash potion. It still counts as a scribing tool, one without ink.
 */
public class TaintBottleItem extends Item {
    public TaintBottleItem() {
        super(new Properties().m_41487_(8));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11687_,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.f_46441_.m_188501_() * 0.4F + 0.8F));
        if (!level.f_46443_) {
            TaintBottleEntity bottle = new TaintBottleEntity(level, player);
            // Thrown 20 degrees above the view direction at speed 0.5.
            bottle.m_37251_(player, player.m_146909_() - 20.0F, player.m_146908_(), 0.0F, 0.5F, 1.0F);
            level.m_7967_(bottle);
        }
        // The stack shrinks on both sides, so the client's copy agrees with the server's.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        // This gives success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
