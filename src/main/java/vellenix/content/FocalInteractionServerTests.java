/*
 * A game test that right-clicks a focal manipulator block with each hand as a fake player who
 * lacks FOCALMANIPULATION research. Messages sent to the player are captured through an overridden
 * method. For each hand the test checks four things: the result is CONSUME, exactly one red
 * tc.researchmissing message arrives, the held stack is unchanged, and no menu opens. A sneaking
 * use must instead return PASS and send nothing. The block is removed in a finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocalInteractionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void focalMissingResearchConsumesInteractionAndReportsReason(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = helper.m_177449_(new BlockPos(2, 2, 2));
        var state = TCArcane.FOCAL_BLOCK.get().m_49966_();
        level.m_7731_(pos, state, 2);
        var messages = new ArrayList<Component>();
        // Capture the feedback messages sent to the player.
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FocalFeedback")) {
            @Override
            public void m_213846_(Component message) {
                // Every message sent to the player lands in this list, so the checks can count
                // messages and read the new one for each hand.
                messages.add(message.m_6881_());
            }
        };
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0f, 0f);
        var hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        try {
            for (var hand : InteractionHand.values()) {
                // Each hand gets its own stack of 4; the copy taken next is compared afterwards to
                // prove the use changed nothing in that hand.
                player.m_21008_(hand, new ItemStack(Items.f_42329_, 4));
                var before = player.m_21120_(hand).m_41777_();
                // The size before the use is also the index of the message this use produces, e.g.
                // 0 for the main hand and 1 for the off hand.
                int messagesBefore = messages.size();
                var result = state.m_60664_(level, player, hand, hit);
                // The block owns the right-click even though there is no menu to open.
                helper.m_246336_(result == InteractionResult.CONSUME && messages.size() == messagesBefore + 1,
                    "Missing research consumes interaction and emits one reason for each hand");
                var feedback = messages.get(messagesBefore);
                helper.m_246336_(feedback.m_214077_() instanceof TranslatableContents translation
                        && translation.m_237508_().equals("tc.researchmissing")
                        && feedback.m_7383_().m_131135_().equals(TextColor.m_131270_(ChatFormatting.RED)),
                    "Exact legacy translation key and red styling");
                // The open menu still being f_36095_ shows that no other menu was installed.
                helper.m_246336_(player.f_36096_ == player.f_36095_ && ItemStack.m_41728_(before,
                    player.m_21120_(hand)), "No menu opens or hand item changes");
                // Sneaking passes the interaction through without a warning.
                player.m_20260_(true);
                messagesBefore = messages.size();
                helper.m_246336_(state.m_60664_(level, player, hand, hit) == InteractionResult.PASS
                    && messages.size() == messagesBefore, "Sneaking retains legacy bypass without warning");
                // Sneaking is cleared again, so the next hand's first use goes through the
                // research check rather than the bypass.
                player.m_20260_(false);
            }
            VelleNix.LOGGER.info("PASS focalMissingResearchConsumesInteractionAndReportsReason: "
                + "both hands, translated red reason, consumed interaction and sneaking bypass");
            helper.m_177412_();
        } finally {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
