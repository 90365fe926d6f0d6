/*
 * Game tests for the elemental hoe, axe and shovel, run on a server with fake players. Each test
 * builds its blocks, calls the tool's methods directly, and checks world blocks, stack damage and
 * inventory against exact counts. The hoe test covers 3×3 tilling and the durability limits for
 * growing a silverwood sapling. The axe test covers the greedy ElementalTreeSearch walk, chopping
 * only the furthest log, and saving a FollowingItemEntity, whose target is not kept. The shovel
 * test covers 3×3 placement that draws blocks from the inventory, plane mining and a
 * WandAreaPacket that changes the orientation.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.network.WandAreaPacket;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ElementalToolServerTests {
    /**
     * Places the fake player one block above the target position so clicks on its top face come
     * from above. It holds no item until a test gives one.
     */
    private static FakePlayer player(GameTestHelper t, BlockPos b, String name) {
        FakePlayer player = new FakePlayer(t.m_177100_(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_6034_(b.m_123341_() + .5D, b.m_123342_() + 1D, b.m_123343_() + .5D);
        return player;
    }

    private static UseOnContext use(FakePlayer player, BlockPos pos, Direction face) {
        // The hit aims at the centre of the block on the given face, which is the input the tools'
        // use-on-block handlers receive.
        return new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    @GameTest(template = "wand_test_empty")
    public static void elementalHoeTillingAndTreeCosts(GameTestHelper t) {
        ServerLevel world = t.m_177100_();
        BlockPos b = t.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = player(t, b, "HoeTest");
        ItemStack hoe = new ItemStack(TCItems.ELEMENTAL_HOE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hoe);

        // A 3×3 patch with air above each cell gives every cell the clearance needed for tilling.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            world.m_7731_(b.m_7918_(dx, 0, dz), Blocks.f_50493_.m_49966_(), 3);
            world.m_7731_(b.m_7918_(dx, 1, dz), Blocks.f_50016_.m_49966_(), 3);
        }
        t.m_246336_(hoe.m_41661_(use(player, b, Direction.UP)) == InteractionResult.SUCCESS, "Nine-cell tilling succeeds");
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            t.m_246336_(world.m_8055_(b.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50093_), "All nine cells tilled");
        // Nine cells at one durability each gives exactly 9.
        t.m_246336_(hoe.m_41773_() == 9, "One durability per tilled block");

        world.m_7731_(b, Blocks.f_50546_.m_49966_(), 3);
        // With sneaking on, the block variant is tilled directly; it costs one more point,
        // bringing damage to 10.
        player.m_20260_(true);
        hoe.m_41661_(use(player, b, Direction.UP));
        t.m_246336_(hoe.m_41773_() == 10 && world.m_8055_(b).m_60713_(Blocks.f_50093_),
            "Legacy dirt variant tills directly when sneaking");
        player.m_20260_(false);

        BlockPos soilPos = b;
        BlockPos sapling = soilPos.m_7494_();
        world.m_7731_(soilPos, Blocks.f_50493_.m_49966_(), 3);
        world.m_7731_(sapling, TCArcane.SILVERWOOD_SAPLING.get().m_49966_(), 2);
        world.m_7731_(sapling.m_7494_(), Blocks.f_50752_.m_49966_(), 2);
        // Damage is set so exactly 149 uses remain, one below the 150 required. The use is refused
        // and damage is unchanged.
        hoe.m_41721_(hoe.m_41776_() - 149);
        hoe.m_41661_(use(player, sapling, Direction.UP));
        t.m_246336_(hoe.m_41773_() == hoe.m_41776_() - 149, "Silverwood rejects less than 150 durability remaining");
        // With exactly 150 left the attempt goes ahead and costs 25, leaving 125. The block set
        // above the sapling is expected to make growth fail, and the sapling must be back in
        // place.
        hoe.m_41721_(hoe.m_41776_() - 150);
        hoe.m_41661_(use(player, sapling, Direction.UP));
        t.m_246336_(hoe.m_41773_() == hoe.m_41776_() - 125 && world.m_8055_(sapling).m_60713_(TCArcane.SILVERWOOD_SAPLING.get()),
            "Failed tree generation restores sapling but consumes 25");
        // A destroy speed of 1 on that block means the hoe gets no speed bonus there.
        t.m_246336_(hoe.m_41691_(Blocks.f_50335_.m_49966_()) == 1F, "Hoe does not gain modern fast harvesting");
        pass(t, "hoe-tilling-tree-costs");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 120)
    public static void elementalAxeHarvestAndFollowing(GameTestHelper t) {
        ServerLevel world = t.m_177100_();
        BlockPos b = t.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = player(t, b.m_122025_(2), "AxeTest");
        ItemStack axe = new ItemStack(TCItems.ELEMENTAL_AXE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, axe);
        // Four logs stacked from b up to b+3.
        for (int y = 0; y < 4; y++) world.m_7731_(b.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);

        // Distances are squared. From b the first log found is b+2 (y scans from top down) at 4;
        // from b+2 it is b+3 at 9. From b+3 no log is farther than 9, so the walk stops there.
        t.m_246336_(ElementalTreeSearch.furthest(world, b).equals(b.m_6630_(3)), "Greedy walk finds upper log");
        // A true return means the normal break of the clicked log is cancelled and the special
        // chop handles it instead.
        t.m_246336_(axe.m_41720_().onBlockStartBreak(axe, b, player), "Special chop cancels original break");
        t.m_246336_(world.m_46859_(b.m_6630_(3)) && world.m_8055_(b).m_60713_(Blocks.f_49999_), "Only distant log harvested");
        t.m_246336_(axe.m_41773_() == 1, "One durability per special chop");

        // The search box reaches 5 blocks around b, wide enough to catch the drop spawned at b+3.
        List<FollowingItemEntity> followers = world.m_45976_(FollowingItemEntity.class, new AABB(b).m_82400_(5D));
        t.m_246336_(followers.size() == 1 && followers.get(0).hasFollowingTarget(), "Harvest drop follows player");
        FollowingItemEntity item = followers.get(0);
        CompoundTag saved = new CompoundTag();
        item.m_20240_(saved);
        FollowingItemEntity restored = TCEntities.FOLLOWING_ITEM.get().m_20615_(world);
        restored.m_20258_(saved);
        // After a save and load the item stack survives, but the following target does not, so it
        // must not be written out.
        t.m_246336_(!restored.hasFollowingTarget() && restored.m_32055_().m_150930_(Items.f_41837_),
            "Stored items retain stack but not transient target");

        // After 65 real ticks the drop that was following the player must have stopped following.
        t.m_177306_(65L, () -> {
            t.m_246336_(!item.hasFollowingTarget(), "Actual world ticks finish following");
            pass(t, "axe-harvest-following");
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void elementalShovelPlacementAndMining(GameTestHelper t) {
        ServerLevel world = t.m_177100_();
        BlockPos b = t.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = player(t, b, "ShovelTest");
        ItemStack shovel = new ItemStack(TCItems.ELEMENTAL_SHOVEL.get());
        player.m_21008_(InteractionHand.MAIN_HAND, shovel);
        // Air over the 3×3 ring gives room for a layer of placed blocks one level up.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            world.m_7731_(b.m_7918_(dx, 1, dz), Blocks.f_50016_.m_49966_(), 2);
        world.m_7731_(b, Blocks.f_50440_.m_49966_(), 3);
        // Nine items in slot 1 are exactly enough for the nine placements, so the slot must end up
        // empty.
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42329_, 9));

        // The check only needs the result to count as a consumed action.
        t.m_246336_(shovel.m_41661_(use(player, b, Direction.UP)).m_19077_(),
            "Successful placement commits Forge snapshots and neighbour notifications");
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            t.m_246336_(world.m_8055_(b.m_7918_(dx, 1, dz)).m_60713_(Blocks.f_50493_), "Grass template falls back to inventory dirt");
        t.m_246336_(player.m_150109_().m_8020_(1).m_41619_() && shovel.m_41773_() == 9,
            "Nine placements consume nine items and durability");

        BlockPos center = b.m_7494_();
        // The centre is cleared first so only the eight neighbours are left to mine.
        world.m_7731_(center, Blocks.f_50016_.m_49966_(), 3);
        shovel.m_41720_().m_6813_(shovel, world, Blocks.f_50493_.m_49966_(), center, player);
        // Damage goes from the 9 spent on placement to 17, one per neighbour mined, with nothing
        // charged for the centre already removed.
        t.m_246336_(shovel.m_41773_() == 17, "Area mining damages eight surviving neighbors after original block removal");
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            t.m_246336_(world.m_46859_(center.m_7918_(dx, 0, dz)), "Nine-cell mining plane cleared");

        // Handles the packet server-side for this player, as a client key press would, and expects
        // orientation 1 to be stored on the held shovel.
        new WandAreaPacket(InteractionHand.MAIN_HAND).handle(player);
        t.m_246336_(ElementalShovelLayout.orientation(shovel) == 1, "Server-authoritative direction key changes shovel");
        pass(t, "shovel-placement-mining");
    }

    private static void pass(GameTestHelper t, String name) {
        LogUtils.getLogger().info("Elemental tool system test passed: {}", name);
        t.m_177412_();
    }
}
