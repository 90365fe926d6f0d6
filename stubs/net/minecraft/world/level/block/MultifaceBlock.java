// Stand-in for Minecraft's net.minecraft.world.level.block.MultifaceBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class MultifaceBlock extends Block {
    /**
     * Makes its own face properties, where Minecraft reuses the shared BlockStateProperties ones.
     */
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Direction.class);
    static { for (Direction d : Direction.values()) FACES.put(d, BooleanProperty.m_61465_(d.name().toLowerCase(java.util.Locale.ROOT))); }

    protected MultifaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static BooleanProperty m_153933_(Direction direction) { return FACES.get(direction); }
}
