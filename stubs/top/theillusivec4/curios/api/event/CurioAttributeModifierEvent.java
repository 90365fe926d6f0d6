// Stand-in for Curios's top.theillusivec4.curios.api.event.CurioAttributeModifierEvent: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import top.theillusivec4.curios.api.SlotContext;

public class CurioAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final SlotContext slotContext;
    private final UUID uuid;
    private final Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

    public CurioAttributeModifierEvent(ItemStack stack, SlotContext slotContext, UUID uuid, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack; this.slotContext = slotContext; this.uuid = uuid; this.modifiers.putAll(modifiers);
    }
    public ItemStack getItemStack() { return stack; }
    public SlotContext getSlotContext() { return slotContext; }
    /**
     * Added modifiers are only kept here; Curios applies the event's final set to the wearer.
     */
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }
}
