/*
 * Server game tests for the arcane workbench's focal manipulator recipe and for opening a placed
 * focal manipulator block. The first test fills a workbench with a fixed nine-item grid and a
 * casting wand in slot 10. It then drives an ArcaneWorkbenchMenu through five checks in order:
 * research gating, a one-centivis shortfall on each primal, a take after an ingredient was
 * removed, the exact vis debit, and a repeated take. The second test right-clicks the block as a
 * researched fake player whose packets are captured. It checks the installed menu and that a
 * knowledge payload was sent. Both tests undo their world and player changes in finally blocks so
 * the shared empty template stays reusable.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocalAcquisitionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void focalAcquisitionPaysAllSixAspectsAndRejectsStaleOutput(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = helper.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 2);
        var table = (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FocalCraft"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0f, 0f);
        // Entries go into table slots 0 to 8 in array order, so slot 4 holds the primal charm that
        // the stale-input step later removes and restores.
        String[] ingredients = {
            "minecraft:iron_ingot", "thaumcraft:arcane_stone_slab", "minecraft:iron_ingot",
            "thaumcraft:arcane_stone", "thaumcraft:primal_charm", "thaumcraft:arcane_stone",
            "minecraft:gold_ingot", "thaumcraft:table", "minecraft:gold_ingot",
        };
        for (int i = 0; i < ingredients.length; i++) {
            table.m_6836_(i, new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(ingredients[i]))));
        }
        // This wand is the vis source for the craft; it sits in slot 10, outside the nine grid
        // cells, and its per-aspect amounts are read with vis(topology, aspect) and overwritten
        // through the stack's data under each aspect's tag key.
        var topology = TCItems.CASTING_WAND.get()
            .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
        table.m_6836_(10, topology);
        var menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
        // Setting this field makes the menu the player's open menu, which the slot clicks below
        // act on; the finally block points it back at f_36095_.
        player.f_36096_ = menu;
        try {
            // Before research is granted, the fully loaded grid and wand must still give an empty
            // preview in menu slot 0.
            helper.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(), "Loaded acquisition recipe requires research");
            KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), ignored -> 0, knowledge -> {
                knowledge.rememberResearch("FOCALMANIPULATION");
                return null;
            });
            // The preview is recomputed here, so the output check after it sees the newly granted
            // research.
            menu.refresh();
            helper.m_246336_(menu.m_38853_(0).m_7993_().m_150930_(TCArcane.FOCAL_BLOCK.get().m_5456_()),
                "Research reveals actual loaded output");
            // Only one primal is short at a time: it drops to 3199, one below the 3200 centivis
            // (32 vis) cost, while the others keep their values. After the empty-output check it
            // is put back to its exact original value, so the next pass again tests a single
            // shortfall.
            for (var aspect : TCAspects.catalog().primals()) {
                int exactCap = TCItems.CASTING_WAND.get().vis(topology, aspect);
                topology.m_41784_().m_128405_(aspect.tag(), 3199);
                menu.refresh();
                helper.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(), "Each individual primal must cover 32 vis");
                topology.m_41784_().m_128405_(aspect.tag(), exactCap);
            }
            // This refresh leaves a valid preview showing; the slot 4 removal below has no refresh
            // after it, so the click hits an output that no longer matches the grid.
            menu.refresh();
            var staleInput = table.m_8020_(4).m_41777_();
            table.m_6836_(4, ItemStack.f_41583_);
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            // The displayed output was valid, but the shared ingredient slot is now empty.
            helper.m_246336_(menu.m_142621_().m_41619_(),
                "Stale preview after shared ingredient removal cannot be taken");
            table.m_6836_(4, staleInput);
            // Every primal is set to exactly the 3200 cost, so a correct debit leaves each at 0,
            // while an over- or under-charge leaves a non-zero value or fails the craft.
            for (var aspect : TCAspects.catalog().primals()) {
                topology.m_41784_().m_128405_(aspect.tag(), 3200);
            }
            menu.refresh();
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            helper.m_246336_(menu.m_142621_().m_150930_(TCArcane.FOCAL_BLOCK.get().m_5456_()) && menu.m_142621_().m_41613_() == 1,
                "Actual menu craft yields one upgrade table");
            // Each cell held a single item, so one craft must leave all nine empty.
            for (int i = 0; i < 9; i++) {
                helper.m_246336_(table.m_8020_(i).m_41619_(), "All nine cells consumed once");
            }
            for (var aspect : TCAspects.catalog().primals()) {
                helper.m_246336_(TCItems.CASTING_WAND.get().vis(topology, aspect) == 0,
                    "Exact 3200 centivis debit per primal");
            }
            // The grid is now empty, so a second pickup on slot 0 must leave the carried count at
            // 1 rather than adding another table.
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            helper.m_246336_(menu.m_142621_().m_41613_() == 1,
                "Repeated take cannot duplicate output");
            VelleNix.LOGGER.info("PASS focalAcquisitionPaysAllSixAspectsAndRejectsStaleOutput: "
                + "actual recipe, research, six insufficient primals, stale ingredient, exact debit and no replay");
            helper.m_177412_();
        } finally {
            // The carried stack is emptied, the open menu reset, the table cleared and the block
            // replaced with air, even when an assertion throws.
            menu.m_142503_(ItemStack.f_41583_);
            player.f_36096_ = player.f_36095_;
            table.m_6211_();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void focalResearchedUseOpensRealServerMenu(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = helper.m_177449_(new BlockPos(2, 2, 2));
        var state = TCArcane.FOCAL_BLOCK.get().m_49966_();
        level.m_7731_(pos, state, 2);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FocalOpen"));
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0f, 0f);
        var packets = new ArrayList<Packet<?>>();
        // A genuine packet-installing listener proves this block-use path also flushes knowledge before opening.
        var connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public void m_129512_(Packet<?> packet) {
                packets.add(packet);
            }
        };
        // The listener object is not kept; it is built so that packets sent to this player reach
        // the capturing connection above.
        new ServerGamePacketListenerImpl(player.f_8924_, connection, player);
        // Research is granted before the use, since without FOCALMANIPULATION the block replies
        // with a message and returns CONSUME instead of opening a menu.
        KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), ignored -> 0, knowledge -> {
            knowledge.rememberResearch("FOCALMANIPULATION");
            return null;
        });
        try {
            var result = state.m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos),
                Direction.UP, pos, false));
            // The result must be a success, and the player's open menu must be a
            // FocalManipulatorMenu of the registered FOCAL_MENU type that still accepts this
            // player.
            helper.m_246336_(result.m_19077_() && player.f_36096_ instanceof FocalManipulatorMenu menu
                    && menu.m_6875_(player) && menu.m_6772_() == TCArcane.FOCAL_MENU.get(),
                "Researched block use creates and installs the registered server menu");
            // This payload comes from KnowledgeSync.flushBeforeScreen, which the block calls
            // before opening its screen.
            helper.m_246336_(packets.stream().anyMatch(packet -> packet instanceof ClientboundCustomPayloadPacket payload
                    && payload.m_132042_().toString().equals("thaumcraft:main")),
                "Opening sends knowledge over actual registered channel");
            VelleNix.LOGGER.info("PASS focalResearchedUseOpensRealServerMenu: actual block use, "
                + "registered menu installation and knowledge channel capture");
            helper.m_177412_();
        } finally {
            player.f_36096_ = player.f_36095_;
            // A logged-out event for this random-UUID player is passed to KnowledgeSync, as on a
            // real disconnect.
            KnowledgeSync.logout(new PlayerEvent.PlayerLoggedOutEvent(player));
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
