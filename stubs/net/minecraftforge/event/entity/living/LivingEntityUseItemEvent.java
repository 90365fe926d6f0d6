// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingEntityUseItemEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private int duration;
    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) { super(entity); this.item = item; this.duration = duration; }
    public ItemStack getItem() { return item; }
    public int getDuration() { return duration; }
    public static class Finish extends LivingEntityUseItemEvent {
        private ItemStack result;
        public Finish(LivingEntity e, ItemStack item, int duration, ItemStack result) { super(e, item, duration); this.result = result; }
    }
}
