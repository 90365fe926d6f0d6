// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    /**
     * There is no check for duplicate serialized names; Minecraft's constructor throws
     * IllegalArgumentException when two values share one.
     */
    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) { super(name, clazz); this.values = new ArrayList<>(values); }
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) { return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants())); }
    @Override public Collection<T> m_6908_() { return values; }
    @Override public String m_6940_(T value) { return value.m_7912_(); }
    @Override public Optional<T> m_6215_(String value) { return values.stream().filter(v -> v.m_7912_().equals(value)).findFirst(); }
}
