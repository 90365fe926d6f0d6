// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: only what this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.FluidState;

/**
 * Both factories give an EntityCollisionContext, whose checks in this stub always return false,
 * whatever the entity.
 */
public interface CollisionContext {
    static CollisionContext m_82749_() { return EntityCollisionContext.f_166130_; }
    static CollisionContext m_82750_(Entity entity) { return new EntityCollisionContext(entity); }
    boolean m_6226_();
    boolean m_6513_(VoxelShape shape, BlockPos pos, boolean canAscend);
    boolean m_7142_(Item item);
    boolean m_203682_(FluidState above, FluidState fluid);
}
