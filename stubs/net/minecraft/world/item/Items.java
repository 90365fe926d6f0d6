// Stand-in for Minecraft's net.minecraft.world.item.Items: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    private static Item item() { return new Item(new Item.Properties()); }
    // A field that stands for one of the game's items is the item registered under the game's id when the game boots (Bootstrap).
    private static Item item(String id) { return item(id, item()); }
    private static Item item(String id, Item item) { ForgeRegistries.ITEMS.register(id, item); return item; }
    /**
     * Plain item, not a BlockItem as in Minecraft, so it places no block; the same goes for other
     * block ids here given only an id, such as sand, glass, stone, slabs and planks.
     */
    public static final Item f_150964_ = item("deepslate_iron_ore");
    public static final Item f_150965_ = item();
    public static final Item f_150966_ = item();
    public static final Item f_150967_ = item();
    public static final Item f_151033_ = item();
    public static final Item f_151050_ = item("raw_iron");
    public static final Item f_151051_ = item();
    public static final Item f_151052_ = item("copper_ingot");
    public static final Item f_151053_ = item();
    public static final Item f_151058_ = item();
    public static final Item f_220179_ = item();
    public static final Item f_220194_ = item();
    public static final Item f_220224_ = item("echo_shard");
    public static final Item f_271090_ = item("cherry_log");
    public static final Item f_271154_ = item();
    public static final Item f_41830_ = item("sand");
    public static final Item f_41833_ = item();
    public static final Item f_41834_ = item();
    public static final Item f_41837_ = item();
    public static final Item f_41852_ = item("air");
    public static final Item f_41855_ = item();
    public static final Item f_41869_ = item();
    public static final Item f_41870_ = item();
    public static final Item f_41871_ = item();
    public static final Item f_41872_ = item();
    public static final Item f_41873_ = item();
    public static final Item f_41874_ = item();
    public static final Item f_41875_ = item();
    public static final Item f_41876_ = item();
    public static final Item f_41877_ = item();
    public static final Item f_41878_ = item();
    public static final Item f_41890_ = item();
    public static final Item f_41904_ = item("glass");
    public static final Item f_41905_ = item("stone");
    public static final Item f_41912_ = item();
    public static final Item f_41913_ = item();
    public static final Item f_41914_ = item("oak_slab");
    public static final Item f_41915_ = item("spruce_slab");
    public static final Item f_41916_ = item("birch_slab");
    public static final Item f_41917_ = item("jungle_slab");
    public static final Item f_41918_ = item("acacia_slab");
    public static final Item f_41919_ = item("dark_oak_slab");
    public static final Item f_41922_ = item();
    public static final Item f_41932_ = item();
    public static final Item f_41933_ = item();
    public static final Item f_41934_ = item();
    public static final Item f_41935_ = item();
    public static final Item f_41936_ = item();
    public static final Item f_41937_ = item();
    public static final Item f_41938_ = item();
    public static final Item f_41939_ = item();
    public static final Item f_41952_ = item();
    public static final Item f_41999_ = item("obsidian", new BlockItem(Blocks.f_50080_, new Item.Properties()));
    public static final Item f_42010_ = item();
    public static final Item f_42025_ = item();
    public static final Item f_42027_ = item("glass_pane");
    public static final Item f_42056_ = item();
    public static final Item f_42095_ = item();
    public static final Item f_42127_ = item("barrier");
    public static final Item f_42146_ = item("anvil");
    public static final Item f_42148_ = item("damaged_anvil");
    public static final Item f_42153_ = item();
    public static final Item f_42157_ = item();
    public static final Item f_42174_ = item();
    public static final Item f_42190_ = item();
    public static final Item f_42263_ = item();
    public static final Item f_42329_ = item("dirt", new BlockItem(Blocks.f_50493_, new Item.Properties()));
    /**
     * Plain item without durability or attack damage; Minecraft's iron sword is a sword with 250
     * durability, and its diamond axe below an axe with 1561.
     */
    public static final Item f_42383_ = item("iron_sword");
    public static final Item f_42385_ = item();
    public static final Item f_42386_ = item();
    public static final Item f_42388_ = item();
    public static final Item f_42389_ = item();
    public static final Item f_42390_ = item();
    public static final Item f_42391_ = item("diamond_axe");
    public static final Item f_42392_ = item();
    public static final Item f_42398_ = item("stick");
    public static final Item f_42401_ = item("string");
    public static final Item f_42402_ = item("feather");
    public static final Item f_42403_ = item();
    public static final Item f_42404_ = item();
    public static final Item f_42406_ = item();
    public static final Item f_42407_ = item();
    public static final Item f_42408_ = item();
    public static final Item f_42410_ = item();
    public static final Item f_42411_ = item("bow", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42412_ = item();
    public static final Item f_42413_ = item("coal");
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42418_ = item("netherite_ingot");
    public static final Item f_42425_ = item();
    public static final Item f_42427_ = item();
    public static final Item f_42428_ = item();
    public static final Item f_42430_ = item();
    public static final Item f_42432_ = item();
    public static final Item f_42433_ = item();
    public static final Item f_42436_ = item();
    public static final Item f_42437_ = item();
    /**
     * Stacks to 64 here; Minecraft's empty bucket stacks to 16, and its water bucket stacks to 1
     * and leaves an empty bucket behind in crafting.
     */
    public static final Item f_42446_ = item("bucket", new BucketItem(Fluids.f_76191_, new Item.Properties()));
    public static final Item f_42447_ = item("water_bucket", new BucketItem(Fluids.f_76193_, new Item.Properties()));
    public static final Item f_42451_ = item();
    public static final Item f_42454_ = item("leather");
    public static final Item f_42461_ = item("clay_ball");
    public static final Item f_42462_ = item();
    public static final Item f_42463_ = item();
    public static final Item f_42464_ = item();
    public static final Item f_42465_ = item();
    public static final Item f_42466_ = item();
    public static final Item f_42467_ = item();
    public static final Item f_42468_ = item();
    public static final Item f_42469_ = item();
    public static final Item f_42470_ = item();
    public static final Item f_42471_ = item();
    public static final Item f_42472_ = item();
    public static final Item f_42473_ = item();
    public static final Item f_42474_ = item();
    public static final Item f_42475_ = item();
    public static final Item f_42476_ = item();
    public static final Item f_42477_ = item();
    public static final Item f_42478_ = item();
    public static final Item f_42479_ = item();
    public static final Item f_42484_ = item();
    public static final Item f_42494_ = item();
    public static final Item f_42497_ = item("red_dye");
    public static final Item f_42498_ = item("black_dye");
    public static final Item f_42499_ = item();
    public static final Item f_42500_ = item("bone");
    public static final Item f_42501_ = item("sugar");
    public static final Item f_42516_ = item("paper");
    public static final Item f_42517_ = item("book");
    public static final Item f_42518_ = item("slime_ball");
    public static final Item f_42522_ = item();
    public static final Item f_42523_ = item();
    public static final Item f_42525_ = item();
    /**
     * These four fish and rotten_flesh below carry no food properties here, so they can't be
     * eaten, unlike in Minecraft.
     */
    public static final Item f_42526_ = item("cod");
    public static final Item f_42527_ = item("salmon");
    public static final Item f_42528_ = item("tropical_fish");
    public static final Item f_42529_ = item("pufferfish");
    public static final Item f_42530_ = item();
    public static final Item f_42531_ = item();
    public static final Item f_42532_ = item("ink_sac");
    public static final Item f_42533_ = item();
    public static final Item f_42534_ = item();
    public static final Item f_42535_ = item("white_dye");
    public static final Item f_42572_ = item();
    public static final Item f_42573_ = item("filled_map");
    public static final Item f_42574_ = item("shears");
    public static final Item f_42579_ = item();
    public static final Item f_42583_ = item("rotten_flesh");
    /**
     * Stacks to 64 here, where Minecraft's ender pearls stack to 16 and are thrown on use.
     */
    public static final Item f_42584_ = item("ender_pearl");
    public static final Item f_42587_ = item("gold_nugget");
    /**
     * Stacks to 64 and has no potion behavior; Minecraft's potions, including the splash and
     * lingering ones below, stack to 1.
     */
    public static final Item f_42589_ = item("potion");
    public static final Item f_42590_ = item("glass_bottle");
    public static final Item f_42591_ = item();
    public static final Item f_42593_ = item("blaze_powder");
    public static final Item f_42594_ = item();
    public static final Item f_42613_ = item();
    public static final Item f_42616_ = item();
    public static final Item f_42620_ = item();
    public static final Item f_42647_ = item("oak_planks");
    public static final Item f_42656_ = item();
    public static final Item f_42676_ = item();
    public static final Item f_42688_ = item("firework_rocket");
    public static final Item f_42689_ = item("firework_star");
    /**
     * Plain item, not the EnchantedBookItem class: it stacks to 64 and glints only with an
     * Enchantments list, while Minecraft's enchanted book stacks to 1 and always glints.
     */
    public static final Item f_42690_ = item("enchanted_book");
    public static final Item f_42692_ = item();
    public static final Item f_42700_ = item("spruce_planks");
    public static final Item f_42727_ = item();
    public static final Item f_42736_ = item("splash_potion");
    public static final Item f_42738_ = item("tipped_arrow");
    public static final Item f_42739_ = item("lingering_potion");
    public static final Item f_42740_ = item("shield");
    public static final Item f_42749_ = item("iron_nugget");
    public static final Item f_42751_ = item();
    public static final Item f_42753_ = item("birch_planks");
    public static final Item f_42794_ = item("jungle_planks");
    public static final Item f_42795_ = item("acacia_planks");
    public static final Item f_42796_ = item("dark_oak_planks");
    public static final Item f_42799_ = item();

    // The game's other items that the mod's data files and the stand-in's own item tags (stubs-resources) name, registered
    // under their ids as plain items at boot too; the fields bound to no id stay unregistered. The items the data damages
    // (bow above) get one plain durability; the game's own numbers are not reproduced. The water and lava buckets (and the
    // empty one) are bucket items of their fluid; the milk bucket is no BucketItem in the game, and stays a plain item.
    static {
        // Each is a plain item with default properties: the tools, armor, saddle, music discs and
        // milk bucket here stack to 64 without durability, and the foods can't be eaten, while in
        // Minecraft these stack to 1, tools and armor wear out and food is eaten.
        for (String id : ("acacia_leaves acacia_log acacia_sapling acacia_stairs acacia_wood allium"
                + " apple arrow azure_bluet baked_potato bedrock beef beetroot_seeds birch_leaves birch_log"
                + " birch_sapling birch_stairs birch_wood black_stained_glass black_terracotta"
                + " black_wool blaze_rod blue_dye blue_orchid blue_stained_glass blue_terracotta blue_wool"
                + " bone_meal bowl bread brick bricks brown_dye brown_mushroom brown_mushroom_block"
                + " brown_stained_glass brown_terracotta brown_wool cactus cake carrot carved_pumpkin chain"
                + " chainmail_boots chainmail_chestplate chainmail_helmet chainmail_leggings charcoal chicken chipped_anvil"
                + " chiseled_stone_bricks clay coal_ore coarse_dirt cobblestone cobweb cocoa_beans"
                + " comparator compass cooked_beef cooked_chicken cooked_cod cooked_porkchop cooked_salmon cookie"
                + " copper_ore cracked_stone_bricks crafting_table creeper_head crossbow cyan_dye"
                + " cyan_stained_glass cyan_terracotta cyan_wool dandelion dark_oak_leaves dark_oak_log"
                + " dark_oak_sapling dark_oak_stairs dark_oak_wood daylight_detector"
                + " dead_bush deepslate_copper_ore deepslate_diamond_ore deepslate_emerald_ore deepslate_gold_ore"
                + " deepslate_lapis_ore deepslate_redstone_ore diamond_horse_armor diamond_ore"
                + " diamond_pickaxe diamond_shovel dispenser dragon_egg egg emerald emerald_ore"
                + " enchanted_golden_apple end_portal_frame end_stone ender_eye"
                + " experience_bottle farmland fern fire_charge flint flint_and_steel furnace ghast_tear"
                + " glowstone glowstone_dust gold_ore golden_apple golden_axe"
                + " golden_boots golden_horse_armor golden_pickaxe grass grass_block gravel gray_dye gray_stained_glass"
                + " gray_terracotta gray_wool green_dye green_stained_glass green_terracotta green_wool gunpowder hay_block"
                + " heart_of_the_sea ice infested_chiseled_stone_bricks infested_cobblestone infested_cracked_stone_bricks"
                + " infested_mossy_stone_bricks infested_stone infested_stone_bricks iron_axe iron_block"
                + " iron_chestplate iron_helmet iron_horse_armor iron_ore iron_pickaxe"
                + " jungle_leaves jungle_log jungle_sapling jungle_stairs jungle_wood"
                + " lapis_lazuli lapis_ore large_fern lead leather_chestplate lever light_blue_dye"
                + " light_blue_stained_glass light_blue_terracotta light_blue_wool light_gray_dye light_gray_stained_glass"
                + " light_gray_terracotta light_gray_wool lightning_rod lilac lily_pad lime_dye lime_stained_glass"
                + " lime_terracotta lime_wool magenta_dye magenta_stained_glass magenta_terracotta magenta_wool magma_cream"
                + " map melon_seeds melon_slice milk_bucket mossy_cobblestone mossy_stone_bricks music_disc_11"
                + " music_disc_13 music_disc_blocks music_disc_cat music_disc_chirp music_disc_far music_disc_mall"
                + " music_disc_mellohi music_disc_stal music_disc_strad music_disc_wait music_disc_ward mycelium name_tag"
                + " nautilus_shell nether_brick nether_quartz_ore nether_star nether_wart netherrack"
                + " oak_leaves oak_log oak_sapling oak_stairs oak_wood orange_dye"
                + " orange_stained_glass orange_terracotta orange_tulip orange_wool oxeye_daisy packed_ice peony"
                + " pink_dye pink_stained_glass pink_terracotta pink_tulip pink_wool piston player_head podzol"
                + " poisonous_potato poppy porkchop potato prismarine_shard pumpkin_seeds purple_dye"
                + " purple_stained_glass purple_terracotta purple_wool quartz quartz_block raw_copper raw_gold"
                + " red_mushroom red_mushroom_block red_sand red_stained_glass red_terracotta red_tulip red_wool"
                + " redstone redstone_block redstone_ore rose_bush saddle sculk"
                + " skeleton_skull snow_block snowball soul_sand spawner spider_eye spruce_leaves"
                + " spruce_log spruce_sapling spruce_stairs spruce_wood stone_bricks"
                + " sugar_cane sunflower tall_grass terracotta torch tripwire_hook vine"
                + " wheat wheat_seeds white_stained_glass white_terracotta white_tulip white_wool"
                + " wither_skeleton_skull yellow_dye yellow_stained_glass yellow_terracotta yellow_wool zombie_head").split(" "))
            ForgeRegistries.ITEMS.register(id, item());
        // Stacks to 64 and leaves nothing in crafting; Minecraft's lava bucket stacks to 1 and
        // leaves an empty bucket.
        ForgeRegistries.ITEMS.register("lava_bucket", new BucketItem(Fluids.f_76195_, new Item.Properties()));
        // The block items of the game's blocks that the mod's recipes and block loot name.
        ForgeRegistries.ITEMS.register("iron_bars", new BlockItem(Blocks.f_50183_, new Item.Properties()));
        ForgeRegistries.ITEMS.register("nether_bricks", new BlockItem(Blocks.f_50197_, new Item.Properties()));
        ForgeRegistries.ITEMS.register("oak_trapdoor", new BlockItem(Blocks.f_50216_, new Item.Properties()));
        // Plain items, so the fishing rod is no FishingRodItem and the leather boots can't be
        // dyed, unlike Minecraft's.
        for (String id : "fishing_rod leather_boots".split(" "))
            ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties().m_41503_(64)));
    }
}
