/*
 * Generates the taint blocks' block states, block and item models, and block loot tables in the
 * thaumcraft namespace. Crust, flesh and soil each get a single cube model. The fibres block gets
 * a multipart state that adds one flat sheet per enabled side and one crossed plant model per
 * growth variant. loot() wraps the private Drops sub-provider, whose known-block list must match
 * the tables it generates.
 */
package vellenix.data;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.client.model.generators.BlockModelBuilder;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.TCArcane;
import vellenix.content.TaintFibreBlock;

public class TaintResources extends BlockStateProvider {
    public TaintResources(PackOutput output, ExistingFileHelper helper) {
        // The namespace thaumcraft passed here is the one modLoc paths below resolve under.
        super(output, "thaumcraft", helper);
    }

    @Override
    protected void registerStatesAndModels() {
        simpleBlockWithItem(TCArcane.TAINT_CRUST.get(), models().cubeAll("taint_crust", modLoc("block/taint_crust")));
        simpleBlockWithItem(TCArcane.FLESH_BLOCK.get(), models().cubeAll("flesh_block", modLoc("block/fleshblock")));
        // Soil is built by hand instead of with cubeAll so that each face can carry tint index 0,
        // which lets a block colour handler tint it. Each face also culls against the neighbour on
        // its own side.
        var soil = models().getBuilder("taint_soil").parent(models().getExistingFile(mcLoc("block/block")))
                .texture("particle", modLoc("block/taint_soil")).texture("all", modLoc("block/taint_soil"));
        soil.element().from(0, 0, 0).to(16, 16, 16)
                .allFaces((side, face) -> face.texture("#all").tintindex(0).cullface(side)).end();
        simpleBlockWithItem(TCArcane.TAINT_SOIL.get(), soil);

        var multipart = getMultipartBuilder(TCArcane.TAINT_FIBRES.get());
        for (var side : Direction.values()) {
            var model = models().getBuilder("taint_fibres_" + side.m_122433_()).renderType("minecraft:translucent")
                    .texture("particle", modLoc("block/taint_fibres")).texture("all", modLoc("block/taint_fibres"));
            // Start from the full cube; the next steps collapse one axis to zero thickness.
            var min = new float[] {0, 0, 0};
            var max = new float[] {16, 16, 16};
            // flatten the cube into a thin sheet just inside the face on this side
            int axis = side.m_122434_() == Direction.Axis.X ? 0 : side.m_122434_() == Direction.Axis.Y ? 1 : 2;
            // Negative sides sit at 0.08 and positive sides at 15.92. For a negative Y side,
            // min[1] and max[1] both become 0.08, giving a sheet from (0, 0.08, 0) to (16, 0.08,
            // 16).
            min[axis] = max[axis] = side.m_122421_() == Direction.AxisDirection.NEGATIVE ? 0.08f : 15.92f;
            // Only the single face chosen from side is given a texture; the flat element declares
            // no other faces.
            model.element().from(min[0], min[1], min[2]).to(max[0], max[1], max[2])
                    .face(side.m_122424_()).texture("#all").end().end();
            // Each sheet shows only while the MultifaceBlock property for that side is true, so
            // any combination of sides can appear at once.
            multipart.part().modelFile(model).addModel().condition(MultifaceBlock.m_153933_(side), true).end();
        }
        // Three standalone cube models built from the taint_over textures; no block state in this
        // method refers to them.
        for (int i = 1; i <= 3; i++) models().cubeAll("taint_overlay_sprite_" + i, modLoc("block/taint_over_" + i));
        var vegetation = new String[] {"taintgrass1", "taintgrass2", "taint_spore_stalk_1", "taint_spore_stalk_2"};
        // Plant index i is attached to variant i + 1, so taint_spore_stalk_1 at index 2 becomes
        // model taint_growth_3, shown at variant 3. Variant 0 gets no plant, only the side sheets.
        for (int i = 0; i < vegetation.length; i++) {
            var plant = models().cross("taint_growth_" + (i + 1), modLoc("block/" + vegetation[i]))
                    .renderType("minecraft:translucent");
            multipart.part().modelFile(plant).addModel().condition(TaintFibreBlock.VARIANT, i + 1).end();
        }
    }

    /**
     * Only the Drops sub-provider is registered, and no table is required by name.
     */
    public static LootTableProvider loot(PackOutput output) {
        return new LootTableProvider(output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(Drops::new, LootContextParamSets.f_81421_)));
    }

    private static class Drops extends BlockLootSubProvider {
        Drops() { super(Set.of(), FeatureFlags.f_244280_.m_247355_()); }
        /**
         * The base class checks the generated tables against this list, so each block named here
         * needs a table below, and a block added in one place must be added in the other.
         */
        @Override protected Iterable<Block> getKnownBlocks() { return List.of(TCArcane.TAINT_CRUST.get(), TCArcane.TAINT_SOIL.get(), TCArcane.FLESH_BLOCK.get()); }
        @Override
        protected void m_245660_() {
            // Crust loot comes from the base-class helper, with an empty entry as its second
            // argument.
            m_246481_(TCArcane.TAINT_CRUST.get(), block -> m_247502_(block, EmptyLootItem.m_79533_()));
            m_246481_(TCArcane.TAINT_SOIL.get(), block -> m_245514_(block, Blocks.f_50493_));
            // Flesh drops the chosen item with its count fixed at 9 by a constant set-count
            // function.
            m_246481_(TCArcane.FLESH_BLOCK.get(), block -> m_247502_(block,
                    LootItem.m_79579_(Items.f_42583_).m_79078_(
                            SetItemCountFunction.m_165412_(ConstantValue.m_165692_(9)))));
        }
    }
}
