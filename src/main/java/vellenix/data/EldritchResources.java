/*
 * Generates block states, block models, item models and block loot tables for the eldritch block
 * and item set. registerStatesAndModels runs top to bottom and registers everything through the
 * provider's model builders, with every modLoc path resolved in the namespace given to the
 * constructor. Some later steps look up models built earlier in the same run by their path, so the
 * stone, stairs, slab and decor-item steps depend on this order. The nested Drops sub-provider is
 * wired in through loot(). It builds one table for each block it lists, and handles the six loot
 * containers apart from the rest.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.CultistEquipment;
import vellenix.content.EldritchDecorBlock;
import vellenix.content.EldritchLootBlock;
import vellenix.content.EldritchMonumentBlock;
import vellenix.content.LegacyContainerLoot;
import vellenix.content.ShardType;
import vellenix.content.TCEldritch;
import vellenix.content.TCItems;

public class EldritchResources extends BlockStateProvider {
    public EldritchResources(PackOutput output, ExistingFileHelper helper) {
        // Every modLoc call below resolves against the thaumcraft namespace given here, covering
        // both texture paths and the block registry lookups.
        super(output, "thaumcraft", helper);
    }

    @Override
    protected void registerStatesAndModels() {
        simpleBlockWithItem(TCEldritch.OBSIDIAN_TILE.get(), models().cubeAll("obsidian_tile", modLoc("block/obsidiantile")));
        // Each name serves as both the block registry path and the model name. All six get an
        // entity-rendered item model, but only five get a block state in this loop.
        for (String model : List.of("eldritch_altar", "eldritch_obelisk", "eldritch_obelisk_segment", "eldritch_cap", "eldritch_crystal", "eldritch_crab_spawner")) {
            Block block = ForgeRegistries.BLOCKS.getValue(modLoc(model));
            // The crab spawner is skipped here because further down it gets a textured crust cube
            // instead of an empty particle-only model.
            if (!model.equals("eldritch_crab_spawner")) {
                // These block models have no elements and only a particle texture, so the baked
                // model draws nothing and only supplies the particle sprite.
                simpleBlock(block, models().getBuilder(model).texture("particle", modLoc("block/obsidiantile")));
            }
            // Parenting on builtin/entity makes the game draw the item through its special item
            // renderer, and transforms() opens the per-context display settings chained below.
            var item = itemModels().getBuilder(model).parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity"))).transforms();
            // The two obelisk pieces are tall, so every display context uses a much smaller scale
            // for them, for example 0.16 instead of 0.625 in the GUI.
            boolean huge = model.equals("eldritch_obelisk") || model.equals("eldritch_obelisk_segment");
            item.transform(ItemDisplayContext.GUI).rotation(30, 225, 0).scale(huge ? 0.16f : 0.625f).translation(0, 0, 0).end()
                    .transform(ItemDisplayContext.GROUND).scale(huge ? 0.15f : 0.25f).translation(0, 3, 0).end()
                    .transform(ItemDisplayContext.FIXED).scale(huge ? 0.16f : 0.5f).rotation(0, 180, 0).end()
                    .transform(ItemDisplayContext.FIRST_PERSON_LEFT_HAND).rotation(0, 225, 0).scale(huge ? 0.2f : 0.5f).end()
                    .transform(ItemDisplayContext.THIRD_PERSON_LEFT_HAND).rotation(75, 45, 0).scale(huge ? 0.15f : 0.375f).translation(0, 2.5f, 0).end()
                    .transform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND).rotation(0, 45, 0).scale(huge ? 0.2f : 0.5f).end()
                    .transform(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).rotation(75, 45, 0).scale(huge ? 0.15f : 0.375f).translation(0, 2.5f, 0).end()
                    .end();
        }
        // Portal and door barrier get the same kind of particle-only model; the barrier uses the
        // deco_3 texture.
        simpleBlock(TCEldritch.PORTAL.get(), models().getBuilder("eldritch_portal").texture("particle", modLoc("block/obsidiantile")));
        simpleBlock(TCEldritch.DOOR_BARRIER.get(), models().getBuilder("eldritch_door_barrier").texture("particle", modLoc("block/deco_3")));
        // The orientable model puts deco_2 on the front face and deco_3 on the sides and top.
        // horizontalBlock rotates it to the block's horizontal facing, while the item reuses the
        // unrotated model.
        var lock = models().orientable("eldritch_lock", modLoc("block/deco_3"), modLoc("block/deco_2"), modLoc("block/deco_3"));
        horizontalBlock(TCEldritch.LOCK.get(), lock);
        simpleBlockItem(TCEldritch.LOCK.get(), lock);
        // This is a flat generated sprite, and no block state is made for this item here.
        itemModels().withExistingParent("obelisk_placer", mcLoc("item/generated")).texture("layer0", modLoc("item/ob_placer"));
        simpleBlockWithItem(TCEldritch.DOOR_FRAME.get(), models().cubeAll("eldritch_door_frame", modLoc("block/deco_3")));
        // Each decor block gets an inset cube item model plus one block model for each combination
        // of connected sides.
        for (EldritchDecorBlock block : List.of(TCEldritch.GLOWING_STONE.get(), TCEldritch.GLYPHED_STONE.get(), TCEldritch.CARVED_STONE.get())) {
            String name = ForgeRegistries.BLOCKS.getKey(block).m_135815_();
            // This switch has no default, so adding a constant to the kind enum stops compilation
            // until that constant is mapped to a texture here.
            String texture = switch (block.kind()) {
                case GLOWING -> "es_i_1";
                case GLYPHED -> "es_i_2";
                case CARVED -> "deco_1";
            };
            // The item shape is the unconnected box: a 12-pixel cube inset two pixels on every
            // side, the same box a state with no connections gets.
            var isolated = models().withExistingParent(name + "_item", mcLoc("block/block")).texture("all", modLoc("block/" + texture)).texture("particle", "#all");
            isolated.element().from(2, 2, 2).to(14, 14, 14).allFaces((side, face) -> face.texture("#all")).end();
            // The item model file only points at the block-folder model named with the _item
            // suffix, built just above.
            itemModels().withExistingParent(name, modLoc("block/" + name + "_item"));
            getVariantBuilder(block).forAllStates(state -> {
                // Bit per connected side (Direction ordinal); connected sides extend the box to the block edge
                int key = 0;
                for (Direction side : Direction.values()) if (state.m_61143_(EldritchDecorBlock.property(side))) key |= 1 << side.ordinal();
                var model = models().getBuilder(name + "_" + key).texture("all", modLoc("block/" + texture)).texture("particle", "#all");
                // Direction ordinals run DOWN, UP, NORTH, SOUTH, WEST, EAST. Bits 1, 4 and 16 pull
                // the minimum y, z and x to 0, and bits 2, 8 and 32 push the maximum y, z and x to
                // 16. Example: with UP and NORTH connected, key is 6, the model is named with
                // suffix _6, and the box runs from (2, 2, 0) to (14, 16, 14).
                model.element().from((key & 0b10000) != 0 ? 0 : 2, (key & 0b00001) != 0 ? 0 : 2, (key & 0b00100) != 0 ? 0 : 2)
                        .to((key & 0b100000) != 0 ? 16 : 14, (key & 0b000010) != 0 ? 16 : 14, (key & 0b001000) != 0 ? 16 : 14)
                        .allFaces((side, face) -> face.texture("#all")).end();
                return ConfiguredModel.builder().modelFile(model).build();
            });
        }
        itemModels().withExistingParent("crimson_rites", mcLoc("item/generated")).texture("layer0", modLoc("item/crimson_rites"));
        itemModels().withExistingParent("crimson_sword", mcLoc("item/handheld")).texture("layer0", modLoc("item/crimson_blade"));
        // Each armor constant gets one flat item model, using that constant's own path and texture
        // fields.
        for (CultistEquipment.Armor piece : CultistEquipment.Armor.values()) itemModels().withExistingParent(piece.path, mcLoc("item/generated")).texture("layer0", modLoc("item/" + piece.texture));
        itemModels().withExistingParent("eldritch_eye", mcLoc("item/generated")).texture("layer0", modLoc("item/eldritch_object"));
        itemModels().withExistingParent("runed_tablet", mcLoc("item/generated")).texture("layer0", modLoc("item/eldritch_object_2"));
        simpleBlockWithItem(TCEldritch.TRAP.get(), models().cubeAll("eldritch_rune_trap", modLoc("block/es_5")));
        // The spawner block is a plain crust cube, while its item keeps the entity-rendered model
        // made in the loop above.
        simpleBlock(TCEldritch.CRAB_SPAWNER.get(), models().cubeAll("eldritch_crab_spawner", modLoc("block/crust")));

        // Two kinds times three rarities gives six container models. For example, crate rarity 1
        // becomes loot_crate_1, with sides from crate_side_1 and the shared crate_top.
        for (boolean crate : new boolean[]{false, true}) {
            for (int rarity = 0; rarity < 3; rarity++) {
                String kind = crate ? "crate" : "urn";
                String name = "loot_" + kind + "_" + rarity;
                var model = models().getBuilder(name).texture("particle", modLoc("block/" + kind + "_side_" + rarity))
                        .texture("side", modLoc("block/" + kind + "_side_" + rarity)).texture("top", modLoc("block/" + kind + "_top"));
                // Crates are one 14-pixel box. Urns stack a thin 10-wide base, a 12-wide body from
                // y 1 to 13, and an 8-wide neck reaching the block top.
                int[][] boxes = crate
                        ? new int[][]{{1, 0, 1, 15, 14, 15}}
                        : new int[][]{{3, 0, 3, 13, 1, 13}, {2, 1, 2, 14, 13, 14}, {4, 13, 4, 12, 16, 12}};
                for (var box : boxes) {
                    // Faces whose axis is Y (up and down) take the shared top texture; the four
                    // side faces take the rarity-specific side texture.
                    model.element().from(box[0], box[1], box[2]).to(box[3], box[4], box[5])
                            .allFaces((side, face) -> face.texture(side.m_122434_() == Direction.Axis.Y ? "#top" : "#side")).end();
                }
                simpleBlock(TCEldritch.loot(crate, rarity), model);
                // The container item reuses its block model and overrides only the GUI view.
                itemModels().withExistingParent(name, modLoc("block/" + name)).transforms()
                        .transform(ItemDisplayContext.GUI).rotation(30, 225, 0).scale(0.625f).end();
            }
        }

        simpleBlockWithItem(TCEldritch.STONE.get(), models().cubeAll("eldritch_stone", modLoc("block/es_1")));
        simpleBlockWithItem(TCEldritch.NONSPAWNING_STONE.get(), models().cubeAll("eldritch_stone_nonspawning", modLoc("block/es_1")));
        simpleBlockWithItem(TCEldritch.ROCK.get(), models().cubeAll("eldritch_rock", modLoc("block/er_1")));
        simpleBlockWithItem(TCEldritch.CRUST.get(), models().cubeAll("eldritch_crust", modLoc("block/crust")));
        simpleBlockWithItem(TCEldritch.PEDESTAL_STONE.get(), models().cubeColumn("eldritch_pedestal_stone", modLoc("block/es_p"), modLoc("block/es_1")));
        // The item line fetches block/eldritch_stairs by path, and that model must already be
        // known, so it has to follow stairsBlock.
        stairsBlock(TCEldritch.STAIRS.get(), modLoc("block/es_1"));
        simpleBlockItem(TCEldritch.STAIRS.get(), models().getExistingFile(modLoc("block/eldritch_stairs")));
        // The double-slab state uses block/eldritch_stone, the cube built a few lines up, and es_1
        // textures the half slabs; the item line after it depends on this call having run.
        slabBlock(TCEldritch.SLAB.get(), modLoc("block/eldritch_stone"), modLoc("block/es_1"));
        simpleBlockItem(TCEldritch.SLAB.get(), models().getExistingFile(modLoc("block/eldritch_slab")));
        // These are loose texture cubes not bound to any block: es_2 through es_8 and er_2 through
        // er_4. The bound is inclusive, so ten models in all.
        for (var pattern : List.of("es_", "er_")) {
            for (int variant = 2; variant <= (pattern.equals("es_") ? 8 : 4); variant++) {
                models().cubeAll("eldritch_texture_" + pattern + variant, modLoc("block/" + pattern + variant));
            }
        }
        // Field and void get particle-only models with the es_1 texture.
        simpleBlock(TCEldritch.FIELD.get(), models().getBuilder("eldritch_field").texture("particle", modLoc("block/es_1")));
        simpleBlock(TCEldritch.VOID.get(), models().getBuilder("eldritch_void").texture("particle", modLoc("block/es_1")));
    }

    /**
     * The loot provider has no required tables and a single sub-provider entry that constructs
     * Drops when run.
     */
    public static LootTableProvider loot(PackOutput output) {
        return new LootTableProvider(output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(Drops::new, LootContextParamSets.f_81421_)));
    }

    /**
     * Any block added to the known list falls through to the final else branch of the table method
     * unless one of the earlier branches picks it out.
     */
    private static class Drops extends BlockLootSubProvider {
        Drops() {
            super(Set.of(), FeatureFlags.f_244280_.m_247355_());
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            // The list is a mutable copy so the loot containers can be appended: 20 fixed blocks
            // plus six containers, 26 in total.
            var blocks = new ArrayList<Block>(List.of(
                    TCEldritch.ALTAR.get(), TCEldritch.OBELISK.get(), TCEldritch.OBELISK_SEGMENT.get(),
                    TCEldritch.CAP.get(), TCEldritch.LOCK.get(), TCEldritch.CRYSTAL.get(),
                    TCEldritch.OBSIDIAN_TILE.get(), TCEldritch.DOOR_FRAME.get(),
                    TCEldritch.GLOWING_STONE.get(), TCEldritch.GLYPHED_STONE.get(), TCEldritch.CARVED_STONE.get(),
                    TCEldritch.STONE.get(), TCEldritch.ROCK.get(), TCEldritch.NONSPAWNING_STONE.get(),
                    TCEldritch.CRUST.get(), TCEldritch.PEDESTAL_STONE.get(), TCEldritch.STAIRS.get(),
                    TCEldritch.SLAB.get(), TCEldritch.TRAP.get(), TCEldritch.CRAB_SPAWNER.get()
            ));
            for (boolean crate : new boolean[]{false, true}) for (int rarity = 0; rarity < 3; rarity++) blocks.add(TCEldritch.loot(crate, rarity));
            return blocks;
        }

        @Override
        protected void m_245660_() {
            // Each container table has one pool whose single entry comes from LegacyContainerLoot
            // for that rarity, so an urn and a crate of the same rarity draw from the same entry
            // source.
            for (boolean crate : new boolean[]{false, true}) for (int rarity = 0; rarity < 3; rarity++) {
                m_247577_(TCEldritch.loot(crate, rarity), LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(LegacyContainerLoot.entry(rarity))));
            }
            for (Block block : getKnownBlocks()) {
                if (block instanceof EldritchLootBlock) {
                    // tables for loot containers are added above
                } else if (block instanceof EldritchMonumentBlock || block == TCEldritch.LOCK.get() || block == TCEldritch.TRAP.get()
                        || block == TCEldritch.CRAB_SPAWNER.get() || block == TCEldritch.DOOR_FRAME.get() || block == TCEldritch.CARVED_STONE.get()) {
                    // An empty table has no pools, so these blocks drop nothing when broken.
                    m_247577_(block, LootTable.m_79147_());
                } else if (block == TCEldritch.CRYSTAL.get()) {
                    // The crystal and the glyphed stone drop a fixed item rather than themselves:
                    // a balanced shard and a knowledge fragment.
                    m_246125_(block, TCItems.shard(ShardType.BALANCED));
                } else if (block == TCEldritch.GLYPHED_STONE.get()) {
                    m_246125_(block, TCItems.KNOWLEDGE_FRAGMENT.get());
                } else if (block == TCEldritch.SLAB.get()) {
                    m_246481_(block, slab -> m_247233_(slab));
                } else {
                    // Any known block not caught by the branches above lands here.
                    m_245724_(block);
                }
            }
        }
    }
}
