/*
 * Runs real crucible transactions in the world for six metal recipes at three water levels each.
 * For every pass, the recipe's research is granted to a random offline thrower, and the crucible
 * is seeded with heat, water and exactly the recipe's aspects. It is then replaced by a copy
 * reloaded from its saved tag. Dropping the catalyst must consume it, take the water and all
 * aspects, and spawn exactly one protected result entity. The state must survive a save and
 * reload, and dissolving again must change nothing. Cleanup runs after each pass and in the outer
 * finally.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CrucibleWorldTransactionServerTests {

    @GameTest(template = "wand_test_empty")
    public static void metalCrucibleTransactionsDebitAndPersistActualWorldOutputs(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        AABB box = new AABB(pos).m_82400_(3);
        // recipes and catalysts are parallel arrays: index i pairs each recipe name with the item
        // thrown for it.
        String[] recipes = {"pure_iron", "pure_gold", "pure_copper", "transmute_iron", "transmute_gold", "transmute_copper"};
        Item[] catalysts = {Items.f_41834_, Items.f_41833_, Items.f_150965_,
            Items.f_42749_, Items.f_42587_, TCItems.nugget(NuggetType.COPPER)};
        // No player with this UUID is online, which the next check confirms. Research reaches the
        // craft only through the saved knowledge data.
        UUID thrower = UUID.randomUUID();
        KnowledgeSavedData knowledge = KnowledgeSavedData.get(level.m_7654_());
        test.m_246336_(level.m_7654_().m_6846_().m_11259_(thrower) == null, "Offline thrower fixture");
        int transactions = 0;

        try {
            // 6 recipes times 3 water levels gives 18 transactions. The payment check expects
            // max(0, water - 50): 1 gives 0, 50 gives 0 and 100 gives 50.
            for (int index = 0; index < recipes.length; index++) for (int water : new int[]{1, 50, 100}) {
                int recipeIndex = index;
                CrucibleRecipe recipe = (CrucibleRecipe) level.m_7465_().m_44043_(
                    ResourceLocation.parse("thaumcraft:crucible/" + recipes[recipeIndex])).orElseThrow();
                // The recipe's research is recorded for the thrower before each craft, and the
                // update's return value is not used.
                knowledge.update(thrower, bound -> 0, record -> {
                    record.rememberResearch(recipe.research());
                    return null;
                });
                level.m_7731_(pos, TCArcane.CRUCIBLE.get().m_49966_(), 2);
                CrucibleBlockEntity tile = (CrucibleBlockEntity) level.m_7702_(pos);
                CompoundTag fixture = new CompoundTag();
                fixture.m_128376_("Heat", (short) 200); fixture.m_128359_("FluidName", "water"); fixture.m_128405_("Amount", water);
                tile.m_142466_(fixture);
                // Preload the recipe's aspects, then install a freshly loaded copy of the block entity.
                tile.contents().dissolve(recipe.costs());
                // The transaction then runs on a block entity whose water and aspects came through
                // a full save and load, not on fields set by dissolve.
                CrucibleBlockEntity loadedTile = new CrucibleBlockEntity(pos, tile.m_58900_());
                loadedTile.m_142466_(tile.m_187482_()); level.m_151523_(loadedTile); tile = loadedTile;
                ItemEntity input = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D, new ItemStack(catalysts[recipeIndex]));
                input.m_32052_(thrower);
                // Item entities already inside the box are recorded by UUID, so created holds only
                // entities that the transaction spawns.
                HashSet<UUID> preexisting = new HashSet<>(level.m_45976_(ItemEntity.class, box).stream().map(entity -> entity.m_20148_()).toList());

                tile.dissolve(input);
                List<ItemEntity> created = level.m_6443_(ItemEntity.class, box, entity -> !preexisting.contains(entity.m_20148_()));
                try {
                    ItemStack expected = recipe.m_8043_(level.m_9598_());
                    // The catalyst entity must be removed and its stack empty.
                    test.m_246336_(input.m_213877_() && input.m_32055_().m_41619_(), "Catalyst debited before output: " + recipes[recipeIndex]);
                    test.m_246336_(tile.contents().water() == Math.max(0, water - 50) && tile.contents().aspects().isEmpty(),
                        "Exact actual water and aspects payment");
                    // Exactly one new entity is expected. It must be a SpecialItemEntity whose
                    // stack matches the recipe's result.
                    test.m_246336_(created.size() == 1 && created.get(0) instanceof SpecialItemEntity
                        && ItemStack.m_41728_(created.get(0).m_32055_(), expected), "Actual protected world output");
                    // Saving, loading and saving again must give equal tags.
                    CompoundTag reloaded = tile.m_187482_(); tile.m_142466_(reloaded);
                    test.m_246336_(tile.m_187482_().equals(reloaded), "Post-transaction water/aspects survive reload");
                    // Dissolving the removed catalyst again, and then the special output, must
                    // leave one new entity and the same saved tag.
                    tile.dissolve(input); tile.dissolve(created.get(0));
                    test.m_246336_(level.m_6443_(ItemEntity.class, box, entity -> !preexisting.contains(entity.m_20148_())).size() == 1
                        && tile.m_187482_().equals(reloaded), "Removed catalyst cannot replay; special result cannot redissolve");
                } finally {
                    // Entities are discarded even when an assertion throws, so the next pass's
                    // snapshot does not pick them up.
                    created.forEach(Entity::m_146870_); input.m_146870_();
                }
                // The block entity is removed and the position set to air, so the next pass places
                // a fresh crucible.
                level.m_46747_(pos); level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2); transactions++;
            }
        } finally {
            level.m_46747_(pos); level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        VelleNix.LOGGER.info("PASS metalCrucibleTransactionsDebitAndPersistActualWorldOutputs: {} actual transactions, offline thrower, low water, replacement and replay protection", transactions);
        test.m_177412_();
    }
}
