/*
 * Carries a research key and locked flag fixed at construction, plus a description that readers
 * see in its last set value.
 */
package thaumcraft.api.research;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

/**
 * Research tooltip event whose description handlers may replace.
 */
public class ResearchTooltipEvent extends Event {
    private final String research;
    private final boolean locked;
    private Component description;

    public ResearchTooltipEvent(String research, boolean locked, Component description) {
        this.research = research;
        this.locked = locked;
        this.description = description;
    }

    public String research() { return research; }
    public boolean locked() { return locked; }
    public Component description() { return description; }
    /**
     * Null is rejected here, but the constructor does not check its argument, so description() can
     * return null if no handler set one.
     */
    public void setDescription(Component value) { description = Objects.requireNonNull(value); }
}
