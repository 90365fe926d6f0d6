// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) { super(name, Direction.class, values); }
    public static DirectionProperty m_156003_(String name) { return m_61546_(name, d -> true); }
    public static DirectionProperty m_156949_(String name, Direction... values) { return new DirectionProperty(name, Arrays.asList(values)); }
    public static DirectionProperty m_61546_(String name, Predicate<Direction> filter) { return new DirectionProperty(name, Arrays.stream(Direction.values()).filter(filter).toList()); }
}
