/*
 * Runs two GameTests on boxes placed in an empty template and checks the results through the block
 * entity's container methods. The first test takes one pair of boxes through link scans, compact
 * slot writes, master delegation set by loaded NBT, a save and reload, each sort mode, a malformed
 * entry and InvWrapper inserts. The second opens a menu through the registered factory,
 * shift-clicks both ways, breaks the block, and checks drops, stale menus, loot and fuel value.
 * Each assertion depends on the state left by the steps before it, so the order of steps matters.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.wrapper.InvWrapper;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MagicBoxServerTests {
    /**
     * Places the box block and casts the block entity at that relative position.
     */
    private static MagicBoxBlockEntity box(GameTestHelper helper, BlockPos pos) {
        helper.m_177245_(pos, TCArcane.MAGIC_BOX.get());
        return (MagicBoxBlockEntity) helper.m_177347_(pos);
    }

    /**
     * Stacks of one item that differ only by custom name, which sets nameKey order and decides
     * whether two stacks match for merging.
     */
    private static ItemStack named(String name, int count) {
        var stack = new ItemStack(Items.f_42415_, count);
        stack.m_41714_(Component.m_237113_(name));
        return stack;
    }

    /**
     * The tag holds only sort and Items, with no w_x, so loading it also clears any master.
     */
    private static CompoundTag data(int sort, ItemStack... stacks) {
        var tag = new CompoundTag();
        tag.m_128344_("sort", (byte) sort);
        var list = new ListTag();
        for (var stack : stacks) list.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
        return tag;
    }

    @GameTest(template = "wand_test_empty")
    public static void magicBoxStorageLinksSortingAndPersistence(GameTestHelper helper) {
        var first = box(helper, new BlockPos(1, 1, 1));
        // linked starts at -1, so this tick scans a lone box, giving 27 slots.
        first.tick();
        helper.m_246336_(first.m_6643_() == 27,
                "Isolated box has 27 slots after initialization");

        var second = box(helper, new BlockPos(2, 1, 1));
        // tick would not rescan because first already has linked = 0, so the neighbour needs an
        // explicit refreshLinks; second is unscanned, so its tick scans.
        first.refreshLinks();
        second.tick();
        helper.m_246336_(first.m_6643_() == 81 && second.m_6643_() == 81,
                "Legacy connected scan includes the starting box and preserves its extra capacity");

        // Sorting is disabled by default and neither box has a master, so each keeps its own list,
        // and slot 80 on an empty list lands at index 0.
        first.m_6836_(80, named("A", 5));
        second.m_6836_(0, named("B", 7));
        helper.m_246336_(first.m_8020_(0).m_41613_() == 5 && first.m_8020_(80).m_41619_()
                        && second.m_8020_(0).m_41613_() == 7,
                "High index appends compactly; adjacency does not elect a shared master");

        // The list becomes [A5, C3]; taking all 5 of A empties it, so C moves to index 0.
        first.m_6836_(1, named("C", 3));
        var removed = first.m_7407_(0, 5);
        helper.m_246336_(removed.m_41613_() == 5 && first.m_8020_(0).m_41786_().getString().equals("C"),
                "Removing an entry compacts subsequent slots");

        // data(-1) keeps sorting off; loading sets second's master to first, stores the unused
        // w_d, and clears second's own contents.
        var pointer = data(-1);
        pointer.m_128405_("w_x", first.m_58899_().m_123341_());
        pointer.m_128405_("w_y", first.m_58899_().m_123342_());
        pointer.m_128405_("w_z", first.m_58899_().m_123343_());
        pointer.m_128405_("w_d", 999);
        second.m_142466_(pointer);
        // Writes go to first's list [C3], so slot 1 appends there and both boxes return the same
        // stack object.
        second.m_6836_(1, named("shared", 9));
        helper.m_246336_(first.m_8020_(1).m_41613_() == 9 && second.m_8020_(1) == first.m_8020_(1),
                "Explicit old coordinates share the direct target; legacy dimension field is ignored");

        var saved = first.m_187482_();
        // The fresh entity has no level, so inventory() is itself and sort returns early.
        var loaded = new MagicBoxBlockEntity(first.m_58899_(), first.m_58900_());
        loaded.m_142466_(saved);
        helper.m_246336_(loaded.m_8020_(1).m_41613_() == 9,
                "All compact entries survive NBT");
        // Shrinking the reloaded stack leaves first's stack at 9.
        loaded.m_8020_(1).m_41774_(1);
        helper.m_246336_(first.m_8020_(1).m_41613_() == 9,
                "Loaded inventories have independent stacks");

        // The one-pass trace C,B,A,D to B,A,C,D leaves B and A out of order at the front.
        first.m_142466_(data(0, named("C", 1), named("B", 1), named("A", 1), named("D", 1)));
        helper.m_246336_(first.m_8020_(0).m_41786_().getString().equals("B")
                        && first.m_8020_(1).m_41786_().getString().equals("A"),
                "Preserve the legacy last-comparison early termination quirk");
        first.m_142466_(data(0, named("same", 40), named("same", 30)));
        helper.m_246336_(first.m_8020_(0).m_41613_() == 64 && first.m_8020_(1).m_41613_() == 6,
                "Equal NBT stacks merge up to item limit");
        // Mode 1 pass one turns A,C,B into C,B,A; pass two makes no swaps and ends with C first.
        first.m_142466_(data(1, named("A", 1), named("C", 1), named("B", 1)));
        helper.m_246336_(first.m_8020_(0).m_41786_().getString().equals("C"),
                "Descending name sort");

        // Each order of a and b compares greater, so the pair would swap forever; the test only
        // requires that the loop ends with both items still present.
        first.m_142466_(data(2, named("a", 1), named("b", 1)));
        helper.m_246336_(first.m_8020_(0).m_41613_() + first.m_8020_(1).m_41613_() == 2,
                "Asymmetric namespace sort terminates without losing items");

        var malformed = data(0);
        // Adds an empty compound to the stored Items list; it decodes to an empty stack that load
        // drops, so m_7983_ holds.
        malformed.m_128437_("Items", 10).add(new CompoundTag());
        first.m_142466_(malformed);
        helper.m_246336_(first.m_7983_(), "Malformed empty entries are discarded safely");

        // Reloading clears the master and resets linked, so this tick rescans and finds the
        // adjacent box again.
        first.m_142466_(data(-1));
        first.tick();
        first.m_6836_(0, named("automation", 60));
        var handler = new InvWrapper(first);
        var input = named("automation", 8);
        // 60 stored with a 64 limit leaves room for 4, so simulating 8 returns 4 and leaves the
        // stored stack unchanged.
        var simulated = handler.insertItem(0, input, true);
        helper.m_246336_(simulated.m_41613_() == 4 && first.m_8020_(0).m_41613_() == 60,
                "Automation simulation is nonmutating");

        var actual = handler.insertItem(0, input, false);
        // The real insert fills to 64, returns a separate remainder of 4, and leaves the caller's
        // stack at 8.
        helper.m_246336_(actual.m_41613_() == 4 && first.m_8020_(0).m_41613_() == 64
                        && input.m_41613_() == 8,
                "Automation partial insertion preserves remainder and input");

        VelleNix.LOGGER.info("PASS magicBoxStorageLinksSortingAndPersistence");
        helper.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void magicBoxMenuAndLegacyRemoval(GameTestHelper helper) {
        var origin = new BlockPos(1, 1, 1);
        var first = box(helper, origin);
        // The neighbour makes the scan find 2 boxes, so the container reports 81 slots while the
        // menu stays at 27 box slots.
        box(helper, new BlockPos(2, 1, 1));
        first.tick();
        var player = new FakePlayer(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "MagicBoxAudit"));
        // Puts the player at the block centre so m_6542_ passes the distance check.
        player.m_146884_(first.m_58899_().m_252807_());

        // The buffer carries the box position as the factory expects; it is released in finally
        // even if create throws.
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        MagicBoxMenu menu;
        try {
            buffer.m_130064_(first.m_58899_());
            menu = TCArcane.MAGIC_BOX_MENU.get().create(1, player.m_150109_(), buffer);
        } finally {
            buffer.release();
        }
        helper.m_246336_(menu.f_38839_.size() == 63 && menu.m_6875_(player),
                "Actual menu factory has matching 27 plus 36 slots despite enlarged inventory");

        first.m_6836_(0, named("move", 12));
        // Shift-clicking box slot 0 must return a non-empty stack and leave the box empty.
        helper.m_246336_(!menu.m_7648_(player, 0).m_41619_() && first.m_7983_(),
                "Shift extraction uses actual menu boundary");
        int humanSlot = -1;
        // Keeps the last player-side slot whose m_6657_ is true, which holds the stack just moved.
        for (int index = 27; index < 63; index++) if (menu.m_38853_(index).m_6657_()) humanSlot = index;
        helper.m_246336_(humanSlot >= 27 && !menu.m_7648_(player, humanSlot).m_41619_()
                        && first.m_8020_(0).m_41613_() == 12,
                "Shift insertion returns one exact stack");

        // Four entries with sorting off; the load reset linked, so tick rescans.
        first.m_142466_(data(-1, named("drop0", 1), named("drop1", 2), named("drop2", 3), named("drop3", 4)));
        first.tick();
        // Replaces the box with the default state of Blocks.f_50016_ using flags 3, which breaks
        // the block and removes its entity.
        helper.m_177100_().m_7731_(first.m_58899_(), Blocks.f_50016_.m_49966_(), 3);
        var drops = helper.m_177100_().m_45976_(ItemEntity.class,
                new AABB(first.m_58899_()).m_82400_(1.0));
        // Only drop0 and drop2 are expected, the entries that m_8016_ calls at indices 0 to 3
        // return on a list that compacts: removing index 0 leaves [d1,d2,d3], removing index 1
        // leaves [d1,d3], and indices 2 and 3 are out of range.
        helper.m_246336_(drops.size() == 2
                        && drops.stream().anyMatch(entity -> entity.m_32055_().m_41786_().getString().equals("drop0"))
                        && drops.stream().anyMatch(entity -> entity.m_32055_().m_41786_().getString().equals("drop2")),
                "Preserve old indexed removal skipping compacted odd entries");
        // The block entity is removed, so m_6542_ fails and shift-clicking returns empty.
        helper.m_246336_(!menu.m_6875_(player) && menu.m_7648_(player, 0).m_41619_(),
                "Removed container cannot be used through stale menu");

        var unresolved = new FriendlyByteBuf(Unpooled.buffer());
        try {
            unresolved.m_130064_(first.m_58899_());
            // The position no longer holds a box, yet the menu still builds 63 slots and grants no
            // access.
            var safe = TCArcane.MAGIC_BOX_MENU.get().create(2, player.m_150109_(), unresolved);
            helper.m_246336_(safe.f_38839_.size() == 63 && !safe.m_6875_(player),
                    "In-flight menu after removal has safe layout and no access");
        } finally {
            unresolved.release();
        }

        var drop = Block.m_49874_(TCArcane.MAGIC_BOX.get().m_49966_(),
                helper.m_177100_(), first.m_58899_(), null, player, ItemStack.f_41583_);
        helper.m_246336_(drop.stream().anyMatch(stack -> stack.m_150930_(TCItems.MAGIC_BOX.get())),
                "Actual loaded loot table supplies the block item");
        helper.m_246336_(AlchemyFurnaceBlockEntity.fuelTime(new ItemStack(TCItems.MAGIC_BOX.get())) == 300,
                "Actual wooden box is fuel, unlike traveling trunk");

        VelleNix.LOGGER.info("PASS magicBoxMenuAndLegacyRemoval");
        helper.m_177412_();
    }
}
