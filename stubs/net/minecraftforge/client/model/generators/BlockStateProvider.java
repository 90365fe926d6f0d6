// Stand-in for Forge's net.minecraftforge.client.model.generators.BlockStateProvider: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockStateProvider implements DataProvider {
    protected final Map<Block, IGeneratedBlockState> registeredBlocks = new LinkedHashMap<>();
    private final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper) { @Override protected void registerModels() {} };
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper) { @Override protected void registerModels() {} };
    }
    protected abstract void registerStatesAndModels();
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { registeredBlocks.clear(); registerStatesAndModels(); return CompletableFuture.completedFuture(null); }
    @Override public String m_6055_() { return "Block States: " + modid; }
    public BlockModelProvider models() { return blockModels; }
    public ItemModelProvider itemModels() { return itemModels; }
    public ResourceLocation modLoc(String name) { return new ResourceLocation(modid, name); }
    public ResourceLocation mcLoc(String name) { return new ResourceLocation(name); }
    private ResourceLocation key(Block block) { return ForgeRegistries.BLOCKS.getKey(block); }
    private String name(Block block) { return key(block).m_135815_(); }
    public ResourceLocation blockTexture(Block block) { ResourceLocation name = key(block); return new ResourceLocation(name.m_135827_(), ModelProvider.BLOCK_FOLDER + "/" + name.m_135815_()); }
    public VariantBlockStateBuilder getVariantBuilder(Block b) { return (VariantBlockStateBuilder) registeredBlocks.computeIfAbsent(b, VariantBlockStateBuilder::new); }
    public MultiPartBlockStateBuilder getMultipartBuilder(Block b) { return (MultiPartBlockStateBuilder) registeredBlocks.computeIfAbsent(b, MultiPartBlockStateBuilder::new); }
    public ModelFile cubeAll(Block block) { return models().cubeAll(name(block), blockTexture(block)); }
    public void simpleBlock(Block block) { simpleBlock(block, cubeAll(block)); }
    public void simpleBlock(Block block, ModelFile model) { simpleBlock(block, new ConfiguredModel(model)); }
    public void simpleBlock(Block block, ConfiguredModel... models) { getVariantBuilder(block).forAllStates(s -> models); }
    public void simpleBlockItem(Block block, ModelFile model) { itemModels().getBuilder(name(block)).parent(model); }
    public void simpleBlockWithItem(Block block, ModelFile model) { simpleBlock(block, model); simpleBlockItem(block, model); }
    public void horizontalBlock(Block block, ModelFile model) { getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(model).build()); }
    public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {
        ModelFile vertical = models().cubeColumn(name(block), side, end);
        ModelFile horizontal = models().cubeColumn(name(block) + "_horizontal", side, end);
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(vertical).build());
    }
    public void stairsBlock(StairBlock block, ResourceLocation texture) {
        ModelFile model = models().withExistingParent(name(block), ModelProvider.BLOCK_FOLDER + "/stairs").texture("side", texture).texture("bottom", texture).texture("top", texture);
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(model).build());
    }
    public void slabBlock(SlabBlock block, ResourceLocation doubleslab, ResourceLocation texture) {
        ModelFile bottom = models().withExistingParent(name(block), ModelProvider.BLOCK_FOLDER + "/slab").texture("side", texture).texture("bottom", texture).texture("top", texture);
        models().withExistingParent(name(block) + "_top", ModelProvider.BLOCK_FOLDER + "/slab_top").texture("side", texture).texture("bottom", texture).texture("top", texture);
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(bottom).build());
    }
    public void doorBlockWithRenderType(DoorBlock block, ResourceLocation bottom, ResourceLocation top, String renderType) {
        ModelFile model = models().withExistingParent(name(block) + "_bottom_left", "block/door_bottom_left").texture("bottom", bottom).texture("top", top).renderType(renderType);
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(model).build());
    }
}
