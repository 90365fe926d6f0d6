/*
 * Server-side game tests for three block behaviours, each run in the "wand_test_empty" template.
 * The first places the arcane bore item through its real placement path against a range of
 * supports and faces. The second applies the eldritch field's entity contact to a fake player and
 * to an eldritch warden. The third reads the aura node's sound type. Each test writes its fixture
 * blocks directly into the level, drives the mod's block or item code, checks outcomes with the
 * helper's assertions, and finishes with the helper's completion call.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BlockBehaviourServerTests {
    @GameTest(template = "wand_test_empty")
    public static void boreItemRejectsInvalidInitialSupport(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(4, 4, 4));
        var player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "BorePlacement"));
        player.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 2);
        // Of these five supports, only the bore base should accept the bore. Each pass resets the
        // target cell and rewrites the support below it, so a bore left from an earlier pass
        // cannot affect the next one.
        for (var support : List.of(Blocks.f_50069_, Blocks.f_50705_, TCArcane.ARCANE_BORE_BASE.get(),
                TCArcane.woodwork("greatwood_planks"), TCArcane.woodwork("silverwood_planks"))) {
            // Clears the target cell before each attempt; an allowed placement from the previous
            // support would otherwise still occupy it.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(pos.m_7495_(), support.m_49966_(), 3);
            var stack = new ItemStack(TCArcane.ARCANE_BORE.get());
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // The hit names the support below with an UP face, so the placement context resolves
            // to the cleared cell above it.
            var hit = new BlockHitResult(Vec3.m_82539_(pos),
                    Direction.UP, pos.m_7495_(), false);
            var result = ((BlockItem) stack.m_41720_())
                    .m_40576_(new BlockPlaceContext(
                            player, InteractionHand.MAIN_HAND, stack, hit));
            boolean allowed = support == TCArcane.ARCANE_BORE_BASE.get();
            test.m_246336_(level.m_8055_(pos).m_60713_(TCArcane.ARCANE_BORE.get()) == allowed,
                    "Initial placement support: " + support);
            // Checks that the returned interaction result agrees with the world, so a claimed
            // success with no block placed, or the reverse, fails.
            test.m_246336_(result.m_19077_() == allowed, "Placement result agrees with actual world");
            // A rejected placement must leave the single item in the stack; shrinking it would
            // mean the item was spent for nothing.
            if (!allowed) test.m_246336_(stack.m_41613_() == 1, "Rejected placement keeps the item");
        }
        // For every direction, the support sits next to the target cell and is clicked on the face
        // toward it. Only UP and DOWN are expected to succeed, matching the "top/bottom only"
        // message.
        for (var face : Direction.values()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            var supportPos = pos.m_121945_(face.m_122424_());
            level.m_7731_(supportPos, TCArcane.ARCANE_BORE_BASE.get().m_49966_(), 3);
            var stack = new ItemStack(TCArcane.ARCANE_BORE.get());
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // The hit point is the support's centre moved half a block along the face's step
            // values, which puts it on the clicked face itself.
            var hit = new BlockHitResult(
                    Vec3.m_82512_(supportPos).m_82520_(
                            face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5),
                    face, supportPos, false);
            var result = ((BlockItem) stack.m_41720_()).m_40576_(
                    new BlockPlaceContext(
                            player, InteractionHand.MAIN_HAND, stack, hit));
            boolean allowed = face == Direction.UP || face == Direction.DOWN;
            test.m_246336_(level.m_8055_(pos).m_60713_(TCArcane.ARCANE_BORE.get()) == allowed
                            && result.m_19077_() == allowed,
                    "0921_1 base top/bottom only: " + face);
            if (!allowed) test.m_246336_(stack.m_41613_() == 1, "Rejected side mount keeps the item");
            // Both cells are cleared so this direction's support cannot sit beside the target
            // during the next direction's attempt.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(supportPos, Blocks.f_50016_.m_49966_(), 3);
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void eldritchFieldSlowsAndWeakensOrdinaryEntities(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var field = TCEldritch.FIELD.get();
        level.m_7731_(pos, field.m_49966_(), 3);
        var player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "FieldContact"));
        // Horizontal speed of 1 on both axes and vertical speed of 0.2 let the checks below tell
        // horizontal damping apart from vertical.
        player.m_20219_(pos.m_252807_());
        player.m_20334_(1, 0.2, 1);
        field.m_7892_(field.m_49966_(), level, pos, player);
        // Amplifier 1 is the second effect level, which the message calls weakness II.
        test.m_246336_(player.m_21023_(MobEffects.f_19613_)
                        && player.m_21124_(MobEffects.f_19613_).m_19564_() == 1,
                "Field gives weakness II");
        // Traced numbers: x speed 1 must come out as 0.66, while y speed 0.2 stays 0.2. The 1.0E-4
        // tolerance absorbs floating-point rounding from the multiplication.
        test.m_246336_(Math.abs(player.m_20184_().f_82479_ - 0.66D) < 1.0E-4D
                        && Math.abs(player.m_20184_().f_82480_ - 0.2D) < 1.0E-4D,
                "Field slows horizontal movement only");
        // The warden is only created and never added to the world. The contact call gets it
        // directly, and its x speed must stay exactly 1 with no effect applied.
        var warden = TCEntities.ELDRITCH_WARDEN.get().m_20615_(level);
        warden.m_20334_(1, 0, 1);
        field.m_7892_(field.m_49966_(), level, pos, warden);
        test.m_246336_(!warden.m_21023_(MobEffects.f_19613_)
                        && warden.m_20184_().f_82479_ == 1,
                "Eldritch mobs are immune");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void auraNodeUsesItsCustomBreakSound(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var state = TCArcane.AURA_NODE.get().m_49966_();
        level.m_7731_(pos, state, 3);
        // No entity is passed, so the sound type is resolved from the state, level and position
        // alone.
        var sound = state.getSoundType(level, pos, null);
        test.m_246336_(sound.m_56775_() == TCSounds.CRAFT_FAIL.get(),
                "Node destruction selects craftfail, not stone");
        test.m_246336_(sound.m_56778_() == SoundEvents.f_271165_,
                "Stone mining sounds are suppressed");
        test.m_177412_();
    }
}
