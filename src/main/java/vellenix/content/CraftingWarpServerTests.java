/*
 * Game test that drives the crafting warp handler through Forge's real crafting event. It seeds 3
 * permanent and 2 temporary warp, then crafts each of the eight granting items and expects sticky
 * warp to rise by one each time, with the counter at sticky plus 5. Further checks cover a
 * creative 16-item stack, non-granting outputs, and the disable-warp config, which are detected
 * through the store revision. The shared config value is restored in a finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CraftingWarpServerTests {
    @GameTest(template = "wand_test_empty")
    public static void craftingWarpEventCoverageAndExclusions(GameTestHelper test) {
        var player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "CraftWarpTest"));
        player.m_143403_(GameType.SURVIVAL);
        var store = KnowledgeSavedData.get(player.f_8924_);
        store.ensure(player.m_20148_(), $ -> 0);
        // The config is server-wide shared state, so its value is saved here and restored in the
        // finally block to keep other tests unaffected.
        boolean disabled = TCConfig.SERVER.disableWarp.get();
        try {
            TCConfig.SERVER.disableWarp.set(false);
            // The seeded permanent and temporary warp make up the +5 in the counter checks and
            // must survive every grant untouched.
            store.update(player.m_20148_(), $ -> 0, seeded -> {
                seeded.changeWarp(PlayerKnowledge.WarpKind.PERMANENT, 3);
                seeded.changeWarp(PlayerKnowledge.WarpKind.TEMPORARY, 2);
                return null;
            });

            List<Item> outputs = List.of(
                    TCItems.HELLBAT_FOCUS.get(), TCItems.SINISTER_STONE.get(),
                    TCItems.BRAIN_JAR.get(), TCItems.LIQUID_DEATH_BUCKET.get(),
                    TCItems.TAINT_BOTTLE.get(), TCItems.golem(GolemMaterial.FLESH),
                    TCItems.PRIMAL_FOCUS.get(), TCItems.wandComponent("staff_rod_primal"));
            int expected = 0;
            for (var item : outputs) {
                var stack = new ItemStack(item);
                // A custom tag lets the equality check below catch any change the handler makes to
                // the stack's data.
                stack.m_41784_().m_128359_("custom", "retained");
                var before = stack.m_41777_();
                fire(player, stack);
                expected++;
                var knowledge = store.snapshot(player.m_20148_()).orElseThrow();
                // After the third item, for example, sticky warp is 3 and the counter 3 + 3 + 2 =
                // 8.
                test.m_246336_(knowledge.warp(PlayerKnowledge.WarpKind.STICKY) == expected
                        && knowledge.warpCounter() == expected + 5,
                        "Each registered crafting event gains one sticky warp and resets the event counter");
                test.m_246336_(ItemStack.m_41728_(stack, before),
                        "Warp handling does not mutate the crafted item");
            }

            player.m_143403_(GameType.CREATIVE);
            // A stack of 16 in creative mode still fires one event, so sticky warp rises by
            // exactly one.
            fire(player, new ItemStack(TCItems.TAINT_BOTTLE.get(), 16));
            expected++;
            test.m_246336_(store.snapshot(player.m_20148_()).orElseThrow()
                            .warp(PlayerKnowledge.WarpKind.STICKY) == expected,
                    "Creative and multi-output crafting still award exactly once per event");
            // The revision serves as a change detector: every stack fired below yields 0 from
            // amount, so the store must not be updated at all.
            long revision = store.revision(player.m_20148_());
            var active = new ItemStack(TCItems.SINISTER_STONE.get());
            // A sinister stone carrying this tag is expected to grant nothing, unlike the untagged
            // stone in the list above.
            active.m_41784_().m_128379_("LegacyActive", true);
            for (var stack : List.of(active,
                    new ItemStack(TCItems.golem(GolemMaterial.WOOD)),
                    new ItemStack(TCItems.wandComponent("wand_rod_silverwood")),
                    new ItemStack(Items.f_42415_),
                    ItemStack.f_41583_))
                fire(player, stack);
            test.m_246336_(store.revision(player.m_20148_()) == revision,
                    "Other metadata, materials and ordinary outputs do not grant crafting warp");

            // Set after the revision snapshot, so a granting item fired now must leave the
            // revision unchanged.
            TCConfig.SERVER.disableWarp.set(true);
            fire(player, new ItemStack(TCItems.HELLBAT_FOCUS.get()));
            test.m_246336_(store.revision(player.m_20148_()) == revision,
                    "Disable-warp configuration suppresses the actual subscribed crafting callback");
            var knowledge = store.snapshot(player.m_20148_()).orElseThrow();
            test.m_246336_(knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT) == 3
                            && knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY) == 2,
                    "Crafting leaves other warp categories unchanged");
        } finally {
            TCConfig.SERVER.disableWarp.set(disabled);
        }
        VelleNix.LOGGER.info("Crafting warp PASS: eight-items-event-registration-metadata-count-creative-config-counter");
        test.m_177412_();
    }

    /**
     * Firing through ForgeEventFactory makes the subscribed handler run as it would for real
     * crafting, with an empty 9-slot container as the grid.
     */
    private static void fire(FakePlayer player, ItemStack stack) {
        ForgeEventFactory.firePlayerCraftingEvent(player, stack, new SimpleContainer(9));
    }
}
