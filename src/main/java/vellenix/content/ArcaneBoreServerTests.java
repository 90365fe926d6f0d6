/*
 * Server game tests for the arcane bore, each building its scene in an empty template and
 * reporting success through pass. One test checks that a bore survives only when mounted
 * vertically on a bore base. Another runs real ticks to check that a powered bore mines, sends
 * drops to a container beside its base, wears its pick and stops when power is removed. The third
 * checks equipment stats, the reserved last durability point, save and load of the pick, GUI slot
 * limits and removal when the base is gone.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ArcaneBoreServerTests {
    @GameTest(template = "wand_test_empty")
    public static void boreOnlyMountsAboveOrBelowItsBase(GameTestHelper test) {
        BlockPos center = test.m_177449_(new BlockPos(3, 4, 3));
        test.m_177100_().m_7731_(center, TCArcane.ARCANE_BORE_BASE.get().m_49966_(), 3);
        for (Direction face : Direction.values()) {
            BlockState state = TCArcane.ARCANE_BORE.get().m_49966_()
                    .m_61124_(ArcaneBoreBlock.MOUNT, face);
            test.m_246336_(state.m_60710_(test.m_177100_(), center.m_121945_(face))
                            == (face.m_122434_() == Direction.Axis.Y),
                    "Only top/bottom mounting survives: " + face);
        }
        // With the base replaced by another block, even a bore directly above must fail the
        // survival check.
        test.m_177100_().m_7731_(center, Blocks.f_50705_.m_49966_(), 3);
        test.m_246336_(!TCArcane.ARCANE_BORE.get().m_49966_().m_60710_(
                        test.m_177100_(), center.m_7494_()),
                "Planks do not replace a bore base");
        test.m_177412_();
    }

    /**
     * The 160-tick limit leaves room for the 100-tick mining wait plus the 20-tick paused check.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 160)
    public static void boreActuallyMinesAndRoutesDropsToBaseChest(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 4, 2));
        BlockPos base = pos.m_7495_();
        // The base faces west so that output goes to the container placed one block west of it.
        level.m_7731_(base, TCArcane.ARCANE_BORE_BASE.get().m_49966_()
                .m_61124_(ArcaneBoreBlock.FACING, Direction.WEST), 3);
        level.m_7731_(base.m_122024_(), Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(pos, TCArcane.ARCANE_BORE.get().m_49966_()
                .m_61124_(ArcaneBoreBlock.FACING, Direction.EAST), 3);
        ArcaneBoreBlockEntity bore = (ArcaneBoreBlockEntity) level.m_7702_(pos);
        bore.m_6836_(0, new ItemStack(TCItems.EXCAVATION_FOCUS.get()));
        bore.m_6836_(1, new ItemStack(Items.f_42390_));
        // Re-reads the east facing set on the block state and resets the scan and any pending
        // target before mining starts.
        bore.work().orient(true);
        // A 5x5 wall four blocks east of the bore gives the spiral scan solid blocks to hit within
        // its depth.
        for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
            level.m_7731_(pos.m_7918_(4, y, z), Blocks.f_50069_.m_49966_(), 3);
        }
        // This block beside the base supplies the power that the work tick checks at the base
        // position.
        level.m_7731_(base.m_122019_(), Blocks.f_50330_.m_49966_(), 3);
        test.m_177306_(100, () -> {
            Container chest = (Container) level.m_7702_(base.m_122024_());
            test.m_246336_(IntStream.range(0, chest.m_6643_()).anyMatch(slot ->
                            chest.m_8020_(slot).m_150930_(Items.f_42594_)),
                    "Actual server ticks mine stone and route its drops to the base chest");
            test.m_246336_(bore.pick().m_41773_() > 0,
                    "Mining consumes the installed pick's durability");

            // Clearing the powering block and recording the current damage lets the next check
            // prove that no further digging happened.
            level.m_7731_(base.m_122019_(), Blocks.f_50016_.m_49966_(), 3);
            int damage = bore.pick().m_41773_();
            // Twenty ticks is long enough for at least one dig if the bore were still running, yet
            // damage must stay the same.
            test.m_177306_(20, () -> {
                test.m_246336_(bore.pick().m_41773_() == damage,
                        "Removing redstone pauses mining");
                pass(test, "real-mining-and-output");
            });
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void boreInventoryEquipmentAndStorageRules(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 4, 2));
        level.m_7731_(pos.m_7495_(), TCArcane.ARCANE_BORE_BASE.get().m_49966_(), 3);
        level.m_7731_(pos, TCArcane.ARCANE_BORE.get().m_49966_(), 3);
        ArcaneBoreBlockEntity bore = (ArcaneBoreBlockEntity) level.m_7702_(pos);

        // The enchanted elemental pick together with the excavation focus is expected to report
        // dowsing, speed 3 and width 5.
        ItemStack pick = new ItemStack(TCItems.ELEMENTAL_PICKAXE.get());
        pick.m_41663_(Enchantments.f_44984_, 3);
        bore.m_6836_(0, new ItemStack(TCItems.EXCAVATION_FOCUS.get()));
        bore.m_6836_(1, pick);
        ArcaneBoreEquipment equipment = ArcaneBoreEquipment.inspect(bore.focus(), bore.pick());
        test.m_246336_(equipment.dowsing() && equipment.speed() == 3
                        && equipment.width() == 5 && equipment.canDig(pick),
                "Elemental pick enables clusters and combines with the excavation focus");
        // Damage set one short of the maximum leaves a single durability point, which canDig must
        // refuse.
        pick.m_41721_(pick.m_41776_() - 1);
        test.m_246336_(!ArcaneBoreEquipment.inspect(bore.focus(), pick).canDig(pick),
                "The last durability point is reserved");

        // A fresh block entity is loaded from the original's saved tag to prove that pick damage
        // and enchantments survive the trip.
        ArcaneBoreBlockEntity copy =
                new ArcaneBoreBlockEntity(pos, bore.m_58900_());
        copy.m_142466_(bore.m_187482_());
        test.m_246336_(ItemStack.m_150942_(copy.pick(), pick)
                        && copy.pick().m_41773_() == pick.m_41773_(),
                "Pick damage and enchantments survive storage");

        // The worker player is moved to the bore's centre before the menu is built with its
        // inventory.
        ServerPlayer player = bore.worker();
        player.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
        ArcaneBoreMenu menu = new ArcaneBoreMenu(1, player.m_150109_(), bore);
        // The menu must have 38 slots, and its first two slots must reject the items tried here.
        test.m_246336_(menu.f_38839_.size() == 38
                        && !menu.m_38853_(0)
                                .m_5857_(new ItemStack(Items.f_42398_))
                        && !menu.m_38853_(1)
                                .m_5857_(new ItemStack(Items.f_42391_)),
                "GUI slots restrict core and pick classes");
        // The block entity's own placement check accepts the same item that slot 0 rejects, so
        // automated insertion remains unrestricted.
        test.m_246336_(bore.m_7013_(0,
                        new ItemStack(Items.f_42398_)),
                "Automation retains the original unrestricted inventory acceptance");

        // Right after the base is cleared the bore position must already be empty.
        level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
        test.m_246336_(level.m_46859_(pos),
                "Removing the base removes the unsupported bore");
        pass(test, "inventory-equipment-storage");
    }

    /**
     * Logs the named case before marking the test passed; callers invoke it only after every
     * assertion has run.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Arcane bore system test passed: {}", name);
        test.m_177412_();
    }
}
