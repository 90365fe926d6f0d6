/*
 * Adapts a level and table position to ResearchTableBonuses.Environment, reporting the table's y,
 * a height from the level, a night-and-darkness test above the table, and a bonus source for the
 * block at any offset. Mod blocks are matched by class first; any other block falls through to
 * vanilla(), which maps registry id strings to sources.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.research.ResearchTableBonuses;

/** Reads the surroundings of a research table for its bonus aspects. */
public class ResearchTableEnvironment implements ResearchTableBonuses.Environment {
  private final Level level;
  private final BlockPos pos;

  public ResearchTableEnvironment(Level level, BlockPos pos) {
    this.level = level;
    this.pos = pos;
  }

  @Override
  public int tableY() {
    return pos.m_123342_();
  }

  @Override
  public int height() {
    return level.m_6042_().f_63865_();
  }

  @Override
  public boolean darkCoveredNight() {
    return !level.m_46461_() && level.m_46803_(pos.m_7494_()) < 4
        && !level.m_45527_(pos.m_7494_());
  }

  @Override
  public ResearchTableBonuses.Source at(int dx, int dy, int dz) {
    BlockPos target = pos.m_7918_(dx, dy, dz);
    // Positions failing m_46805_ give NONE without their block state being read.
    if (!level.m_46805_(target)) {
      return ResearchTableBonuses.Source.NONE;
    }

    BlockState state = level.m_8055_(target);
    Block block = state.m_60734_();
    // Legacy ore metadata 1..6 are the primal infused ores
    if (block instanceof LegacyOreBlock ore && ore.metadata() >= 1
        && ore.metadata() <= 6) {
      // Metadata is shifted down by one to index primal(): metadata 1 gives aer and 6 gives
      // perditio, each worth 20.
      return ResearchTableBonuses.Source.primal(primal(ore.metadata() - 1), 20);
    }
    // Crystal metadata is used unshifted and worth 10; BALANCED crystals skip this branch and
    // reach the later checks, ending in the registry lookup.
    if (block instanceof CrystalClusterBlock crystal && crystal.type() != ShardType.BALANCED) {
      return ResearchTableBonuses.Source.primal(primal(crystal.type().metadata()), 10);
    }
    if (block instanceof BrainJarBlock) {
      return ResearchTableBonuses.Source.brainJar();
    }
    // Class checks come before the registry lookup, so these blocks never reach vanilla().
    if (block instanceof LiquidDeathBlock || block instanceof PureWaterBlock) {
      return ResearchTableBonuses.Source.primal("aqua", 15);
    }
    if (block instanceof TallowCandleBlock) {
      return ResearchTableBonuses.Source.primal("ordo", 20);
    }

    return vanilla(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
  }

  /**
   * Maps 0..5 to the six primal tags; any other value throws, so callers must range-check first.
   */
  private static String primal(int metadata) {
    return switch (metadata) {
      case 0 -> "aer";
      case 1 -> "ignis";
      case 2 -> "aqua";
      case 3 -> "terra";
      case 4 -> "ordo";
      case 5 -> "perditio";
      default -> throw new IllegalArgumentException("Invalid legacy primal metadata");
    };
  }

  /**
   * Static and package-visible, so an id string can be mapped without a level; ids must be full
   * namespaced keys such as minecraft:water.
   */
  static ResearchTableBonuses.Source vanilla(String id) {
    return switch (id) {
      case "minecraft:bookshelf" -> ResearchTableBonuses.Source.bookshelf();
      case "minecraft:fire", "minecraft:lava" -> ResearchTableBonuses.Source.primal("ignis", 20);
      case "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:podzol", "minecraft:farmland" ->
          ResearchTableBonuses.Source.primal("terra", 20);
      case "minecraft:water" -> ResearchTableBonuses.Source.primal("aqua", 15);
      // Every id listed here gives ordo worth 20.
      case "minecraft:rail", "minecraft:activator_rail", "minecraft:detector_rail",
          "minecraft:powered_rail", "minecraft:ladder", "minecraft:lever", "minecraft:redstone_wire",
          "minecraft:repeater", "minecraft:comparator", "minecraft:piston",
          "minecraft:sticky_piston", "minecraft:piston_head", "minecraft:moving_piston",
          "minecraft:stone_button", "minecraft:oak_button", "minecraft:torch",
          "minecraft:wall_torch", "minecraft:redstone_torch", "minecraft:redstone_wall_torch",
          "minecraft:tripwire", "minecraft:tripwire_hook", "minecraft:flower_pot",
          "minecraft:potted_dandelion", "minecraft:potted_poppy", "minecraft:potted_blue_orchid",
          "minecraft:potted_allium", "minecraft:potted_azure_bluet",
          "minecraft:potted_red_tulip", "minecraft:potted_orange_tulip",
          "minecraft:potted_white_tulip", "minecraft:potted_pink_tulip",
          "minecraft:potted_oxeye_daisy", "minecraft:potted_oak_sapling",
          "minecraft:potted_spruce_sapling", "minecraft:potted_birch_sapling",
          "minecraft:potted_jungle_sapling", "minecraft:potted_acacia_sapling",
          "minecraft:potted_dark_oak_sapling", "minecraft:potted_red_mushroom",
          "minecraft:potted_brown_mushroom", "minecraft:potted_cactus",
          "minecraft:potted_dead_bush", "minecraft:potted_fern",
          "minecraft:skeleton_skull", "minecraft:skeleton_wall_skull",
          "minecraft:wither_skeleton_skull", "minecraft:wither_skeleton_wall_skull",
          "minecraft:zombie_head", "minecraft:zombie_wall_head",
          "minecraft:player_head", "minecraft:player_wall_head",
          "minecraft:creeper_head", "minecraft:creeper_wall_head" ->
          ResearchTableBonuses.Source.primal("ordo", 20);
      // Any id not listed, modded ones included, gives NONE.
      default -> ResearchTableBonuses.Source.NONE;
    };
  }
}
