// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Both register bodies are empty, while Forge passes the handlers to the game's block and item
 * colors.
 */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Block extends RegisterColorHandlersEvent {
        public Block() {}
        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {}
    }
    public static class Item extends RegisterColorHandlersEvent {
        public Item() {}
        public void register(ItemColor itemColor, ItemLike... items) {}
    }
}
