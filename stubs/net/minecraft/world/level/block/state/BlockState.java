// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected BlockState m_7160_() { return this; }
    /**
     * A new object per change, unlike Minecraft's shared states.
     */
    @Override protected BlockState copyWith(Map<Property<?>, Comparable<?>> values) { return new BlockState(f_61112_, values); }
}
