// Stand-in for Forge's net.minecraftforge.common.ForgeHooks: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Fires the block-break, right-click-block and entity-interact events on the bus. Unlike Forge, it
 * ignores the game mode when breaking blocks and gives every item a burn time of 0.
 */
public class ForgeHooks {
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer entityPlayer, BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), entityPlayer);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
        PlayerInteractEvent.RightClickBlock evt = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec);
        MinecraftForge.EVENT_BUS.post(evt);
        return evt;
    }
    public static InteractionResult onInteractEntity(Player player, Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract evt = new PlayerInteractEvent.EntityInteract(player, hand, entity);
        MinecraftForge.EVENT_BUS.post(evt);
        return evt.isCanceled() ? evt.getCancellationResult() : null;
    }
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) { return 0; }
}
