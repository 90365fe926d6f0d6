/*
 * Builds the menus of three devices from packet-style data while the target position holds
 * nothing, a wrong block, the live device or a just-removed device. It checks that each menu keeps
 * its slot layout, leaves the world untouched and refuses transfers unless a valid device backs
 * it. Menu types and blocks are parallel lists indexed by kind, and each pass resets the
 * inventory, player position and block first. A fake player with a random profile holds the menu,
 * and entity pulls the bound block entity out of each menu type.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeviceMenuLifecycleServerTests {
    @GameTest(template = "wand_test_empty")
    public static void deviceMenuPacketsHandleMissingAndReplacedBlocks(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "MenuLifecycle"));
        var types = List.of(TCArcane.ARCANE_SPA_MENU.get(), TCArcane.DECONSTRUCTION_TABLE_MENU.get(),
                TCArcane.ARCANE_BORE_MENU.get());
        var blocks = List.of(TCArcane.ARCANE_SPA.get(), TCArcane.DECONSTRUCTION_TABLE.get(),
                TCArcane.ARCANE_BORE.get());
        for (int kind = 0; kind < types.size(); kind++) {
            for (int scenario = 0; scenario < 4; scenario++) {
                // Scenarios: 0 missing block, 1 wrong block, 2 live device, 3 removed device.
                player.m_150109_().m_6211_();
                player.m_146884_(pos.m_252807_());
                // Clearing first makes every scenario start from an empty position, whatever the
                // previous pass left behind.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                if (scenario == 1) {
                    level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 18);
                }
                if (scenario >= 2) {
                    level.m_7731_(pos, blocks.get(kind).m_49966_(), 18);
                }
                // These capture the block entity and state the menu will find; the checks after
                // construction compare the world against them.
                var before = level.m_7702_(pos);
                var state = level.m_8055_(pos);
                // The device is placed before removal so a real block entity exists, which must be
                // marked removed once the block is cleared.
                if (scenario == 3) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    test.m_246336_(before.m_58901_(), "Removing the actual device invalidates its old block entity");
                    before = level.m_7702_(pos);
                    state = level.m_8055_(pos);
                }
                MenuType<? extends AbstractContainerMenu> type = types.get(kind);
                AbstractContainerMenu menu;
                // The buffer stands in for the open packet and carries only the position.
                // Releasing it in finally frees the reference-counted buffer even if the factory
                // throws.
                var buffer = new FriendlyByteBuf(Unpooled.buffer());
                try {
                    buffer.m_130064_(pos);
                    menu = type.create(1, player.m_150109_(), buffer);
                    // An empty buffer afterwards shows the factory read the position and nothing
                    // more.
                    test.m_246336_(!buffer.isReadable(), "Factory consumes exactly its block position");
                } finally {
                    buffer.release();
                }
                player.f_36096_ = menu;
                var entity = entity(menu);
                // The bore menu has 38 slots and the other two 37, in every scenario, so slot
                // indices line up whether or not a valid device was found.
                test.m_246336_(menu.f_38839_.size() == (kind == 2 ? 38 : 37),
                        "Opening races preserve synchronized slot layout");
                test.m_246336_(level.m_8055_(pos).equals(state) && level.m_7702_(pos) == before,
                        "Menu construction never replaces the world block entity");

                // The bore is tested through slot 1 and the other two through slot 0, each kind
                // with its own test item.
                int slot = kind == 2 ? 1 : 0;
                Item received = kind == 0 ? TCCleansing.BATH_SALTS.get()
                        : kind == 1 ? Items.f_42415_ : Items.f_42390_;
                menu.m_38853_(slot).m_5852_(new ItemStack(received));
                if (scenario == 2) {
                    test.m_246336_(entity == before && menu.m_6875_(player),
                            "A valid device uses the actual live inventory");
                    test.m_246336_(!menu.m_7648_(player, slot).m_41619_()
                            && player.m_150109_().m_18947_(received) == 1,
                            "Valid device shift-click still moves its item once");
                    // Moving the player 20 blocks along x puts them out of range; the same
                    // validity check then fails and shift-click returns empty.
                    player.m_146884_(pos.m_252807_().m_82520_(20, 0, 0));
                    test.m_246336_(!menu.m_6875_(player) && menu.m_7648_(player, slot).m_41619_(),
                            "Distance invalidation rejects shift-click");
                } else {
                    // An invalid menu gets a block entity of its own rather than the world's. It
                    // has no level and is marked removed.
                    test.m_246336_(entity != before && entity.m_58904_() == null
                            && entity.m_58901_() && !menu.m_6875_(player),
                            "Missing, wrong-type and removed devices use an invalid detached inventory");
                    // The item placed in the slot must stay there, not reach the player's
                    // inventory, so nothing slips out through an invalid menu.
                    test.m_246336_(menu.m_7648_(player, slot).m_41619_()
                            && player.m_150109_().m_18947_(received) == 0 && menu.m_38853_(slot).m_6657_(),
                            "In-flight slot synchronization cannot be extracted from an invalid menu");
                    test.m_246336_(!menu.m_6366_(player, 1), "Invalid device rejects its action button");
                }
                menu.m_38853_(slot).m_5852_(ItemStack.f_41583_);
                // Restores the player's menu field and clears both the slot and the block, so the
                // next scenario starts clean.
                player.f_36096_ = player.f_36095_;
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
        }
        VelleNix.LOGGER.info("deviceMenuPacketsHandleMissingAndReplacedBlocks PASS: "
                + "three registered factories, missing/wrong/live/removed entities, slot sync and shift-click guards");
        test.m_177412_();
    }

    /**
     * Only these three menu classes are expected here; any other menu would fail the final cast.
     */
    private static BlockEntity entity(AbstractContainerMenu menu) {
        if (menu instanceof ArcaneSpaMenu spa) {
            return spa.spa();
        }
        if (menu instanceof DeconstructionTableMenu table) {
            return table.table();
        }
        return ((ArcaneBoreMenu) menu).bore();
    }
}
