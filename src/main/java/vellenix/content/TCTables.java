package vellenix.content;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The plain table block and the research table built from it. The research table is the same
 * "table" block in its master/extension parts, so it has a block entity and a menu but no block.
 */
public class TCTables {

  private static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
  private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
  private static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thaumcraft");

  /**
   * TABLE is read lazily by the entity supplier, which runs after blocks are registered.
   */
  public static final RegistryObject<TableBlock> TABLE = TCTables.BLOCKS.register("table", TableBlock::new);
  public static final RegistryObject<BlockEntityType<ResearchTableBlockEntity>> TABLE_ENTITY =
      TCTables.ENTITIES.register("research_table",
          () -> BlockEntityType.Builder.m_155273_(ResearchTableBlockEntity::new, TCTables.TABLE.get()).m_58966_(null));
  public static final RegistryObject<MenuType<ResearchTableMenu>> RESEARCH_MENU =
      TCTables.MENUS.register("research_table", () -> IForgeMenuType.create(ResearchTableMenu::new));

  private TCTables() {
  }

  /**
   * Call with the mod event bus during construction, before the registries fire.
   */
  public static void register(IEventBus bus) {
    TCTables.BLOCKS.register(bus);
    TCTables.ENTITIES.register(bus);
    TCTables.MENUS.register(bus);
  }
}
