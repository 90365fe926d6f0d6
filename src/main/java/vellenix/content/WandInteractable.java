/*
 * Declares the four wand callbacks a block provides: an early use with the full UseOnContext, a
 * use that may return a stack, a per-tick call while held, and a release call. The last two
 * receive a tick count.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Blocks that react to being used with a wand.
 */
public interface WandInteractable {
    InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context);

    Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player wizard);

    void onWandUseTick(ItemStack wand, Player wizard, int ticks);

    void onWandRelease(ItemStack wand, Level level, Player wizard, int ticks);
}
