// Stand-in for Forge's net.minecraftforge.client.model.generators.BlockStateProvider: only what this mod calls; it writes the block states and the models it builds.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockStateProvider implements DataProvider {
    protected final Map<Block, IGeneratedBlockState> registeredBlocks = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.output = output;
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper) { @Override protected void registerModels() {} };
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper) { @Override protected void registerModels() {} };
    }
    protected abstract void registerStatesAndModels();
    // Each block's state is written as assets/<namespace>/blockstates/<path>.json, then the block and item models built with them.
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        blockModels.clear(); itemModels.clear(); registeredBlocks.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        registeredBlocks.forEach((block, state) -> writes.add(DataProvider.m_253162_(cache, state.toJson(),
                output.m_245269_(PackOutput.Target.RESOURCE_PACK, "blockstates").m_245731_(key(block)))));
        writes.add(blockModels.generateAll(cache));
        writes.add(itemModels.generateAll(cache));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }
    @Override public String m_6055_() { return "Block States: " + modid; }
    public BlockModelProvider models() { return blockModels; }
    public ItemModelProvider itemModels() { return itemModels; }
    public ResourceLocation modLoc(String name) { return new ResourceLocation(modid, name); }
    public ResourceLocation mcLoc(String name) { return new ResourceLocation(name); }
    private ResourceLocation key(Block block) { return ForgeRegistries.BLOCKS.getKey(block); }
    private String name(Block block) { return key(block).m_135815_(); }
    public ResourceLocation blockTexture(Block block) { ResourceLocation name = key(block); return new ResourceLocation(name.m_135827_(), ModelProvider.BLOCK_FOLDER + "/" + name.m_135815_()); }
    /**
     * A block that already holds a multipart builder fails this cast with ClassCastException;
     * Forge checks the builder type first and throws IllegalStateException.
     */
    public VariantBlockStateBuilder getVariantBuilder(Block b) { return (VariantBlockStateBuilder) registeredBlocks.computeIfAbsent(b, VariantBlockStateBuilder::new); }
    public MultiPartBlockStateBuilder getMultipartBuilder(Block b) { return (MultiPartBlockStateBuilder) registeredBlocks.computeIfAbsent(b, MultiPartBlockStateBuilder::new); }
    public ModelFile cubeAll(Block block) { return models().cubeAll(name(block), blockTexture(block)); }
    public void simpleBlock(Block block) { simpleBlock(block, cubeAll(block)); }
    public void simpleBlock(Block block, ModelFile model) { simpleBlock(block, new ConfiguredModel(model)); }
    public void simpleBlock(Block block, ConfiguredModel... models) { getVariantBuilder(block).everyState(models); }
    public void simpleBlockItem(Block block, ModelFile model) { itemModels().getBuilder(name(block)).parent(model); }
    public void simpleBlockWithItem(Block block, ModelFile model) { simpleBlock(block, model); simpleBlockItem(block, model); }
    // The model faces north; each facing turns it about the vertical axis.
    public void horizontalBlock(Block block, ModelFile model) {
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(model).rotationY(((int) s.m_61143_(HorizontalDirectionalBlock.f_54117_).m_122435_() + 180) % 360).build());
    }
    // Upright along y; along z the horizontal model is tipped over, along x tipped and turned.
    public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {
        ModelFile vertical = models().cubeColumn(name(block), side, end);
        ModelFile horizontal = models().withExistingParent(name(block) + "_horizontal", ModelProvider.BLOCK_FOLDER + "/cube_column_horizontal").texture("side", side).texture("end", end);
        getVariantBuilder(block).forAllStates(s -> switch (s.m_61143_(RotatedPillarBlock.f_55923_)) {
            case Y -> ConfiguredModel.builder().modelFile(vertical).build();
            case Z -> ConfiguredModel.builder().modelFile(horizontal).rotationX(90).build();
            case X -> ConfiguredModel.builder().modelFile(horizontal).rotationX(90).rotationY(90).build();
        });
    }
    // The straight stairs model faces east; each facing turns it, the top half turns it upside down (the stand-in's stairs have no shape).
    public void stairsBlock(StairBlock block, ResourceLocation texture) {
        ModelFile model = models().withExistingParent(name(block), ModelProvider.BLOCK_FOLDER + "/stairs").texture("side", texture).texture("bottom", texture).texture("top", texture);
        getVariantBuilder(block).forAllStates(s -> {
            // Every shape, inner and outer corners included, gets this one straight model; Forge
            // also builds inner and outer models, picks one by shape and adds turns for left and
            // top corners.
            int y = ((int) s.m_61143_(StairBlock.f_56841_).m_122435_() + 90) % 360;
            boolean top = s.m_61143_(StairBlock.f_56842_) == Half.TOP;
            return ConfiguredModel.builder().modelFile(model).rotationX(top ? 180 : 0).rotationY(y).uvLock(top || y != 0).build();
        });
    }
    public void slabBlock(SlabBlock block, ResourceLocation doubleslab, ResourceLocation texture) {
        ModelFile bottom = models().withExistingParent(name(block), ModelProvider.BLOCK_FOLDER + "/slab").texture("side", texture).texture("bottom", texture).texture("top", texture);
        ModelFile top = models().withExistingParent(name(block) + "_top", ModelProvider.BLOCK_FOLDER + "/slab_top").texture("side", texture).texture("bottom", texture).texture("top", texture);
        ModelFile full = models().getExistingFile(doubleslab);
        getVariantBuilder(block).forAllStates(s -> ConfiguredModel.builder().modelFile(switch (s.m_61143_(SlabBlock.f_56353_)) {
            case BOTTOM -> bottom;
            case TOP -> top;
            case DOUBLE -> full;
        }).build());
    }
    // A model per half, hinge and open; the closed door faces east, an open one turns a quarter towards its hinge side.
    public void doorBlockWithRenderType(DoorBlock block, ResourceLocation bottom, ResourceLocation top, String renderType) {
        Map<String, ModelFile> models = new HashMap<>();
        for (String half : List.of("bottom", "top")) for (String hinge : List.of("left", "right")) for (String open : List.of("", "_open")) {
            String parent = "door_" + half + "_" + hinge + open;
            models.put(parent, models().withExistingParent(name(block) + "_" + half + "_" + hinge + open, ModelProvider.BLOCK_FOLDER + "/" + parent)
                    .texture("bottom", bottom).texture("top", top).renderType(renderType));
        }
        // Forge maps doors with forAllStatesExcept and leaves the powered property out; this stub
        // goes through forAllStates with no property left out.
        getVariantBuilder(block).forAllStates(s -> {
            boolean open = s.m_61143_(DoorBlock.f_52727_), right = s.m_61143_(DoorBlock.f_52728_) == DoorHingeSide.RIGHT;
            int y = ((int) s.m_61143_(DoorBlock.f_52726_).m_122435_() + 90 + (open ? (right ? 270 : 90) : 0)) % 360;
            String model = "door_" + (s.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER ? "bottom" : "top") + "_" + (right ? "right" : "left") + (open ? "_open" : "");
            return ConfiguredModel.builder().modelFile(models.get(model)).rotationY(y).build();
        });
    }
}
