// Stand-in for Forge's net.minecraftforge.common.data.BlockTagsProvider: only what this mod calls, with plain bodies.
package net.minecraftforge.common.data;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockTagsProvider extends IntrinsicHolderTagsProvider<Block> {
    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        super(output, Registries.f_256747_, lookupProvider, block -> ForgeRegistries.BLOCKS.getResourceKey(block).orElseThrow(), modId, existingFileHelper);
    }
}
