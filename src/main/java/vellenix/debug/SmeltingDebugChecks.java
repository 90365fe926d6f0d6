/*
 * Runs each of the mod's smelting recipes in a real furnace placed at a fixed position, driving
 * the furnace tick by hand so that cooking time, experience, NBT reload, double outputs and
 * output-slot capacity are checked against actual game logic. run wraps verify and turns any
 * RuntimeException into a failure reply. verify builds one Case per recipe, then puts every case
 * through the same sequence: place, fill, tick, reload, tick and tear down. require is the single
 * assertion point, and tick is the only way time advances. The fixture position is checked before
 * use and reset in a finally block, so a failing case still leaves it cleared.
 */
package vellenix.debug;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.AABB;

import vellenix.VelleNix;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.ClusterType;
import vellenix.content.MaterialType;
import vellenix.content.ShardType;
import vellenix.content.TCItems;

/** Loads the mod's smelting recipes into an actual furnace and runs vanilla furnace ticking. */
class SmeltingDebugChecks {
    private SmeltingDebugChecks() {
    }

    /**
     * One expected smelt: the input item, the result item, the result count per smelt, the recipe
     * experience, and the recipe path under the thaumcraft namespace.
     */
    private record Case(Item input, Item output, int count, float experience, String recipe) {}

    /**
     * Returns 1 on success and 0 on failure. require's IllegalStateException and the
     * NoSuchElementException from any orElseThrow both end here, so the command never propagates
     * an exception.
     */
    static int run(CommandSourceStack source) {
        try {
            return verify(source);
        } catch (RuntimeException e) {
            VelleNix.LOGGER.error("Smelting validation failed", e);
            source.m_81352_(Component.m_237113_("smelting FAILED: " + e.getMessage()));
            return 0;
        }
    }

    private static int verify(CommandSourceStack source) {
        List<Case> cases = new ArrayList<>();
        for (ClusterType type : ClusterType.values()) {
            ItemStack stack = new ItemStack(TCItems.cluster(type));
            // Before its recipe is tested, each cluster must still resolve to the legacy identity
            // Thaumcraft:ItemNugget with its own metadata, and must carry its configured tag.
            RecipeAspectData.Key identity = ItemStackAspects.identity(stack).orElseThrow();
            require(identity.item().equals("Thaumcraft:ItemNugget") && identity.metadata() == type.metadata(),
                    "Cluster identity");
            require(stack.m_204117_(ItemTags.create(ResourceLocation.parse(type.tag()))), "Cluster tag");
            // Each cluster gives two results and 2 experience per smelt, and its recipe name is
            // the cluster path plus _smelting.
            cases.add(new Case(stack.m_41720_(), type.output(), 2, 2F, type.path() + "_smelting"));
        }
        cases.add(new Case(TCItems.shard(ShardType.BALANCED), TCItems.material(MaterialType.SALIS_MUNDUS), 1, 1F,
                "salis_mundus_smelting"));
        cases.add(new Case(TCItems.material(MaterialType.GOLD_COIN), Items.f_42587_, 1, 0F, "gold_coin_smelting"));

        ServerLevel level = source.m_81377_().m_129783_();
        BlockPos pos = new BlockPos(8, 104, 8);
        // Refuses a position that is unloaded, occupied or already holding a block entity, and
        // aborts if a player is near, so nothing is placed over existing content.
        require(level.m_46805_(pos) && level.m_8055_(pos).m_60795_() && level.m_7702_(pos) == null,
                "Furnace fixture occupied or unloaded");
        require(level.m_6907_().stream().noneMatch(player -> player.m_20191_().m_82381_(new AABB(pos).m_82400_(16))),
                "Player near furnace fixture");
        try {
            for (Case test : cases) {
                // A fresh block is placed for every case, so no cook progress, fuel or recipe
                // counts carry over from the previous case.
                level.m_7731_(pos, Blocks.f_50094_.m_49966_(), 3);
                FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.m_7702_(pos);
                // Slots: 0 = input, 1 = fuel, 2 = result
                furnace.m_6836_(0, new ItemStack(test.input, 2));
                furnace.m_6836_(1, new ItemStack(Items.f_42413_));
                // The lookup matches against the furnace's current contents, so it proves that the
                // loaded recipe accepts this input; orElseThrow fails the case if nothing matches.
                SmeltingRecipe recipe = level.m_7465_()
                        .m_44015_(RecipeType.f_44108_, furnace, level).orElseThrow();
                require(recipe.m_6423_().equals(ResourceLocation.parse("thaumcraft:" + test.recipe))
                                && recipe.m_43753_() == 200 && recipe.m_43750_() == test.experience,
                        "Cooking time or experience conversion");

                // At 100 of the 200 cooking ticks, nothing may be produced and both inputs must
                // remain.
                tick(level, pos, furnace, 100);
                require(furnace.m_8020_(2).m_41619_()
                        && furnace.m_8020_(0).m_41613_() == 2,
                        "Premature smelting");
                // Saves the half-cooked furnace, loads the data into a new entity and installs
                // that entity, so later ticks run only on reloaded state. Trace: 100 ticks plus 99
                // must leave the result empty, and one more tick (200 in total) must finish the
                // first smelt, which happens only if the first 100 ticks of progress survived the
                // reload.
                CompoundTag saved = furnace.m_187480_();
                FurnaceBlockEntity restored = new FurnaceBlockEntity(pos, level.m_8055_(pos));
                restored.m_142466_(saved);
                level.m_151523_(restored);
                furnace = restored;
                tick(level, pos, furnace, 99);
                require(furnace.m_8020_(2).m_41619_(),
                        "Cook progress lost during NBT reload");
                tick(level, pos, furnace, 1);
                require(furnace.m_8020_(2).m_150930_(test.output)
                                && furnace.m_8020_(2).m_41613_() == test.count
                                && furnace.m_8020_(0).m_41613_() == 1,
                        "First smelting output");
                // A further 200 ticks consume the last input, so the result slot must hold 2 ×
                // count, e.g. 4 for a cluster.
                tick(level, pos, furnace, 200);
                require(furnace.m_8020_(2).m_41613_() == 2 * test.count
                                && furnace.m_8020_(0).m_41619_(),
                        "Second smelting did not add full result count");
                require(furnace.m_187482_().m_128469_("RecipesUsed")
                                .m_128451_(recipe.m_6423_().toString()) == 2,
                        "Experience recipe accounting");

                // Capacity check: with 65 − count results (63 for a cluster), one more smelt would
                // reach 65, one past the 64 the next check accepts. The input must therefore stay
                // and the result must stay unchanged.
                furnace.m_6836_(0, new ItemStack(test.input));
                furnace.m_6836_(2, new ItemStack(test.output, 65 - test.count));
                tick(level, pos, furnace, 200);
                require(furnace.m_8020_(0).m_41613_() == 1
                                && furnace.m_8020_(2).m_41613_() == 65 - test.count,
                        "Overflow consumed input");
                // With 64 − count results (62 + 2 for a cluster), the smelt fits exactly, so the
                // input is consumed and the slot reaches 64.
                furnace.m_6836_(2, new ItemStack(test.output, 64 - test.count));
                tick(level, pos, furnace, 200);
                require(furnace.m_8020_(0).m_41619_()
                                && furnace.m_8020_(2).m_41613_() == 64,
                        "Exact remaining output space rejected");
                furnace.m_6211_();
                level.m_46747_(pos);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        } finally {
            // Runs even when a require throws mid-case, so a failed run still empties the furnace
            // and resets the position.
            if (level.m_7702_(pos) instanceof FurnaceBlockEntity furnace) {
                furnace.m_6211_();
            }
            level.m_46747_(pos);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        source.m_288197_(() -> Component.m_237113_("smelting PASS: " + cases.size()
                + " loaded recipes; actual furnace ticks, double outputs, 200-tick cooking, NBT resume, experience accounting and output capacity; fixture restored"), false);
        return 1;
    }

    /**
     * Rereads the block state on every tick instead of caching it, so each call sees any state
     * change from the tick before.
     */
    private static void tick(ServerLevel level, BlockPos pos, FurnaceBlockEntity furnace, int count) {
        for (int i = 0; i < count; i++) {
            AbstractFurnaceBlockEntity.m_155013_(level, pos, level.m_8055_(pos), furnace);
        }
    }

    /**
     * The message becomes the text after "smelting FAILED: " in run.
     */
    private static void require(boolean value, String message) {
        if (!value) throw new IllegalStateException(message);
    }
}
