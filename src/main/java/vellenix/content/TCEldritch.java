/*
 * Declares and registers the eldritch content under the thaumcraft namespace: a level key, items,
 * blocks with their block items, and block entity types. All of them are queued on three deferred
 * registers, which register(bus) attaches to the given event bus. The static initialiser runs
 * once, creating the registry handles and filling the armour map and the loot list. Most blocks go
 * through block(), which also queues an item of the same name, while the door barrier, portal,
 * void and field are registered as blocks only. armor() and loot() resolve handles from those
 * collections, and isDevice() classifies any block by its registry name.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCEldritch {

   public static final ResourceKey<Level> OUTER_LANDS = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse("thaumcraft:outer_lands"));
   /**
    * The three registers only queue suppliers; entries are built after register(bus) has attached
    * them and the bus fires the matching registry events.
    */
   private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
   private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");
   private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
   public static final RegistryObject<Item> ELDRITCH_EYE = ITEMS.register("eldritch_eye", () -> new EldritchObjectItem(false));
   public static final RegistryObject<Item> RUNED_TABLET = ITEMS.register("runed_tablet", () -> new EldritchObjectItem(true));
   public static final RegistryObject<Item> OBELISK_PLACER = ITEMS.register("obelisk_placer", ObeliskPlacerItem::new);
   public static final RegistryObject<Item> CRIMSON_RITES = ITEMS.register("crimson_rites", CrimsonRitesItem::new);
   public static final RegistryObject<Item> CRIMSON_SWORD = ITEMS.register("crimson_sword", CrimsonSwordItem::new);
   /**
    * Filled in the static initialiser with one registered item for each CultistEquipment.Armor
    * value; armor() reads it.
    */
   private static final EnumMap<CultistEquipment.Armor, RegistryObject<CultistArmorItem>> ARMOR = new EnumMap<>(CultistEquipment.Armor.class);
   public static final RegistryObject<EldritchMonumentBlock> ALTAR;
   public static final RegistryObject<EldritchMonumentBlock> OBELISK;
   public static final RegistryObject<EldritchMonumentBlock> OBELISK_SEGMENT;
   public static final RegistryObject<EldritchMonumentBlock> CAP;
   public static final RegistryObject<BlockEntityType<EldritchMonumentBlockEntity>> MONUMENT_ENTITY;
   public static final RegistryObject<EldritchDoorBarrierBlock> DOOR_BARRIER;
   public static final RegistryObject<EldritchPortalBlock> PORTAL;
   public static final RegistryObject<BlockEntityType<EldritchPortalBlockEntity>> PORTAL_ENTITY;
   public static final RegistryObject<EldritchLockBlock> LOCK;
   public static final RegistryObject<BlockEntityType<EldritchLockBlockEntity>> LOCK_ENTITY;
   public static final RegistryObject<EldritchCrystalBlock> CRYSTAL;
   public static final RegistryObject<BlockEntityType<EldritchCrystalBlockEntity>> CRYSTAL_ENTITY;
   public static final RegistryObject<Block> OBSIDIAN_TILE;
   public static final RegistryObject<Block> STONE;
   public static final RegistryObject<EldritchDecorBlock> GLOWING_STONE;
   public static final RegistryObject<EldritchDecorBlock> GLYPHED_STONE;
   public static final RegistryObject<EldritchDecorBlock> CARVED_STONE;
   public static final RegistryObject<Block> DOOR_FRAME;
   public static final RegistryObject<Block> ROCK;
   public static final RegistryObject<Block> NONSPAWNING_STONE;
   public static final RegistryObject<Block> CRUST;
   public static final RegistryObject<Block> PEDESTAL_STONE;
   public static final RegistryObject<StairBlock> STAIRS;
   public static final RegistryObject<SlabBlock> SLAB;
   public static final RegistryObject<EldritchVoidBlock> VOID;
   public static final RegistryObject<BlockEntityType<EldritchVoidBlockEntity>> VOID_ENTITY;
   public static final RegistryObject<EldritchFieldBlock> FIELD;
   public static final RegistryObject<EldritchTrapBlock> TRAP;
   public static final RegistryObject<EldritchCrabSpawnerBlock> CRAB_SPAWNER;
   public static final RegistryObject<BlockEntityType<EldritchCrabSpawnerBlockEntity>> CRAB_SPAWNER_ENTITY;
   public static final RegistryObject<BlockEntityType<EldritchTrapBlockEntity>> TRAP_ENTITY;
   /**
    * Filled by the nested loop at the end of the static initialiser, and loot() indexes into it by
    * insertion order.
    */
   private static final List<RegistryObject<EldritchLootBlock>> LOOT;


   /**
    * Resolves the handle stored for this armour piece. The static initialiser puts every enum
    * value in the map, but get() only succeeds once the item registry has been filled.
    */
   public static CultistArmorItem armor(CultistEquipment.Armor armor) {
      return(CultistArmorItem)((RegistryObject)ARMOR.get(armor)).get();
   }

   /**
    * Returns true only when the block's registry name is in the thaumcraft namespace and its path
    * is one of the eleven listed names; a null key gives false. Crystal, plain stone, stairs,
    * slab, the loot blocks and the item-less blocks are not listed, so they are not devices.
    */
   public static boolean isDevice(Block block) {
      ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
      return key != null && key.m_135827_().equals("thaumcraft") && Set.of("eldritch_altar", "eldritch_obelisk", "eldritch_obelisk_segment", "eldritch_cap", "eldritch_glowing_stone", "eldritch_glyphed_stone", "eldritch_carved_stone", "eldritch_door_frame", "eldritch_lock", "eldritch_crab_spawner", "eldritch_rune_trap").contains(key.m_135815_());
   }

   /**
    * Maps a kind and tier to a block. For example, crate=true and rarity=2 give index 3 + 2 = 5,
    * the handle registered as loot_crate_2, while crate=false and rarity=0 give index 0,
    * loot_urn_0.
    */
   public static EldritchLootBlock loot(boolean crate, int rarity) {
      // An out-of-range rarity would otherwise index into the other kind (urn with 3 gives index
      // 3, a crate) or past the list, so it is rejected before the lookup.
      if(rarity >= 0 && rarity <= 2) {
         // urns occupy slots 0-2, crates 3-5
         return(EldritchLootBlock)((RegistryObject)LOOT.get((crate?3:0) + rarity)).get();
      } else {
         throw new IllegalArgumentException("Invalid loot rarity");
      }
   }

   /**
    * Builds a new property set on each call, so the non-spawning stone and the crust can chain
    * their own settings onto it without changing the other stone blocks.
    */
   private static BlockBehaviour.Properties stone() {
      return BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 10.0F).m_60918_(SoundType.f_56742_);
   }

   /**
    * Registers the block and an item under the same name, then returns the block handle. The item
    * supplier resolves the block only when items are built, which is after blocks. Monument,
    * crystal and crab spawner blocks get an EldritchRenderedBlockItem; every other block gets a
    * plain BlockItem with default properties.
    */
   private static <T extends Block> RegistryObject<T> block(String name, Supplier<T> factory) {
      RegistryObject<T> block = BLOCKS.register(name, factory);
      ITEMS.register(name, () -> {
         return!(block.get() instanceof EldritchMonumentBlock) && !(block.get() instanceof EldritchCrystalBlock) && !(block.get() instanceof EldritchCrabSpawnerBlock)?new BlockItem((Block)block.get(), new Item.Properties()):new EldritchRenderedBlockItem((Block)block.get());
      });
      return block;
   }

   /**
    * Entries queued on the three registers are only created once they have been attached here.
    */
   public static void register(IEventBus bus) {
      BLOCKS.register(bus);
      ITEMS.register(bus);
      BLOCK_ENTITIES.register(bus);
   }

   private TCEldritch() {
   }

   /**
    * Returns false for every state, position and entity type; it is the predicate given to the
    * door frame's properties.
    */
   private static boolean noSpawnsOnDoorFrame(BlockState state, BlockGetter world, BlockPos pos, EntityType<?> type) {
      return false;
   }

   private static boolean noSpawnsOnStone(BlockState state, BlockGetter world, BlockPos pos, EntityType<?> type) {
      return false;
   }

   static {
      // Registers one item per armour value under that value's path. The enhanced for loop gives
      // each iteration a fresh variable, so each lambda captures its own value.
      for(CultistEquipment.Armor armor : CultistEquipment.Armor.values()) {
         ARMOR.put(armor, ITEMS.register(armor.path, () -> {
            return new CultistArmorItem(armor);
         }));
      }

      ALTAR = block("eldritch_altar", () -> {
         return new EldritchMonumentBlock(EldritchMonumentBlock.Kind.ALTAR);
      });
      OBELISK = block("eldritch_obelisk", () -> {
         return new EldritchMonumentBlock(EldritchMonumentBlock.Kind.OBELISK);
      });
      OBELISK_SEGMENT = block("eldritch_obelisk_segment", () -> {
         return new EldritchMonumentBlock(EldritchMonumentBlock.Kind.SEGMENT);
      });
      CAP = block("eldritch_cap", () -> {
         return new EldritchMonumentBlock(EldritchMonumentBlock.Kind.CAP);
      });
      // The block handles are resolved inside the supplier, so they are read only when the type is
      // built, not while this initialiser runs.
      MONUMENT_ENTITY = BLOCK_ENTITIES.register("eldritch_monument", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchMonumentBlockEntity::new, new Block[]{(Block)ALTAR.get(), (Block)OBELISK.get(), (Block)CAP.get()}).m_58966_(null);
      });
      // Registered directly on BLOCKS, so unlike the blocks made through block(), the barrier,
      // portal, void and field get no item.
      DOOR_BARRIER = BLOCKS.register("eldritch_door_barrier", EldritchDoorBarrierBlock::new);
      PORTAL = BLOCKS.register("eldritch_portal", EldritchPortalBlock::new);
      PORTAL_ENTITY = BLOCK_ENTITIES.register("eldritch_portal", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchPortalBlockEntity::new, new Block[]{(Block)PORTAL.get()}).m_58966_(null);
      });
      LOCK = block("eldritch_lock", EldritchLockBlock::new);
      LOCK_ENTITY = BLOCK_ENTITIES.register("eldritch_lock", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchLockBlockEntity::new, new Block[]{(Block)LOCK.get()}).m_58966_(null);
      });
      CRYSTAL = block("eldritch_crystal", EldritchCrystalBlock::new);
      CRYSTAL_ENTITY = BLOCK_ENTITIES.register("eldritch_crystal", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchCrystalBlockEntity::new, new Block[]{(Block)CRYSTAL.get()}).m_58966_(null);
      });
      OBSIDIAN_TILE = block("obsidian_tile", () -> {
         return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(30.0F, 999.0F).m_60918_(SoundType.f_56742_));
      });
      STONE = block("eldritch_stone", () -> {
         return new Block(stone());
      });
      GLOWING_STONE = block("eldritch_glowing_stone", () -> {
         return new EldritchDecorBlock(EldritchDecorBlock.Kind.GLOWING);
      });
      GLYPHED_STONE = block("eldritch_glyphed_stone", () -> {
         return new EldritchDecorBlock(EldritchDecorBlock.Kind.GLYPHED);
      });
      CARVED_STONE = block("eldritch_carved_stone", () -> {
         return new EldritchDecorBlock(EldritchDecorBlock.Kind.CARVED);
      });
      DOOR_FRAME = block("eldritch_door_frame", () -> {
         // Along with its other settings, the door frame gets the always-false predicate and a
         // per-state function that returns 12 for every state.
         return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, Float.MAX_VALUE).m_60955_().m_60918_(SoundType.f_56742_).m_60953_((state) -> {
            return 12;
         }).m_60922_(TCEldritch::noSpawnsOnDoorFrame));
      });
      ROCK = block("eldritch_rock", () -> {
         return new Block(stone());
      });
      NONSPAWNING_STONE = block("eldritch_stone_nonspawning", () -> {
         // Plain stone properties plus a predicate that returns false for every input.
         return new Block(stone().m_60922_(TCEldritch::noSpawnsOnStone));
      });
      CRUST = block("eldritch_crust", () -> {
         return new Block(stone().m_60953_((state) -> {
            return 4;
         }));
      });
      PEDESTAL_STONE = block("eldritch_pedestal_stone", () -> {
         return new Block(stone());
      });
      STAIRS = block("eldritch_stairs", () -> {
         // The base state is read through a supplier, so STONE is resolved only when the stair
         // asks for it, not when the stair block is constructed.
         return new StairBlock(() -> {
            return STONE.get().m_49966_();
         }, stone());
      });
      SLAB = block("eldritch_slab", () -> {
         return new SlabBlock(stone());
      });
      VOID = BLOCKS.register("eldritch_void", EldritchVoidBlock::new);
      VOID_ENTITY = BLOCK_ENTITIES.register("eldritch_void", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchVoidBlockEntity::new, new Block[]{(Block)VOID.get()}).m_58966_(null);
      });
      FIELD = BLOCKS.register("eldritch_field", EldritchFieldBlock::new);
      TRAP = block("eldritch_rune_trap", EldritchTrapBlock::new);
      CRAB_SPAWNER = block("eldritch_crab_spawner", EldritchCrabSpawnerBlock::new);
      CRAB_SPAWNER_ENTITY = BLOCK_ENTITIES.register("eldritch_crab_spawner", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchCrabSpawnerBlockEntity::new, new Block[]{(Block)CRAB_SPAWNER.get()}).m_58966_(null);
      });
      TRAP_ENTITY = BLOCK_ENTITIES.register("eldritch_rune_trap", () -> {
         return BlockEntityType.Builder.m_155273_(EldritchTrapBlockEntity::new, new Block[]{(Block)TRAP.get()}).m_58966_(null);
      });
      LOOT = new ArrayList<>();

      // Registers loot_urn_0 to loot_urn_2, then loot_crate_0 to loot_crate_2, adding each block
      // handle to LOOT in that order. tier copies the counter because the lambdas need an
      // effectively final value.
      for(boolean crate : new boolean[]{false, true}) {
         for(int rarity = 0; rarity < 3; ++rarity) {
            int tier = rarity;
            String name = (crate?"loot_crate_":"loot_urn_") + rarity;
            RegistryObject<EldritchLootBlock> block = BLOCKS.register(name, () -> {
               return new EldritchLootBlock(crate, tier);
            });
            LOOT.add(block);
            ITEMS.register(name, () -> {
               // Item rarity follows the tier: 0 is common, 1 is uncommon and any other value is
               // rare. Crates use LegacyWoodBlockItem and urns a plain BlockItem, both with these
               // properties.
               Item.Properties properties = (new Item.Properties()).m_41497_(tier == 0?Rarity.COMMON:(tier == 1?Rarity.UNCOMMON:Rarity.RARE));
               return crate?new LegacyWoodBlockItem((Block)block.get(), properties):new BlockItem((Block)block.get(), properties);
            });
         }
      }

   }
}
