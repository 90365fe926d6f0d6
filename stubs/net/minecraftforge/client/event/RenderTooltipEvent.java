// Stand-in for Forge's net.minecraftforge.client.event.RenderTooltipEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;
    protected RenderTooltipEvent(ItemStack itemStack) { this.itemStack = itemStack; }
    public ItemStack getItemStack() { return itemStack; }
    @Cancelable public static class GatherComponents extends RenderTooltipEvent {
        private final int screenWidth, screenHeight; private final List<Either<FormattedText, TooltipComponent>> tooltipElements; private int maxWidth;
        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight, List<Either<FormattedText, TooltipComponent>> tooltipElements, int maxWidth) { super(itemStack); this.screenWidth = screenWidth; this.screenHeight = screenHeight; this.tooltipElements = tooltipElements; this.maxWidth = maxWidth; }
        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return tooltipElements; }
        public int getMaxWidth() { return maxWidth; }
    }
}
