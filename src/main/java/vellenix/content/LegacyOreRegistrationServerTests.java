/*
 * Checks in a game test that each remaining legacy ore-dictionary row resolves to a registered
 * thaumcraft item in the named item tag. For block rows it also checks for a registered block
 * whose default state is in the same block tag. The row table is parsed line by line and counted.
 * Later checks confirm that three excluded metals have no nugget or cluster items or tag members,
 * that the quicksilver nugget stays out of both quicksilver tags, and that one vanilla slab is not
 * in a wood tag. A log line and the helper's closing call end the test.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyOreRegistrationServerTests {
   // Each row: legacy ore dictionary name, registry path, expected tag, and whether a block is registered too.
   private static final String ROWS = """
           oreCinnabar cinnabar_ore forge:ores/cinnabar block
           oreInfusedAir air_infused_stone forge:ores/infused_air block
           oreInfusedFire fire_infused_stone forge:ores/infused_fire block
           oreInfusedWater water_infused_stone forge:ores/infused_water block
           oreInfusedEarth earth_infused_stone forge:ores/infused_earth block
           oreInfusedOrder order_infused_stone forge:ores/infused_order block
           oreInfusedEntropy entropy_infused_stone forge:ores/infused_entropy block
           oreAmber amber_ore forge:ores/amber block
           quicksilver quicksilver forge:quicksilver item
           gemAmber amber forge:gems/amber item
           nuggetCopper copper_nugget forge:nuggets/copper item
           nuggetThaumium thaumium_nugget forge:nuggets/thaumium item
           nuggetVoid void_nugget forge:nuggets/void item
           nuggetQuicksilver quicksilver forge:nuggets/quicksilver item
           nuggetGold gold_coin forge:nuggets/gold item
           ingotThaumium thaumium_ingot forge:ingots/thaumium item
           ingotVoid void_ingot forge:ingots/void item
           logWood greatwood_log minecraft:logs block
           logWood silverwood_log minecraft:logs block
           plankWood greatwood_planks minecraft:planks block
           plankWood silverwood_planks minecraft:planks block
           slabWood greatwood_slab minecraft:wooden_slabs block
           slabWood silverwood_slab minecraft:wooden_slabs block
           treeSapling greatwood_sapling minecraft:saplings block
           treeSapling silverwood_sapling minecraft:saplings block
           """;

   @GameTest(template = "wand_test_empty")
   public static void remainingLegacyOreRegistrationsMatchLoadedItemAndBlockTags(GameTestHelper test) {
      int count = 0;
      // Strip removes the text block's trailing newline before the split on any line break, so no
      // empty row appears; columns split on single spaces, so a doubled space would shift them.
      for (String line : ROWS.strip().split("\\R")) {
         String[] row = line.strip().split(" ");
         // Column two becomes a thaumcraft-namespace path; quicksilver appears in two rows, so
         // that one item must be in both forge:quicksilver and forge:nuggets/quicksilver, and
         // logWood-style names repeat for greatwood and silverwood.
         ResourceLocation id = ResourceLocation.parse("thaumcraft:" + row[1]);
         ResourceLocation tag = ResourceLocation.parse(row[2]);
         // Registration is asserted before the item lookup, so a missing entry is reported by its
         // legacy name.
         test.m_246336_(ForgeRegistries.ITEMS.containsKey(id), "Registered old material: " + row[0]);
         test.m_246336_(
            new ItemStack((ItemLike)ForgeRegistries.ITEMS.getValue(id)).m_204117_(ItemTags.create(tag)),
            "Loaded item membership: " + line
         );
         // Only the 16 rows marked block (eight ores and eight wood pieces) get block checks; the
         // nine item rows stop at item membership.
         if (row[3].equals("block")) {
            test.m_246336_(ForgeRegistries.BLOCKS.containsKey(id), "Registered material block: " + row[0]);
            test.m_246336_(
               ForgeRegistries.BLOCKS.getValue(id).m_49966_().m_204336_(BlockTags.create(tag)),
               "Loaded block membership: " + line
            );
         }

         count++;
      }

      // Eight ore rows, nine item rows and eight wood rows give 25; adding or dropping a table row
      // without updating this number fails here.
      test.m_246336_(count == 25, "Exactly the remaining 25 retained registration rows");

      // Three metals times two families gives six exclusions: for tin nugget the id is
      // thaumcraft:tin_nugget and the tag forge:nuggets/tin, and no thaumcraft-namespace item may
      // be in that tag.
      for (String metal : List.of("tin", "silver", "lead")) {
         for (String family : List.of("nugget", "cluster")) {
            test.m_246336_(!ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse("thaumcraft:" + metal + "_" + family)), "Excluded integration item " + metal + " " + family);
            TagKey<Item> tag = ItemTags.create(ResourceLocation.parse("forge:" + family + "s/" + metal));
            test.m_246336_(
               ForgeRegistries.ITEMS.getValues()
                  .stream()
                  .filter(item -> ForgeRegistries.ITEMS.getKey(item).m_135827_().equals("thaumcraft"))
                  .noneMatch(item -> new ItemStack(item).m_204117_(tag)),
               "No base item leaks into excluded metal tag"
            );
         }
      }

      // The nugget-type quicksilver must stay outside both tags that the whole quicksilver item
      // must join in the rows above.
      ItemStack small = new ItemStack(TCItems.nugget(NuggetType.QUICKSILVER));
      test.m_246336_(!small.m_204117_(ItemTags.create(ResourceLocation.parse("forge:quicksilver"))) && !small.m_204117_(ItemTags.create(ResourceLocation.parse("forge:nuggets/quicksilver"))), "Old whole quicksilver aliases never include the one-ninth drop");
      // A vanilla item, which the message calls a stone slab, must stay out of this vanilla item
      // tag, as a negative check next to the wood rows.
      test.m_246336_(!new ItemStack(Items.f_41922_).m_204117_(ItemTags.f_13175_), "Stone slab not wood");
      VelleNix.LOGGER.info("PASS remainingLegacyOreRegistrationsMatchLoadedItemAndBlockTags: 25 remaining rows, 16 block memberships, six exclusions and quicksilver boundary");
      test.m_177412_();
   }
}
