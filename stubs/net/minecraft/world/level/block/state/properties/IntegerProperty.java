// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    /**
     * There is no bounds check; Minecraft throws IllegalArgumentException for a negative min or a
     * max not above min.
     */
    protected IntegerProperty(String name, int min, int max) { super(name, Integer.class); for (int i = min; i <= max; i++) values.add(i); }
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    @Override public Collection<Integer> m_6908_() { return values; }
    @Override public String m_6940_(Integer value) { return value.toString(); }
    @Override public Optional<Integer> m_6215_(String value) {
        try { Integer i = Integer.valueOf(value); return values.contains(i) ? Optional.of(i) : Optional.empty(); } catch (NumberFormatException e) { return Optional.empty(); }
    }
}
