// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SpawnerBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58926_, pos, state); }

    /**
     * Only stores the type; Minecraft also sets the spawner's spawn data.
     */
    public void m_252803_(EntityType<?> type, RandomSource random) { this.entityType = type; }
}
