// Stand-in for Minecraft's net.minecraft.world.item.Items: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    private static Item item() { return new Item(new Item.Properties()); }
    public static final Item f_150964_ = item();
    public static final Item f_150965_ = item();
    public static final Item f_150966_ = item();
    public static final Item f_150967_ = item();
    public static final Item f_151033_ = item();
    public static final Item f_151050_ = item();
    public static final Item f_151051_ = item();
    public static final Item f_151052_ = item();
    public static final Item f_151053_ = item();
    public static final Item f_151058_ = item();
    public static final Item f_220179_ = item();
    public static final Item f_220194_ = item();
    public static final Item f_220224_ = item();
    public static final Item f_271090_ = item();
    public static final Item f_271154_ = item();
    public static final Item f_41830_ = item();
    public static final Item f_41833_ = item();
    public static final Item f_41834_ = item();
    public static final Item f_41837_ = item();
    public static final Item f_41852_ = item();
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
    public static final Item f_41904_ = item();
    public static final Item f_41905_ = item();
    public static final Item f_41912_ = item();
    public static final Item f_41913_ = item();
    public static final Item f_41914_ = item();
    public static final Item f_41915_ = item();
    public static final Item f_41916_ = item();
    public static final Item f_41917_ = item();
    public static final Item f_41918_ = item();
    public static final Item f_41919_ = item();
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
    public static final Item f_41999_ = item();
    public static final Item f_42010_ = item();
    public static final Item f_42025_ = item();
    public static final Item f_42027_ = item();
    public static final Item f_42056_ = item();
    public static final Item f_42095_ = item();
    public static final Item f_42127_ = item();
    public static final Item f_42146_ = item();
    public static final Item f_42148_ = item();
    public static final Item f_42153_ = item();
    public static final Item f_42157_ = item();
    public static final Item f_42174_ = item();
    public static final Item f_42190_ = item();
    public static final Item f_42263_ = item();
    public static final Item f_42329_ = item();
    public static final Item f_42383_ = item();
    public static final Item f_42385_ = item();
    public static final Item f_42386_ = item();
    public static final Item f_42388_ = item();
    public static final Item f_42389_ = item();
    public static final Item f_42390_ = item();
    public static final Item f_42391_ = item();
    public static final Item f_42392_ = item();
    public static final Item f_42398_ = item();
    public static final Item f_42401_ = item();
    public static final Item f_42402_ = item();
    public static final Item f_42403_ = item();
    public static final Item f_42404_ = item();
    public static final Item f_42406_ = item();
    public static final Item f_42407_ = item();
    public static final Item f_42408_ = item();
    public static final Item f_42410_ = item();
    public static final Item f_42411_ = item();
    public static final Item f_42412_ = item();
    public static final Item f_42413_ = item();
    public static final Item f_42415_ = item();
    public static final Item f_42416_ = item();
    public static final Item f_42417_ = item();
    public static final Item f_42418_ = item();
    public static final Item f_42425_ = item();
    public static final Item f_42427_ = item();
    public static final Item f_42428_ = item();
    public static final Item f_42430_ = item();
    public static final Item f_42432_ = item();
    public static final Item f_42433_ = item();
    public static final Item f_42436_ = item();
    public static final Item f_42437_ = item();
    public static final Item f_42446_ = item();
    public static final Item f_42447_ = item();
    public static final Item f_42451_ = item();
    public static final Item f_42454_ = item();
    public static final Item f_42461_ = item();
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
    public static final Item f_42497_ = item();
    public static final Item f_42498_ = item();
    public static final Item f_42499_ = item();
    public static final Item f_42500_ = item();
    public static final Item f_42501_ = item();
    public static final Item f_42516_ = item();
    public static final Item f_42517_ = item();
    public static final Item f_42518_ = item();
    public static final Item f_42522_ = item();
    public static final Item f_42523_ = item();
    public static final Item f_42525_ = item();
    public static final Item f_42526_ = item();
    public static final Item f_42527_ = item();
    public static final Item f_42528_ = item();
    public static final Item f_42529_ = item();
    public static final Item f_42530_ = item();
    public static final Item f_42531_ = item();
    public static final Item f_42532_ = item();
    public static final Item f_42533_ = item();
    public static final Item f_42534_ = item();
    public static final Item f_42535_ = item();
    public static final Item f_42572_ = item();
    public static final Item f_42573_ = item();
    public static final Item f_42574_ = item();
    public static final Item f_42579_ = item();
    public static final Item f_42583_ = item();
    public static final Item f_42584_ = item();
    public static final Item f_42587_ = item();
    public static final Item f_42589_ = item();
    public static final Item f_42590_ = item();
    public static final Item f_42591_ = item();
    public static final Item f_42593_ = item();
    public static final Item f_42594_ = item();
    public static final Item f_42613_ = item();
    public static final Item f_42616_ = item();
    public static final Item f_42620_ = item();
    public static final Item f_42647_ = item();
    public static final Item f_42656_ = item();
    public static final Item f_42676_ = item();
    public static final Item f_42688_ = item();
    public static final Item f_42689_ = item();
    public static final Item f_42690_ = item();
    public static final Item f_42692_ = item();
    public static final Item f_42700_ = item();
    public static final Item f_42727_ = item();
    public static final Item f_42736_ = item();
    public static final Item f_42738_ = item();
    public static final Item f_42739_ = item();
    public static final Item f_42740_ = item();
    public static final Item f_42749_ = item();
    public static final Item f_42751_ = item();
    public static final Item f_42753_ = item();
    public static final Item f_42794_ = item();
    public static final Item f_42795_ = item();
    public static final Item f_42796_ = item();
    public static final Item f_42799_ = item();

    // The game's own items that the mod's data files and the stand-in's own item tags (stubs-resources) name, registered
    // under their ids as plain items when the game boots (Bootstrap). The fields above stay unregistered: which field is
    // which item is not known here, save air (f_41852_), the item an empty stack holds and a block without an item gives.
    // The three items the data damages get one plain durability; the game's own numbers are not reproduced.
    static {
        ForgeRegistries.ITEMS.register("air", f_41852_);
        for (String id : ("acacia_leaves acacia_log acacia_planks acacia_sapling acacia_slab acacia_stairs acacia_wood allium anvil"
                + " apple arrow azure_bluet baked_potato bedrock beef beetroot_seeds birch_leaves birch_log birch_planks"
                + " birch_sapling birch_slab birch_stairs birch_wood black_dye black_stained_glass black_terracotta"
                + " black_wool blaze_powder blaze_rod blue_dye blue_orchid blue_stained_glass blue_terracotta blue_wool"
                + " bone bone_meal book bowl bread brick bricks brown_dye brown_mushroom brown_mushroom_block"
                + " brown_stained_glass brown_terracotta brown_wool bucket cactus cake carrot carved_pumpkin chain"
                + " chainmail_boots chainmail_chestplate chainmail_helmet chainmail_leggings charcoal chicken chipped_anvil"
                + " chiseled_stone_bricks clay clay_ball coal coal_ore coarse_dirt cobblestone cobweb cocoa_beans cod"
                + " comparator compass cooked_beef cooked_chicken cooked_cod cooked_porkchop cooked_salmon cookie"
                + " copper_ingot copper_ore cracked_stone_bricks crafting_table creeper_head crossbow cyan_dye"
                + " cyan_stained_glass cyan_terracotta cyan_wool damaged_anvil dandelion dark_oak_leaves dark_oak_log"
                + " dark_oak_planks dark_oak_sapling dark_oak_slab dark_oak_stairs dark_oak_wood daylight_detector"
                + " dead_bush deepslate_copper_ore deepslate_diamond_ore deepslate_emerald_ore deepslate_gold_ore"
                + " deepslate_iron_ore deepslate_lapis_ore deepslate_redstone_ore diamond diamond_horse_armor diamond_ore"
                + " diamond_pickaxe diamond_shovel dirt dispenser dragon_egg echo_shard egg emerald emerald_ore"
                + " enchanted_book enchanted_golden_apple end_portal_frame end_stone ender_eye ender_pearl"
                + " experience_bottle farmland feather fern fire_charge flint flint_and_steel furnace ghast_tear glass"
                + " glass_pane glowstone glowstone_dust gold_ingot gold_nugget gold_ore golden_apple golden_axe"
                + " golden_boots golden_horse_armor golden_pickaxe grass grass_block gravel gray_dye gray_stained_glass"
                + " gray_terracotta gray_wool green_dye green_stained_glass green_terracotta green_wool gunpowder hay_block"
                + " heart_of_the_sea ice infested_chiseled_stone_bricks infested_cobblestone infested_cracked_stone_bricks"
                + " infested_mossy_stone_bricks infested_stone infested_stone_bricks ink_sac iron_axe iron_bars iron_block"
                + " iron_chestplate iron_helmet iron_horse_armor iron_ingot iron_nugget iron_ore iron_pickaxe iron_sword"
                + " jungle_leaves jungle_log jungle_planks jungle_sapling jungle_slab jungle_stairs jungle_wood"
                + " lapis_lazuli lapis_ore large_fern lava_bucket lead leather leather_chestplate lever light_blue_dye"
                + " light_blue_stained_glass light_blue_terracotta light_blue_wool light_gray_dye light_gray_stained_glass"
                + " light_gray_terracotta light_gray_wool lightning_rod lilac lily_pad lime_dye lime_stained_glass"
                + " lime_terracotta lime_wool magenta_dye magenta_stained_glass magenta_terracotta magenta_wool magma_cream"
                + " map melon_seeds melon_slice milk_bucket mossy_cobblestone mossy_stone_bricks music_disc_11"
                + " music_disc_13 music_disc_blocks music_disc_cat music_disc_chirp music_disc_far music_disc_mall"
                + " music_disc_mellohi music_disc_stal music_disc_strad music_disc_wait music_disc_ward mycelium name_tag"
                + " nautilus_shell nether_brick nether_bricks nether_quartz_ore nether_star nether_wart netherrack"
                + " oak_leaves oak_log oak_planks oak_sapling oak_slab oak_stairs oak_trapdoor oak_wood obsidian orange_dye"
                + " orange_stained_glass orange_terracotta orange_tulip orange_wool oxeye_daisy packed_ice paper peony"
                + " pink_dye pink_stained_glass pink_terracotta pink_tulip pink_wool piston player_head podzol"
                + " poisonous_potato poppy porkchop potato potion prismarine_shard pufferfish pumpkin_seeds purple_dye"
                + " purple_stained_glass purple_terracotta purple_wool quartz quartz_block raw_copper raw_gold raw_iron"
                + " red_dye red_mushroom red_mushroom_block red_sand red_stained_glass red_terracotta red_tulip red_wool"
                + " redstone redstone_block redstone_ore rose_bush rotten_flesh saddle salmon sand sculk shears"
                + " skeleton_skull slime_ball snow_block snowball soul_sand spawner spider_eye splash_potion spruce_leaves"
                + " spruce_log spruce_planks spruce_sapling spruce_slab spruce_stairs spruce_wood stick stone stone_bricks"
                + " string sugar_cane sunflower tall_grass terracotta torch tripwire_hook tropical_fish vine water_bucket"
                + " wheat wheat_seeds white_dye white_stained_glass white_terracotta white_tulip white_wool"
                + " wither_skeleton_skull yellow_dye yellow_stained_glass yellow_terracotta yellow_wool zombie_head").split(" "))
            ForgeRegistries.ITEMS.register(id, item());
        for (String id : "bow fishing_rod leather_boots".split(" "))
            ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties().m_41503_(64)));
    }
}
