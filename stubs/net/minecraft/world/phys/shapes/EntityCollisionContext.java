// Stand-in for Minecraft's net.minecraft.world.phys.shapes.EntityCollisionContext: only what this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.FluidState;

/**
 * Each check returns false and ignores the entity, unlike Minecraft, which reads the entity's
 * state.
 */
public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext f_166130_ = new EntityCollisionContext(null);
    @Nullable private final Entity entity;
    public EntityCollisionContext(@Nullable Entity entity) { this.entity = entity; }
    public boolean m_6226_() { return false; }
    public boolean m_6513_(VoxelShape shape, BlockPos pos, boolean canAscend) { return false; }
    public boolean m_7142_(Item item) { return false; }
    public boolean m_203682_(FluidState above, FluidState fluid) { return false; }
    @Nullable public Entity m_193113_() { return entity; }
}
