/*
 * Generates the block-state files, block models and block loot tables for the mod's blocks, all
 * under the "thaumcraft" namespace. registerStatesAndModels builds each model through the models()
 * builder and binds it to a block with simpleBlock, the slab, stair, door and axis helpers, or
 * getVariantBuilder. infernalFurnaceModels, pedestalModels, crucibleModel, cuboid and infernalFace
 * add element geometry to those builders. loot wraps the nested Drops class in a
 * LootTableProvider. Drops builds the door, mana pod and crystal tables first, then walks
 * getKnownBlocks and picks one table shape per block by its type or identity, skipping the blocks
 * it has already handled.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyNbtFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetNbtFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.nbt.ContextNbtProvider;
import net.minecraftforge.client.model.generators.BlockModelBuilder;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.content.AdvancedAlchemyBlock;
import vellenix.content.AdvancedAlchemyStructure;
import vellenix.content.AlchemyFurnaceBlock;
import vellenix.content.ArcaneDoorBlock;
import vellenix.content.ArcanePressurePlateBlock;
import vellenix.content.CrystalClusterBlock;
import vellenix.content.DeepslateOreBlock;
import vellenix.content.EssentiaJarBlock;
import vellenix.content.EssentiaMirrorBlock;
import vellenix.content.EssentiaTubeBlock;
import vellenix.content.InfernalFurnaceBlock;
import vellenix.content.InfernalFurnaceStructure;
import vellenix.content.InfernalFurnaceTextures;
import vellenix.content.ItemMirrorBlock;
import vellenix.content.LegacyOreBlock;
import vellenix.content.LegacyOreCount;
import vellenix.content.MagicalLeavesBlock;
import vellenix.content.MagicalPlantBlock;
import vellenix.content.ManaBeanItem;
import vellenix.content.ManaPodBlock;
import vellenix.content.ManaPodCount;
import vellenix.content.MaterialType;
import vellenix.content.MetalGrateBlock;
import vellenix.content.MnemonicMatrixBlock;
import vellenix.content.NodeJarBlock;
import vellenix.content.ObsidianTotemBlock;
import vellenix.content.PortableBlockAvailable;
import vellenix.content.PortableBlockLoot;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCEldritch;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.content.TableBlock;
import vellenix.content.TallowCandleBlock;
import vellenix.content.WardedBlocksBreakable;
import vellenix.content.WardedGlassBlock;

/**
 * A BlockStateProvider subclass whose registerStatesAndModels does all the model work; the loot
 * tables sit in the nested Drops class and are reached only through the static loot method.
 */
public class TableResources extends BlockStateProvider {
    public TableResources(PackOutput output, ExistingFileHelper helper) {
        // Fixes the namespace, so every modLoc(...) below resolves to thaumcraft:..., while
        // mcLoc(...) still points at vanilla assets; existing-file lookups go through the helper.
        super(output, "thaumcraft", helper);
    }

    @Override
    protected void registerStatesAndModels() {
        // A cube with one texture on every face, plus a matching item model; note that this
        // texture path starts with "blocks/", not "block/".
        simpleBlockWithItem(TCArcane.MAGIC_BOX.get(), models().cubeAll("magic_box", modLoc("blocks/woodplain")));
        // Legacy ores take metadata 0 to 7. Metadata 0 uses the cinnibar base, 7 uses amberore,
        // and 1 to 6 use infusedorestone with a tinted infusedore overlay on top.
        for (int metadata = 0; metadata < 8; metadata++) {
            String path = LegacyOreBlock.path(metadata);
            // Example: metadata 3 is neither 0 nor 7, so base is "infusedorestone" and the overlay
            // branches below also run.
            String base = metadata == 0 ? "cinnibar" : (metadata == 7 ? "amberore" : "infusedorestone");
            // Each metadata gets two models: a world model under the plain path and an
            // "_inventory" model. Only the world model is bound to the block, at the end of this
            // loop.
            for (boolean inventory : new boolean[] { false, true }) {
                // Parented to vanilla block/block and rendered as cutout, so the transparent
                // pixels of the overlay let the base show through; the particle texture reuses the
                // #base variable.
                var model = models().getBuilder(path + (inventory ? "_inventory" : "")).parent(models().getExistingFile(mcLoc("block/block"))).renderType("minecraft:cutout")
                        .texture("base", modLoc("block/" + base)).texture("overlay", modLoc("block/infusedore")).texture("particle", "#base");
                // The base is a full 0 to 16 cube; each face culls against its own side, so a face
                // touching a solid neighbour is skipped.
                model.element().from(0, 0, 0).to(16, 16, 16).allFaces((face, builder) -> builder.texture("#base").cullface(face)).end();
                // Inventory models of the infused ores (1 to 6) also get a vanilla stone cube,
                // inset from 0.09 to 15.91 on every axis, just inside the base cube.
                if (inventory && metadata > 0 && metadata < 7) {
                    model.texture("backing", mcLoc("block/stone"));
                    model.element().from(0.09f, 0.09f, 0.09f).to(15.91f, 15.91f, 15.91f).allFaces((face, builder) -> builder.texture("#backing")).end();
                }
                // Infused ores get the overlay with tintindex 0, so a colour handler can tint it
                // while the base stays untinted.
                if (metadata > 0 && metadata < 7) {
                    // In the world model the overlay matches the base cube exactly (0 to 16). In
                    // the inventory model it is inset 0.08, running from 0.08 to 15.92, which puts
                    // it between the base and the 0.09 stone backing.
                    float expansion = inventory ? 0.08f : 0;
                    model.element().from(expansion, expansion, expansion).to(16 - expansion, 16 - expansion, 16 - expansion)
                            .allFaces((face, builder) -> builder.texture("#overlay").tintindex(0).cullface(face)).end();
                }
                // The inventory pass only writes a model file under its "_inventory" name; nothing
                // in this method binds it.
                if (!inventory) simpleBlock(TCArcane.ore(metadata), model);
            }
        }
        // Deepslate ores also cover metadata 0 to 7, with one model each and an item model from
        // simpleBlockWithItem. Unlike the legacy ores, every metadata gets an overlay here, named
        // deepslate_cinnabar_overlay, deepslate_amber_overlay or deepslate_infused_overlay.
        for (int metadata = 0; metadata < 8; metadata++) {
            String path = DeepslateOreBlock.name(metadata);
            String variant = metadata == 0 ? "cinnabar" : (metadata == 7 ? "amber" : "infused");
            var model = models().getBuilder(path).parent(models().getExistingFile(mcLoc("block/block"))).renderType("minecraft:cutout")
                    .texture("base", mcLoc("block/deepslate")).texture("overlay", modLoc("block/deepslate_" + variant + "_overlay")).texture("particle", "#base");
            model.element().from(0, 0, 0).to(16, 16, 16).allFaces((face, builder) -> builder.texture("#base").cullface(face)).end();
            // Only metadata 1 to 6 are tinted; cinnabar (0) and amber (7) keep their overlay
            // colours as drawn. The value is captured in a local so the face lambda can read it.
            boolean tinted = metadata > 0 && metadata < 7;
            // The overlay cube has the same 0 to 16 bounds as the base and is listed after it, so
            // both faces lie in the same plane on each side.
            model.element().from(0, 0, 0).to(16, 16, 16).allFaces((face, builder) -> {
                builder.texture("#overlay").cullface(face);
                if (tinted) builder.tintindex(0);
            }).end();
            simpleBlockWithItem(TCArcane.deepslateOre(metadata), model);
        }
        // This inventory cube model is only written out; no block in this method is bound to it.
        models().cubeAll("obsidian_totem_inventory", modLoc("block/obsidiantile"));
        // Both totem blocks share this generation. Each model name starts with the block's
        // registry path, followed by form and phase (for example "<path>_2_1"), so the two totems
        // never write over each other's models.
        for (ObsidianTotemBlock totem : List.of(TCArcane.OBSIDIAN_TOTEM.get(), TCArcane.OBSIDIAN_NODE_TOTEM.get())) {
            // forAllStates calls the lambda once per combination of the block's property values,
            // and each call builds its own model.
            getVariantBuilder(totem).forAllStates(state -> {
                int form = state.m_61143_(ObsidianTotemBlock.FORM);
                int phase = state.m_61143_(ObsidianTotemBlock.PHASE);
                var model = models().getBuilder(ForgeRegistries.BLOCKS.getKey(totem).m_135815_() + "_" + form + "_" + phase)
                        .parent(models().getExistingFile(mcLoc("block/block"))).texture("particle", modLoc("block/obsidiantile"));
                var element = model.element().from(0, 0, 0).to(16, 16, 16);
                for (Direction side : Direction.values()) {
                    // Sides whose axis passes m_122478_ always get obsidiantile. Other sides
                    // depend on form: 0 gives obsidiantotembase, 1 gives obsidiantotembaseshaded,
                    // and any other form gives "obsidiantotem" plus faceIndex(phase,
                    // side.m_122411_()) + 1. A faceIndex of 0, for example, selects
                    // obsidiantotem1.
                    String texture = side.m_122434_().m_122478_() ? "obsidiantile" : (form == 0 ? "obsidiantotembase" : (form == 1 ? "obsidiantotembaseshaded" : "obsidiantotem" +
                            (ObsidianTotemBlock.faceIndex(phase, side.m_122411_()) + 1)));
                    // Each side gets its own texture variable named after m_122433_ of that side,
                    // and the face refers to it with "#", so one element can show six different
                    // textures.
                    model.texture(side.m_122433_(), modLoc("block/" + texture));
                    element.face(side).texture("#" + side.m_122433_()).cullface(side).end();
                }
                element.end();
                return ConfiguredModel.builder().modelFile(model).build();
            });
        }
        // The grate has one model per CLOSED value. Both share a 3-high slab at the top of the
        // block (y 13 to 16) textured #all.
        getVariantBuilder(TCArcane.METAL_GRATE.get()).forAllStates(state -> {
            boolean closed = state.m_61143_(MetalGrateBlock.CLOSED);
            var model = models().getBuilder(closed ? "metal_grate_closed" : "metal_grate").parent(models().getExistingFile(mcLoc("block/block"))).renderType("minecraft:cutout")
                    .texture("all", modLoc("block/grate")).texture("hatch", modLoc("block/grate_hatch")).texture("inside", modLoc("block/metalbase")).texture("particle", "#all");
            model.element().from(0, 13, 0).to(16, 16, 16).allFaces((face, builder) -> builder.texture("#all")).end();
            // Each offset adds four zero-thickness planes with one visible face each, textured
            // #inside: one at x = offset facing east, its mirror at 16 - offset facing west, and
            // the same pair along z. With 2.968 the mirror plane sits at 13.032; with 8.968 it
            // sits at 7.032.
            for (float offset : new float[] { 2.968f, 8.968f }) {
                model.element().from(offset, 13, 0).to(offset, 16, 16).face(Direction.EAST).texture("#inside").end().end();
                model.element().from(16 - offset, 13, 0).to(16 - offset, 16, 16).face(Direction.WEST).texture("#inside").end().end();
                model.element().from(0, 13, offset).to(16, 16, offset).face(Direction.SOUTH).texture("#inside").end().end();
                model.element().from(0, 13, 16 - offset).to(16, 16, 16 - offset).face(Direction.NORTH).texture("#inside").end().end();
            }
            // Only the closed state adds the hatch: a 1-high layer (y 14 to 15) inset 1 from each
            // edge, inside the top slab.
            if (closed) model.element().from(1, 14, 1).to(15, 15, 15).allFaces((face, builder) -> builder.texture("#hatch")).end();
            return ConfiguredModel.builder().modelFile(model).build();
        });
        // One candle model serves all 16 colours. The 4x4x8 body is tinted with tintindex 0, so
        // each colour can come from a colour handler rather than from separate textures. The wick
        // is a 0.8-wide stub from y 8 to 10 and is not tinted.
        var candle = models().getBuilder("tallow_candle").texture("all", modLoc("block/candle")).texture("wick", modLoc("block/candlestub")).texture("particle", "#all");
        candle.element().from(6, 0, 6).to(10, 8, 10).allFaces((face, builder) -> builder.texture("#all").tintindex(0)).end();
        candle.element().from(7.6f, 8, 7.6f).to(8.4f, 10, 8.4f).allFaces((face, builder) -> builder.texture("#wick")).end();
        // Each of the 16 candle blocks is bound to the same shared model.
        for (int color = 0; color < 16; color++) simpleBlock(TCArcane.candle(color), candle);
        doorBlockWithRenderType(TCArcane.ARCANE_DOOR.get(), modLoc("block/adoorbot"), modLoc("block/adoortop"), "minecraft:cutout");
        simpleBlock(TCArcane.ALCHEMICAL_CONSTRUCT.get(), models().cubeAll("alchemical_construct", modLoc("block/alchemyblock")));
        simpleBlock(TCArcane.WARDED_GLASS.get(), models().cubeAll("warded_glass", modLoc("block/warded_glass_1")).renderType("minecraft:translucent"));
        // One model per POWERED and MODE pair. Mode 0 adds no suffix and pressed plates add
        // "_down"; mode 2 powered, for example, gives "arcane_pressure_plate_2_down" with texture
        // applate3. A pressed plate is 0.5 high and an unpressed one 1 high, both inset 1 from the
        // edges.
        getVariantBuilder(TCArcane.ARCANE_PRESSURE_PLATE.get()).forAllStates(state -> {
            boolean powered = state.m_61143_(ArcanePressurePlateBlock.POWERED);
            int mode = state.m_61143_(ArcanePressurePlateBlock.MODE);
            String name = "arcane_pressure_plate" + (mode == 0 ? "" : "_" + mode) + (powered ? "_down" : "");
            var model = models().getBuilder(name).texture("all", modLoc("block/applate" + (mode + 1))).texture("particle", "#all")
                    .element().from(1, 0, 1).to(15, powered ? 0.5f : 1, 15).allFaces((face, builder) -> builder.texture("#all")).end();
            return ConfiguredModel.builder().modelFile(model).build();
        });
        simpleBlock(TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), models().cubeAll("advanced_alchemical_construct", modLoc("block/alchemyblockadv")));
        // These models define only a particle texture and no elements, so they produce no geometry
        // of their own.
        simpleBlock(TCArcane.ADVANCED_ALCHEMY_FURNACE.get(), models().getBuilder("advanced_alchemy_furnace").texture("particle", modLoc("block/metalbase")));
        simpleBlock(TCArcane.THAUMATORIUM.get(), models().getBuilder("thaumatorium").texture("particle", modLoc("block/alchemyblock")));
        // The "mnemonic_matrix" model is written with the vanilla block parent but is not bound;
        // the block uses the per-facing models built below.
        var matrix = models().getBuilder("mnemonic_matrix").parent(models().getExistingFile(mcLoc("block/block")))
                .texture("all", modLoc("block/brainbox")).texture("particle", modLoc("block/brainbox"));
        matrix.element().from(3, 3, 3).to(13, 13, 13).allFaces((face, builder) -> builder.texture("#all")).end();
        // Every facing gets the same 10-wide core cube (3 to 13) plus a 4x4 connector that runs 3
        // deep from the core to the block face on the FACING side. SOUTH, for example, spans z 13
        // to 16.
        getVariantBuilder(TCArcane.MNEMONIC_MATRIX.get()).forAllStates(state -> {
            Direction facing = state.m_61143_(MnemonicMatrixBlock.FACING);
            var model = models().getBuilder("mnemonic_matrix_" + facing.m_122433_()).texture("all", modLoc("block/brainbox")).texture("particle", modLoc("block/brainbox"));
            model.element().from(3, 3, 3).to(13, 13, 13).allFaces((face, builder) -> builder.texture("#all")).end();
            var connector = model.element();
            // The switch covers all six directions, so the connector always receives bounds before
            // its faces are set.
            switch (facing) {
                case SOUTH -> connector.from(6, 6, 13).to(10, 10, 16);
                case WEST -> connector.from(0, 6, 6).to(3, 10, 10);
                case NORTH -> connector.from(6, 6, 0).to(10, 10, 3);
                case DOWN -> connector.from(6, 0, 6).to(10, 3, 10);
                case UP -> connector.from(6, 13, 6).to(10, 16, 10);
                case EAST -> connector.from(13, 6, 6).to(16, 10, 10);
            }
            connector.allFaces((face, builder) -> builder.texture("#all")).end();
            return ConfiguredModel.builder().modelFile(model).build();
        });
        infernalFurnaceModels();
        // The stem index is capped at 2, so every age of 2 or more shares mana_pod_2. Age 0 maps
        // to mana_pod_0 and age 5 to mana_pod_2; each is a cutout cross model.
        getVariantBuilder(TCArcane.MANA_POD.get()).forAllStates(state -> {
            int age = state.m_61143_(ManaPodBlock.AGE);
            int stem = Math.min(age, 2);
            return ConfiguredModel.builder().modelFile(models().cross("mana_pod_" + stem, modLoc("blocks/manapod_stem_" + stem)).renderType("minecraft:cutout")).build();
        });
        // Each plant kind gets a cutout cross model named by kind.path with that kind's texture.
        for (MagicalPlantBlock.Kind kind : MagicalPlantBlock.Kind.values()) {
            Block block = TCArcane.plant(kind);
            simpleBlock(block, models().cross(kind.path, modLoc("block/" + kind.texture())).renderType("minecraft:cutout"));
        }
        axisBlock(TCArcane.GREATWOOD_LOG.get(), modLoc("block/greatwoodside"), modLoc("block/greatwoodtop"));
        axisBlock(TCArcane.SILVERWOOD_LOG.get(), modLoc("block/silverwoodside"), modLoc("block/silverwoodtop"));
        axisBlock(TCArcane.SILVERWOOD_NODE_LOG.get(), modLoc("block/silverwoodknotside"), modLoc("block/silverwoodknottop"));
        // Builds the same set for greatwood (false) and silverwood (true): planks, slab, stairs,
        // leaves, a fast leaves model and a sapling, all named from the wood string.
        for (boolean silver : new boolean[] { false, true }) {
            String wood = silver ? "silverwood" : "greatwood";
            Block planks = TCArcane.woodwork(wood + "_planks");
            ResourceLocation plankTexture = modLoc("block/planks_" + wood);
            simpleBlock(planks, models().cubeAll(wood + "_planks", plankTexture));
            // The double slab refers to the "<wood>_planks" model generated just above, and the
            // slab's top and side use the plank texture. The cast throws ClassCastException if the
            // registry entry is not a SlabBlock.
            slabBlock((SlabBlock) TCArcane.woodwork(wood + "_slab"), modLoc("block/" + wood + "_planks"), plankTexture);
            stairsBlock((StairBlock) TCArcane.woodwork(wood + "_stairs"), plankTexture);
            MagicalLeavesBlock leaves = silver ? TCArcane.SILVERWOOD_LEAVES.get() : TCArcane.GREATWOOD_LEAVES.get();
            // Leaves inherit vanilla block/leaves and swap in the mod's leaf texture under
            // cutout_mipped.
            simpleBlock(leaves, models().withExistingParent(wood + "_leaves", mcLoc("block/leaves")).texture("all", modLoc("block/" + wood + "leaves")).renderType("minecraft:cutout_mipped"));
            // The fast leaves model, using the "leaveslow" texture, is only written out; no block
            // here is bound to it.
            models().withExistingParent(wood + "_leaves_fast", mcLoc("block/leaves")).texture("all", modLoc("block/" + wood + "leaveslow")).renderType("minecraft:cutout_mipped");
            simpleBlock(silver ? TCArcane.SILVERWOOD_SAPLING.get() : TCArcane.GREATWOOD_SAPLING.get(), models().cross(wood + "_sapling", modLoc("block/" + wood + "sapling")).renderType("minecraft:cutout"));
        }
        // Crystal clusters get a particle-only model named by CrystalClusterBlock.path, one per
        // shard type.
        for (ShardType type : ShardType.values()) {
            simpleBlock(TCArcane.crystal(type), models().getBuilder(CrystalClusterBlock.path(type)).texture("particle", modLoc("block/crystal")));
        }
        pedestalModels();
        // Map.of gives no iteration order, but each entry is bound on its own, so the order does
        // not change the output.
        for (var entry : Map.of("infusion_matrix", TCArcane.INFUSION_MATRIX.get(), "infusion_pillar", TCArcane.INFUSION_PILLAR.get(), "infusion_pillar_top", TCArcane.INFUSION_PILLAR_TOP.get()).entrySet()) {
            simpleBlock(entry.getValue(), models().getBuilder(entry.getKey()).texture("particle", modLoc("block/pedestal_top")));
        }
        crucibleModel();
        // These pipe cube models are only written out; the tube blocks below are bound to
        // particle-only models.
        for (String texture : List.of("pipe_1", "pipe_2", "pipe_3", "pipe_filter", "pipe_filter_core", "pipe_buffer", "pipe_restrict", "pipe_oneway")) models().cubeAll(texture, modLoc("block/" + texture));
        // Each tube's model is named after its registry path, so adding a tube to essentiaTubes
        // gives it a model with no further changes here.
        for (EssentiaTubeBlock tube : TCArcane.essentiaTubes()) {
            String name = ForgeRegistries.BLOCKS.getKey(tube).m_135815_();
            simpleBlock(tube, models().getBuilder(name).texture("particle", modLoc("block/pipe_1")));
        }
        simpleBlock(TCArcane.ALEMBIC.get(), models().getBuilder("alembic").texture("particle", modLoc("block/metalbase")));
        simpleBlock(TCArcane.ITEM_MIRROR.get(), models().getBuilder("item_mirror").texture("particle", modLoc("block/mirrorframe")));
        simpleBlock(TCArcane.ESSENTIA_MIRROR.get(), models().getBuilder("essentia_mirror").texture("particle", modLoc("block/mirrorframe2")));
        // A translucent 12-wide cube inset 2 on every side.
        simpleBlock(TCArcane.ESSENTIA_RESERVOIR.get(), models().getBuilder("essentia_reservoir").texture("all", modLoc("block/essentiareservoir")).texture("particle", modLoc("block/essentiareservoir"))
                .renderType("minecraft:translucent").element().from(2, 2, 2).to(14, 14, 14).allFaces((face, builder) -> builder.texture("#all")).end());
        // Four models, one per LIT and CONTENTS pair. Names stack the suffixes; lit and filled
        // gives "alchemy_furnace_lit_filled" with al_furnace_front_on and al_furnace_top_filled.
        getVariantBuilder(TCArcane.ALCHEMY_FURNACE.get()).forAllStates(state -> {
            boolean lit = state.m_61143_(AlchemyFurnaceBlock.LIT);
            boolean contents = state.m_61143_(AlchemyFurnaceBlock.CONTENTS);
            var model = models().cubeBottomTop("alchemy_furnace" + (lit ? "_lit" : "") + (contents ? "_filled" : ""),
                    modLoc("block/al_furnace_front_" + (lit ? "on" : "off")), modLoc("block/al_furnace_side"), modLoc("block/al_furnace_top" + (contents ? "_filled" : "")));
            return ConfiguredModel.builder().modelFile(model).build();
        });
        var nodeJar = models().getBuilder("node_jar").renderType("minecraft:translucent").texture("particle", modLoc("block/jar_side"))
                .texture("side", modLoc("block/jar_side")).texture("top", modLoc("block/jar_top")).texture("bottom", modLoc("block/jar_bottom"));
        // The jar body is 10x12x10 from the floor; the lid on top is 6x2x6, rising from 12 to 14.
        cuboid(nodeJar, 3, 0, 3, 13, 12, 13);
        cuboid(nodeJar, 5, 12, 5, 11, 14, 11);
        simpleBlock(TCArcane.NODE_JAR.get(), nodeJar);
        // All three jars use the node jar's shape. void_jar swaps its side and top textures for
        // their "_void" versions, while brain_jar and essentia_jar share the same textures.
        for (String jar : List.of("essentia_jar", "void_jar", "brain_jar")) {
            var model = models().getBuilder(jar).renderType("minecraft:translucent").texture("particle", modLoc("block/jar_side"))
                    .texture("side", modLoc("block/jar_side" + (jar.equals("void_jar") ? "_void" : ""))).texture("top", modLoc("block/jar_top" + (jar.equals("void_jar") ? "_void" : "")))
                    .texture("bottom", modLoc("block/jar_bottom"));
            cuboid(model, 3, 0, 3, 13, 12, 13);
            cuboid(model, 5, 12, 5, 11, 14, 11);
            // Binds each model by its name; any name other than brain_jar and void_jar falls to
            // ESSENTIA_JAR.
            simpleBlock(jar.equals("brain_jar") ? TCArcane.BRAIN_JAR.get() : (jar.equals("void_jar") ? TCArcane.VOID_JAR.get() : TCArcane.ESSENTIA_JAR.get()), model);
        }
        simpleBlock(TCArcane.BELLOWS.get(), models().getBuilder("bellows").texture("particle", modLoc("blocks/woodplain")));
        simpleBlock(TCArcane.FLUX_GAS.get(), models().getBuilder("flux_gas").texture("particle", modLoc("block/fluxgas")));
        simpleBlock(TCArcane.LIQUID_DEATH.get(), models().getBuilder("liquid_death").texture("particle", modLoc("block/fluiddeath")));
        simpleBlock(TCArcane.FLUX_GOO.get(), models().getBuilder("flux_goo").texture("particle", modLoc("block/fluxgoo")));
        simpleBlock(TCArcane.NITOR.get(), models().getBuilder("nitor").texture("particle", modLoc("item/nitor")));
        simpleBlock(TCArcane.AURA_NODE.get(), models().getBuilder("aura_node").texture("particle", modLoc("item/blank")));
        for (var entry : Map.of("node_stabilizer", TCArcane.NODE_STABILIZER.get(), "advanced_node_stabilizer", TCArcane.ADVANCED_NODE_STABILIZER.get(), "node_converter", TCArcane.NODE_CONVERTER.get()).entrySet()) {
            simpleBlock(entry.getValue(), models().getBuilder(entry.getKey()).texture("particle", modLoc("block/pedestal_top")));
        }
        simpleBlock(TCArcane.ENERGIZED_NODE.get(), models().getBuilder("energized_node").texture("particle", modLoc("item/blank")));
        simpleBlock(TCArcane.ETHEREAL_BLOOM.get(), models().getBuilder("ethereal_bloom").texture("particle", modLoc("block/purifier_seed")));
        simpleBlock(TCArcane.ALCHEMY_CENTRIFUGE.get(), models().getBuilder("alchemy_centrifuge").texture("particle", mcLoc("block/iron_block")));
        simpleBlock(TCArcane.ESSENTIA_CRYSTALLIZER.get(), models().getBuilder("essentia_crystallizer").texture("particle", mcLoc("block/iron_block")));
        simpleBlock(TCArcane.VIS_RELAY.get(), models().getBuilder("vis_relay").texture("particle", mcLoc("block/iron_block")));
        simpleBlock(TCArcane.WORKBENCH_CHARGER.get(), models().getBuilder("workbench_charger").texture("particle", mcLoc("block/iron_block")));
        simpleBlock(TCArcane.FOCAL_BLOCK.get(), models().getBuilder("focal_manipulator").texture("particle", modLoc("block/pedestal_top")));
        simpleBlock(TCArcane.ARCANE_STONE.get(), models().cubeAll("arcane_stone", modLoc("block/pedestal_top")));
        simpleBlock(TCArcane.ARCANE_STONE_BRICKS.get(), models().cubeAll("arcane_stone_bricks", modLoc("block/arcane_stone")));
        slabBlock(TCArcane.ARCANE_STONE_SLAB.get(), modLoc("block/arcane_stone_bricks"), modLoc("block/arcane_stone"));
        stairsBlock(TCArcane.ARCANE_STONE_STAIRS.get(), modLoc("block/arcane_stone"));
        simpleBlock(TCArcane.SHOCK_FIELD.get(), models().getBuilder("shock_field").texture("particle", modLoc("item/blank")));
        simpleBlock(TCArcane.PORTABLE_HOLE.get(), models().getBuilder("portable_hole").texture("particle", modLoc("item/blank")));
        simpleBlock(TCArcane.WARDED.get(), models().getBuilder("warded").texture("particle", modLoc("item/blank")));
        // The particle-only "table" model is the fallback for any table part that is neither
        // SINGLE nor MASTER; those two use existing hand-made model files.
        var tableModel = models().getBuilder("table").texture("particle", modLoc("blocks/woodplain"));
        var single = models().getExistingFile(modLoc("block/table_single"));
        var master = models().getExistingFile(modLoc("block/table_master"));
        getVariantBuilder(TCTables.TABLE.get()).forAllStates(state -> {
            TableBlock.Part part = state.m_61143_(TableBlock.PART);
            Direction facing = state.m_61143_(TableBlock.FACING);
            // A SINGLE table has two orientations: 90 for an X-axis facing, 0 otherwise. Other
            // parts turn per facing: SOUTH 90, WEST 180, NORTH 270, and every other facing (EAST
            // included) 0.
            int yRotation = part == TableBlock.Part.SINGLE ? (facing.m_122434_() == Direction.Axis.X ? 90 : 0) : switch (facing) {
                case SOUTH -> 90;
                case WEST -> 180;
                case NORTH -> 270;
                default -> 0;
            };
            return ConfiguredModel.builder().modelFile(part == TableBlock.Part.SINGLE ? single : (part == TableBlock.Part.MASTER ? master : tableModel)).rotationY(yRotation).build();
        });
        // This model has neither textures nor elements.
        simpleBlock(TCArcane.WARDING_BARRIER.get(), models().getBuilder("warding_barrier"));
        simpleBlock(TCArcane.TRAVEL_PAVING.get(), models().cubeAll("travel_paving_stone", modLoc("blocks/paving_stone_travel")));
        simpleBlock(TCArcane.WARDING_PAVING.get(), models().cubeAll("warding_paving_stone", modLoc("blocks/paving_stone_warding")));
        simpleBlock(TCArcane.ARCANE_SPA.get(), models().cubeBottomTop("arcane_spa", modLoc("block/spa_side"), modLoc("block/pedestal_top"), modLoc("block/spa_top")));
        simpleBlock(TCArcane.FLUX_SCRUBBER.get(), models().getBuilder("flux_scrubber").texture("particle", modLoc("block/pedestal_top")));
        simpleBlock(TCArcane.DECONSTRUCTION_TABLE.get(), models().getBuilder("deconstruction_table").texture("particle", modLoc("blocks/woodplain")));
        simpleBlock(TCArcane.BLOCK.get(), models().getBuilder("arcane_workbench").texture("particle", modLoc("blocks/woodplain")));
    }

    /**
     * Builds one model per combination of PART, LAYER and FACING, named like
     * "infernal_furnace_3_1_north". Part 10 is drawn as three flat planes. Part 0 shows lava_still
     * on every side. Any other part gets a full cube with a texture number chosen per side by
     * InfernalFurnaceTextures.
     */
    private void infernalFurnaceModels() {
        getVariantBuilder(TCArcane.INFERNAL_FURNACE.get()).forAllStates(state -> {
            int part = state.m_61143_(InfernalFurnaceBlock.PART);
            int layer = state.m_61143_(InfernalFurnaceBlock.LAYER);
            Direction facing = state.m_61143_(InfernalFurnaceBlock.FACING);
            var model = models().getBuilder("infernal_furnace_" + part + "_" + layer + "_" + facing.m_122433_()).texture("particle", modLoc("block/furnace7"));
            // Part 10 draws three unshaded planes facing FACING: the frame at depth 6, the inside
            // at 3.2 (16 × 0.2) and the fire at 1.6 (16 × 0.1). The fire plane is 24 high, 8 above
            // the top of the block.
            if (part == 10) {
                model.renderType("minecraft:cutout").texture("frame", modLoc("block/furnace13")).texture("inside", modLoc("block/furnace15")).texture("fire", mcLoc("block/fire_0"));
                infernalFace(model, facing, 6, 16, "frame");
                infernalFace(model, facing, 16 * 0.2f, 16, "inside");
                infernalFace(model, facing, 16 * 0.1f, 24, "fire");
            } else {
                var element = model.element().from(0, 0, 0).to(16, 16, 16);
                // Each side gets its own texture variable, so InfernalFurnaceTextures can choose a
                // different furnace texture for every face of the same cube.
                for (Direction side : Direction.values()) {
                    model.texture(side.m_122433_(), part == 0 ? mcLoc("block/lava_still") :
                            modLoc("block/furnace" + InfernalFurnaceTextures.texture(part, layer, facing, side)));
                    element.face(side).texture("#" + side.m_122433_()).cullface(side).end();
                }
                element.end();
            }
            return ConfiguredModel.builder().modelFile(model).build();
        });
    }

    /**
     * Adds one zero-thickness, unshaded quad across the whole block width, perpendicular to the
     * face's axis, showing only that face with the full 0 to 16 UV range. The depth counts from 0
     * on a positive-direction face and from 16 on a negative one: with coordinate 6, EAST puts the
     * plane at x 6 and WEST at x 10.
     */
    private static void infernalFace(net.minecraftforge.client.model.generators.BlockModelBuilder model, Direction face, float coordinate, float height, String texture) {
        float position = face.m_122421_() == Direction.AxisDirection.POSITIVE ? coordinate : (16 - coordinate);
        var element = model.element().shade(false);
        if (face.m_122434_() == Direction.Axis.X) element.from(position, 0, 0).to(position, height, 16);
        else element.from(0, 0, position).to(16, height, position);
        element.face(face).uvs(0, 0, 16, 16).texture("#" + texture).end();
        element.end();
    }

    /**
     * Builds the three pedestal models by stacking cuboids; each model sets the bottom, top and
     * side variables that cuboid refers to.
     */
    private void pedestalModels() {
        var pedestal = models().getBuilder("arcane_pedestal").parent(models().getExistingFile(mcLoc("block/block")))
                .texture("particle", modLoc("block/pedestal_side")).texture("bottom", modLoc("block/pedestal_top")).texture("top", modLoc("block/pedestal_top"))
                .texture("side", modLoc("block/pedestal_side"));
        // Arcane pedestal: a full 16x4 base, a narrower 8x8 column from y 4 to 12, and a 12-wide
        // cap from y 12 to 16.
        for (int[] bounds : new int[][] { { 0, 0, 0, 16, 4, 16 }, { 4, 4, 4, 12, 12, 12 }, { 2, 12, 2, 14, 16, 14 } }) {
            cuboid(pedestal, bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }
        simpleBlock(TCArcane.ARCANE_PEDESTAL.get(), pedestal);
        var wandPedestal = models().getBuilder("wand_pedestal")
                .texture("particle", modLoc("block/pedestal_top")).texture("bottom", modLoc("block/pedestal_top"))
                .texture("top", modLoc("block/wandpedestal_top")).texture("side", modLoc("block/wandpedestal_side"));
        // Wand pedestal, narrowing upward: a 16-wide base, a 12-wide middle from y 4 to 8, and an
        // 8-wide top from y 8 to 16.
        for (int[] bounds : new int[][] { { 0, 0, 0, 16, 4, 16 }, { 2, 4, 2, 14, 8, 14 }, { 4, 8, 4, 12, 16, 12 } }) {
            cuboid(wandPedestal, bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }
        simpleBlock(TCArcane.WAND_PEDESTAL.get(), wandPedestal);
        var focus = models().getBuilder("wand_pedestal_focus").texture("particle", modLoc("block/wandpedestal_focus_side"))
                .texture("bottom", modLoc("block/wandpedestal_focus_bot")).texture("top", modLoc("block/wandpedestal_focus_top"))
                .texture("side", modLoc("block/wandpedestal_focus_side"));
        // The focus is a 1-high 6x6 centre pad with four 1-high arms running out to 1 or 15. Four
        // 6-high posts then stand on the arm ends, 2 in from each edge.
        for (int[] bounds : new int[][] { { 5, 0, 5, 11, 1, 11 }, { 1, 0, 7, 5, 1, 9 }, { 11, 0, 7, 15, 1, 9 }, { 7, 0, 1, 9, 1, 5 }, { 7, 0, 11, 9, 1, 15 },
                { 1, 1, 7, 3, 7, 9 }, { 7, 1, 1, 9, 7, 3 }, { 13, 1, 7, 15, 7, 9 }, { 7, 1, 13, 9, 7, 15 } }) {
            cuboid(focus, bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }
        simpleBlock(TCArcane.WAND_PEDESTAL_FOCUS.get(), focus);
    }

    /**
     * The outer cube shows face1 on top, face2 underneath and face3 on the four sides.
     * Zero-thickness inner walls use face5 and a floor plane at y 4 uses face6, all under cutout.
     */
    private void crucibleModel() {
        var crucible = models().getBuilder("crucible").renderType("minecraft:cutout").texture("particle", modLoc("block/metalbase"));
        for (int index = 1; index <= 6; index++) {
            crucible.texture("face" + index, modLoc("block/crucible" + index));
        }
        crucible.element().from(0, 0, 0).to(16, 16, 16)
                .allFaces((side, face) -> face.texture(side == Direction.DOWN ? "#face2" : (side == Direction.UP ? "#face1" : "#face3"))).end();
        // Each horizontal side gets one wall plane showing that side's face. EAST and SOUTH sit at
        // 16 × 0.123 = 1.968; WEST and NORTH sit at 16 × 0.877 = 14.032.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            float fromX = 0, toX = 16, fromZ = 0, toZ = 16;
            if (side.m_122434_() == Direction.Axis.X) fromX = toX = side == Direction.EAST ? 16 * 0.123f : 16 * 0.877f;
            else fromZ = toZ = side == Direction.SOUTH ? 16 * 0.123f : 16 * 0.877f;
            crucible.element().from(fromX, 0, fromZ).to(toX, 16, toZ).face(side).texture("#face5").uvs(0, 0, 16, 16).end().end();
        }
        // The floor is a single plane at height 4 with face6 on both its up and down faces, so it
        // shows from above and below.
        crucible.element().from(0, 4, 0).to(16, 4, 16).face(Direction.UP).texture("#face6").uvs(0, 0, 16, 16).end()
                .face(Direction.DOWN).texture("#face6").uvs(0, 0, 16, 16).end().end();
        simpleBlock(TCArcane.CRUCIBLE.get(), crucible);
    }

    /**
     * Adds one box whose down face uses #bottom, up face #top and the four other faces #side.
     * Every model passed in must define those three texture variables.
     */
    private static void cuboid(net.minecraftforge.client.model.generators.BlockModelBuilder model, int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
        model.element().from(fromX, fromY, fromZ).to(toX, toY, toZ)
                .allFaces((side, face) -> face.texture(side == Direction.DOWN ? "#bottom" : (side == Direction.UP ? "#top" : "#side"))).end();
    }

    public static LootTableProvider loot(PackOutput output) {
        // The provider has an empty set as its first argument and one sub-provider, Drops, created
        // through its constructor reference for the f_81421_ parameter set.
        return new LootTableProvider(output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(Drops::new, LootContextParamSets.f_81421_)));
    }

    /**
     * Block loot sub-provider for this file's blocks; the visible block list comes from
     * getKnownBlocks below.
     */
    private static class Drops extends BlockLootSubProvider {
        Drops() {
            // Passes an empty set and the flag set from FeatureFlags.f_244280_.m_247355_() to the
            // superclass.
            super(Set.of(), FeatureFlags.f_244280_.m_247355_());
        }

        /**
         * Builds the door, mana pod and crystal tables first, then visits every block from
         * getKnownBlocks. The loop skips the pod and the door with continue and leaves crystals to
         * an empty branch, so none of them is given a second table.
         */
        @Override
        protected void m_245660_() {
            // Only the lower door half drops the door item, and only when
            // WardedBlocksBreakable.condition() passes, so breaking a two-block door yields at
            // most one item.
            ArcaneDoorBlock door = TCArcane.ARCANE_DOOR.get();
            m_247577_(door, LootTable.m_79147_().m_79161_(LootPool.m_79043_()
                    .m_79080_(WardedBlocksBreakable.condition())
                    .m_79080_(LootItemBlockStatePropertyCondition.m_81769_(door).m_81784_(net.minecraft.advancements.critereon.StatePropertiesPredicate.Builder.m_67693_()
                            .m_67697_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)))
                    .m_79076_(LootItem.m_79579_(TCItems.ARCANE_DOOR.get()))));
            // The herba bean's tag is set on each dropped mana bean first. The "aspect" value from
            // the context NBT source is copied to Aspects[0].key afterwards, so a copied value
            // lands on top of the herba key.
            ItemStack herba = ManaBeanItem.of(TCAspects.catalog().require("herba"));
            m_247577_(TCArcane.MANA_POD.get(), LootTable.m_79147_().m_79161_(LootPool.m_79043_()
                    .m_165133_(new ManaPodCount())
                    .m_79076_(LootItem.m_79579_(TCItems.MANA_BEAN.get())
                            .m_79078_(SetNbtFunction.m_81187_(herba.m_41783_()))
                            .m_79078_(CopyNbtFunction.m_165180_(ContextNbtProvider.f_165562_)
                                    .m_80279_("aspect", "Aspects[0].key")))));
            // Each cluster table has six one-item pools, so one break drops six shards. A BALANCED
            // cluster drops ShardType.values()[0] through [5], one of each; any other type drops
            // six of its own shard. The enum must therefore have at least six values.
            for (ShardType type : ShardType.values()) {
                LootTable.Builder table = LootTable.m_79147_();
                for (int index = 0; index < 6; index++) {
                    table.m_79161_(LootPool.m_79043_().m_79076_(LootItem.m_79579_(TCItems.shard(
                            type == ShardType.BALANCED ? ShardType.values()[index] : type))));
                }
                m_247577_(TCArcane.crystal(type), table);
            }
            // Branches are tried in order and the first match wins, so a block that fits two tests
            // gets only the earlier table.
            for (Block block : getKnownBlocks()) {
                if (block == TCArcane.MANA_POD.get() || block == TCArcane.ARCANE_DOOR.get()) continue;
                // Jars, the node jar and both mirrors drop themselves only when
                // PortableBlockAvailable.available() passes, with PortableBlockLoot.portable()
                // applied to the dropped item.
                if (block instanceof EssentiaJarBlock || block instanceof NodeJarBlock || block instanceof ItemMirrorBlock || block instanceof EssentiaMirrorBlock) {
                    m_247577_(block, LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(LootItem.m_79579_(block)
                            .m_79080_(PortableBlockAvailable.available())
                            .m_79078_(PortableBlockLoot.portable()))));
                } else if (block instanceof TallowCandleBlock || block instanceof ArcanePressurePlateBlock || block instanceof WardedGlassBlock) {
                    // Candles, the pressure plate and warded glass always drop themselves in one
                    // unconditional pool.
                    m_247577_(block, LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(LootItem.m_79579_(block))));
                } else if (block == TCArcane.ADVANCED_ALCHEMY_FURNACE.get()) {
                    // One pool per PART value from 0 to 4, each gated on the broken block's PART
                    // and dropping that part's restored block. Breaking a part-2 block, for
                    // example, passes only the part-2 pool and drops
                    // AdvancedAlchemyStructure.restored(2)'s block.
                    LootTable.Builder table = LootTable.m_79147_();
                    for (int part = 0; part <= 4; part++) {
                        table.m_79161_(partDrop(block, AdvancedAlchemyBlock.PART, part, AdvancedAlchemyStructure.restored(part).m_60734_()));
                    }
                    m_247577_(block, table);
                } else if (block == TCArcane.INFERNAL_FURNACE.get()) {
                    // Pools cover parts 1 to 10 only, so a block with PART 0 matches none of them
                    // and drops nothing.
                    LootTable.Builder table = LootTable.m_79147_();
                    for (int part = 1; part <= 10; part++) {
                        table.m_79161_(partDrop(block, InfernalFurnaceBlock.PART, part, InfernalFurnaceStructure.restoredMaterial(part)));
                    }
                    m_247577_(block, table);
                } else if (block == TCArcane.THAUMATORIUM.get()) {
                    m_247577_(block, LootTable.m_79147_().m_79161_(LootPool.m_79043_()
                            .m_79076_(LootItem.m_79579_(TCItems.ALCHEMICAL_CONSTRUCT.get()))));
                } else if (block instanceof LegacyOreBlock ore) {
                    // Legacy ore metadata 0 goes to m_245724_ like the fallback branch.
                    if (ore.metadata() == 0) {
                        m_245724_(block);
                    } else {
                        // The first pool, gated by f_243678_, drops the ore block itself. The
                        // second pool is gated by f_244217_.
                        LootTable.Builder table = LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79080_(f_243678_).m_79076_(LootItem.m_79579_(block)));
                        LootPool.Builder ordinary = LootPool.m_79043_().m_79080_(f_244217_);
                        // Amber ore (7) drops amber with a count from LegacyOreCount(1). Metadata
                        // 1 to 6 roll LegacyOreCount(2) times for the shard at values()[metadata -
                        // 1]; metadata 3, for example, drops values()[2]. Deepslate ores are not
                        // LegacyOreBlock instances as far as this code shows, so they fall through
                        // to the final branch.
                        if (ore.metadata() == 7) ordinary.m_79076_(LootItem.m_79579_(TCItems.material(MaterialType.AMBER)).m_79078_(SetItemCountFunction.m_165412_(new LegacyOreCount(1))));
                        else ordinary.m_165133_(new LegacyOreCount(2)).m_79076_(LootItem.m_79579_(TCItems.shard(ShardType.values()[ore.metadata() - 1])));
                        m_247577_(block, table.m_79161_(ordinary));
                    }
                } else if (block instanceof CrystalClusterBlock) {
                    // crystal cluster tables are added above
                } else if (block instanceof MagicalLeavesBlock leaves) {
                    // Describes leaves flagged CHECK_DECAY true and PERSISTENT false; only leaves
                    // in that state can yield a sapling.
                    var pending = StatePropertiesPredicate.Builder.m_67693_().m_67703_(MagicalLeavesBlock.CHECK_DECAY, true).m_67703_(MagicalLeavesBlock.PERSISTENT, false);
                    var shears = MatchTool.m_81997_(ItemPredicate.Builder.m_45068_().m_151445_(Items.f_42574_));
                    // The first pool drops the leaf block when the tool matches Items.f_42574_.
                    // The second uses the same tool condition passed through m_81807_, plus the
                    // state check, plus a chance of 0.004 for silverwood or 0.005 for greatwood (1
                    // in 250 or 1 in 200), and drops the matching sapling.
                    m_247577_(block, LootTable.m_79147_()
                            .m_79161_(LootPool.m_79043_().m_79080_(shears).m_79076_(LootItem.m_79579_(block)))
                            .m_79161_(LootPool.m_79043_().m_79080_(shears.m_81807_())
                                    .m_79080_(LootItemBlockStatePropertyCondition.m_81769_(block).m_81784_(pending))
                                    .m_79080_(LootItemRandomChanceCondition.m_81927_(leaves.silver() ? 0.004f : 0.005f))
                                    .m_79076_(LootItem.m_79579_(leaves.silver() ? TCItems.SILVERWOOD_SAPLING.get() : TCItems.GREATWOOD_SAPLING.get()))));
                } else if (block == TCArcane.OBSIDIAN_NODE_TOTEM.get()) {
                    // These four blocks pass a different item to m_246125_ instead of dropping
                    // themselves.
                    m_246125_(block, TCEldritch.OBSIDIAN_TILE.get());
                } else if (block == TCArcane.SILVERWOOD_NODE_LOG.get()) {
                    m_246125_(block, TCItems.SILVERWOOD_LOG.get());
                } else if (block == TCArcane.INFUSION_PILLAR.get()) {
                    m_246125_(block, TCArcane.ARCANE_STONE_BRICKS.get());
                } else if (block == TCArcane.INFUSION_PILLAR_TOP.get()) {
                    m_246125_(block, TCArcane.ARCANE_STONE.get());
                } else if (block instanceof SlabBlock) {
                    // Slab blocks go through m_246481_, with m_247233_ building each slab's table.
                    m_246481_(block, drop -> m_247233_(drop));
                } else {
                    m_245724_(block);
                }
            }
        }

        /**
         * Returns one pool that passes only when the block's property equals part, with the
         * material block as its single entry.
         */
        private LootPool.Builder partDrop(Block block, IntegerProperty property, int part, Block material) {
            return LootPool.m_79043_()
                    .m_79080_(LootItemBlockStatePropertyCondition.m_81769_(block)
                            .m_81784_(StatePropertiesPredicate.Builder.m_67693_().m_67694_(property, part)))
                    .m_79076_(LootItem.m_79579_(material));
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            // Lists every block the generation loop visits, starting with the essentia tubes. A
            // block missing from this list gets no table from the loop; a block listed here also
            // needs a branch in the loop that fits it.
            var blocks = new ArrayList<Block>(TCArcane.essentiaTubes());
            blocks.add(TCArcane.MANA_POD.get());
            blocks.add(TCArcane.MAGIC_BOX.get());
            blocks.add(TCArcane.ARCANE_DOOR.get());
            for (int color = 0; color < 16; color++) blocks.add(TCArcane.candle(color));
            blocks.addAll(List.of(TCArcane.ESSENTIA_JAR.get(), TCArcane.VOID_JAR.get(), TCArcane.NODE_JAR.get(),
                    TCArcane.ITEM_MIRROR.get(), TCArcane.ESSENTIA_MIRROR.get(), TCArcane.ARCANE_PRESSURE_PLATE.get(), TCArcane.WARDED_GLASS.get()));
            blocks.addAll(List.of(TCArcane.ADVANCED_ALCHEMY_FURNACE.get(), TCArcane.INFERNAL_FURNACE.get(), TCArcane.THAUMATORIUM.get()));
            // Adds both the legacy and the deepslate ore for each metadata, 16 blocks in total.
            for (int metadata = 0; metadata < 8; metadata++) {
                blocks.add(TCArcane.ore(metadata));
                blocks.add(TCArcane.deepslateOre(metadata));
            }
            for (MagicalPlantBlock.Kind kind : MagicalPlantBlock.Kind.values()) blocks.add(TCArcane.plant(kind));
            // Adds every woodwork block by name: planks, slabs and stairs, which are the blocks
            // the SlabBlock branch catches.
            for (String wood : TCArcane.woodworkNames()) blocks.add(TCArcane.woodwork(wood));
            blocks.addAll(List.of(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(), TCArcane.SILVERWOOD_NODE_LOG.get(),
                    TCArcane.GREATWOOD_LEAVES.get(), TCArcane.SILVERWOOD_LEAVES.get(), TCArcane.GREATWOOD_SAPLING.get(), TCArcane.SILVERWOOD_SAPLING.get()));
            for (ShardType type : ShardType.values()) blocks.add(TCArcane.crystal(type));
            blocks.addAll(List.of(TCArcane.OBSIDIAN_TOTEM.get(), TCArcane.OBSIDIAN_NODE_TOTEM.get(),
                    TCArcane.METAL_GRATE.get(), TCArcane.TRAVEL_PAVING.get(), TCArcane.WARDING_PAVING.get(),
                    TCArcane.ARCANE_SPA.get(), TCArcane.FLUX_SCRUBBER.get(), TCArcane.DECONSTRUCTION_TABLE.get(),
                    TCTables.TABLE.get(), TCArcane.BLOCK.get(), TCArcane.FOCAL_BLOCK.get(), TCArcane.CRUCIBLE.get(),
                    TCArcane.ALCHEMICAL_CONSTRUCT.get(), TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), TCArcane.MNEMONIC_MATRIX.get(), TCArcane.ALEMBIC.get(),
                    TCArcane.ALCHEMY_FURNACE.get(), TCArcane.ESSENTIA_RESERVOIR.get(), TCArcane.BELLOWS.get(), TCArcane.ARCANE_PEDESTAL.get(),
                    TCArcane.INFUSION_MATRIX.get(), TCArcane.INFUSION_PILLAR.get(), TCArcane.INFUSION_PILLAR_TOP.get(), TCArcane.NITOR.get(),
                    TCArcane.WAND_PEDESTAL.get(), TCArcane.WAND_PEDESTAL_FOCUS.get(), TCArcane.BRAIN_JAR.get(), TCArcane.ETHEREAL_BLOOM.get(),
                    TCArcane.ALCHEMY_CENTRIFUGE.get(), TCArcane.ESSENTIA_CRYSTALLIZER.get(), TCArcane.VIS_RELAY.get(), TCArcane.WORKBENCH_CHARGER.get(),
                    TCArcane.NODE_STABILIZER.get(), TCArcane.ADVANCED_NODE_STABILIZER.get(), TCArcane.NODE_CONVERTER.get(),
                    TCArcane.ARCANE_STONE.get(), TCArcane.ARCANE_STONE_BRICKS.get(), TCArcane.ARCANE_STONE_SLAB.get(), TCArcane.ARCANE_STONE_STAIRS.get()));
            return blocks;
        }
    }
}
