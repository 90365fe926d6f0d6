/*
 * Marks a block or object that reacts to wand use; every hook defaults to doing nothing, so
 * implementers override only what they need.
 */
package thaumcraft.api.wands;

import java.util.Optional;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import vellenix.content.WandInteractable;

public interface IWandable extends WandInteractable {
    @Override
    default InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) { return InteractionResult.PASS; }

    @Override
    default Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.empty(); }

    @Override
    default void onWandUseTick(ItemStack wand, Player player, int remaining) {}

    @Override
    default void onWandRelease(ItemStack wand, Level level, Player player, int remaining) {}
}
