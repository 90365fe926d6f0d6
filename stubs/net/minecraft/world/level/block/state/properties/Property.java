// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name, Class<T> clazz) { this.name = name; }

    public String m_61708_() { return name; }
    public abstract Collection<T> m_6908_();
    public abstract String m_6940_(T value);
    public abstract Optional<T> m_6215_(String value);
    @Override public String toString() { return name; }
}
