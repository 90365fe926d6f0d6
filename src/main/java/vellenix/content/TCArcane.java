/*
 * Registers blocks, block entity types, menu types, recipe types and recipe serializers under the
 * "thaumcraft" namespace through five Forge DeferredRegister instances, which register hands to an
 * event bus. Each public RegistryObject field holds a supplier that Forge runs later, during its
 * registry events, so no block or type object exists while this class initializes. Families of
 * similar blocks (ores, deepslate ores, candles, plants, woodwork, crystals) are registered in
 * loops into private lists and maps and read back through lookup methods such as ore and candle.
 * Block entity suppliers call get on block RegistryObjects, so they rely on Forge registering
 * blocks before block entity types. Static fields initialize top to bottom, so each register call
 * must come after the DeferredRegister it uses is declared.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry entries and lookup helpers. Field order matters: Java runs the field
 * initializers and static blocks in the order they appear, and references written as TCArcane.X
 * escape the compiler's forward-reference check, so a misplaced reference reads null instead of
 * failing to compile.
 */
public class TCArcane {

  /**
   * Must stay above every field and static block that calls TCArcane.BLOCKS.register; otherwise
   * that call would run against a null field during class initialization.
   */
  private static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
  /**
   * Names here may repeat a block's name, such as "magic_box", because a name only has to be
   * unique within one registry.
   */
  private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
  /**
   * Each menu type below is built with IForgeMenuType.create, whose factory gets a window id, the
   * player inventory and the buffer the server sends when it opens the menu.
   */
  private static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thaumcraft");

  /**
   * The constructor reference is only the supplier; the block is built when Forge fires the block
   * registry event, so calling MAGIC_BOX.get before that fails.
   */
  public static final RegistryObject<MagicBoxBlock> MAGIC_BOX =
      TCArcane.BLOCKS.register("magic_box", MagicBoxBlock::new);

  /**
   * MAGIC_BOX.get is called inside the supplier and not at field initialization, because the block
   * does not exist yet when this field is set. The trailing m_58966_(null) call ends the chain
   * that produces the BlockEntityType.
   */
  public static final RegistryObject<BlockEntityType<MagicBoxBlockEntity>> MAGIC_BOX_ENTITY =
      TCArcane.ENTITIES.register("magic_box",
          () -> BlockEntityType.Builder.m_155273_(MagicBoxBlockEntity::new, TCArcane.MAGIC_BOX.get())
              .m_58966_(null));
  /**
   * MagicBoxMenu::new must fit the factory shape IForgeMenuType.create expects, or this line will
   * not compile.
   */
  public static final RegistryObject<MenuType<MagicBoxMenu>> MAGIC_BOX_MENU =
      TCArcane.MENUS.register("magic_box", () -> IForgeMenuType.create(MagicBoxMenu::new));

  /**
   * Lookups by id use "travel_paving_stone", not the field name.
   */
  public static final RegistryObject<TravelPavingBlock> TRAVEL_PAVING =
      TCArcane.BLOCKS.register("travel_paving_stone", TravelPavingBlock::new);

  /**
   * Eight legacy ore blocks, indexed 0 to 7 by the metadata value each was constructed with.
   * ore(metadata) reads this list by that index.
   */
  private static final List<RegistryObject<LegacyOreBlock>> ORES = new ArrayList<>();

  static {
    // Registers in ascending order, so ORES.get(3) is the block built as LegacyOreBlock(3) under
    // the name LegacyOreBlock.path(3).
    for (int metadata = 0; metadata < 8; metadata++) {
      // The copy is needed because a lambda may capture only effectively final locals, and the
      // loop counter changes on each pass.
      int shown = metadata;
      ORES.add(TCArcane.BLOCKS.register(LegacyOreBlock.path(metadata), () -> new LegacyOreBlock(shown)));
    }
  }

  /**
   * Same layout as ORES: eight deepslate blocks at indexes 0 to 7, read by deepslateOre.
   */
  private static final List<RegistryObject<DeepslateOreBlock>> DEEPSLATE_ORES = new ArrayList<>();

  static {
    // The list index always equals the constructor argument, so deepslateOre(5) returns the block
    // built as DeepslateOreBlock(5).
    for (int metadata = 0; metadata < 8; metadata++) {
      // Per-iteration copy so each supplier keeps its own metadata value instead of the changing
      // loop counter.
      int shown = metadata;
      DEEPSLATE_ORES.add(TCArcane.BLOCKS.register(DeepslateOreBlock.name(metadata),
          () -> new DeepslateOreBlock(shown)));
    }
  }

  /**
   * The false flag separates this plain totem from OBSIDIAN_NODE_TOTEM. AURA_NODE_ENTITY lists
   * only the true variant.
   */
  public static final RegistryObject<ObsidianTotemBlock> OBSIDIAN_TOTEM =
      TCArcane.BLOCKS.register("obsidian_totem", () -> new ObsidianTotemBlock(false));
  /**
   * This is the totem listed in AURA_NODE_ENTITY, so it shares the aura node's block entity type.
   */
  public static final RegistryObject<ObsidianTotemBlock> OBSIDIAN_NODE_TOTEM =
      TCArcane.BLOCKS.register("obsidian_node_totem", () -> new ObsidianTotemBlock(true));
  /**
   * The grate gets its own block entity type just below.
   */
  public static final RegistryObject<MetalGrateBlock> METAL_GRATE =
      TCArcane.BLOCKS.register("metal_grate", MetalGrateBlock::new);
  /**
   * Same deferred pattern: METAL_GRATE is resolved only when this supplier runs.
   */
  public static final RegistryObject<BlockEntityType<MetalGrateBlockEntity>> METAL_GRATE_ENTITY =
      TCArcane.ENTITIES.register("metal_grate",
          () -> BlockEntityType.Builder.m_155273_(MetalGrateBlockEntity::new, TCArcane.METAL_GRATE.get()).m_58966_(null));
  /**
   * Paired with WARDING_PAVING_ENTITY further down, registered under the same
   * "warding_paving_stone" name.
   */
  public static final RegistryObject<WardingPavingBlock> WARDING_PAVING =
      TCArcane.BLOCKS.register("warding_paving_stone", WardingPavingBlock::new);
  /**
   * Paired with WARDING_BARRIER_ENTITY, which follows directly.
   */
  public static final RegistryObject<WardingBarrierBlock> WARDING_BARRIER =
      TCArcane.BLOCKS.register("warding_barrier", WardingBarrierBlock::new);
  /**
   * Bound to WARDING_BARRIER alone, so placing any other block never creates this entity type
   * through this builder.
   */
  public static final RegistryObject<BlockEntityType<WardingBarrierBlockEntity>> WARDING_BARRIER_ENTITY =
      TCArcane.ENTITIES.register("warding_barrier",
          () -> BlockEntityType.Builder.m_155273_(WardingBarrierBlockEntity::new, TCArcane.WARDING_BARRIER.get()).m_58966_(null));
  /**
   * The registry name matches the paving block's name, not the field name.
   */
  public static final RegistryObject<BlockEntityType<WardingPavingBlockEntity>> WARDING_PAVING_ENTITY =
      TCArcane.ENTITIES.register("warding_paving_stone",
          () -> BlockEntityType.Builder.m_155273_(WardingPavingBlockEntity::new, TCArcane.WARDING_PAVING.get())
              .m_58966_(null));
  /**
   * The spa uses a block, a block entity type and a menu type, all registered under "arcane_spa".
   */
  public static final RegistryObject<ArcaneSpaBlock> ARCANE_SPA =
      TCArcane.BLOCKS.register("arcane_spa", ArcaneSpaBlock::new);
  /**
   * Resolves ARCANE_SPA only when Forge builds the block entity types.
   */
  public static final RegistryObject<BlockEntityType<ArcaneSpaBlockEntity>> ARCANE_SPA_ENTITY =
      TCArcane.ENTITIES.register("arcane_spa",
          () -> BlockEntityType.Builder.m_155273_(ArcaneSpaBlockEntity::new, TCArcane.ARCANE_SPA.get()).m_58966_(null));
  /**
   * Menu factory for the spa; the name is shared with its block and block entity in separate
   * registries.
   */
  public static final RegistryObject<MenuType<ArcaneSpaMenu>> ARCANE_SPA_MENU =
      TCArcane.MENUS.register("arcane_spa", () -> IForgeMenuType.create(ArcaneSpaMenu::new));
  /**
   * Paired with FLUX_SCRUBBER_ENTITY just below.
   */
  public static final RegistryObject<FluxScrubberBlock> FLUX_SCRUBBER =
      TCArcane.BLOCKS.register("flux_scrubber", FluxScrubberBlock::new);
  /**
   * Single-block type for the scrubber.
   */
  public static final RegistryObject<BlockEntityType<FluxScrubberBlockEntity>> FLUX_SCRUBBER_ENTITY =
      TCArcane.ENTITIES.register("flux_scrubber",
          () -> BlockEntityType.Builder.m_155273_(FluxScrubberBlockEntity::new, TCArcane.FLUX_SCRUBBER.get()).m_58966_(null));
  /**
   * The table uses a block, a block entity type and a menu type under "deconstruction_table".
   */
  public static final RegistryObject<DeconstructionTableBlock> DECONSTRUCTION_TABLE =
      TCArcane.BLOCKS.register("deconstruction_table", DeconstructionTableBlock::new);
  /**
   * Resolves the table block lazily, like every block entity supplier here.
   */
  public static final RegistryObject<BlockEntityType<DeconstructionTableBlockEntity>> DECONSTRUCTION_TABLE_ENTITY =
      TCArcane.ENTITIES.register("deconstruction_table",
          () -> BlockEntityType.Builder.m_155273_(DeconstructionTableBlockEntity::new, TCArcane.DECONSTRUCTION_TABLE.get())
              .m_58966_(null));
  /**
   * Menu for the deconstruction table, built with the same IForgeMenuType.create pattern.
   */
  public static final RegistryObject<MenuType<DeconstructionTableMenu>> DECONSTRUCTION_TABLE_MENU =
      TCArcane.MENUS.register("deconstruction_table", () -> IForgeMenuType.create(DeconstructionTableMenu::new));

  /**
   * A plain Block configured only by its properties chain, with no subclass and no block entity
   * type in this class.
   */
  public static final RegistryObject<Block> THAUMIUM_BLOCK =
      TCArcane.BLOCKS.register("thaumium_block", () -> new Block(
          BlockBehaviour.Properties.m_284310_().m_60913_(4.0F, 6.0F).m_60999_()
              .m_60918_(SoundType.f_56742_)));
  /**
   * The fetter has no block entity type or menu registered here.
   */
  public static final RegistryObject<GolemFetterBlock> GOLEM_FETTER =
      TCArcane.BLOCKS.register("golem_fetter", GolemFetterBlock::new);
  /**
   * Paired with HUNGRY_CHEST_ENTITY below.
   */
  public static final RegistryObject<HungryChestBlock> HUNGRY_CHEST =
      TCArcane.BLOCKS.register("hungry_chest", HungryChestBlock::new);
  /**
   * Single-block type tied to the hungry chest.
   */
  public static final RegistryObject<BlockEntityType<HungryChestBlockEntity>> HUNGRY_CHEST_ENTITY =
      TCArcane.ENTITIES.register("hungry_chest",
          () -> BlockEntityType.Builder.m_155273_(HungryChestBlockEntity::new, TCArcane.HUNGRY_CHEST.get())
              .m_58966_(null));
  /**
   * One class serves both bore parts; true marks the base. Each part has its own block entity type
   * below.
   */
  public static final RegistryObject<ArcaneBoreBlock> ARCANE_BORE_BASE =
      TCArcane.BLOCKS.register("arcane_bore_base", () -> new ArcaneBoreBlock(true));
  /**
   * The false variant is the bore head, bound to ARCANE_BORE_ENTITY.
   */
  public static final RegistryObject<ArcaneBoreBlock> ARCANE_BORE =
      TCArcane.BLOCKS.register("arcane_bore", () -> new ArcaneBoreBlock(false));
  /**
   * Lists only ARCANE_BORE_BASE, so the base and the head never share a block entity type.
   */
  public static final RegistryObject<BlockEntityType<ArcaneBoreBaseBlockEntity>> ARCANE_BORE_BASE_ENTITY =
      TCArcane.ENTITIES.register("arcane_bore_base",
          () -> BlockEntityType.Builder.m_155273_(ArcaneBoreBaseBlockEntity::new, TCArcane.ARCANE_BORE_BASE.get())
              .m_58966_(null));
  /**
   * Lists only ARCANE_BORE, the false variant.
   */
  public static final RegistryObject<BlockEntityType<ArcaneBoreBlockEntity>> ARCANE_BORE_ENTITY =
      TCArcane.ENTITIES.register("arcane_bore",
          () -> BlockEntityType.Builder.m_155273_(ArcaneBoreBlockEntity::new, TCArcane.ARCANE_BORE.get())
              .m_58966_(null));
  /**
   * One menu type for the bore, registered under the head's name "arcane_bore".
   */
  public static final RegistryObject<MenuType<ArcaneBoreMenu>> ARCANE_BORE_MENU =
      TCArcane.MENUS.register("arcane_bore", () -> IForgeMenuType.create(ArcaneBoreMenu::new));
  // Amber's full-block form.
  public static final RegistryObject<Block> AMBER_BLOCK =
      TCArcane.BLOCKS.register("amber_block", () -> new Block(
          BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 3.0F).m_60918_(SoundType.f_56742_)));
  /**
   * Three lamp blocks share ArcaneLampBlock and differ only in their Kind argument.
   */
  public static final RegistryObject<ArcaneLampBlock> ARCANE_LAMP =
      TCArcane.BLOCKS.register("arcane_lamp", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.LIGHT));
  /**
   * The GROWTH kind; listed in ARCANE_LAMP_ENTITY with the other two lamps.
   */
  public static final RegistryObject<ArcaneLampBlock> GROWTH_LAMP =
      TCArcane.BLOCKS.register("growth_lamp", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.GROWTH));
  /**
   * The FERTILITY kind; also listed in ARCANE_LAMP_ENTITY.
   */
  public static final RegistryObject<ArcaneLampBlock> FERTILITY_LAMP =
      TCArcane.BLOCKS.register("fertility_lamp", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.FERTILITY));
  /**
   * No block entity type in this class lists LAMP_AIR.
   */
  public static final RegistryObject<LampAirBlock> LAMP_AIR =
      TCArcane.BLOCKS.register("lamp_air", LampAirBlock::new);
  /**
   * All three lamp blocks are passed in one builder call, so they share one block entity type. A
   * new lamp kind must be added to this argument list as well, or this type will not include it.
   */
  public static final RegistryObject<BlockEntityType<ArcaneLampBlockEntity>> ARCANE_LAMP_ENTITY =
      TCArcane.ENTITIES.register("arcane_lamp",
          () -> BlockEntityType.Builder.m_155273_(ArcaneLampBlockEntity::new,
              TCArcane.ARCANE_LAMP.get(), TCArcane.GROWTH_LAMP.get(),
              TCArcane.FERTILITY_LAMP.get()).m_58966_(null));
  /**
   * Paired with LEVITATOR_ENTITY below.
   */
  public static final RegistryObject<LevitatorBlock> LEVITATOR =
      TCArcane.BLOCKS.register("levitator", LevitatorBlock::new);
  /**
   * Paired with ARCANE_EAR_ENTITY below.
   */
  public static final RegistryObject<ArcaneEarBlock> ARCANE_EAR =
      TCArcane.BLOCKS.register("arcane_ear", ArcaneEarBlock::new);
  /**
   * Single-block type for the levitator.
   */
  public static final RegistryObject<BlockEntityType<LevitatorBlockEntity>> LEVITATOR_ENTITY =
      TCArcane.ENTITIES.register("levitator",
          () -> BlockEntityType.Builder.m_155273_(LevitatorBlockEntity::new, TCArcane.LEVITATOR.get())
              .m_58966_(null));
  /**
   * Single-block type for the arcane ear.
   */
  public static final RegistryObject<BlockEntityType<ArcaneEarBlockEntity>> ARCANE_EAR_ENTITY =
      TCArcane.ENTITIES.register("arcane_ear",
          () -> BlockEntityType.Builder.m_155273_(ArcaneEarBlockEntity::new, TCArcane.ARCANE_EAR.get())
              .m_58966_(null));

  /**
   * This menu, and the two after it, have no block registered in this class; each is built only
   * from its factory.
   */
  public static final RegistryObject<MenuType<PechMenu>> PECH_MENU =
      TCArcane.MENUS.register("pech", () -> IForgeMenuType.create(PechMenu::new));
  /**
   * Golem menu, created through the same extra-data factory as the others.
   */
  public static final RegistryObject<MenuType<GolemMenu>> GOLEM_MENU =
      TCArcane.MENUS.register("golem", () -> IForgeMenuType.create(GolemMenu::new));
  /**
   * Registered as "traveling_trunk"; the field name is shorter.
   */
  public static final RegistryObject<MenuType<TravelingTrunkMenu>> TRUNK_MENU =
      TCArcane.MENUS.register("traveling_trunk", () -> IForgeMenuType.create(TravelingTrunkMenu::new));

  /**
   * Sixteen candles, indexed 0 to 15 by the color value each was built with and named
   * "tallow_candle_0" through "tallow_candle_15".
   */
  private static final List<RegistryObject<TallowCandleBlock>> CANDLES = new ArrayList<>();

  static {
    // Index and name suffix always match, so candle(7) returns the block registered as
    // "tallow_candle_7".
    for (int color = 0; color < 16; color++) {
      // Per-iteration copy, because the lambda cannot capture the changing loop counter.
      int shown = color;
      CANDLES.add(TCArcane.BLOCKS.register("tallow_candle_" + color, () -> new TallowCandleBlock(shown)));
    }
  }

  /**
   * Uses the vanilla Registries key instead of a ForgeRegistries entry. Declared this far down, it
   * works only because the first TCArcane.TYPES.register call comes later; a recipe-type field
   * placed above this declaration would find it null.
   */
  private static final DeferredRegister<RecipeType<?>> TYPES =
      DeferredRegister.create(Registries.f_256954_, "thaumcraft");
  /**
   * The same ordering rule holds: every SERIALIZERS.register call comes after this declaration.
   */
  private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
      DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "thaumcraft");

  /**
   * One entry per MagicalPlantBlock.Kind constant, each registered under that kind's path. An
   * EnumMap iterates in constant declaration order.
   */
  private static final EnumMap<MagicalPlantBlock.Kind, RegistryObject<MagicalPlantBlock>> PLANTS =
      new EnumMap<>(MagicalPlantBlock.Kind.class);

  static {
    // The loop variable is effectively final on each pass, so the lambda captures kind directly
    // and needs no copy, unlike the int loops above.
    for (MagicalPlantBlock.Kind kind : MagicalPlantBlock.Kind.values()) {
      PLANTS.put(kind, TCArcane.BLOCKS.register(kind.path, () -> new MagicalPlantBlock(kind)));
    }
  }

  /**
   * A LinkedHashMap keeps insertion order: greatwood_planks, greatwood_slab, greatwood_stairs,
   * then the same three for silverwood, six names in all.
   */
  private static final Map<String, RegistryObject<? extends Block>> WOODWORK = new LinkedHashMap<>();

  static {
    // Each pass registers planks, a slab and stairs under the wood name plus a suffix, for example
    // "silverwood_slab".
    for (String wood : List.of("greatwood", "silverwood")) {
      // Held in a local so that this pass's stairs supplier refers to this wood's planks and not
      // the other wood's.
      RegistryObject<MagicalPlanksBlock> planks =
          TCArcane.BLOCKS.register(wood + "_planks", MagicalPlanksBlock::new);
      // The map key equals the registry name, so woodwork("greatwood_planks") returns this block.
      WOODWORK.put(wood + "_planks", planks);
      // The slab is not tied to the planks; it gets its own properties.
      WOODWORK.put(wood + "_slab", TCArcane.BLOCKS.register(wood + "_slab",
          () -> new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F)
              .m_60918_(SoundType.f_56736_))));
      // planks.get() runs only when the inner supplier is invoked, not while this pass registers
      // the stairs, because the planks block does not exist yet at that point.
      WOODWORK.put(wood + "_stairs", TCArcane.BLOCKS.register(wood + "_stairs",
          () -> new StairBlock(() -> planks.get().m_49966_(),
              BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_))));
    }
  }

  /**
   * Registered separately from the WOODWORK loop, so woodwork() cannot look up logs, saplings or
   * leaves.
   */
  public static final RegistryObject<MagicalLogBlock> GREATWOOD_LOG =
      TCArcane.BLOCKS.register("greatwood_log", () -> new MagicalLogBlock(false));
  /**
   * The false flag marks the greatwood sapling; the silverwood sapling below passes true.
   */
  public static final RegistryObject<MagicalSaplingBlock> GREATWOOD_SAPLING =
      TCArcane.BLOCKS.register("greatwood_sapling", () -> new MagicalSaplingBlock(false));
  /**
   * The true flag selects the silverwood variant.
   */
  public static final RegistryObject<MagicalSaplingBlock> SILVERWOOD_SAPLING =
      TCArcane.BLOCKS.register("silverwood_sapling", () -> new MagicalSaplingBlock(true));
  public static final RegistryObject<MagicalLogBlock> SILVERWOOD_LOG =
      TCArcane.BLOCKS.register("silverwood_log", () -> new MagicalLogBlock(false));
  /**
   * Also listed in AURA_NODE_ENTITY, so this log shares the aura node's block entity type.
   */
  public static final RegistryObject<SilverwoodNodeLogBlock> SILVERWOOD_NODE_LOG =
      TCArcane.BLOCKS.register("silverwood_node_log", SilverwoodNodeLogBlock::new);
  /**
   * Paired with MANA_POD_ENTITY just below.
   */
  public static final RegistryObject<ManaPodBlock> MANA_POD =
      TCArcane.BLOCKS.register("mana_pod", ManaPodBlock::new);
  /**
   * Single-block type for the mana pod.
   */
  public static final RegistryObject<BlockEntityType<ManaPodBlockEntity>> MANA_POD_ENTITY =
      TCArcane.ENTITIES.register("mana_pod",
          () -> BlockEntityType.Builder.m_155273_(ManaPodBlockEntity::new, TCArcane.MANA_POD.get())
              .m_58966_(null));
  /**
   * Leaves take the same false/true split as the saplings: false for greatwood.
   */
  public static final RegistryObject<MagicalLeavesBlock> GREATWOOD_LEAVES =
      TCArcane.BLOCKS.register("greatwood_leaves", () -> new MagicalLeavesBlock(false));
  /**
   * The true variant for silverwood.
   */
  public static final RegistryObject<MagicalLeavesBlock> SILVERWOOD_LEAVES =
      TCArcane.BLOCKS.register("silverwood_leaves", () -> new MagicalLeavesBlock(true));
  /**
   * One crystal cluster block per ShardType constant, read by crystal(type).
   */
  private static final EnumMap<ShardType, RegistryObject<CrystalClusterBlock>> CRYSTALS =
      new EnumMap<>(ShardType.class);

  static {
    // Each name comes from CrystalClusterBlock.path(type); the lambda captures the effectively
    // final type.
    for (ShardType type : ShardType.values()) {
      CRYSTALS.put(type, TCArcane.BLOCKS.register(CrystalClusterBlock.path(type),
          () -> new CrystalClusterBlock(type)));
    }
  }

  /**
   * Streams every CRYSTALS value in ShardType order and resolves each. This works because the
   * static block above filled the map when the class loaded, and the blocks are registered before
   * this supplier runs.
   */
  public static final RegistryObject<BlockEntityType<CrystalClusterBlockEntity>> CRYSTAL_CLUSTER_ENTITY =
      TCArcane.ENTITIES.register("crystal_cluster",
          () -> BlockEntityType.Builder.m_155273_(CrystalClusterBlockEntity::new,
              CRYSTALS.values().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
  /**
   * The arcane workbench block; its block entity type and menu are the generically named ENTITY
   * and MENU further down.
   */
  public static final RegistryObject<ArcaneWorkbenchBlock> BLOCK =
      TCArcane.BLOCKS.register("arcane_workbench", ArcaneWorkbenchBlock::new);
  /**
   * The shock field has no block entity type in this class.
   */
  public static final RegistryObject<ShockFieldBlock> SHOCK_FIELD =
      TCArcane.BLOCKS.register("shock_field", ShockFieldBlock::new);
  /**
   * Flux gas and flux goo are plain registrations with no block entity type here.
   */
  public static final RegistryObject<FluxGasBlock> FLUX_GAS =
      TCArcane.BLOCKS.register("flux_gas", FluxGasBlock::new);
  public static final RegistryObject<FluxGooBlock> FLUX_GOO =
      TCArcane.BLOCKS.register("flux_goo", FluxGooBlock::new);
  /**
   * Registered as "taint_fibres" on its own class.
   */
  public static final RegistryObject<TaintFibreBlock> TAINT_FIBRES =
      TCArcane.BLOCKS.register("taint_fibres", TaintFibreBlock::new);
  /**
   * Three blocks share TaintSolidBlock and differ only by Kind: CRUST here, then SOIL and FLESH.
   */
  public static final RegistryObject<TaintSolidBlock> TAINT_CRUST =
      TCArcane.BLOCKS.register("taint_crust", () -> new TaintSolidBlock(TaintSolidBlock.Kind.CRUST));
  /**
   * The SOIL kind.
   */
  public static final RegistryObject<TaintSolidBlock> TAINT_SOIL =
      TCArcane.BLOCKS.register("taint_soil", () -> new TaintSolidBlock(TaintSolidBlock.Kind.SOIL));
  /**
   * The FLESH kind, registered as "flesh_block".
   */
  public static final RegistryObject<TaintSolidBlock> FLESH_BLOCK =
      TCArcane.BLOCKS.register("flesh_block", () -> new TaintSolidBlock(TaintSolidBlock.Kind.FLESH));
  /**
   * A plain Block; it uses the same property values as ALCHEMICAL_CONSTRUCT.
   */
  public static final RegistryObject<Block> ADVANCED_ALCHEMICAL_CONSTRUCT =
      TCArcane.BLOCKS.register("advanced_alchemical_construct",
          () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 17.0F)
              .m_60918_(SoundType.f_56743_)));
  /**
   * Paired with ADVANCED_ALCHEMY_ENTITY, registered under "advanced_alchemy_furnace".
   */
  public static final RegistryObject<AdvancedAlchemyBlock> ADVANCED_ALCHEMY_FURNACE =
      TCArcane.BLOCKS.register("advanced_alchemy_furnace", AdvancedAlchemyBlock::new);
  /**
   * Single-block type for the advanced furnace.
   */
  public static final RegistryObject<BlockEntityType<AdvancedAlchemyBlockEntity>> ADVANCED_ALCHEMY_ENTITY =
      TCArcane.ENTITIES.register("advanced_alchemy_furnace",
          () -> BlockEntityType.Builder.m_155273_(AdvancedAlchemyBlockEntity::new, TCArcane.ADVANCED_ALCHEMY_FURNACE.get()).m_58966_(null));
  /**
   * A plain Block whose property chain matches the advanced construct's.
   */
  public static final RegistryObject<Block> ALCHEMICAL_CONSTRUCT =
      TCArcane.BLOCKS.register("alchemical_construct",
          () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 17.0F)
              .m_60918_(SoundType.f_56743_)));
  /**
   * No block entity type in this class lists the mnemonic matrix.
   */
  public static final RegistryObject<MnemonicMatrixBlock> MNEMONIC_MATRIX =
      TCArcane.BLOCKS.register("mnemonic_matrix", MnemonicMatrixBlock::new);
  /**
   * The thaumatorium uses a block, a block entity type and a menu.
   */
  public static final RegistryObject<ThaumatoriumBlock> THAUMATORIUM =
      TCArcane.BLOCKS.register("thaumatorium", ThaumatoriumBlock::new);
  /**
   * Single-block type for the thaumatorium.
   */
  public static final RegistryObject<BlockEntityType<ThaumatoriumBlockEntity>> THAUMATORIUM_ENTITY =
      TCArcane.ENTITIES.register("thaumatorium",
          () -> BlockEntityType.Builder.m_155273_(ThaumatoriumBlockEntity::new, TCArcane.THAUMATORIUM.get()).m_58966_(null));
  /**
   * Thaumatorium menu through the extra-data factory.
   */
  public static final RegistryObject<MenuType<ThaumatoriumMenu>> THAUMATORIUM_MENU =
      TCArcane.MENUS.register("thaumatorium", () -> IForgeMenuType.create(ThaumatoriumMenu::new));
  /**
   * Paired with INFERNAL_FURNACE_ENTITY.
   */
  public static final RegistryObject<InfernalFurnaceBlock> INFERNAL_FURNACE =
      TCArcane.BLOCKS.register("infernal_furnace", InfernalFurnaceBlock::new);
  /**
   * Single-block type for the infernal furnace.
   */
  public static final RegistryObject<BlockEntityType<InfernalFurnaceBlockEntity>> INFERNAL_FURNACE_ENTITY =
      TCArcane.ENTITIES.register("infernal_furnace",
          () -> BlockEntityType.Builder.m_155273_(InfernalFurnaceBlockEntity::new, TCArcane.INFERNAL_FURNACE.get()).m_58966_(null));
  /**
   * Its block entity type, CRUCIBLE_ENTITY, is declared further down; the order does not matter
   * because both are resolved only inside suppliers.
   */
  public static final RegistryObject<CrucibleBlock> CRUCIBLE =
      TCArcane.BLOCKS.register("crucible", CrucibleBlock::new);
  /**
   * Bound to ALEMBIC_ENTITY further down.
   */
  public static final RegistryObject<AlembicBlock> ALEMBIC =
      TCArcane.BLOCKS.register("alembic", AlembicBlock::new);
  /**
   * No block entity type in this class lists liquid death.
   */
  public static final RegistryObject<LiquidDeathBlock> LIQUID_DEATH =
      TCArcane.BLOCKS.register("liquid_death", LiquidDeathBlock::new);
  /**
   * Paired with ITEM_MIRROR_ENTITY below.
   */
  public static final RegistryObject<ItemMirrorBlock> ITEM_MIRROR =
      TCArcane.BLOCKS.register("item_mirror", ItemMirrorBlock::new);
  /**
   * Single-block type for the item mirror.
   */
  public static final RegistryObject<BlockEntityType<ItemMirrorBlockEntity>> ITEM_MIRROR_ENTITY =
      TCArcane.ENTITIES.register("item_mirror",
          () -> BlockEntityType.Builder.m_155273_(ItemMirrorBlockEntity::new, TCArcane.ITEM_MIRROR.get()).m_58966_(null));
  /**
   * The hand mirror has a menu but no block in this class.
   */
  public static final RegistryObject<MenuType<HandMirrorMenu>> HAND_MIRROR_MENU =
      TCArcane.MENUS.register("hand_mirror", () -> IForgeMenuType.create(HandMirrorMenu::new));

  /**
   * Paired with ESSENTIA_MIRROR_ENTITY below.
   */
  public static final RegistryObject<EssentiaMirrorBlock> ESSENTIA_MIRROR =
      TCArcane.BLOCKS.register("essentia_mirror", EssentiaMirrorBlock::new);
  /**
   * Single-block type for the essentia mirror.
   */
  public static final RegistryObject<BlockEntityType<EssentiaMirrorBlockEntity>> ESSENTIA_MIRROR_ENTITY =
      TCArcane.ENTITIES.register("essentia_mirror",
          () -> BlockEntityType.Builder.m_155273_(EssentiaMirrorBlockEntity::new, TCArcane.ESSENTIA_MIRROR.get()).m_58966_(null));
  /**
   * Paired with ESSENTIA_RESERVOIR_ENTITY.
   */
  public static final RegistryObject<EssentiaReservoirBlock> ESSENTIA_RESERVOIR =
      TCArcane.BLOCKS.register("essentia_reservoir", EssentiaReservoirBlock::new);
  /**
   * Single-block type for the reservoir.
   */
  public static final RegistryObject<BlockEntityType<EssentiaReservoirBlockEntity>> ESSENTIA_RESERVOIR_ENTITY =
      TCArcane.ENTITIES.register("essentia_reservoir",
              () -> BlockEntityType.Builder.m_155273_(EssentiaReservoirBlockEntity::new, TCArcane.ESSENTIA_RESERVOIR.get()).m_58966_(null));
  /**
   * Goes through the tube helper, which registers an EssentiaTubeBlock built with the given flow
   * kind. Six kinds share one class and one block entity type.
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_TUBE =
      TCArcane.tube("essentia_tube", EssentiaTubeFlow.Kind.NORMAL);
  /**
   * VALVE flow kind on the shared tube class.
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_VALVE =
      TCArcane.tube("essentia_valve", EssentiaTubeFlow.Kind.VALVE);
  /**
   * FILTER flow kind.
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_FILTER =
      TCArcane.tube("essentia_filter", EssentiaTubeFlow.Kind.FILTER);
  /**
   * BUFFER flow kind.
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_BUFFER =
      TCArcane.tube("essentia_buffer", EssentiaTubeFlow.Kind.BUFFER);
  /**
   * Registered as "essentia_restrictor" with the RESTRICTED kind.
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_RESTRICTOR =
      TCArcane.tube("essentia_restrictor", EssentiaTubeFlow.Kind.RESTRICTED);
  /**
   * ONEWAY flow kind; the last of the six in essentiaTubes().
   */
  public static final RegistryObject<EssentiaTubeBlock> ESSENTIA_ONEWAY =
      TCArcane.tube("essentia_oneway", EssentiaTubeFlow.Kind.ONEWAY);
  /**
   * Takes its block list from essentiaTubes(), so a new tube kind must be added there to be
   * covered by this type.
   */
  public static final RegistryObject<BlockEntityType<EssentiaTubeBlockEntity>> ESSENTIA_TUBE_ENTITY =
      TCArcane.ENTITIES.register("essentia_tube",
              () -> BlockEntityType.Builder.m_155273_(EssentiaTubeBlockEntity::new,
                      TCArcane.essentiaTubes().toArray(Block[]::new)).m_58966_(null));
  /**
   * Paired with ALCHEMY_FURNACE_ENTITY and ALCHEMY_FURNACE_MENU below.
   */
  public static final RegistryObject<AlchemyFurnaceBlock> ALCHEMY_FURNACE =
      TCArcane.BLOCKS.register("alchemy_furnace", AlchemyFurnaceBlock::new);
  /**
   * The alembic's type, declared after its block; both are resolved lazily.
   */
  public static final RegistryObject<BlockEntityType<AlembicBlockEntity>> ALEMBIC_ENTITY =
      TCArcane.ENTITIES.register("alembic",
          () -> BlockEntityType.Builder.m_155273_(AlembicBlockEntity::new, TCArcane.ALEMBIC.get())
              .m_58966_(null));
  /**
   * Single-block type for the alchemy furnace.
   */
  public static final RegistryObject<BlockEntityType<AlchemyFurnaceBlockEntity>> ALCHEMY_FURNACE_ENTITY =
      TCArcane.ENTITIES.register("alchemy_furnace",
          () -> BlockEntityType.Builder.m_155273_(AlchemyFurnaceBlockEntity::new, TCArcane.ALCHEMY_FURNACE.get())
              .m_58966_(null));
  /**
   * Menu for the alchemy furnace.
   */
  public static final RegistryObject<MenuType<AlchemyFurnaceMenu>> ALCHEMY_FURNACE_MENU =
      TCArcane.MENUS.register("alchemy_furnace", () -> IForgeMenuType.create(AlchemyFurnaceMenu::new));
  /**
   * Bound to BELLOWS_ENTITY further down.
   */
  public static final RegistryObject<BellowsBlock> BELLOWS =
      TCArcane.BLOCKS.register("bellows", BellowsBlock::new);
  /**
   * Bound to ARCANE_PEDESTAL_ENTITY further down.
   */
  public static final RegistryObject<ArcanePedestalBlock> ARCANE_PEDESTAL =
      TCArcane.BLOCKS.register("arcane_pedestal", ArcanePedestalBlock::new);
  /**
   * Bound to INFUSION_MATRIX_ENTITY just below the pillars.
   */
  public static final RegistryObject<InfusionMatrixBlock> INFUSION_MATRIX =
      TCArcane.BLOCKS.register("infusion_matrix", InfusionMatrixBlock::new);
  /**
   * One class for both pillar pieces; true marks the top. INFUSION_PILLAR_ENTITY lists only this
   * false variant.
   */
  public static final RegistryObject<InfusionPillarBlock> INFUSION_PILLAR =
      TCArcane.BLOCKS.register("infusion_pillar", () -> new InfusionPillarBlock(false));
  /**
   * No block entity type in this class lists the top piece.
   */
  public static final RegistryObject<InfusionPillarBlock> INFUSION_PILLAR_TOP =
      TCArcane.BLOCKS.register("infusion_pillar_top", () -> new InfusionPillarBlock(true));
  /**
   * Single-block type for the infusion matrix.
   */
  public static final RegistryObject<BlockEntityType<InfusionMatrixBlockEntity>> INFUSION_MATRIX_ENTITY =
      TCArcane.ENTITIES.register("infusion_matrix",
          () -> BlockEntityType.Builder.m_155273_(InfusionMatrixBlockEntity::new, TCArcane.INFUSION_MATRIX.get()).m_58966_(null));
  /**
   * Bound only to the lower pillar, INFUSION_PILLAR.
   */
  public static final RegistryObject<BlockEntityType<InfusionPillarBlockEntity>> INFUSION_PILLAR_ENTITY =
      TCArcane.ENTITIES.register("infusion_pillar",
          () -> BlockEntityType.Builder.m_155273_(InfusionPillarBlockEntity::new, TCArcane.INFUSION_PILLAR.get()).m_58966_(null));
  /**
   * Single-block type for the arcane pedestal.
   */
  public static final RegistryObject<BlockEntityType<ArcanePedestalBlockEntity>> ARCANE_PEDESTAL_ENTITY =
      TCArcane.ENTITIES.register("arcane_pedestal",
          () -> BlockEntityType.Builder.m_155273_(ArcanePedestalBlockEntity::new, TCArcane.ARCANE_PEDESTAL.get()).m_58966_(null));
  /**
   * Single-block type for the bellows.
   */
  public static final RegistryObject<BlockEntityType<BellowsBlockEntity>> BELLOWS_ENTITY =
      TCArcane.ENTITIES.register("bellows",
          () -> BlockEntityType.Builder.m_155273_(BellowsBlockEntity::new, TCArcane.BELLOWS.get()).m_58966_(null));
  /**
   * Single-block type for the crucible.
   */
  public static final RegistryObject<BlockEntityType<CrucibleBlockEntity>> CRUCIBLE_ENTITY =
      TCArcane.ENTITIES.register("crucible",
          () -> BlockEntityType.Builder.m_155273_(CrucibleBlockEntity::new, TCArcane.CRUCIBLE.get()).m_58966_(null));
  /**
   * Paired with PORTABLE_HOLE_ENTITY below.
   */
  public static final RegistryObject<PortableHoleBlock> PORTABLE_HOLE =
      TCArcane.BLOCKS.register("portable_hole", PortableHoleBlock::new);
  /**
   * One of three blocks that share OWNED_DEVICE_ENTITY.
   */
  public static final RegistryObject<WardedGlassBlock> WARDED_GLASS =
      TCArcane.BLOCKS.register("warded_glass", WardedGlassBlock::new);
  /**
   * The door also uses OWNED_DEVICE_ENTITY.
   */
  public static final RegistryObject<ArcaneDoorBlock> ARCANE_DOOR =
      TCArcane.BLOCKS.register("arcane_door", ArcaneDoorBlock::new);
  /**
   * The pressure plate is the third block on OWNED_DEVICE_ENTITY.
   */
  public static final RegistryObject<ArcanePressurePlateBlock> ARCANE_PRESSURE_PLATE =
      TCArcane.BLOCKS.register("arcane_pressure_plate", ArcanePressurePlateBlock::new);
  /**
   * Three different block classes are listed in one builder call, so they share this one block
   * entity type.
   */
  public static final RegistryObject<BlockEntityType<OwnedDeviceBlockEntity>> OWNED_DEVICE_ENTITY =
      TCArcane.ENTITIES.register("owned_device",
          () -> BlockEntityType.Builder.m_155273_(OwnedDeviceBlockEntity::new,
              TCArcane.WARDED_GLASS.get(), TCArcane.ARCANE_PRESSURE_PLATE.get(),
              TCArcane.ARCANE_DOOR.get()).m_58966_(null));
  /**
   * Paired with WARDED_ENTITY just below.
   */
  public static final RegistryObject<WardedBlock> WARDED =
      TCArcane.BLOCKS.register("warded", WardedBlock::new);
  /**
   * Single-block type for the warded block.
   */
  public static final RegistryObject<BlockEntityType<WardedBlockEntity>> WARDED_ENTITY =
      TCArcane.ENTITIES.register("warded",
          () -> BlockEntityType.Builder.m_155273_(WardedBlockEntity::new, TCArcane.WARDED.get()).m_58966_(null));
  /**
   * Single-block type for the portable hole.
   */
  public static final RegistryObject<BlockEntityType<PortableHoleBlockEntity>> PORTABLE_HOLE_ENTITY =
      TCArcane.ENTITIES.register("portable_hole",
          () -> BlockEntityType.Builder.m_155273_(PortableHoleBlockEntity::new, TCArcane.PORTABLE_HOLE.get()).m_58966_(null));
  /**
   * Bound to ENERGIZED_NODE_ENTITY further down.
   */
  public static final RegistryObject<EnergizedNodeBlock> ENERGIZED_NODE =
      TCArcane.BLOCKS.register("energized_node", EnergizedNodeBlock::new);
  /**
   * One of three blocks listed in AURA_NODE_ENTITY.
   */
  public static final RegistryObject<AuraNodeBlock> AURA_NODE =
      TCArcane.BLOCKS.register("aura_node", AuraNodeBlock::new);
  /**
   * Bound to NODE_JAR_ENTITY further down.
   */
  public static final RegistryObject<NodeJarBlock> NODE_JAR =
      TCArcane.BLOCKS.register("node_jar", NodeJarBlock::new);
  /**
   * Paired with BRAIN_JAR_ENTITY just below.
   */
  public static final RegistryObject<BrainJarBlock> BRAIN_JAR =
      TCArcane.BLOCKS.register("brain_jar", BrainJarBlock::new);
  /**
   * Single-block type for the brain jar.
   */
  public static final RegistryObject<BlockEntityType<BrainJarBlockEntity>> BRAIN_JAR_ENTITY =
      TCArcane.ENTITIES.register("brain_jar",
          () -> BlockEntityType.Builder.m_155273_(BrainJarBlockEntity::new, TCArcane.BRAIN_JAR.get()).m_58966_(null));

  /**
   * Both jars are registered with the same constructor and listed together in ESSENTIA_JAR_ENTITY.
   */
  public static final RegistryObject<EssentiaJarBlock> ESSENTIA_JAR =
      TCArcane.BLOCKS.register("essentia_jar", EssentiaJarBlock::new);
  /**
   * Shares ESSENTIA_JAR_ENTITY with the essentia jar.
   */
  public static final RegistryObject<EssentiaJarBlock> VOID_JAR =
      TCArcane.BLOCKS.register("void_jar", EssentiaJarBlock::new);
  /**
   * Lists both jar blocks, so they share one block entity type.
   */
  public static final RegistryObject<BlockEntityType<EssentiaJarBlockEntity>> ESSENTIA_JAR_ENTITY =
      TCArcane.ENTITIES.register("essentia_jar",
          () -> BlockEntityType.Builder.m_155273_(EssentiaJarBlockEntity::new,
              TCArcane.ESSENTIA_JAR.get(), TCArcane.VOID_JAR.get()).m_58966_(null));
  /**
   * Single-block type for the node jar.
   */
  public static final RegistryObject<BlockEntityType<NodeJarBlockEntity>> NODE_JAR_ENTITY =
      TCArcane.ENTITIES.register("node_jar",
          () -> BlockEntityType.Builder.m_155273_(NodeJarBlockEntity::new, TCArcane.NODE_JAR.get()).m_58966_(null));
  /**
   * Bound to NITOR_ENTITY just below.
   */
  public static final RegistryObject<NitorBlock> NITOR =
      TCArcane.BLOCKS.register("nitor", NitorBlock::new);
  /**
   * Bound to WAND_PEDESTAL_ENTITY.
   */
  public static final RegistryObject<WandPedestalBlock> WAND_PEDESTAL =
      TCArcane.BLOCKS.register("wand_pedestal", WandPedestalBlock::new);
  /**
   * No block entity type in this class lists the pedestal focus.
   */
  public static final RegistryObject<WandPedestalFocusBlock> WAND_PEDESTAL_FOCUS =
      TCArcane.BLOCKS.register("wand_pedestal_focus", WandPedestalFocusBlock::new);
  /**
   * Single-block type for the wand pedestal.
   */
  public static final RegistryObject<BlockEntityType<WandPedestalBlockEntity>> WAND_PEDESTAL_ENTITY =
      TCArcane.ENTITIES.register("wand_pedestal",
          () -> BlockEntityType.Builder.m_155273_(WandPedestalBlockEntity::new, TCArcane.WAND_PEDESTAL.get()).m_58966_(null));
  /**
   * Single-block type for the nitor.
   */
  public static final RegistryObject<BlockEntityType<NitorBlockEntity>> NITOR_ENTITY =
      TCArcane.ENTITIES.register("nitor",
              () -> BlockEntityType.Builder.m_155273_(NitorBlockEntity::new, TCArcane.NITOR.get()).m_58966_(null));

  /**
   * Three blocks share this type: the aura node, the silverwood node log and the node variant of
   * the obsidian totem. The plain totem is left out.
   */
  public static final RegistryObject<BlockEntityType<AuraNodeBlockEntity>> AURA_NODE_ENTITY =
      TCArcane.ENTITIES.register("aura_node",
          () -> BlockEntityType.Builder.m_155273_(AuraNodeBlockEntity::new,
              TCArcane.AURA_NODE.get(), TCArcane.SILVERWOOD_NODE_LOG.get(),
              TCArcane.OBSIDIAN_NODE_TOTEM.get()).m_58966_(null));

  // Both stabilizers share one block entity type.
  public static final RegistryObject<NodeDeviceBlock> NODE_STABILIZER =
      TCArcane.BLOCKS.register("node_stabilizer", () -> new NodeDeviceBlock(false));
  /**
   * Registered under its own name but listed in NODE_STABILIZER_ENTITY together with
   * NODE_STABILIZER.
   */
  public static final RegistryObject<NodeDeviceBlock> ADVANCED_NODE_STABILIZER =
      TCArcane.BLOCKS.register("advanced_node_stabilizer", () -> new NodeDeviceBlock(false));
  /**
   * The true flag selects the converter, which gets its own type, NODE_CONVERTER_ENTITY.
   */
  public static final RegistryObject<NodeDeviceBlock> NODE_CONVERTER =
      TCArcane.BLOCKS.register("node_converter", () -> new NodeDeviceBlock(true));
  /**
   * Both stabilizer blocks are passed to one builder call.
   */
  public static final RegistryObject<BlockEntityType<NodeStabilizerBlockEntity>> NODE_STABILIZER_ENTITY =
      TCArcane.ENTITIES.register("node_stabilizer",
          () -> BlockEntityType.Builder.m_155273_(NodeStabilizerBlockEntity::new,
              TCArcane.NODE_STABILIZER.get(), TCArcane.ADVANCED_NODE_STABILIZER.get()).m_58966_(null));
  /**
   * Lists only the converter block.
   */
  public static final RegistryObject<BlockEntityType<NodeConverterBlockEntity>> NODE_CONVERTER_ENTITY =
      TCArcane.ENTITIES.register("node_converter",
          () -> BlockEntityType.Builder.m_155273_(NodeConverterBlockEntity::new,
              TCArcane.NODE_CONVERTER.get()).m_58966_(null));
  /**
   * Paired with ETHEREAL_BLOOM_ENTITY.
   */
  public static final RegistryObject<EtherealBloomBlock> ETHEREAL_BLOOM =
      TCArcane.BLOCKS.register("ethereal_bloom", EtherealBloomBlock::new);
  /**
   * Single-block type for the ethereal bloom.
   */
  public static final RegistryObject<BlockEntityType<EtherealBloomBlockEntity>> ETHEREAL_BLOOM_ENTITY =
      TCArcane.ENTITIES.register("ethereal_bloom",
          () -> BlockEntityType.Builder.m_155273_(EtherealBloomBlockEntity::new,
              TCArcane.ETHEREAL_BLOOM.get()).m_58966_(null));
  /**
   * Paired with ALCHEMY_CENTRIFUGE_ENTITY.
   */
  public static final RegistryObject<AlchemyCentrifugeBlock> ALCHEMY_CENTRIFUGE =
      TCArcane.BLOCKS.register("alchemy_centrifuge", AlchemyCentrifugeBlock::new);
  /**
   * Single-block type for the centrifuge.
   */
  public static final RegistryObject<BlockEntityType<AlchemyCentrifugeBlockEntity>> ALCHEMY_CENTRIFUGE_ENTITY =
      TCArcane.ENTITIES.register("alchemy_centrifuge",
          () -> BlockEntityType.Builder.m_155273_(AlchemyCentrifugeBlockEntity::new,
              TCArcane.ALCHEMY_CENTRIFUGE.get()).m_58966_(null));
  /**
   * Paired with ESSENTIA_CRYSTALLIZER_ENTITY.
   */
  public static final RegistryObject<EssentiaCrystallizerBlock> ESSENTIA_CRYSTALLIZER =
      TCArcane.BLOCKS.register("essentia_crystallizer", EssentiaCrystallizerBlock::new);
  /**
   * Single-block type for the crystallizer.
   */
  public static final RegistryObject<BlockEntityType<EssentiaCrystallizerBlockEntity>> ESSENTIA_CRYSTALLIZER_ENTITY =
      TCArcane.ENTITIES.register("essentia_crystallizer",
          () -> BlockEntityType.Builder.m_155273_(EssentiaCrystallizerBlockEntity::new,
              TCArcane.ESSENTIA_CRYSTALLIZER.get()).m_58966_(null));
  // The relay and the charger share one block class; the flag selects the charger.
  public static final RegistryObject<VisRelayBlock> VIS_RELAY =
      TCArcane.BLOCKS.register("vis_relay", () -> new VisRelayBlock(false));
  /**
   * Shares VisRelayBlock with VIS_RELAY but gets a separate block entity type,
   * WORKBENCH_CHARGER_ENTITY.
   */
  public static final RegistryObject<VisRelayBlock> WORKBENCH_CHARGER =
      TCArcane.BLOCKS.register("workbench_charger", () -> new VisRelayBlock(true));
  /**
   * Lists only VIS_RELAY, so the charger never uses this type.
   */
  public static final RegistryObject<BlockEntityType<VisRelayBlockEntity>> VIS_RELAY_ENTITY =
      TCArcane.ENTITIES.register("vis_relay",
          () -> BlockEntityType.Builder.m_155273_(VisRelayBlockEntity::new, TCArcane.VIS_RELAY.get()).m_58966_(null));
  /**
   * Lists only the charger block.
   */
  public static final RegistryObject<BlockEntityType<WorkbenchChargerBlockEntity>> WORKBENCH_CHARGER_ENTITY =
      TCArcane.ENTITIES.register("workbench_charger",
          () -> BlockEntityType.Builder.m_155273_(WorkbenchChargerBlockEntity::new, TCArcane.WORKBENCH_CHARGER.get()).m_58966_(null));

  /**
   * Single-block type for the energized node.
   */
  public static final RegistryObject<BlockEntityType<EnergizedNodeBlockEntity>> ENERGIZED_NODE_ENTITY =
      TCArcane.ENTITIES.register("energized_node",
              () -> BlockEntityType.Builder.m_155273_(EnergizedNodeBlockEntity::new, TCArcane.ENERGIZED_NODE.get()).m_58966_(null));

  /**
   * The focal manipulator's block; FOCAL_ENTITY and FOCAL_MENU pair with it.
   */
  public static final RegistryObject<FocalManipulatorBlock> FOCAL_BLOCK =
      TCArcane.BLOCKS.register("focal_manipulator", FocalManipulatorBlock::new);
  /**
   * A plain Block; the bricks below use the same property values.
   */
  public static final RegistryObject<Block> ARCANE_STONE =
      TCArcane.BLOCKS.register("arcane_stone",
          () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(4.0F, 20.0F)
              .m_60999_()));
  /**
   * The stairs take their base state from these bricks and not from ARCANE_STONE.
   */
  public static final RegistryObject<Block> ARCANE_STONE_BRICKS =
      TCArcane.BLOCKS.register("arcane_stone_bricks",
          () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(4.0F, 20.0F)
              .m_60999_()));
  /**
   * Slab properties differ from the full blocks in their first m_60913_ argument.
   */
  public static final RegistryObject<SlabBlock> ARCANE_STONE_SLAB =
      TCArcane.BLOCKS.register("arcane_stone_slab",
          () -> new SlabBlock(
              BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F).m_60999_()));
  /**
   * ARCANE_STONE_BRICKS is read by its simple name inside the supplier; it is already declared
   * above, so this compiles and is resolved only when the stairs need it.
   */
  public static final RegistryObject<StairBlock> ARCANE_STONE_STAIRS =
      TCArcane.BLOCKS.register("arcane_stone_stairs",
          () -> new StairBlock(
              () -> ARCANE_STONE_BRICKS.get().m_49966_(),
              BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 20.0F).m_60999_()));

  /**
   * Single-block type for the focal manipulator.
   */
  public static final RegistryObject<BlockEntityType<FocalManipulatorBlockEntity>> FOCAL_ENTITY =
      TCArcane.ENTITIES.register("focal_manipulator",
          () -> BlockEntityType.Builder.m_155273_(FocalManipulatorBlockEntity::new,
              TCArcane.FOCAL_BLOCK.get()).m_58966_(null));
  /**
   * Menu for the focal manipulator.
   */
  public static final RegistryObject<MenuType<FocalManipulatorMenu>> FOCAL_MENU =
      TCArcane.MENUS.register("focal_manipulator", () -> IForgeMenuType.create(FocalManipulatorMenu::new));
  /**
   * The arcane workbench's block entity type, bound to the field BLOCK.
   */
  public static final RegistryObject<BlockEntityType<ArcaneWorkbenchBlockEntity>> ENTITY =
      TCArcane.ENTITIES.register("arcane_workbench",
          () -> BlockEntityType.Builder.m_155273_(ArcaneWorkbenchBlockEntity::new, TCArcane.BLOCK.get()).m_58966_(null));
  /**
   * The arcane workbench's menu, registered as "arcane_workbench".
   */
  public static final RegistryObject<MenuType<ArcaneWorkbenchMenu>> MENU =
      TCArcane.MENUS.register("arcane_workbench", () -> IForgeMenuType.create(ArcaneWorkbenchMenu::new));
  /** The focus pouch's container. */
  public static final RegistryObject<MenuType<FocusPouchMenu>> FOCUS_POUCH_MENU =
      TCArcane.MENUS.register("focus_pouch", () -> IForgeMenuType.create(FocusPouchMenu::new));
  /** The hover harness's container. */
  public static final RegistryObject<MenuType<HoverHarnessMenu>> HOVER_HARNESS_MENU =
      TCArcane.MENUS.register("hover_harness", () -> IForgeMenuType.create(HoverHarnessMenu::new));

  /**
   * An anonymous RecipeType whose toString returns the full id. If the registry name "arcane"
   * changes, the string must change with it to keep them matching.
   */
  public static final RegistryObject<RecipeType<ArcaneRecipe>> RECIPE_TYPE =
      TCArcane.TYPES.register("arcane", () -> new RecipeType<ArcaneRecipe>() {
        @Override
        public String toString() {
          return "thaumcraft:arcane";
        }
      });

  /**
   * Shares the name "arcane" with RECIPE_TYPE; types and serializers live in separate registries.
   */
  public static final RegistryObject<RecipeSerializer<ArcaneRecipe>> RECIPE_SERIALIZER =
      TCArcane.SERIALIZERS.register("arcane", ArcaneRecipe.Serializer::new);
  /**
   * Same pattern as RECIPE_TYPE: the toString text must match the "crucible" registry name.
   */
  public static final RegistryObject<RecipeType<CrucibleRecipe>> CRUCIBLE_RECIPE_TYPE =
      TCArcane.TYPES.register("crucible", () -> new RecipeType<CrucibleRecipe>() {
        @Override public String toString() { return "thaumcraft:crucible"; }
      });
  /**
   * Serializer for crucible recipes, under the same name as its type.
   */
  public static final RegistryObject<RecipeSerializer<CrucibleRecipe>> CRUCIBLE_RECIPE_SERIALIZER =
      TCArcane.SERIALIZERS.register("crucible", CrucibleRecipe.Serializer::new);
  /**
   * Its toString must match the "infusion" registry name.
   */
  public static final RegistryObject<RecipeType<InfusionRecipe>> INFUSION_RECIPE_TYPE =
      TCArcane.TYPES.register("infusion", () -> new RecipeType<InfusionRecipe>() {
        @Override public String toString() { return "thaumcraft:infusion"; }
      });
  /**
   * Serializer paired with INFUSION_RECIPE_TYPE.
   */
  public static final RegistryObject<RecipeSerializer<InfusionRecipe>> INFUSION_RECIPE_SERIALIZER =
      TCArcane.SERIALIZERS.register("infusion", InfusionRecipe.Serializer::new);
  /**
   * Recipe files reference this serializer as thaumcraft:armor_dye. SimpleCraftingRecipeSerializer
   * builds each RobeDyeRecipe from the constructor reference, and no custom RecipeType is
   * registered for it here.
   */
  public static final RegistryObject<RecipeSerializer<RobeDyeRecipe>> ROBE_DYE_SERIALIZER =
      TCArcane.SERIALIZERS.register("armor_dye",
          () -> new SimpleCraftingRecipeSerializer<>(RobeDyeRecipe::new));
  /**
   * Uses a dedicated serializer class instead of the simple crafting wrapper used for robe dye.
   */
  public static final RegistryObject<RecipeSerializer<JarLabelRecipe>> JAR_LABEL_SERIALIZER =
      TCArcane.SERIALIZERS.register("jar_label", JarLabelRecipe.Serializer::new);

  /**
   * Its toString must match the "infernal_bonus" registry name.
   */
  public static final RegistryObject<RecipeType<InfernalBonusRecipe>> INFERNAL_BONUS_TYPE =
      TCArcane.TYPES.register("infernal_bonus", () -> new RecipeType<InfernalBonusRecipe>() {
        @Override public String toString() { return "thaumcraft:infernal_bonus"; }
      });
  /**
   * Serializer paired with INFERNAL_BONUS_TYPE.
   */
  public static final RegistryObject<RecipeSerializer<InfernalBonusRecipe>> INFERNAL_BONUS_SERIALIZER =
      TCArcane.SERIALIZERS.register("infernal_bonus", InfernalBonusRecipe.Serializer::new);

  /**
   * Valid for 0 to 7; any other index makes ArrayList.get throw IndexOutOfBoundsException. It also
   * resolves the RegistryObject, so it works only after blocks are registered.
   */
  public static LegacyOreBlock ore(int metadata) {
    return TCArcane.ORES.get(metadata).get();
  }

  /**
   * Same range and timing rule as ore: index 0 to 7, after block registration.
   */
  public static DeepslateOreBlock deepslateOre(int metadata) {
    return TCArcane.DEEPSLATE_ORES.get(metadata).get();
  }

  /**
   * Valid for 0 to 15; candle(16) throws IndexOutOfBoundsException from the list.
   */
  public static TallowCandleBlock candle(int color) {
    return TCArcane.CANDLES.get(color).get();
  }

  /**
   * Every Kind constant has an entry, because the static block looped over all of Kind.values().
   */
  public static MagicalPlantBlock plant(MagicalPlantBlock.Kind kind) {
    return TCArcane.PLANTS.get(kind).get();
  }

  /**
   * Takes a full registry name such as "silverwood_stairs". An unknown name makes the map return
   * null, and calling get on that throws NullPointerException.
   */
  public static Block woodwork(String name) {
    return TCArcane.WOODWORK.get(name).get();
  }

  /** Names of the planks, slabs and stairs, in registration order. */
  public static Set<String> woodworkNames() {
    // A read-only view over the live key set. The map is filled only in its static block, so the
    // view always holds the six names in insertion order.
    return Collections.unmodifiableSet(TCArcane.WOODWORK.keySet());
  }

  /**
   * Every ShardType constant has an entry, filled by the loop over ShardType.values().
   */
  public static CrystalClusterBlock crystal(ShardType type) {
    return TCArcane.CRYSTALS.get(type).get();
  }

  /**
   * Captures kind in the supplier so each tube block is built with its own flow kind when Forge
   * registers blocks.
   */
  private static RegistryObject<EssentiaTubeBlock> tube(String name, EssentiaTubeFlow.Kind kind) {
    return TCArcane.BLOCKS.register(name, () -> new EssentiaTubeBlock(kind));
  }

  /**
   * Resolves all six tube RegistryObjects on each call and returns an immutable List.of in fixed
   * order. ESSENTIA_TUBE_ENTITY's supplier calls it, and it fails if used before the blocks are
   * registered.
   */
  public static List<EssentiaTubeBlock> essentiaTubes() {
    return List.of(TCArcane.ESSENTIA_TUBE.get(), TCArcane.ESSENTIA_VALVE.get(),
            TCArcane.ESSENTIA_FILTER.get(), TCArcane.ESSENTIA_BUFFER.get(),
            TCArcane.ESSENTIA_RESTRICTOR.get(), TCArcane.ESSENTIA_ONEWAY.get());
  }
  /**
   * Private, so this holder of static entries is never instantiated.
   */
  private TCArcane() {
  }

  /**
   * Attaches each of the five DeferredRegister instances to the given bus. A register left out
   * here would never have its entries created, and any get on them would fail.
   */
  public static void register(IEventBus bus) {
    TCArcane.BLOCKS.register(bus);
    TCArcane.ENTITIES.register(bus);
    TCArcane.MENUS.register(bus);
    TCArcane.TYPES.register(bus);
    TCArcane.SERIALIZERS.register(bus);
  }
}
