/*
 * Declares every item as a deferred registration on one DeferredRegister<Item>, and offers static
 * lookups that turn an enum constant, a string path or a legacy metadata number into the
 * registered Item. Class initialization runs the field initializers and the static blocks in
 * source order. Each ITEMS.register call there only records a path and a supplier; the suppliers
 * build the items later, when register(bus) has attached ITEMS to the mod event bus and Forge
 * fills the item registry. Item families built in loops are kept in private EnumMaps, lists or
 * string-keyed maps, which the lookup methods read before calling RegistryObject.get(). Those
 * lookups, like every public holder, therefore work only after the item registry has been filled.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCItems {
    /**
     * Single deferred register for all items, under the namespace passed here. Every path
     * registered through it must be unique across the whole class. DeferredRegister throws on a
     * duplicate name, which here surfaces as an ExceptionInInitializerError the first time the
     * class is touched.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");

    public static final RegistryObject<BoneBowItem> BONE_BOW = ITEMS.register("bone_bow", BoneBowItem::new);
    public static final RegistryObject<PrimalCrusherItem> PRIMAL_CRUSHER = ITEMS.register("primal_crusher", PrimalCrusherItem::new);
    /**
     * Registers six arrows, for indexes 0 to 5. Each path ends with the material() of
     * ShardType.values()[index], and the same index goes to the constructor. Index 2, for example,
     * registers primal_arrow_ followed by the third shard type's material and builds
     * PrimalArrowItem(2). This needs at least six ShardType constants, or class initialization
     * fails with an array index error; toList() makes the resulting list unmodifiable.
     */
    public static final List<RegistryObject<PrimalArrowItem>> PRIMAL_ARROWS = IntStream.range(0, 6)
            .mapToObj(index -> ITEMS.register("primal_arrow_" + ShardType.values()[index].material(), () -> new PrimalArrowItem(index))).toList();
    /**
     * The block is read inside the supplier rather than during class initialization, because
     * TCArcane.THAUMIUM_BLOCK holds nothing until the block registry is filled. Forge fills blocks
     * before items, so the lookup succeeds when this supplier runs. Every BlockItem registration
     * below follows the same rule.
     */
    public static final RegistryObject<Item> THAUMIUM_BLOCK = ITEMS.register("thaumium_block",
            () -> new BlockItem(TCArcane.THAUMIUM_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> GOLEM_FETTER = ITEMS.register("golem_fetter",
            () -> new BlockItem(TCArcane.GOLEM_FETTER.get(), new Item.Properties()));

    /**
     * Lookup tables filled by the first static block. They are initialized here, above that block,
     * because static initializers run in source order, and a map declared further down would still
     * be null when the loops put into it.
     */
    private static final EnumMap<GolemMaterial, RegistryObject<GolemPlacerItem>> GOLEMS = new EnumMap<>(GolemMaterial.class);
    private static final EnumMap<GolemCoreType, RegistryObject<GolemComponentItem>> GOLEM_CORES = new EnumMap<>(GolemCoreType.class);
    private static final List<RegistryObject<GolemComponentItem>> GOLEM_UPGRADES = new ArrayList<>();
    private static final List<RegistryObject<GolemComponentItem>> GOLEM_DECORATIONS = new ArrayList<>();
    /**
     * Blank finals that the static block below assigns exactly once. Java requires each of them to
     * be definitely assigned there before class initialization ends, so removing an assignment
     * fails compilation.
     */
    public static final RegistryObject<GolemComponentItem> GOLEM_CORE_BLANK;
    public static final RegistryObject<GolemBellItem> GOLEM_BELL;
    public static final RegistryObject<TravelingTrunkItem> TRAVELING_TRUNK;
    public static final RegistryObject<LegacyWoodBlockItem> MAGIC_BOX;
    public static final RegistryObject<HungryChestItem> HUNGRY_CHEST;
    public static final RegistryObject<Item> ELEMENTAL_PICKAXE;
    public static final RegistryObject<Item> ELEMENTAL_HOE;
    public static final RegistryObject<Item> ELEMENTAL_AXE;
    public static final RegistryObject<Item> ELEMENTAL_SHOVEL;
    public static final RegistryObject<Item> ELEMENTAL_SWORD;
    public static final RegistryObject<Item> ARCANE_BORE_BASE;
    public static final RegistryObject<Item> ARCANE_BORE;
    public static final RegistryObject<Item> AMBER_BLOCK;
    private static final EnumMap<MagicalPlantBlock.Kind, RegistryObject<BlockItem>> PLANTS;
    private static final Map<String, RegistryObject<BlockItem>> WOODWORK;
    public static final RegistryObject<BlockItem> GREATWOOD_SAPLING;
    public static final RegistryObject<BlockItem> SILVERWOOD_SAPLING;
    public static final RegistryObject<BlockItem> GREATWOOD_LOG;
    public static final RegistryObject<BlockItem> SILVERWOOD_LOG;
    public static final RegistryObject<BlockItem> SILVERWOOD_NODE_LOG;
    public static final RegistryObject<BlockItem> GREATWOOD_LEAVES;
    public static final RegistryObject<BlockItem> SILVERWOOD_LEAVES;
    private static final EnumMap<ShardType, RegistryObject<CrystalClusterItem>> CRYSTALS;

    static {
        // Registers one placer item per golem material. The enhanced-for variable is effectively
        // final, so each supplier captures its own material. The path is the constant name
        // lower-cased with Locale.ROOT, which keeps the casing the same under any default locale;
        // a constant named ABC would give golem_abc.
        for (GolemMaterial material : GolemMaterial.values()) {
            GOLEMS.put(material, ITEMS.register("golem_" + material.name().toLowerCase(Locale.ROOT),
                    () -> new GolemPlacerItem(new Item.Properties(), material, TCEntities.GOLEM)));
        }
        for (GolemCoreType core : GolemCoreType.values()) {
            // Each core stores its enum ordinal as metadata, and m_41497_ receives
            // Rarity.UNCOMMON. golemCore looks cores up through GolemCoreType.fromLegacy rather
            // than by ordinal, so any change to one side must stay consistent with the other.
            GOLEM_CORES.put(core, ITEMS.register("golem_core_" + core.name().toLowerCase(Locale.ROOT),
                    () -> new GolemComponentItem(new Item.Properties().m_41497_(Rarity.UNCOMMON),
                            GolemComponentItem.Kind.CORE, core.ordinal())));
        }
        // Array position becomes each upgrade's metadata: golem_upgrade_air gets 0,
        // golem_upgrade_fire gets 2 and golem_upgrade_entropy gets 5. golemUpgrade(2) returns the
        // fire item because GOLEM_UPGRADES is filled in this same order, so reordering the array
        // changes which item each metadata number finds.
        String[] elements = {"air", "earth", "fire", "water", "order", "entropy"};
        String[] decorations = {"hat", "glasses", "bowtie", "fez", "dart", "visor", "armor", "mace"};
        for (int index = 0; index < elements.length; index++) {
            // The loop counter changes on every pass, so it is copied into a final local that the
            // supplier captures. The supplier runs only when the registry fills, and capturing
            // index itself would not compile.
            final int metadata = index;
            GOLEM_UPGRADES.add(ITEMS.register("golem_upgrade_" + elements[index], () -> new GolemComponentItem(
                    new Item.Properties().m_41497_(Rarity.UNCOMMON), GolemComponentItem.Kind.UPGRADE, metadata)));
        }
        // Decorations follow the same position-to-metadata scheme, from 0 for hat to 7 for mace.
        // Their properties are left at the defaults, unlike upgrades, which get Rarity.UNCOMMON.
        for (int index = 0; index < decorations.length; index++) {
            final int metadata = index;
            GOLEM_DECORATIONS.add(ITEMS.register("golem_decoration_" + decorations[index], () -> new GolemComponentItem(
                    new Item.Properties(), GolemComponentItem.Kind.DECORATION, metadata)));
        }
        // Built with metadata 100 and kept outside GOLEM_CORES, which holds only GolemCoreType
        // constants.
        GOLEM_CORE_BLANK = ITEMS.register("golem_core_blank", () -> new GolemComponentItem(
                new Item.Properties(), GolemComponentItem.Kind.CORE, 100));
        // The bell receives method references rather than items. It resolves golems, cores and
        // upgrades through these lookups each time it calls them, not once at construction.
        GOLEM_BELL = ITEMS.register("golem_bell", () -> new GolemBellItem(new Item.Properties(),
                TCItems::golem, TCItems::golemCore, TCItems::golemUpgrade));
        TRAVELING_TRUNK = ITEMS.register("traveling_trunk", () -> new TravelingTrunkItem(new Item.Properties()));
        MAGIC_BOX = ITEMS.register("magic_box", () -> new LegacyWoodBlockItem(TCArcane.MAGIC_BOX.get(), new Item.Properties()));
        HUNGRY_CHEST = ITEMS.register("hungry_chest", () -> new HungryChestItem(TCArcane.HUNGRY_CHEST.get(), new Item.Properties()));
        ELEMENTAL_PICKAXE = ITEMS.register("elemental_pickaxe", ElementalPickaxeItem::new);
        ELEMENTAL_HOE = ITEMS.register("elemental_hoe", ElementalHoeItem::new);
        ELEMENTAL_AXE = ITEMS.register("elemental_axe", ElementalAxeItem::new);
        ELEMENTAL_SHOVEL = ITEMS.register("elemental_shovel", ElementalShovelItem::new);
        ELEMENTAL_SWORD = ITEMS.register("elemental_sword", ElementalSwordItem::new);
        // The flag is true only for the base registration and false for the full bore.
        ARCANE_BORE_BASE = ITEMS.register("arcane_bore_base", () -> new ArcaneBoreItem(true));
        ARCANE_BORE = ITEMS.register("arcane_bore", () -> new ArcaneBoreItem(false));
        AMBER_BLOCK = ITEMS.register("amber_block", () -> new BlockItem(TCArcane.AMBER_BLOCK.get(), new Item.Properties()));
        PLANTS = new EnumMap<>(MagicalPlantBlock.Kind.class);
        for (MagicalPlantBlock.Kind kind : MagicalPlantBlock.Kind.values()) {
            // Plant items use the kind's path field and the block from TCArcane.plant(kind). The
            // block is fetched inside the supplier, so it is read only when items are built.
            PLANTS.put(kind, ITEMS.register(kind.path, () -> new LegacyPlantItem(TCArcane.plant(kind))));
        }
        // A LinkedHashMap keeps the names in the order TCArcane.woodworkNames() yields them. A
        // repeated name would make ITEMS.register throw before put could overwrite the map entry,
        // because the argument is evaluated first.
        WOODWORK = new LinkedHashMap<>();
        for (String name : TCArcane.woodworkNames()) {
            WOODWORK.put(name, ITEMS.register(name, () -> new LegacyWoodBlockItem(TCArcane.woodwork(name), new Item.Properties())));
        }
        GREATWOOD_SAPLING = ITEMS.register("greatwood_sapling", () -> new LegacyPlantItem(TCArcane.GREATWOOD_SAPLING.get()));
        SILVERWOOD_SAPLING = ITEMS.register("silverwood_sapling", () -> new LegacyPlantItem(TCArcane.SILVERWOOD_SAPLING.get()));
        GREATWOOD_LOG = ITEMS.register("greatwood_log", () -> new BlockItem(TCArcane.GREATWOOD_LOG.get(), new Item.Properties()));
        SILVERWOOD_LOG = ITEMS.register("silverwood_log", () -> new BlockItem(TCArcane.SILVERWOOD_LOG.get(), new Item.Properties()));
        SILVERWOOD_NODE_LOG = ITEMS.register("silverwood_node_log", () -> new LegacyWoodBlockItem(TCArcane.SILVERWOOD_NODE_LOG.get(), new Item.Properties()));
        GREATWOOD_LEAVES = ITEMS.register("greatwood_leaves", () -> new BlockItem(TCArcane.GREATWOOD_LEAVES.get(), new Item.Properties()));
        SILVERWOOD_LEAVES = ITEMS.register("silverwood_leaves", () -> new BlockItem(TCArcane.SILVERWOOD_LEAVES.get(), new Item.Properties()));
        CRYSTALS = new EnumMap<>(ShardType.class);
        for (ShardType type : ShardType.values()) {
            // One cluster item per shard type. The path comes from CrystalClusterBlock.path(type)
            // and the block from TCArcane.crystal(type).
            CRYSTALS.put(type, ITEMS.register(CrystalClusterBlock.path(type), () -> new CrystalClusterItem(TCArcane.crystal(type))));
        }
    }

    /**
     * Each EnumMap in this class gets an entry for every constant of its enum during class
     * initialization, so any enum argument finds a holder. A null argument makes EnumMap.get
     * return null, and the call throws NullPointerException. get() on the holder throws if the
     * item registry has not been filled yet.
     */
    public static GolemPlacerItem golem(GolemMaterial material) { return GOLEMS.get(material).get(); }
    // Metadata 100 is the blank core.
    public static GolemComponentItem golemCore(int metadata) {
        // Any value other than 100 goes through GolemCoreType.fromLegacy and then GOLEM_CORES. If
        // fromLegacy yields null, the map returns null and the call throws NullPointerException.
        return metadata == 100 ? GOLEM_CORE_BLANK.get() : GOLEM_CORES.get(GolemCoreType.fromLegacy(metadata)).get();
    }
    /**
     * Indexes the list built from the element array, so valid metadata runs from 0 to 5. Any other
     * value throws IndexOutOfBoundsException instead of returning null.
     */
    public static GolemComponentItem golemUpgrade(int metadata) { return GOLEM_UPGRADES.get(metadata).get(); }
    /**
     * Valid metadata runs from 0 to 7, matching the eight decoration names; anything else throws
     * IndexOutOfBoundsException.
     */
    public static GolemComponentItem golemDecoration(int metadata) { return GOLEM_DECORATIONS.get(metadata).get(); }
    public static BlockItem plant(MagicalPlantBlock.Kind kind) { return PLANTS.get(kind).get(); }
    /**
     * Keyed by string, so a name that TCArcane.woodworkNames() did not produce finds no entry, and
     * the call throws NullPointerException.
     */
    public static BlockItem woodwork(String name) { return WOODWORK.get(name).get(); }
    /**
     * Returns the placeable cluster item for a shard type, which is a different item from the
     * plain shard returned by shard(type).
     */
    public static CrystalClusterItem crystal(ShardType type) { return CRYSTALS.get(type).get(); }

    /**
     * Tables for the families registered in the last static block. Like the golem maps, they are
     * created here, above that block, so they exist when its loops put into them.
     */
    private static final EnumMap<ShardType, RegistryObject<Item>> SHARDS = new EnumMap<>(ShardType.class);
    private static final EnumMap<MaterialType, RegistryObject<Item>> MATERIALS = new EnumMap<>(MaterialType.class);
    private static final EnumMap<NuggetType, RegistryObject<Item>> NUGGETS = new EnumMap<>(NuggetType.class);
    private static final EnumMap<ClusterType, RegistryObject<Item>> CLUSTERS = new EnumMap<>(ClusterType.class);
    private static final EnumMap<FoodType, RegistryObject<Item>> FOODS = new EnumMap<>(FoodType.class);
    private static final EnumMap<MundaneBaubleType, RegistryObject<Item>> BAUBLES = new EnumMap<>(MundaneBaubleType.class);
    private static final EnumMap<ElementalRingType, RegistryObject<ElementalRingItem>> ELEMENTAL_RINGS =
            new EnumMap<>(ElementalRingType.class);
    private static final EnumMap<RunicBaubleType, RegistryObject<RunicBaubleItem>> RUNIC_BAUBLES =
            new EnumMap<>(RunicBaubleType.class);
    private static final EnumMap<ThaumiumArmorType, RegistryObject<Item>> THAUMIUM_ARMOR =
            new EnumMap<>(ThaumiumArmorType.class);
    private static final EnumMap<ThaumiumToolType, RegistryObject<Item>> THAUMIUM_TOOLS =
            new EnumMap<>(ThaumiumToolType.class);
    private static final EnumMap<VoidEquipment.Tool, RegistryObject<Item>> VOID_TOOLS =
            new EnumMap<>(VoidEquipment.Tool.class);
    private static final EnumMap<VoidEquipment.Armor, RegistryObject<Item>> VOID_ARMOR =
            new EnumMap<>(VoidEquipment.Armor.class);
    private static final EnumMap<LootBagItem.Kind, RegistryObject<Item>> LOOT_BAGS =
            new EnumMap<>(LootBagItem.Kind.class);

    public static final RegistryObject<Item> THAUMOMETER =
            ITEMS.register("thaumometer", ThaumometerItem::new);
    public static final RegistryObject<AlumentumItem> ALUMENTUM =
            ITEMS.register("alumentum", AlumentumItem::new);
    public static final RegistryObject<EssentiaResonatorItem> ESSENTIA_RESONATOR =
            ITEMS.register("essentia_resonator", EssentiaResonatorItem::new);
    public static final RegistryObject<Item> CRUCIBLE = ITEMS.register("crucible",
            () -> new BlockItem(TCArcane.CRUCIBLE.get(), new Item.Properties()));
    public static final RegistryObject<AlembicItem> ALEMBIC = ITEMS.register("alembic", AlembicItem::new);
    public static final RegistryObject<EssentiaReservoirItem> ESSENTIA_RESERVOIR =
            ITEMS.register("essentia_reservoir", EssentiaReservoirItem::new);

    private static final List<RegistryObject<Item>> CANDLES = new ArrayList<>();
    static {
        // Registers sixteen candles for color indexes 0 to 15, each paired with TCArcane.candle at
        // the same index. The list is filled in index order, so list position equals color.
        for (int color = 0; color < 16; color++) {
            final int colorIndex = color;
            CANDLES.add(ITEMS.register("tallow_candle_" + color, () -> new BlockItem(
                    TCArcane.candle(colorIndex), new Item.Properties())));
        }
    }
    /**
     * An index outside 0 to 15 throws IndexOutOfBoundsException.
     */
    public static Item candle(int color) { return CANDLES.get(color).get(); }

    /**
     * Two constructors of TaintedSpawnEggItem are in use. These two eggs take an entity holder
     * plus one color value, while the tainted-animal eggs below take only a kind.
     */
    public static final RegistryObject<Item> TAINT_HIVE_EGG = ITEMS.register("taint_hive_spawn_egg",
            () -> new TaintedSpawnEggItem(TCEntities.TAINT_HIVE, 0x800060));
    public static final RegistryObject<Item> TAINT_SWARM_EGG = ITEMS.register("taint_swarm_spawn_egg",
            () -> new TaintedSpawnEggItem(TCEntities.TAINT_SWARM, 0x800050));

    private static final Map<TaintedAnimalEntity.Kind, RegistryObject<Item>> TAINTED_EGGS =
            new EnumMap<>(TaintedAnimalEntity.Kind.class);
    static {
        for (TaintedAnimalEntity.Kind kind : TaintedAnimalEntity.Kind.values()) {
            // Each path is the kind's id() followed by _spawn_egg. taintedEgg reads this map,
            // which gets an entry for every kind.
            TAINTED_EGGS.put(kind, ITEMS.register(kind.id() + "_spawn_egg",
                    () -> new TaintedSpawnEggItem(kind)));
        }
    }

    public static Item taintedEgg(TaintedAnimalEntity.Kind kind) { return TAINTED_EGGS.get(kind).get(); }
    /**
     * ForgeSpawnEggItem takes the entity type as a supplier, so passing the TCEntities holder lets
     * the egg read the type after entity registration. The two ints are its background and
     * highlight colors.
     */
    public static final RegistryObject<Item> BRAINY_ZOMBIE_EGG = ITEMS.register("brainy_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(TCEntities.BRAINY_ZOMBIE, 0xffc0ff, 0x8000, new Item.Properties()));
    public static final RegistryObject<Item> GIANT_BRAINY_ZOMBIE_EGG = ITEMS.register("giant_brainy_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(TCEntities.GIANT_BRAINY_ZOMBIE, 0xffc0ff, 0x4000, new Item.Properties()));
    public static final RegistryObject<Item> WISP_EGG = ITEMS.register("wisp_spawn_egg",
            () -> new ForgeSpawnEggItem(TCEntities.WISP, 0xffc0ff, 0xffffff, new Item.Properties()));
    public static final RegistryObject<Item> PECH_EGG = ITEMS.register("pech_spawn_egg",
            () -> new ForgeSpawnEggItem(TCEntities.PECH, 0x665544, 0x224422, new Item.Properties()));

    public static final RegistryObject<Item> ARCANE_DOOR = ITEMS.register("arcane_door", ArcaneDoorItem::new);
    /**
     * The boolean is the only difference between the two keys: false for iron_key and true for
     * gold_key.
     */
    public static final RegistryObject<Item> IRON_KEY = ITEMS.register("iron_key", () -> new ArcaneKeyItem(false));
    public static final RegistryObject<Item> GOLD_KEY = ITEMS.register("gold_key", () -> new ArcaneKeyItem(true));
    public static final RegistryObject<Item> ARCANE_PRESSURE_PLATE = ITEMS.register("arcane_pressure_plate",
            () -> new LegacyWoodBlockItem(TCArcane.ARCANE_PRESSURE_PLATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WARDED_GLASS = ITEMS.register("warded_glass",
            () -> new BlockItem(TCArcane.WARDED_GLASS.get(), new Item.Properties()));
    public static final RegistryObject<Item> ADVANCED_ALCHEMICAL_CONSTRUCT = ITEMS.register("advanced_alchemical_construct",
            () -> new BlockItem(TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), new Item.Properties()));
    public static final RegistryObject<Item> ALCHEMICAL_CONSTRUCT = ITEMS.register("alchemical_construct",
            () -> new BlockItem(TCArcane.ALCHEMICAL_CONSTRUCT.get(), new Item.Properties()));
    public static final RegistryObject<Item> MNEMONIC_MATRIX = ITEMS.register("mnemonic_matrix",
            () -> new BlockItem(TCArcane.MNEMONIC_MATRIX.get(), new Item.Properties()));
    public static final RegistryObject<PureWaterBucketItem> PURE_WATER_BUCKET =
            ITEMS.register("purifying_water_bucket", PureWaterBucketItem::new);
    public static final RegistryObject<LiquidDeathBucketItem> LIQUID_DEATH_BUCKET =
            ITEMS.register("liquid_death_bucket", LiquidDeathBucketItem::new);
    public static final RegistryObject<Item> LIQUID_DEATH_ITEM = ITEMS.register("liquid_death",
            () -> new BlockItem(TCArcane.LIQUID_DEATH.get(), new Item.Properties()));
    public static final RegistryObject<TaintBottleItem> TAINT_BOTTLE =
            ITEMS.register("taint_bottle", TaintBottleItem::new);
    public static final RegistryObject<EssenceCrystalItem> ESSENCE_CRYSTAL =
            ITEMS.register("essence_crystal", EssenceCrystalItem::new);
    public static final RegistryObject<ItemMirrorItem> ITEM_MIRROR =
            ITEMS.register("item_mirror", ItemMirrorItem::new);
    public static final RegistryObject<HandMirrorItem> HAND_MIRROR =
            ITEMS.register("hand_mirror", HandMirrorItem::new);
    public static final RegistryObject<EssentiaMirrorItem> ESSENTIA_MIRROR =
            ITEMS.register("essentia_mirror", EssentiaMirrorItem::new);
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_TUBE =
            ITEMS.register("essentia_tube", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_TUBE.get()));
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_VALVE =
            ITEMS.register("essentia_valve", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_VALVE.get()));
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_FILTER =
            ITEMS.register("essentia_filter", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_FILTER.get()));
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_BUFFER =
            ITEMS.register("essentia_buffer", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_BUFFER.get()));
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_RESTRICTOR =
            ITEMS.register("essentia_restrictor", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_RESTRICTOR.get()));
    public static final RegistryObject<EssentiaTubeItem> ESSENTIA_ONEWAY =
            ITEMS.register("essentia_oneway", () -> new EssentiaTubeItem(TCArcane.ESSENTIA_ONEWAY.get()));
    public static final RegistryObject<Item> ALCHEMY_FURNACE = ITEMS.register("alchemy_furnace",
            () -> new BlockItem(TCArcane.ALCHEMY_FURNACE.get(), new Item.Properties()));
    public static final RegistryObject<Item> BELLOWS =
            ITEMS.register("bellows", BellowsItem::new);
    public static final RegistryObject<Item> ARCANE_PEDESTAL = ITEMS.register("arcane_pedestal",
            () -> new BlockItem(TCArcane.ARCANE_PEDESTAL.get(), new Item.Properties()));
    public static final RegistryObject<NodeJarItem> NODE_JAR =
            ITEMS.register("node_jar", NodeJarItem::new);
    public static final RegistryObject<CreativeAuraNodeItem> AURA_NODE =
            ITEMS.register("aura_node", CreativeAuraNodeItem::new);
    public static final RegistryObject<InfusionMatrixItem> INFUSION_MATRIX =
            ITEMS.register("infusion_matrix", InfusionMatrixItem::new);
    /**
     * Both flags come from the registration. The first is true for void_jar and filled_void_jar,
     * and the second is true for filled_essentia_jar and filled_void_jar, so the four paths cover
     * every combination.
     */
    public static final RegistryObject<EssentiaJarItem> ESSENTIA_JAR =
            ITEMS.register("essentia_jar", () -> new EssentiaJarItem(false, false));
    public static final RegistryObject<EssentiaJarItem> VOID_JAR =
            ITEMS.register("void_jar", () -> new EssentiaJarItem(true, false));
    public static final RegistryObject<EssentiaJarItem> FILLED_ESSENTIA_JAR =
            ITEMS.register("filled_essentia_jar", () -> new EssentiaJarItem(false, true));
    public static final RegistryObject<EssentiaJarItem> FILLED_VOID_JAR =
            ITEMS.register("filled_void_jar", () -> new EssentiaJarItem(true, true));
    public static final RegistryObject<JarLabelItem> JAR_LABEL =
            ITEMS.register("jar_label", JarLabelItem::new);
    /**
     * false builds the empty phial and true the essentia phial.
     */
    public static final RegistryObject<EssentiaPhialItem> EMPTY_PHIAL =
            ITEMS.register("empty_phial", () -> new EssentiaPhialItem(false));
    public static final RegistryObject<EssentiaPhialItem> ESSENTIA_PHIAL =
            ITEMS.register("essentia_phial", () -> new EssentiaPhialItem(true));
    /**
     * Each taint item passes its own index, 0 to 4, to TaintFibreItem; that index is all that
     * tells the five registrations apart.
     */
    public static final RegistryObject<Item> TAINT_FIBRES = ITEMS.register(
            "taint_fibres", () -> new TaintFibreItem(0));
    public static final RegistryObject<Item> TAINT_GRASS = ITEMS.register(
            "taint_grass", () -> new TaintFibreItem(1));
    public static final RegistryObject<Item> TAINT_PLANT = ITEMS.register(
            "taint_plant", () -> new TaintFibreItem(2));
    public static final RegistryObject<Item> TAINT_SPORE_STALK = ITEMS.register(
            "taint_spore_stalk", () -> new TaintFibreItem(3));
    public static final RegistryObject<Item> TAINT_SPORE_STALK_MATURE = ITEMS.register(
            "taint_spore_stalk_mature", () -> new TaintFibreItem(4));
    public static final RegistryObject<Item> TAINT_CRUST = ITEMS.register("taint_crust",
            () -> new BlockItem(TCArcane.TAINT_CRUST.get(), new Item.Properties()));
    public static final RegistryObject<Item> TAINT_SOIL = ITEMS.register("taint_soil",
            () -> new BlockItem(TCArcane.TAINT_SOIL.get(), new Item.Properties()));
    public static final RegistryObject<Item> FLESH_BLOCK = ITEMS.register("flesh_block",
            () -> new BlockItem(TCArcane.FLESH_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<GogglesItem> GOGGLES = ITEMS.register("goggles", GogglesItem::new);
    public static final RegistryObject<Item> ARCANE_LAMP = ITEMS.register("arcane_lamp",
            () -> new BlockItem(TCArcane.ARCANE_LAMP.get(), new Item.Properties()));
    public static final RegistryObject<Item> GROWTH_LAMP = ITEMS.register("growth_lamp",
            () -> new BlockItem(TCArcane.GROWTH_LAMP.get(), new Item.Properties()));
    public static final RegistryObject<Item> FERTILITY_LAMP = ITEMS.register("fertility_lamp",
            () -> new BlockItem(TCArcane.FERTILITY_LAMP.get(), new Item.Properties()));
    public static final RegistryObject<Item> LEVITATOR = ITEMS.register("levitator",
            () -> new LegacyWoodBlockItem(TCArcane.LEVITATOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_EAR = ITEMS.register("arcane_ear",
            () -> new LegacyWoodBlockItem(TCArcane.ARCANE_EAR.get(), new Item.Properties()));
    public static final RegistryObject<HoverHarnessItem> HOVER_HARNESS =
            ITEMS.register("hover_harness", HoverHarnessItem::new);
    public static final RegistryObject<HoverGirdleItem> HOVER_GIRDLE =
            ITEMS.register("hover_girdle", HoverGirdleItem::new);
    public static final RegistryObject<TravellerBootsItem> TRAVELLER_BOOTS =
            ITEMS.register("traveller_boots", TravellerBootsItem::new);
    /**
     * Armor pieces differ only by ArmorItem.Type. Void robe and fortress sets register helmet,
     * chestplate and leggings, while the robe set registers chestplate, leggings and boots.
     */
    public static final RegistryObject<VoidRobeArmorItem> VOID_ROBE_HELMET =
            ITEMS.register("void_robe_helmet", () -> new VoidRobeArmorItem(ArmorItem.Type.HELMET));
    public static final RegistryObject<VoidRobeArmorItem> VOID_ROBE_CHEST =
            ITEMS.register("void_robe_chestplate", () -> new VoidRobeArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<VoidRobeArmorItem> VOID_ROBE_LEGS =
            ITEMS.register("void_robe_leggings", () -> new VoidRobeArmorItem(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<FortressArmorItem> FORTRESS_HELMET =
            ITEMS.register("fortress_helmet", () -> new FortressArmorItem(ArmorItem.Type.HELMET));
    public static final RegistryObject<FortressArmorItem> FORTRESS_CHESTPLATE =
            ITEMS.register("fortress_chestplate", () -> new FortressArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<FortressArmorItem> FORTRESS_LEGGINGS =
            ITEMS.register("fortress_leggings", () -> new FortressArmorItem(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<RobeArmorItem> ROBE_CHEST =
            ITEMS.register("robe_chest", () -> new RobeArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<RobeArmorItem> ROBE_LEGS =
            ITEMS.register("robe_legs", () -> new RobeArmorItem(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<RobeArmorItem> ROBE_BOOTS =
            ITEMS.register("robe_boots", () -> new RobeArmorItem(ArmorItem.Type.BOOTS));
    public static final RegistryObject<CastingWandItem> CASTING_WAND = ITEMS.register("casting_wand", CastingWandItem::new);
    /**
     * Filled by the last static block with one plain item per WandComponent, keyed by the same
     * path used to register it. wandComponent(path) therefore expects that exact registry path.
     */
    private static final Map<String, RegistryObject<Item>> WAND_COMPONENTS = new LinkedHashMap<>();
    /**
     * The flag is true only for cheat_thaumonomicon.
     */
    public static final RegistryObject<Item> THAUMONOMICON = ITEMS.register("thaumonomicon", () -> new ThaumonomiconItem(false));
    public static final RegistryObject<Item> CHEAT_THAUMONOMICON = ITEMS.register("cheat_thaumonomicon", () -> new ThaumonomiconItem(true));
    public static final RegistryObject<Item> KNOWLEDGE_FRAGMENT = ITEMS.register("knowledge_fragment", KnowledgeFragmentItem::new);
    public static final RegistryObject<ManaBeanItem> MANA_BEAN = ITEMS.register("mana_bean", ManaBeanItem::new);
    public static final RegistryObject<TaintedResourceItem> TAINTED_GOO = ITEMS.register("tainted_goo", TaintedResourceItem::new);
    public static final RegistryObject<TaintedResourceItem> TAINTED_TENDRIL = ITEMS.register("tainted_tendril", TaintedResourceItem::new);

    public static final RegistryObject<Item> PRIMAL_CHARM = ITEMS.register("primal_charm", PrimalCharmItem::new);
    public static final RegistryObject<Item> PRIMORDIAL_PEARL = ITEMS.register("primordial_pearl", PrimordialPearlItem::new);
    public static final RegistryObject<Item> FOCUS_POUCH = ITEMS.register("focus_pouch", FocusPouchItem::new);

    public static final RegistryObject<ShockFocusItem> SHOCK_FOCUS = ITEMS.register("focus_shock", ShockFocusItem::new);
    public static final RegistryObject<FireFocusItem> FIRE_FOCUS = ITEMS.register("focus_fire", FireFocusItem::new);
    public static final RegistryObject<FrostFocusItem> FROST_FOCUS = ITEMS.register("focus_frost", FrostFocusItem::new);
    public static final RegistryObject<ExcavationFocusItem> EXCAVATION_FOCUS = ITEMS.register("focus_excavation", ExcavationFocusItem::new);
    public static final RegistryObject<PechFocusItem> PECH_FOCUS = ITEMS.register("focus_pech", PechFocusItem::new);
    public static final RegistryObject<PortableHoleFocusItem> PORTABLE_HOLE_FOCUS = ITEMS.register("focus_portable_hole", PortableHoleFocusItem::new);
    public static final RegistryObject<TradeFocusItem> TRADE_FOCUS = ITEMS.register("focus_trade", TradeFocusItem::new);
    public static final RegistryObject<WardingFocusItem> WARDING_FOCUS = ITEMS.register("focus_warding", WardingFocusItem::new);
    public static final RegistryObject<HellbatFocusItem> HELLBAT_FOCUS = ITEMS.register("focus_hellbat", HellbatFocusItem::new);
    public static final RegistryObject<PrimalFocusItem> PRIMAL_FOCUS = ITEMS.register("focus_primal", PrimalFocusItem::new);
    public static final RegistryObject<Item> FOCAL_MANIPULATOR = ITEMS.register("focal_manipulator", FocalManipulatorItem::new);
    public static final RegistryObject<Item> ETHEREAL_BLOOM = ITEMS.register("ethereal_bloom",
            () -> new BlockItem(TCArcane.ETHEREAL_BLOOM.get(), new Item.Properties()));
    public static final RegistryObject<Item> ALCHEMY_CENTRIFUGE = ITEMS.register("alchemy_centrifuge", AlchemyCentrifugeItem::new);
    public static final RegistryObject<Item> ESSENTIA_CRYSTALLIZER = ITEMS.register("essentia_crystallizer", EssentiaCrystallizerItem::new);
    /**
     * false builds the vis relay and true the workbench charger, both from the same class.
     */
    public static final RegistryObject<Item> VIS_RELAY = ITEMS.register("vis_relay", () -> new VisRelayItem(false));
    public static final RegistryObject<Item> WORKBENCH_CHARGER = ITEMS.register("workbench_charger", () -> new VisRelayItem(true));
    public static final RegistryObject<Item> NODE_STABILIZER = ITEMS.register("node_stabilizer",
            () -> new NodeDeviceItem(TCArcane.NODE_STABILIZER.get()));
    public static final RegistryObject<Item> ADVANCED_NODE_STABILIZER = ITEMS.register("advanced_node_stabilizer",
            () -> new NodeDeviceItem(TCArcane.ADVANCED_NODE_STABILIZER.get()));
    public static final RegistryObject<Item> NODE_CONVERTER = ITEMS.register("node_converter",
            () -> new NodeDeviceItem(TCArcane.NODE_CONVERTER.get()));
    public static final RegistryObject<BrainJarItem> BRAIN_JAR = ITEMS.register("brain_jar", BrainJarItem::new);
    public static final RegistryObject<WispEssenceItem> WISP_ESSENCE = ITEMS.register("wisp_essence", WispEssenceItem::new);
    public static final RegistryObject<Item> NITOR = ITEMS.register("nitor",
            () -> new BlockItem(TCArcane.NITOR.get(), new Item.Properties()));
    public static final RegistryObject<VisAmuletItem> LESSER_VIS_AMULET = ITEMS.register("lesser_vis_amulet", () -> new VisAmuletItem(false));
    public static final RegistryObject<VisAmuletItem> VIS_AMULET = ITEMS.register("vis_amulet", () -> new VisAmuletItem(true));
    public static final RegistryObject<Item> WAND_PEDESTAL = ITEMS.register("wand_pedestal",
            () -> new BlockItem(TCArcane.WAND_PEDESTAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAND_PEDESTAL_FOCUS = ITEMS.register("wand_pedestal_focus",
            () -> new BlockItem(TCArcane.WAND_PEDESTAL_FOCUS.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_STONE = ITEMS.register("arcane_stone",
            () -> new BlockItem(TCArcane.ARCANE_STONE.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_STONE_BRICKS = ITEMS.register("arcane_stone_bricks",
            () -> new BlockItem(TCArcane.ARCANE_STONE_BRICKS.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_STONE_SLAB = ITEMS.register("arcane_stone_slab",
            () -> new BlockItem(TCArcane.ARCANE_STONE_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_STONE_STAIRS = ITEMS.register("arcane_stone_stairs",
            () -> new BlockItem(TCArcane.ARCANE_STONE_STAIRS.get(), new Item.Properties()));
    public static final RegistryObject<Item> ZOMBIE_BRAIN =
            ITEMS.register("zombie_brain", ZombieBrainItem::new);
    /**
     * Flags are (false, false) for research_notes, (true, false) for unknown_research_notes and
     * (false, true) for discovery.
     */
    public static final RegistryObject<Item> RESEARCH_NOTES =
            ITEMS.register("research_notes", () -> new ResearchNotesItem(false, false));
    public static final RegistryObject<Item> UNKNOWN_RESEARCH_NOTES =
            ITEMS.register("unknown_research_notes", () -> new ResearchNotesItem(true, false));
    public static final RegistryObject<Item> DISCOVERY =
            ITEMS.register("discovery", () -> new ResearchNotesItem(false, true));
    public static final RegistryObject<Item> TABLE = ITEMS.register("table", () -> new TableItem(false));
    /**
     * A bare Item with no subclass behavior. It is the only registration in this class that sets
     * both m_41487_ and m_41497_ on its properties.
     */
    public static final RegistryObject<Item> SANITY_CHECKER = ITEMS.register("sanity_checker",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SINISTER_STONE =
            ITEMS.register("sinister_stone", SinisterStoneItem::new);
    public static final RegistryObject<Item> TRAVEL_PAVING = ITEMS.register(
            "travel_paving_stone", () -> new BlockItem(TCArcane.TRAVEL_PAVING.get(), new Item.Properties()));
    static {
        // Registers eight ore items for legacy metadata 0 to 7. Each path comes from
        // LegacyOreBlock.path and each block from TCArcane.ore with the same number. The holders
        // are not stored in a field, so these items are reached through the registry by path.
        for (int metadata = 0; metadata < 8; metadata++) {
            final int legacyMetadata = metadata;
            ITEMS.register(LegacyOreBlock.path(metadata), () -> new BlockItem(
                    TCArcane.ore(legacyMetadata), new Item.Properties()));
        }
        // The same eight indexes for the deepslate variants, named by DeepslateOreBlock.name and
        // built as DeepslateOreItem around TCArcane.deepslateOre.
        for (int metadata = 0; metadata < 8; metadata++) {
            final int deepslateMetadata = metadata;
            ITEMS.register(DeepslateOreBlock.name(metadata), () -> new DeepslateOreItem(
                    TCArcane.deepslateOre(deepslateMetadata)));
        }
    }
    public static final RegistryObject<Item> OBSIDIAN_NODE_TOTEM = ITEMS.register("obsidian_node_totem",
            () -> new BlockItem(TCArcane.OBSIDIAN_NODE_TOTEM.get(), new Item.Properties()));
    public static final RegistryObject<Item> OBSIDIAN_TOTEM = ITEMS.register("obsidian_totem",
            () -> new BlockItem(TCArcane.OBSIDIAN_TOTEM.get(), new Item.Properties()));
    public static final RegistryObject<Item> METAL_GRATE = ITEMS.register("metal_grate",
            () -> new BlockItem(TCArcane.METAL_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WARDING_PAVING = ITEMS.register("warding_paving_stone",
            () -> new BlockItem(TCArcane.WARDING_PAVING.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_SPA = ITEMS.register("arcane_spa",
            () -> new BlockItem(TCArcane.ARCANE_SPA.get(), new Item.Properties()));
    public static final RegistryObject<Item> FLUX_SCRUBBER =
            ITEMS.register("flux_scrubber", FluxScrubberItem::new);
    public static final RegistryObject<Item> DECONSTRUCTION_TABLE =
            ITEMS.register("deconstruction_table", DeconstructionTableItem::new);
    public static final RegistryObject<Item> ARCANE_WORKBENCH =
            ITEMS.register("arcane_workbench", ArcaneWorkbenchItem::new);
    /**
     * The same TableItem class as TABLE, with the flag set to true.
     */
    public static final RegistryObject<Item> RESEARCH_TABLE =
            ITEMS.register("research_table", () -> new TableItem(true));
    public static final RegistryObject<Item> SCRIBING_TOOLS =
            ITEMS.register("scribing_tools", ScribingToolsItem::new);

    static {
        // Every path in this block comes from the enum constant or component itself. Two types
        // that produce the same path, here or against any literal path above, would make
        // ITEMS.register throw and abort class initialization.
        for (RunicBaubleType type : RunicBaubleType.values()) {
            RUNIC_BAUBLES.put(type, ITEMS.register(type.path(), () -> new RunicBaubleItem(type)));
        }
        // Wand components are plain items told apart only by path, and that same string is the map
        // key.
        for (WandComponent component : WandComponent.all()) {
            WAND_COMPONENTS.put(component.path(),
                    ITEMS.register(component.path(), () -> new Item(new Item.Properties())));
        }
        for (ThaumiumToolType type : ThaumiumToolType.values()) {
            THAUMIUM_TOOLS.put(type, ITEMS.register(type.path(), () -> ThaumiumTools.create(type)));
        }
        for (ThaumiumArmorType type : ThaumiumArmorType.values()) {
            THAUMIUM_ARMOR.put(type, ITEMS.register(type.path(), () -> new ThaumiumArmorItem(type)));
        }
        for (VoidEquipment.Tool type : VoidEquipment.Tool.values()) {
            VOID_TOOLS.put(type, ITEMS.register(type.path, () -> VoidTools.create(type)));
        }
        for (VoidEquipment.Armor type : VoidEquipment.Armor.values()) {
            VOID_ARMOR.put(type, ITEMS.register(type.path, () -> new VoidArmorItem(type)));
        }
        for (LootBagItem.Kind kind : LootBagItem.Kind.values()) {
            LOOT_BAGS.put(kind, ITEMS.register(kind.path, () -> new LootBagItem(kind)));
        }
        for (MundaneBaubleType type : MundaneBaubleType.values()) {
            // MundaneBaubleItem::new takes no type, so every mundane bauble is the same class and
            // the items differ only by path.
            BAUBLES.put(type, ITEMS.register(type.path(), MundaneBaubleItem::new));
        }
        for (ElementalRingType type : ElementalRingType.values()) {
            ELEMENTAL_RINGS.put(type, ITEMS.register(type.path(), () -> new ElementalRingItem(type)));
        }
        for (FoodType type : FoodType.values()) {
            // type::create is bound to each constant, so every food type supplies its own item
            // when the registry fills.
            FOODS.put(type, ITEMS.register(type.path(), type::create));
        }
        for (ClusterType type : ClusterType.values()) {
            // Clusters, nuggets and shards all register a bare Item whose Properties get
            // m_41487_(64); only their paths and the map they land in differ.
            CLUSTERS.put(type, ITEMS.register(type.path(), () -> new Item(
                    new Item.Properties().m_41487_(64))));
        }
        for (NuggetType type : NuggetType.values()) {
            NUGGETS.put(type, ITEMS.register(type.path(), () -> new Item(
                    new Item.Properties().m_41487_(64))));
        }
        for (ShardType type : ShardType.values()) {
            SHARDS.put(type, ITEMS.register(type.path(), () -> new Item(
                    new Item.Properties().m_41487_(64))));
        }
        for (MaterialType type : MaterialType.values()) {
            // Unlike the three plain families above, materials get a MaterialItem that receives
            // its type.
            MATERIALS.put(type, ITEMS.register(type.path(), () -> new MaterialItem(type)));
        }
    }

    /**
     * A private constructor keeps the class a holder of static members only.
     */
    private TCItems() {}

    /**
     * Attaches ITEMS to the given bus so that Forge runs every supplier during item registration.
     * Calling this method forces class initialization first, so every entry is queued by the time
     * the call runs. It belongs on the mod event bus during mod construction, and no lookup here
     * works until the registry event it subscribes to has fired.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * Returns the plain shard item, not the placeable cluster returned by crystal(type), though
     * both maps cover every ShardType.
     */
    public static Item shard(ShardType type) { return SHARDS.get(type).get(); }

    /**
     * Takes the exact registry path. An unknown path finds no holder and throws
     * NullPointerException.
     */
    public static Item wandComponent(String path) { return WAND_COMPONENTS.get(path).get(); }

    public static Item material(MaterialType type) { return MATERIALS.get(type).get(); }

    public static Item nugget(NuggetType type) { return NUGGETS.get(type).get(); }

    public static Item cluster(ClusterType type) { return CLUSTERS.get(type).get(); }

    public static Item food(FoodType type) { return FOODS.get(type).get(); }

    public static Item bauble(MundaneBaubleType type) { return BAUBLES.get(type).get(); }

    /**
     * Returns the concrete ElementalRingItem type, so callers need no cast.
     */
    public static ElementalRingItem elementalRing(ElementalRingType type) {
        return ELEMENTAL_RINGS.get(type).get();
    }

    /**
     * Returns the concrete RunicBaubleItem built with this type.
     */
    public static RunicBaubleItem runicBauble(RunicBaubleType type) {
        return RUNIC_BAUBLES.get(type).get();
    }

    public static Item armor(ThaumiumArmorType type) { return THAUMIUM_ARMOR.get(type).get(); }

    /**
     * Both tool lookups return items built by the ThaumiumTools and VoidTools factories, typed
     * only as Item.
     */
    public static Item tool(ThaumiumToolType type) { return THAUMIUM_TOOLS.get(type).get(); }
    public static Item voidTool(VoidEquipment.Tool type) { return VOID_TOOLS.get(type).get(); }
    public static Item voidArmor(VoidEquipment.Armor type) { return VOID_ARMOR.get(type).get(); }
    /**
     * Every loot bag kind has an entry, so the only failures are a null kind or a call before
     * registration.
     */
    public static Item lootBag(LootBagItem.Kind kind) { return LOOT_BAGS.get(kind).get(); }
}
