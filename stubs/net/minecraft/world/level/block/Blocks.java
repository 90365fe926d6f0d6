// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds the game's block instances as static fields built in declaration order, and Block's
 * constructor appends each one's states to the shared id list, so that order fixes their relative
 * state ids. Fields given an id also go into the Forge block registry. The static block then
 * registers further ids before the alias fields at the end are set.
 */
public class Blocks {
    private static BlockBehaviour.Properties p() { return BlockBehaviour.Properties.m_284310_(); }
    // A field that stands for one of the game's blocks is the block registered under the game's id when the game boots
    // (Bootstrap); the others stay unregistered.
    private static <B extends Block> B block(String id, B block) { ForgeRegistries.BLOCKS.register(id, block); return block; }

    /**
     * The fluid supplier gives null, so this water block has no fluid behind it, unlike the
     * game's, which is backed by the water fluid.
     */
    public static final LiquidBlock f_49990_ = block("water", new LiquidBlock(() -> null, p()));
    public static final LiquidBlock f_49991_ = block("lava", new LiquidBlock(() -> null, p()));
    public static final Block f_49992_ = new Block(p());
    public static final Block f_49993_ = new Block(p());
    public static final Block f_49994_ = new Block(p());
    public static final Block f_49995_ = new Block(p());
    public static final Block f_49996_ = new Block(p());
    public static final Block f_49997_ = new Block(p());
    public static final RotatedPillarBlock f_49999_ = block("oak_log", new RotatedPillarBlock(p()));
    public static final Block f_50000_ = new Block(p());
    public static final Block f_50001_ = new Block(p());
    public static final Block f_50002_ = new Block(p());
    public static final Block f_50003_ = new Block(p());
    public static final Block f_50004_ = new Block(p());
    /**
     * A plain Block here, while the game's stripped oak log is a rotated pillar like oak_log.
     */
    public static final Block f_50010_ = block("stripped_oak_log", new Block(p()));
    public static final Block f_50011_ = new Block(p());
    public static final Block f_50012_ = new Block(p());
    public static final Block f_50013_ = new Block(p());
    public static final Block f_50014_ = new Block(p());
    public static final Block f_50015_ = new Block(p());
    public static final AirBlock f_50016_ = block("air", new AirBlock(p()));
    /**
     * A plain Block here, while the game's sticky piston is a PistonBaseBlock built as sticky,
     * like the non-sticky piston below.
     */
    public static final Block f_50032_ = block("sticky_piston", new Block(p()));
    public static final Block f_50033_ = new Block(p());
    public static final Block f_50034_ = new Block(p());
    public static final Block f_50035_ = new Block(p());
    public static final Block f_50036_ = new Block(p());
    public static final PistonBaseBlock f_50039_ = block("piston", new PistonBaseBlock(false, p()));
    /**
     * A plain Block here, as is moving_piston, while the game uses dedicated piston head and
     * moving piston classes.
     */
    public static final Block f_50040_ = block("piston_head", new Block(p()));
    public static final Block f_50043_ = new Block(p());
    public static final Block f_50050_ = new Block(p());
    public static final Block f_50058_ = block("glass", new Block(p()));
    public static final Block f_50059_ = new Block(p());
    public static final Block f_50060_ = new Block(p());
    public static final Block f_50062_ = new Block(p());
    public static final Block f_50064_ = new Block(p());
    public static final Block f_50065_ = new Block(p());
    public static final Block f_50069_ = block("stone", new Block(p()));
    public static final Block f_50072_ = new Block(p());
    public static final Block f_50073_ = new Block(p());
    public static final Block f_50074_ = new Block(p());
    public static final Block f_50075_ = block("iron_block", new Block(p()));
    public static final Block f_50077_ = new Block(p());
    public static final Block f_50078_ = new Block(p());
    public static final Block f_50079_ = new Block(p());
    public static final Block f_50080_ = block("obsidian", new Block(p()));
    public static final Block f_50081_ = block("torch", new Block(p()));
    public static final Block f_50083_ = new Block(p());
    public static final Block f_50085_ = new Block(p());
    public static final ChestBlock f_50087_ = new ChestBlock(p());
    public static final Block f_50089_ = new Block(p());
    public static final Block f_50090_ = new Block(p());
    public static final Block f_50091_ = new Block(p());
    public static final CropBlock f_50092_ = new CropBlock(p());
    public static final Block f_50093_ = block("farmland", new Block(p()));
    public static final FurnaceBlock f_50094_ = block("furnace", new FurnaceBlock(p()));
    public static final Block f_50108_ = new Block(p());
    public static final Block f_50110_ = block("moving_piston", new Block(p()));
    public static final Block f_50111_ = new Block(p());
    public static final Block f_50112_ = new Block(p());
    public static final Block f_50113_ = new Block(p());
    public static final Block f_50114_ = new Block(p());
    public static final Block f_50115_ = new Block(p());
    public static final Block f_50116_ = new Block(p());
    public static final Block f_50117_ = new Block(p());
    public static final Block f_50118_ = new Block(p());
    public static final Block f_50119_ = new Block(p());
    public static final Block f_50120_ = new Block(p());
    public static final Block f_50125_ = new Block(p());
    public static final Block f_50126_ = new Block(p());
    public static final Block f_50127_ = new Block(p());
    public static final CactusBlock f_50128_ = new CactusBlock(p());
    public static final Block f_50129_ = new Block(p());
    public static final SugarCaneBlock f_50130_ = new SugarCaneBlock(p());
    public static final Block f_50131_ = new Block(p());
    public static final Block f_50132_ = new Block(p());
    public static final Block f_50133_ = new Block(p());
    public static final Block f_50134_ = new Block(p());
    public static final Block f_50135_ = new Block(p());
    public static final Block f_50141_ = new Block(p());
    public static final Block f_50142_ = new Block(p());
    public static final CarvedPumpkinBlock f_50143_ = new CarvedPumpkinBlock(p());
    public static final CarvedPumpkinBlock f_50144_ = new CarvedPumpkinBlock(p());
    public static final Block f_50155_ = new Block(p());
    public static final Block f_50157_ = new Block(p());
    public static final LeverBlock f_50164_ = new LeverBlock(p());
    public static final Block f_50166_ = new Block(p());
    public static final Block f_50173_ = new Block(p());
    public static final Block f_50174_ = new Block(p());
    public static final Block f_50180_ = new Block(p());
    public static final Block f_50181_ = new Block(p());
    public static final Block f_50182_ = new Block(p());
    public static final Block f_50183_ = block("iron_bars", new Block(p()));
    public static final Block f_50185_ = new Block(p());
    public static final Block f_50186_ = new Block(p());
    public static final VineBlock f_50191_ = new VineBlock(p());
    public static final Block f_50195_ = block("mycelium", new Block(p()));
    public static final Block f_50196_ = new Block(p());
    public static final Block f_50197_ = block("nether_bricks", new Block(p()));
    public static final Block f_50198_ = new Block(p());
    public static final NetherWartBlock f_50200_ = new NetherWartBlock(p());
    public static final Block f_50216_ = block("oak_trapdoor", new Block(p()));
    public static final Block f_50222_ = new Block(p());
    public static final Block f_50225_ = new Block(p());
    public static final Block f_50256_ = new Block(p());
    public static final Block f_50257_ = new Block(p());
    public static final Block f_50259_ = new Block(p());
    public static final RedstoneLampBlock f_50261_ = new RedstoneLampBlock(p());
    public static final Block f_50262_ = new Block(p());
    public static final Block f_50268_ = new Block(p());
    /**
     * These skull and head ids are plain Blocks with no rotation or facing state, while the game
     * uses skull and wall skull classes.
     */
    public static final Block f_50310_ = block("skeleton_skull", new Block(p()));
    public static final Block f_50311_ = block("skeleton_wall_skull", new Block(p()));
    public static final Block f_50312_ = block("wither_skeleton_skull", new Block(p()));
    public static final Block f_50313_ = block("wither_skeleton_wall_skull", new Block(p()));
    public static final Block f_50314_ = block("zombie_head", new Block(p()));
    public static final Block f_50315_ = block("zombie_wall_head", new Block(p()));
    public static final Block f_50316_ = block("player_head", new Block(p()));
    public static final Block f_50317_ = block("player_wall_head", new Block(p()));
    public static final Block f_50318_ = block("creeper_head", new Block(p()));
    public static final Block f_50319_ = block("creeper_wall_head", new Block(p()));
    public static final Block f_50320_ = new Block(p());
    public static final Block f_50324_ = block("damaged_anvil", new Block(p()));
    public static final Block f_50325_ = new Block(p());
    public static final Block f_50329_ = new Block(p());
    public static final Block f_50330_ = new Block(p());
    public static final HopperBlock f_50332_ = block("hopper", new HopperBlock(p()));
    public static final Block f_50335_ = block("hay_block", new Block(p()));
    public static final Block f_50354_ = new Block(p());
    public static final DoublePlantBlock f_50359_ = new DoublePlantBlock(p());
    public static final DoublePlantBlock f_50360_ = new DoublePlantBlock(p());
    public static final Block f_50398_ = new Block(p());
    public static final BannerBlock f_50428_ = new BannerBlock(p());
    /**
     * A plain Block with no snowy state, unlike the game's grass block.
     */
    public static final Block f_50440_ = block("grass_block", new Block(p()));
    public static final Block f_50444_ = new Block(p());
    public static final Block f_50446_ = new Block(p());
    public static final Block f_50493_ = block("dirt", new Block(p()));
    public static final Block f_50546_ = block("coarse_dirt", new Block(p()));
    public static final Block f_50599_ = block("podzol", new Block(p()));
    public static final Block f_50652_ = new Block(p());
    /**
     * A plain Block here, without the lit, facing and other states of the game's campfire.
     */
    public static final Block f_50683_ = block("campfire", new Block(p()));
    public static final Block f_50705_ = new Block(p());
    public static final Block f_50746_ = new Block(p());
    public static final Block f_50752_ = new Block(p());
    public static final Block f_152468_ = new Block(p());
    public static final Block f_152476_ = new Block(p());
    public static final Block f_152477_ = new Block(p());
    public static final Block f_152481_ = block("dirt_path", new Block(p()));
    public static final Block f_152503_ = block("exposed_copper", new Block(p()));
    public static final Block f_152504_ = block("copper_block", new Block(p()));
    public static final Block f_152549_ = block("rooted_dirt", new Block(p()));
    public static final Block f_152550_ = block("deepslate", new Block(p()));
    public static final Block f_152571_ = block("waxed_copper_block", new Block(p()));
    public static final Block f_220855_ = block("sculk", new Block(p()));
    public static final Block f_220857_ = new Block(p());
    public static final Block f_260630_ = new Block(p());
    public static final Block f_271115_ = new Block(p());
    public static final Block f_271170_ = new Block(p());
    public static final Block f_271304_ = new Block(p());

    // The game's other blocks that the mod's data names (the excavation focus's materials), registered under their ids as
    // plain blocks when the game boots.
    static {
        // Each id becomes a plain Block with only a default state, so slabs, stairs, walls and the
        // spawner lack the shapes, states and behaviour they have in the game.
        for (String id : ("bedrock black_terracotta blue_terracotta brick_slab brick_stairs bricks brown_terracotta"
                + " chiseled_quartz_block chiseled_sandstone chiseled_stone_bricks coal_block coal_ore cobblestone"
                + " cobblestone_slab cobblestone_stairs cobblestone_wall cracked_stone_bricks cut_sandstone"
                + " cyan_terracotta diamond_ore dispenser dropper emerald_ore enchanting_table end_portal_frame"
                + " end_stone ender_chest gold_ore gravel gray_terracotta green_terracotta iron_ore lapis_ore"
                + " light_blue_terracotta light_gray_terracotta lime_terracotta magenta_terracotta mossy_cobblestone"
                + " mossy_cobblestone_wall mossy_stone_bricks nether_brick_fence nether_brick_slab nether_brick_stairs"
                + " nether_quartz_ore netherrack orange_terracotta petrified_oak_slab pink_terracotta purple_terracotta"
                + " quartz_block quartz_pillar quartz_slab quartz_stairs red_sand red_terracotta redstone_ore sand"
                + " sandstone sandstone_slab sandstone_stairs smooth_quartz smooth_sandstone smooth_stone"
                + " smooth_stone_slab soul_sand spawner stone_brick_slab stone_brick_stairs stone_bricks"
                + " stone_pressure_plate terracotta white_terracotta yellow_terracotta").split(" "))
            ForgeRegistries.BLOCKS.register(id, new Block(p()));
    }

    public static final AirBlock AIR = f_50016_;
    public static final CarvedPumpkinBlock CARVED_PUMPKIN = f_50143_;
    public static final Block COBWEB = f_50033_;
    public static final Block ICE = f_50126_;
    public static final CarvedPumpkinBlock JACK_O_LANTERN = f_50144_;
    public static final Block MELON = f_50186_;
    public static final Block PUMPKIN = f_50133_;
    public static final VineBlock VINE = f_50191_;
}
