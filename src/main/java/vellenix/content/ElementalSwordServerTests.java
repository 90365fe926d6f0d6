/*
 * Game tests that run the elemental sword on a server with fake players. One test drives the
 * per-tick use handler directly with chosen remaining-tick counts to check hover damping, the
 * vertical reset, repulsion and wear every 20 ticks. The other places cows and a wolf next to a
 * target and checks that the left-click callback hurts only the neighbours. It also checks that a
 * direct ElementalSwordCombat.attack on an entity marked by m_20331_ still wears the sword.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ElementalSwordServerTests {
    /**
     * Builds a fake player whose UUID is derived from the name, so each test gets the same
     * identity on every run. The player stands at the block centre holding a fresh sword.
     */
    private static FakePlayer player(GameTestHelper t, BlockPos p, String name) {
        FakePlayer player = new FakePlayer(t.m_177100_(), new GameProfile(
            UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_6034_(p.m_123341_() + .5D, p.m_123342_(), p.m_123343_() + .5D);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.ELEMENTAL_SWORD.get()));
        return player;
    }

    @GameTest(template = "wand_test_empty")
    public static void elementalSwordLiftRepulsionAndWear(GameTestHelper t) {
        ServerLevel world = t.m_177100_();
        BlockPos b = t.m_177449_(new BlockPos(3, 4, 3));
        FakePlayer player = player(t, b, "SwordLift");
        ItemStack stack = player.m_21205_();
        ElementalSwordItem item = (ElementalSwordItem) stack.m_41720_();

        Cow near = EntityType.f_20557_.m_20615_(world);
        near.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        near.m_21557_(true);
        world.m_7967_(near);

        // The use handler returns early for non-players but does not check the use state itself.
        // Use is started anyway so the player matches a real held use.
        player.m_6672_(InteractionHand.MAIN_HAND);
        player.m_20334_(.1D, -.6D, .2D);
        player.f_19789_ = 6F;
        // This first call counts as elapsed tick 0, so it also applies the first point of wear.
        item.m_5929_(world, player, stack, 72000);
        // The expected value is -0.6 / 1.2 + 0.08 computed with the float constant, giving
        // -0.41999998…; fall distance goes from 6 to 5.
        t.m_246336_(Math.abs(player.m_20184_().f_82480_ + 0.4199999819199252D) < 1.0E-6D
            && Math.abs(player.f_19789_ - 5F) < 1.0E-5F, "Downward motion and accumulated fall distance are divided by 1.2");
        // The cow starts 1 block along +x, so an outward push must give it positive x speed.
        t.m_246336_(near.m_20184_().f_82479_ > 0 && stack.m_41773_() == 1,
            "Repulsion points outward and first tick consumes durability");

        player.m_20334_(0, .49D, 0);
        // One tick later (elapsed 1): 0.49 + 0.08 crosses 0.5 and resets to 0.2F widened to
        // double. Elapsed 1 is not a multiple of 20, so damage stays 1.
        item.m_5929_(world, player, stack, 71999);
        t.m_246336_(Math.abs(player.m_20184_().f_82480_ - 0.20000000298023224D) < 1.0E-7D && stack.m_41773_() == 1,
            "Crossing the vertical cap resets to 0.2, no intermediate wear");

        // Twenty ticks after the first call, so the second point of wear lands and damage becomes
        // 2.
        item.m_5929_(world, player, stack, 71980);
        t.m_246336_(stack.m_41773_() == 2 && !player.m_150110_().f_35936_, "Twenty-tick wear never grants creative flight");
        t.m_246336_(LegacySwordRules.blockedDamage(7F, false) == 4F, "Inherited old sword reduction remains available");
        pass(t, "lift-repulsion-wear");
    }

    @GameTest(template = "wand_test_empty")
    public static void elementalSwordSecondaryCombatAndRejectedDamage(GameTestHelper t) {
        ServerLevel world = t.m_177100_();
        BlockPos b = t.m_177449_(new BlockPos(3, 4, 3));
        // Standing two blocks away keeps the player out of the target's expanded box, so the
        // player is not among the entities hit.
        FakePlayer player = player(t, b.m_122025_(2), "SwordCombat");
        // The damage attribute's base is set to 8, so a cow side-hit at 10 health should end at 2.
        player.m_21051_(Attributes.f_22281_).m_22100_(8.0D);
        ItemStack stack = player.m_21205_();
        ElementalSwordItem item = (ElementalSwordItem) stack.m_41720_();
        Cow primary = EntityType.f_20557_.m_20615_(world);
        primary.m_6034_(b.m_123341_(), b.m_123342_(), b.m_123343_());
        primary.m_21557_(true); world.m_7967_(primary);
        Cow secondary = EntityType.f_20557_.m_20615_(world);
        // This cow is 0.6 blocks along x, inside the primary's box grown by 1.2 horizontally, so
        // it qualifies as a neighbour.
        secondary.m_6034_(b.m_123341_() + .6D, b.m_123342_(), b.m_123343_());
        secondary.m_21557_(true); world.m_7967_(secondary);

        item.onLeftClickEntity(stack, player, primary);
        t.m_246336_(primary.m_21223_() == primary.m_21233_() && secondary.m_21223_() == 2F,
            "Callback attacks neighbors only, leaving primary attack to vanilla");
        t.m_246336_(stack.m_41773_() == 1, "One independent side attack wears sword once");

        secondary.m_20331_(true);
        int beforeImmune = stack.m_41773_();
        // The enchantment and the m_20331_ mark are set before the direct attack, which must still
        // add one wear and leave m_6060_ false.
        stack.m_41663_(Enchantments.f_44981_, 1);
        ElementalSwordCombat.attack(player, secondary);
        t.m_246336_(stack.m_41773_() == beforeImmune + 1 && !secondary.m_6060_(),
            "Rejected damage still wears sword but clears speculative fire");

        // A fresh wolf has no owner, which exercises the null-owner branch of the tamable check.
        Wolf wolf = EntityType.f_20499_.m_20615_(world);
        wolf.m_6034_(b.m_123341_() + .4D, b.m_123342_(), b.m_123343_() + .4D);
        wolf.m_21557_(true); world.m_7967_(wolf);
        // The side attack must still reach the unowned wolf rather than skip it or throw.
        item.onLeftClickEntity(stack, player, primary);
        t.m_246336_(wolf.m_21223_() < wolf.m_21233_(),
            "Untamed wolf with no owner does not crash side attacks");
        pass(t, "secondary-combat-rejected-damage");
    }

    private static void pass(GameTestHelper t, String name) {
        LogUtils.getLogger().info("Elemental sword test passed: {}", name);
        // Logs the name, then marks the game test as passed.
        t.m_177412_();
    }
}
