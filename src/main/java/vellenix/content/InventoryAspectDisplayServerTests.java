/*
 * Two game tests exercise the inventory aspect display. The first checks that
 * InventoryAspectDisplay.resolve reveals nothing until the item's scan hash is remembered. After
 * that it must show undiscovered aspects as empty-tag, zero-amount icons, and after discovery list
 * every amount in descending order. Stack count must not change the result while enchantment must,
 * and visible must act as an exclusive-or of the setting and shift. The second test round-trips
 * request and reply packets through one Netty buffer and checks that a hand-written oversized
 * reply is rejected.
 */
package vellenix.content;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.network.InventoryAspectsReply;
import vellenix.network.InventoryAspectsRequest;
import vellenix.research.InventoryAspectDisplay;
import vellenix.research.PlayerKnowledge;

/// Server/network audit for scanned-item aspect display and stack-aware values.
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InventoryAspectDisplayServerTests {
    @GameTest(template = "wand_test_empty")
    public static void inventoryAspectVisibilityAndStackBonuses(GameTestHelper test) {
        var knowledge = new PlayerKnowledge(TCAspects.catalog());
        var stack = new ItemStack(Items.f_42383_);

        // A fresh PlayerKnowledge has no scans, so resolve must return an empty list rather than
        // masked icons.
        test.m_246336_(InventoryAspectDisplay.resolve(stack, knowledge).isEmpty(),
                "Unscanned items reveal no aspect count or identity");

        int hash = ItemStackAspects.scanHash(stack).orElseThrow();
        // The remembered key is "@" plus the decimal scan hash under ScanKind.OBJECT. The enhanced
        // case below uses "#" instead, and both prefixes unlock the display.
        knowledge.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "@" + hash);
        var initial = InventoryAspectDisplay.resolve(stack, knowledge);
        // With the scan but no aspects discovered, at least one icon must have an empty tag and
        // amount 0, the same mask the reply packet test encodes.
        test.m_246336_(
                !initial.isEmpty() && initial.stream()
                        .anyMatch(icon -> icon.tag().isEmpty() && icon.amount() == 0),
                "Undiscovered compounds are anonymous without a quantity"
        );

        // Discovering every catalog aspect removes all masking, so shown can be compared one for
        // one with ItemStackAspects.resolve.
        TCAspects.catalog().all().forEach(knowledge::discover);
        var values = ItemStackAspects.resolve(stack).orElseThrow();
        var shown = InventoryAspectDisplay.resolve(stack, knowledge);
        test.m_246336_(shown.size() == values.size(),
                "All defined aspects appear after discovery");
        // previous starts at Integer.MAX_VALUE so the first icon always passes the ordering check.
        // Each later icon must not exceed the one before, and must equal the resolved amount for
        // its tag.
        int previous = Integer.MAX_VALUE;
        for (var icon : shown) {
            test.m_246336_(icon.amount() <= previous
                            && icon.amount() == values.amount(
                            TCAspects.catalog().require(icon.tag())
                    ),
                    "Descending per-item amounts");
            previous = icon.amount();
        }

        // Only the count changes here, and equal lists show amounts are per item. The enchantment
        // added next must change the result while the scan still rests on the hash taken before
        // it.
        stack.m_41764_(32);
        test.m_246336_(InventoryAspectDisplay.resolve(stack, knowledge).equals(shown),
                "Display amounts are not multiplied by stack count");
        stack.m_41663_(Enchantments.f_44977_, 3);
        test.m_246336_(
                !InventoryAspectDisplay.resolve(stack, knowledge).equals(shown),
                "Stack enchantment bonuses recompute under the already-scanned identity"
        );

        var enhanced = new PlayerKnowledge(TCAspects.catalog());
        enhanced.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "#" + hash);
        test.m_246336_(
                !InventoryAspectDisplay.resolve(stack, enhanced).isEmpty(),
                "Enhanced scan also unlocks display"
        );

        // An item with no aspect data gives an empty list, even with every aspect discovered.
        test.m_246336_(
                InventoryAspectDisplay.resolve(
                        new ItemStack(Items.f_220224_), knowledge
                ).isEmpty(),
                "Unknown modern item remains without invented aspects"
        );

        // Covers all four combinations: visible(false, false) and visible(true, true) must be
        // false, and the two mixed cases true.
        for (boolean configured : new boolean[] {false, true}) {
            for (boolean shift : new boolean[] {false, true}) {
                test.m_246336_(
                        InventoryAspectDisplay.visible(
                                configured, shift
                        ) == (configured != shift),
                        "Shift reverses the display setting"
                );
            }
        }
        passed(test, "knowledge-gating-and-stack-values");
    }

    @GameTest(template = "wand_test_empty")
    public static void inventoryAspectPacketsPreserveMasking(GameTestHelper test) {
        var stack = new ItemStack(Items.f_42388_);
        stack.m_41663_(Enchantments.f_44977_, 2);
        // The buffer is reused for three stages, with clear() resetting it between them. The
        // finally block releases it because Netty buffers are reference counted.
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            // The request ID 42 and the enchanted stack must survive encode and decode, with
            // ItemStack.m_150942_ holding for the decoded and original stack.
            new InventoryAspectsRequest(42, stack).encode(buffer);
            var request = InventoryAspectsRequest.decode(buffer);
            test.m_246336_(
                    request.request() == 42
                            && ItemStack.m_150942_(request.stack(), stack),
                    "Request preserves enchanted stack metadata"
            );

            buffer.clear();
            // The reply holds one named icon and one masked icon ("" with 0), so equality after
            // decode shows that the mask survives.
            var reply = new InventoryAspectsReply(
                    42,
                    List.of(
                            new InventoryAspectDisplay.Icon("terra", 7),
                            new InventoryAspectDisplay.Icon("", 0)
                    )
            );
            reply.encode(buffer);
            test.m_246336_(
                    InventoryAspectsReply.decode(buffer).equals(reply),
                    "Response preserves unknown mask and request identity"
            );

            buffer.clear();
            // Writes the values 1 and 129 by hand with nothing after them. decode must throw
            // IllegalArgumentException, which the message describes as rejecting an oversized
            // response before allocating.
            buffer.m_130130_(1);
            buffer.m_130130_(129);
            boolean rejected = false;
            try {
                InventoryAspectsReply.decode(buffer);
            } catch (IllegalArgumentException expected) {
                rejected = true;
            }
            test.m_246336_(rejected, "Oversized response rejected before allocation");
        } finally {
            buffer.release();
        }
        passed(test, "packet-roundtrip-and-mask");
    }

    /**
     * Logs the named stage as passed and calls test.m_177412_(); each test calls this once, as its
     * last step.
     */
    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Inventory aspect display PASS: {}", name);
        test.m_177412_();
    }
}
