/*
 * Game tests that drive item mirrors through a real server level: placing and pairing two mirror
 * blocks, moving items by collision, automation and hand mirror, and checking the receiving end's
 * queue, instability, persistence and link state. Four small helpers build fixtures: mirror
 * placement, pairing, queue totals, item spawning and a fake player. The tests share no state;
 * each builds its own mirrors. Two tests register a temporary event listener that cancels item
 * spawns near a mirror, to prove failed output loses nothing. The cross-dimension test borrows
 * Nether blocks and a chunk, then restores them on every path that reaches its cleanup.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ItemMirrorServerTests {
    /**
     * Places a supporting block on the side opposite the facing, then the mirror facing outward
     * from it, and returns the mirror's block entity by cast.
     */
    private static ItemMirrorBlockEntity mirror(GameTestHelper test, BlockPos relative, Direction facing) {
        test.m_177245_(relative.m_121945_(facing.m_122424_()), Blocks.f_50069_);
        test.m_177252_(relative, TCArcane.ITEM_MIRROR.get().m_49966_().m_61124_(ItemMirrorBlock.FACING, facing));
        return (ItemMirrorBlockEntity) test.m_177347_(relative);
    }

    /**
     * Only `a` is told the partner's position; the check then expects `restoreLink` to make both
     * ends valid. So one call is enough to pair both directions.
     */
    private static void pair(GameTestHelper test, ItemMirrorBlockEntity a, ItemMirrorBlockEntity b) {
        a.remember(GlobalPos.m_122643_(b.m_58904_().m_46472_(), b.m_58899_()));
        test.m_246336_(a.restoreLink() && a.valid(false) && b.valid(false), "Both mirrors establish reciprocal coordinates");
    }

    /**
     * Total item count across all queued stacks, not the number of stacks. For example, stacks of
     * 5 and 2 give 7.
     */
    private static int queued(ItemMirrorBlockEntity mirror) {
        return mirror.queuedItems().stream().mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Spawns the stack at the block's centre (+0.5 on each axis) so it overlaps the mirror block
     * when collision is triggered by hand.
     */
    private static ItemEntity item(ServerLevel world, BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(world, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, stack);
        entity.m_20242_(true);
        world.m_7967_(entity);
        return entity;
    }

    /**
     * Builds a fake player with a random profile id, standing at structure-relative (8, 8, 8)
     * translated into world coordinates.
     */
    private static FakePlayer player(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "MirrorTest"));
        BlockPos pos = test.m_177449_(new BlockPos(8, 8, 8));
        player.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return player;
    }

    @GameTest(template = "tree_test_empty")
    public static void itemMirrorQueueCooldownAndSavedLink(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        // Both mirrors face east, 15 blocks apart, so the emitted items' x offset and velocity can
        // be checked against fixed numbers later.
        ItemMirrorBlockEntity a = mirror(test, new BlockPos(5, 8, 8), Direction.EAST);
        ItemMirrorBlockEntity b = mirror(test, new BlockPos(20, 8, 8), Direction.EAST);
        pair(test, a, b);
        ItemStack payload = new ItemStack(Items.f_42415_, 7);
        payload.m_41714_(Component.m_237113_("mirror cargo"));
        ItemEntity source = item(world, a.m_58899_(), payload);
        // Triggers the mirror's entity-collision handler directly instead of waiting for physics,
        // so the transfer happens in this tick.
        a.m_58900_().m_60682_(world, a.m_58899_(), source);
        // The whole 7-item stack moves in one collision. The sender's instability rises by the
        // item count (7), and the receiver's stays 0 until it emits.
        test.m_246336_(!source.m_6084_() && queued(b) == 7 && a.instability() == 7 && b.instability() == 0,
                "Collision transfers the complete named stack into the distant queue");

        // Round-trips `b` through saved data into a fresh block entity that is never placed, to
        // check the queue and link from stored data alone.
        CompoundTag saved = b.m_187482_();
        ItemMirrorBlockEntity restored = new ItemMirrorBlockEntity(b.m_58899_(), b.m_58900_());
        restored.m_142466_(saved);
        test.m_246336_(queued(restored) == 7 && restored.destination().equals(b.destination()) && restored.linked(),
                "Queue, item tags and link survive persistence");
        // The custom name proves item tags survive saving. The network update payload must carry
        // no "Items" key, so clients never see the queue.
        test.m_246336_(restored.queuedItems().get(0).m_41786_().getString().equals("mirror cargo")
                        && !b.m_5995_().m_128441_("Items"),
                "Network updates do not expose or duplicate the server queue");

        // The checks after this loop expect 23 ticks to release only 2 of the 7 items, leaving 5
        // queued. Each emitted item adds one to `b`'s instability (0 to 2).
        for (int tick = 0; tick < 23; ++tick) {
            b.tick();
        }
        // Gathers item entities within one block of the receiving mirror. This test spawns nothing
        // else nearby.
        List<ItemEntity> emitted = world.m_45976_(ItemEntity.class, new AABB(b.m_58899_()).m_82400_(1.0));
        test.m_246336_(queued(b) == 5 && emitted.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum() == 2
                        && b.instability() == 2,
                "Only one item is emitted per eligible tick after the twenty-tick warmup");
        for (ItemEntity entity : emitted) {
            // For an east-facing mirror, each emitted item must start 0.2 past the block's x, move
            // at +0.15 in x, and carry a cooldown value of 20.
            test.m_246336_(entity.m_287157_() == 20
                            && Math.abs(entity.m_20185_() - (b.m_58899_().m_123341_() + 0.2)) < 1.0e-6
                            && Math.abs(entity.m_20184_().f_82479_ - 0.15) < 1.0e-6,
                    "Legacy ejection offset, velocity and portal cooldown are retained");
            // Feeding a freshly emitted item back into `b`'s collision must leave it alive and add
            // nothing to `a`'s queue. The cooldown set on emission is what blocks the bounce.
            b.m_58900_().m_60682_(world, b.m_58899_(), entity);
            test.m_246336_(entity.m_6084_() && queued(a) == 0,
                    "Emitted items cannot immediately bounce back through the mirror");
            // Removes the checked entity so it cannot affect later checks.
            entity.m_146870_();
        }

        // Only computes the drops of `a`; nothing is broken. The first drop must carry metadata 1
        // and `b`'s position, and `b` must stay validly linked.
        List<ItemStack> drops = Block.m_49869_(a.m_58900_(), world, a.m_58899_(), a);
        test.m_246336_(ItemMirrorItem.legacyMetadata(drops.get(0)) == 1
                        && b.m_58899_().equals(ItemMirrorItem.destination(drops.get(0)).m_122646_())
                        && b.valid(false),
                "Drop preview keeps target and leaves the live link intact");
        BlockPos position = a.m_58899_();
        // Replacing `a` with air must unlink `b`, which shows removal notifies the partner.
        world.m_46597_(position, Blocks.f_50016_.m_49966_());
        test.m_246336_(!b.linked(), "Removing one mirror disconnects the partner");
        world.m_46597_(position, TCArcane.ITEM_MIRROR.get().m_49966_().m_61124_(ItemMirrorBlock.FACING, Direction.EAST));
        ItemMirrorBlockEntity replacement = (ItemMirrorBlockEntity) world.m_7702_(position);
        // A new mirror in the same spot relinks from the destination stored on the earlier drop
        // preview, as a carried mirror would.
        replacement.remember(ItemMirrorItem.destination(drops.get(0)));
        test.m_246336_(replacement.restoreLink() && b.valid(false), "A carried mirror can restore its old pair");
        pass(test, "queue-cooldown-save-drop-reconnect");
    }

    @GameTest(template = "tree_test_empty")
    public static void itemMirrorAutomationInstabilityAndCancellation(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        ItemMirrorBlockEntity a = mirror(test, new BlockPos(5, 8, 8), Direction.EAST);
        // The receiver faces up here. The emission checks in this test look only at queue size and
        // instability, not at direction.
        ItemMirrorBlockEntity b = mirror(test, new BlockPos(20, 8, 8), Direction.UP);
        pair(test, a, b);
        IItemHandler handler = a.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        ItemStack input = new ItemStack(Items.f_42417_, 64);
        // A simulated insert must report full acceptance yet leave the remote queue and the
        // sender's instability at 0.
        test.m_246336_(handler.insertItem(0, input, true).m_41619_() && queued(b) == 0 && a.instability() == 0,
                "Automation simulation has no side effects");

        // After a real insert, `input` still holds 64, so the handler copies the stack. Extraction
        // returns empty, so the handler never hands queued items back.
        test.m_246336_(handler.insertItem(0, input, false).m_41619_() && input.m_41613_() == 64
                        && queued(b) == 64 && handler.extractItem(0, 64, false).m_41619_(),
                "Automation copies only accepted items into the private remote queue");
        // Re-remembering the destination without `restoreLink` leaves `a` unlinked. Automation
        // still delivers the extra 3, giving 64 + 3 = 67 queued.
        a.remember(GlobalPos.m_122643_(world.m_46472_(), b.m_58899_()));
        test.m_246336_(!a.linked() && handler.insertItem(0, new ItemStack(Items.f_42416_, 3), false).m_41619_()
                        && queued(b) == 67,
                "Legacy automation accepts a destination without requiring reciprocal pairing");

        CompoundTag data = b.m_187482_();
        // Forces instability to 100 through saved data, so the decay can be measured from a known
        // start.
        data.m_128405_("instability", 100);
        b.m_142466_(data);
        // Cancels any item entity joining this level within 2 blocks of `b`'s centre (squared
        // distance under 4), so every emission attempt fails.
        Consumer<EntityJoinLevelEvent> reject = event -> {
            if (event.getEntity() instanceof ItemEntity && event.getLevel() == world
                    && event.getEntity().m_20182_().m_82557_(Vec3.m_82512_(b.m_58899_())) < 4.0)
                event.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(reject);
        try {
            // With every spawn cancelled, the check expects all 67 items to stay queued, while 25
            // ticks bring instability from 100 to 98.
            for (int tick = 0; tick < 25; ++tick) {
                b.tick();
            }
            test.m_246336_(queued(b) == 67 && b.instability() == 98,
                    "Rejected output keeps the entire queue; passive instability falls once each twenty ticks");
        } finally {
            // Unregisters the same consumer object that was added, in `finally`, so a failed check
            // cannot leave spawns cancelled for later tests.
            MinecraftForge.EVENT_BUS.unregister(reject);
        }

        // Puts an energized node three blocks from `a` and gives it 25 of the "ordo" aspect, to
        // test the drain of order on instability.
        BlockPos nodePos = a.m_58899_().m_122030_(3);
        world.m_46597_(nodePos, TCArcane.ENERGIZED_NODE.get().m_49966_());
        EnergizedNodeBlockEntity node = (EnergizedNodeBlockEntity) world.m_7702_(nodePos);
        node.configure(new AspectAmounts().add(TCAspects.catalog().require("ordo"), 25), AuraNodeType.NORMAL,
                null, "mirror-order");
        // The node ticks once before `a` does, so its state is set up before the mirror reads it.
        node.tick();
        int before = a.instability();
        int remote = b.instability();
        a.tick();
        // Expected drop is 2 on `a` (one passive, one from order) and 1 on `b`, measured across a
        // single tick of `a`.
        test.m_246336_(a.instability() == before - 2 && b.instability() == remote - 1,
                "Order CV drains one instability from each end, in addition to the local passive decay");
        world.m_46597_(nodePos, Blocks.f_50016_.m_49966_());

        // Keeps the old optional, so the check can show that invalidation empties that very
        // instance while revival hands out a new present one.
        LazyOptional<IItemHandler> oldOptional = a.getCapability(ForgeCapabilities.ITEM_HANDLER);
        a.invalidateCaps();
        test.m_246336_(!oldOptional.isPresent(), "Unload invalidates the item capability");
        a.reviveCaps();
        test.m_246336_(a.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent(),
                "Reload exposes a fresh capability for the same queue");
        pass(test, "automation-instability-order-cancel");
    }

    @GameTest(template = "tree_test_empty")
    public static void handMirrorMenuFailureAndConservation(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        // Only a target mirror is placed, with no partner, so hand-mirror output must go straight
        // out of it rather than into a queue.
        ItemMirrorBlockEntity target = mirror(test, new BlockPos(20, 8, 8), Direction.NORTH);
        FakePlayer player = player(test);
        ItemStack hand = new ItemStack(TCItems.HAND_MIRROR.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hand);
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(target.m_58899_()), Direction.NORTH,
                        target.m_58899_(), false));
        // Using the hand mirror on the target's north face binds the held stack to that position
        // and makes it show foil.
        TCItems.HAND_MIRROR.get().onItemUseFirst(hand, context);
        test.m_246336_(target.m_58899_().equals(ItemMirrorItem.destination(hand).m_122646_())
                        && TCItems.HAND_MIRROR.get().m_5812_(hand),
                "Using a hand mirror binds its target and adds its foil state");

        HandMirrorMenu menu = new HandMirrorMenu(1, player.m_150109_(), InteractionHand.MAIN_HAND);
        // Sets the fake player's open menu to this one, so the shift-click and close calls act on
        // it as if the player had it open.
        player.f_36096_ = menu;
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42616_, 11));
        // Shift-moving menu slot 1 (the 11 items placed in player inventory slot 9) must deliver
        // all 11 beside the target. The inventory slot and menu input slot 0 both end empty, and
        // the target's queue and instability stay 0.
        menu.m_7648_(player, 1);
        List<ItemEntity> delivered = world.m_45976_(ItemEntity.class, new AABB(target.m_58899_()).m_82400_(1.0));
        test.m_246336_(delivered.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum() == 11
                        && player.m_150109_().m_8020_(9).m_41619_() && menu.m_38853_(0).m_7993_().m_41619_()
                        && queued(target) == 0 && target.instability() == 0,
                "Shift transfer sends the whole stack once and bypasses instability and the queue");
        delivered.forEach(Entity::m_146870_);

        player.m_150109_().m_6836_(10, new ItemStack(Items.f_42416_, 6));
        // Unlike the earlier listener, this one does not check the level, only the distance from
        // the target's centre.
        Consumer<EntityJoinLevelEvent> reject = event -> {
            if (event.getEntity() instanceof ItemEntity && event.getEntity().m_20182_().m_82557_(
                    Vec3.m_82512_(target.m_58899_())) < 4.0)
                event.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(reject);
        try {
            // With the spawn cancelled, the 6 items moved from inventory slot 10 must stay in menu
            // slot 0 rather than vanish.
            menu.m_7648_(player, 2);
            test.m_246336_(menu.m_38853_(0).m_7993_().m_41613_() == 6
                            && player.m_150109_().m_8020_(10).m_41619_(),
                    "Rejected entity spawn leaves the input available to recover");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(reject);
        }
        // Closing twice must refund the 6 held items only once, counted among item entities within
        // 3 blocks of the player.
        menu.m_6877_(player);
        menu.m_6877_(player);
        List<ItemEntity> refunds = world.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(3.0));
        test.m_246336_(refunds.stream().filter(e -> e.m_32055_().m_150930_(Items.f_42416_))
                        .mapToInt(e -> e.m_32055_().m_41613_()).sum() == 6,
                "Closing refunds the failed input once");
        refunds.forEach(Entity::m_146870_);

        // With the target gone, transport must fail, clear the hand mirror's tag data (its
        // binding), and leave the 3-item payload count untouched.
        world.m_46597_(target.m_58899_(), Blocks.f_50016_.m_49966_());
        ItemStack payload = new ItemStack(Items.f_42415_, 3);
        test.m_246336_(!HandMirrorItem.transport(hand, payload, player) && !hand.m_41782_()
                        && payload.m_41613_() == 3,
                "Missing target breaks the binding without consuming caller inventory");
        // Switches the player's open menu back to the value in its other menu field.
        player.f_36096_ = player.f_36095_;
        pass(test, "hand-binding-menu-failure-conservation");
    }

    /**
     * A longer timeout gives the remote chunk time to become accessible before the final checks
     * run.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void itemMirrorCrossDimensionAndRecipes(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        ServerLevel other = world.m_7654_().m_129880_(Level.f_46429_);
        test.m_246336_(other != null, "Nether is available");
        ItemMirrorBlockEntity local = mirror(test, new BlockPos(8, 8, 8), Direction.WEST);
        // The x and z match the local mirror. The y is 160 above one Nether bound, but at most two
        // below the other: with bounds 0 and 256 it would be min(254, 160) = 160.
        BlockPos pos = new BlockPos(local.m_58899_().m_123341_(),
                Math.min(other.m_151558_() - 2, other.m_141937_() + 160), local.m_58899_().m_123343_());
        BlockPos support = pos.m_7495_();
        BlockState old = other.m_8055_(pos);
        BlockState oldSupport = other.m_8055_(support);
        BlockEntity oldEntity = other.m_7702_(pos);
        // Saves the block entity data at both borrowed positions, so cleanup can restore the
        // Nether as it was.
        CompoundTag oldNbt = oldEntity == null ? null : oldEntity.m_187480_();
        BlockEntity oldSupportEntity = other.m_7702_(support);
        CompoundTag oldSupportNbt = oldSupportEntity == null ? null : oldSupportEntity.m_187480_();
        ChunkPos chunk = new ChunkPos(pos);
        // Records whether the chunk was already forced, so cleanup unforces it only if this test
        // did the forcing.
        boolean previouslyForced = other.m_8902_().contains(chunk.m_45588_());
        // Puts back the borrowed Nether blocks and the chunk's forced state.
        Runnable cleanup = () -> {
            other.m_46597_(pos, old);
            // Reloads saved data only when the restored block has an entity again, then marks it
            // changed.
            if (oldNbt != null && other.m_7702_(pos) != null) {
                other.m_7702_(pos).m_142466_(oldNbt);
                other.m_7702_(pos).m_6596_();
            }
            other.m_46597_(support, oldSupport);
            if (oldSupportNbt != null && other.m_7702_(support) != null) {
                other.m_7702_(support).m_142466_(oldSupportNbt);
                other.m_7702_(support).m_6596_();
            }
            if (!previouslyForced)
                other.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        };
        try {
            // Places the support first, so the mirror has the block behind it. Both placements
            // must report success, or the y chosen above is out of range.
            test.m_246336_(other.m_46597_(support, Blocks.f_50069_.m_49966_())
                            && other.m_46597_(pos, TCArcane.ITEM_MIRROR.get().m_49966_()),
                    "The cross-dimension fixture must be placed inside the destination build height");
            ItemMirrorBlockEntity remote = (ItemMirrorBlockEntity) other.m_7702_(pos);
            pair(test, local, remote);
            ItemEntity cargo = item(world, local.m_58899_(), new ItemStack(Items.f_42692_, 4));
            // Direct transport must queue all 4 items in the Nether and record the Overworld
            // dimension key as the remote's destination.
            test.m_246336_(local.transport(cargo) && queued(remote) == 4
                            && remote.destination().m_122640_().equals(world.m_46472_()),
                    "Paired transport reaches the other dimension and stores a reciprocal dimension key");
            FakePlayer player = player(test);
            ItemStack hand = new ItemStack(TCItems.HAND_MIRROR.get());
            // Binds a hand mirror to the Nether mirror by writing the destination tag directly,
            // with no use on the block.
            ItemMirrorItem.writeDestination(hand.m_41784_(), GlobalPos.m_122643_(other.m_46472_(), pos), "Nether");
            // Hand-mirror output is accepted at once, even though the remote chunk is not yet
            // entity-ticking, so those 5 items must surface later.
            test.m_246336_(HandMirrorItem.transport(hand, new ItemStack(Items.f_42451_, 5), player),
                    "Hand mirror accepts direct output before the remote chunk becomes entity-ticking");
            // Forces the remote chunk so the queued and direct cargo can appear.
            other.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
            // The first step retries until the remote position passes the check (the message calls
            // it the entity section becoming accessible). Then the final block runs once.
            test.m_177425_()
                    .m_177552_(() -> test.m_246336_(other.m_143340_(pos), "Waiting for the remote entity section to become accessible"))
                    .m_177562_(() -> {
                        try {
                            List<ItemEntity> emitted = other.m_45976_(ItemEntity.class,
                                    new AABB(pos).m_82400_(4.0));
                            int direct = emitted.stream().filter(e -> e.m_32055_().m_150930_(Items.f_42451_))
                                    .mapToInt(e -> e.m_32055_().m_41613_()).sum();
                            int released = emitted.stream().filter(e -> e.m_32055_().m_150930_(Items.f_42692_))
                                    .mapToInt(e -> e.m_32055_().m_41613_()).sum();
                            // Conservation check: all 5 direct items appear. The 4 queued items
                            // are split between released and still-queued with the same total, and
                            // no other item types show up.
                            test.m_246336_(direct == 5 && released + queued(remote) == 4
                                            && remote.queuedItems().stream().allMatch(s -> s.m_150930_(Items.f_42692_))
                                            && emitted.stream().allMatch(e -> e.m_32055_().m_150930_(Items.f_42451_)
                                            || e.m_32055_().m_150930_(Items.f_42692_)),
                                    "Activating the remote chunk conserves both direct and queued cargo: pos=" + pos
                                            + ", queued=" + queued(remote) + ", emitted="
                                            + emitted.stream().map(e -> e.m_32055_() + " at " + e.m_20182_()).toList());
                            emitted.forEach(Entity::m_146870_);
                            verifyRecipes(test, local);
                        } finally {
                            cleanup.run();
                        }
                        pass(test, "cross-dimension-recipes-config");
                    });
        } catch (RuntimeException failure) {
            cleanup.run();
            throw failure;
        }
    }

    /**
     * Checks both mirror infusion recipes by lookup and output, that a linked mirror cannot stand
     * in as the hand mirror's catalyst, and that the server config can disable both.
     */
    private static void verifyRecipes(GameTestHelper test, ItemMirrorBlockEntity local) {
        ServerLevel world = test.m_177100_();
        // Catalyst mirror-glass material with four components; the always-true lambda is the
        // input's last argument.
        InfusionRecipe.Input input = new InfusionRecipe.Input(new ItemStack(TCItems.material(MaterialType.MIRROR_GLASS)),
                List.of(new ItemStack(Items.f_42417_), new ItemStack(Items.f_42417_),
                        new ItemStack(Items.f_42417_), new ItemStack(Items.f_42584_)), key -> true);
        InfusionRecipe recipe = InfusionRecipe.find(world, input).orElseThrow();
        test.m_246336_(recipe.m_5874_(input, world.m_9598_()).m_150930_(TCItems.ITEM_MIRROR.get()),
                "Registered infusion produces an item mirror");

        InfusionRecipe.Input handInput = new InfusionRecipe.Input(new ItemStack(TCItems.ITEM_MIRROR.get()),
                List.of(new ItemStack(Items.f_42398_), new ItemStack(Items.f_42522_), new ItemStack(Items.f_42676_)),
                key -> true);
        InfusionRecipe handRecipe = InfusionRecipe.find(world, handInput).orElseThrow();
        test.m_246336_(handRecipe.m_5874_(handInput, world.m_9598_()).m_150930_(TCItems.HAND_MIRROR.get()),
                "Registered infusion produces a hand mirror");
        // Same three components as the hand recipe, but the catalyst is a mirror carrying a linked
        // destination.
        InfusionRecipe.Input linkedInput = new InfusionRecipe.Input(ItemMirrorItem.linkedStack(
                GlobalPos.m_122643_(world.m_46472_(), local.m_58899_()), "Overworld"),
                List.of(handInput.m_8020_(1), handInput.m_8020_(2), handInput.m_8020_(3)), key -> true);
        test.m_246336_(!handRecipe.m_5818_(linkedInput, world),
                "Linked metadata cannot replace the unlinked mirror in hand-mirror crafting");

        // Saves the config value and restores it in `finally`, so a failed check cannot leave
        // mirrors disabled for other tests.
        boolean allowed = TCConfig.SERVER.allowMirrors.get();
        try {
            TCConfig.SERVER.allowMirrors.set(false);
            test.m_246336_(!recipe.m_5818_(input, world) && !handRecipe.m_5818_(handInput, world),
                    "Mirror config disables both acquisition recipes");
        } finally {
            TCConfig.SERVER.allowMirrors.set(allowed);
        }
    }

    /**
     * Logs the scenario name before the final helper call. Each test calls this only after all of
     * its checks have run.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Item mirror test passed: {}", name);
        test.m_177412_();
    }
}
