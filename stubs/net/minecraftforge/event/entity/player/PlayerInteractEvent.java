// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) { super(player); this.hand = hand; this.pos = pos; this.face = face; }
    public InteractionHand getHand() { return hand; }
    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }
    public BlockPos getPos() { return pos; }
    public Direction getFace() { return face; }
    public Level getLevel() { return getEntity().m_9236_(); }
    public InteractionResult getCancellationResult() { return cancellationResult; }
    @Cancelable public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;
        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player, hand, target.m_20183_(), null); this.target = target; }
        public Entity getTarget() { return target; }
    }
    @Cancelable public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;
        private net.minecraftforge.eventbus.api.Event.Result useBlock = net.minecraftforge.eventbus.api.Event.Result.DEFAULT, useItem = net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) { super(player, hand, pos, hitVec.m_82434_()); this.hitVec = hitVec; }
    }
    @Cancelable public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) { super(player, hand, player.m_20183_(), null); }
    }
}
