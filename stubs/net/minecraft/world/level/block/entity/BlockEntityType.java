// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /**
     * Each constant here has an empty valid-block set and none is registered, unlike Minecraft,
     * where each lists its blocks.
     */
    public static final BlockEntityType<FurnaceBlockEntity> f_58917_ = new BlockEntityType<>(FurnaceBlockEntity::new, Set.of());
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>(ChestBlockEntity::new, Set.of());
    public static final BlockEntityType<SpawnerBlockEntity> f_58926_ = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of());
    public static final BlockEntityType<BeaconBlockEntity> f_58930_ = new BlockEntityType<>(BeaconBlockEntity::new, Set.of());
    public static final BlockEntityType<HopperBlockEntity> f_58933_ = new BlockEntityType<>(HopperBlockEntity::new, Set.of());
    public static final BlockEntityType<BannerBlockEntity> f_58935_ = new BlockEntityType<>(BannerBlockEntity::new, Set.of());

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }


    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, new java.util.HashSet<>(java.util.Arrays.asList(blocks))); }
        /**
         * The data-fixer type is dropped here; Minecraft keeps it in the built type.
         */
        public BlockEntityType<T> m_58966_(Type<?> dataType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
