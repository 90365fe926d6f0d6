// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerEvent extends LivingEvent {
    private final Player player;
    public PlayerEvent(Player player) { super(player); this.player = player; }
    @Override public Player getEntity() { return player; }
    public static class PlayerLoggedInEvent extends PlayerEvent { public PlayerLoggedInEvent(Player p) { super(p); } }
    public static class PlayerLoggedOutEvent extends PlayerEvent { public PlayerLoggedOutEvent(Player p) { super(p); } }
    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;
        public PlayerRespawnEvent(Player p, boolean endConquered) { super(p); this.endConquered = endConquered; }
    }
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> fromDim, toDim;
        public PlayerChangedDimensionEvent(Player p, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) { super(p); this.fromDim = fromDim; this.toDim = toDim; }
    }
    @Cancelable public static class BreakSpeed extends PlayerEvent {
        private final BlockState state; private final float originalSpeed; private float newSpeed; private final Optional<BlockPos> pos;
        public BreakSpeed(Player p, BlockState state, float original, BlockPos pos) { super(p); this.state = state; this.originalSpeed = original; this.newSpeed = original; this.pos = Optional.ofNullable(pos); }
        public BlockState getState() { return state; }
        public float getOriginalSpeed() { return originalSpeed; }
        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
        public Optional<BlockPos> getPosition() { return pos; }
    }
    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting; private final Container craftMatrix;
        public ItemCraftedEvent(Player p, ItemStack crafted, Container craftMatrix) { super(p); this.crafting = crafted; this.craftMatrix = craftMatrix; }
        public ItemStack getCrafting() { return crafting; }
    }
}
