/*
 * Game tests that call PrimalBowEvents and PrimalArrowEntity directly on the server, using a fake
 * player placed in the empty template. One test covers ammunition priority, arrow use under
 * Infinity and the bone bow's launch. Another covers each element's damage, status effects and NBT
 * round trip, plus a hit on an invulnerable target. A third checks that one tick applies two
 * rounds of movement, drag and gravity. Each test finishes through pass, which logs the test's
 * name and marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PrimalBowServerTests {

    /**
     * Builds a fake player and only positions it, at the centre of structure-relative block (3, 8,
     * 3).
     */
    private static FakePlayer player(GameTestHelper test) {
        FakePlayer player =
                new FakePlayer(test.m_177100_(),
                        new GameProfile(UUID.randomUUID(), "PrimalBowTest"));
        // Converts the structure-relative position to world coordinates, and x and z get +0.5 to
        // centre the player on the block.
        BlockPos pos = test.m_177449_(new BlockPos(3, 8, 3));
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return player;
    }

    @GameTest(template = "wand_test_empty")
    public static void primalBowAmmoPriorityAndBoneLaunch(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var player = player(test);
        // The bow carries Infinity and is held in the main hand, so the consumption check below
        // runs with Infinity on a survival player.
        ItemStack bow = new ItemStack(Items.f_42411_);
        bow.m_41663_(Enchantments.f_44952_, 1);
        player.m_21008_(InteractionHand.MAIN_HAND, bow);
        // Slot 1 holds 8 ordinary arrows, and slots 2 and 3 hold primal arrows of elements 2 and
        // 1. Slot 2 comes first, so element 2 must be the one chosen.
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42412_, 8));
        player.m_150109_().m_6836_(2, new ItemStack((ItemLike) TCItems.PRIMAL_ARROWS.get(2).get(), 2));
        player.m_150109_().m_6836_(3, new ItemStack((ItemLike) TCItems.PRIMAL_ARROWS.get(1).get(), 3));

        // A charge of 20 is a full vanilla draw, so the primal arrow must come out critical.
        var shot = new ArrowLooseEvent(player, bow, level, 20, true);
        PrimalBowEvents.loose(shot);
        List<PrimalArrowEntity> arrows = level.m_45976_(PrimalArrowEntity.class,
                player.m_20191_().m_82400_(5.0));
        test.m_246336_(shot.isCanceled() && arrows.size() == 1
                && arrows.get(0).element() == 2 && arrows.get(0).m_36792_(),
                "First main-inventory primal arrow overrides ordinary ammunition and full vanilla draw is critical");
        // Slot 1 stays at 8, the primal stack drops from 2 to 1 and the bow is worn by 1, which
        // shows the chosen arrow was used once despite Infinity.
        test.m_246336_(player.m_150109_().m_8020_(1).m_41613_() == 8
                && player.m_150109_().m_8020_(2).m_41613_() == 1 && bow.m_41773_() == 1,
                "Survival Infinity still consumes the selected primal arrow exactly once");
        // Removes the arrow so later searches of the same box don't count it.
        arrows.forEach(Entity::m_146870_);

        // With the primal slots cleared, only the ordinary stack in slot 1 is left for the bone
        // bow.
        player.m_150109_().m_6836_(2, ItemStack.f_41583_);
        player.m_150109_().m_6836_(3, ItemStack.f_41583_);
        ItemStack bone = new ItemStack((ItemLike) TCItems.BONE_BOW.get());
        player.m_21008_(InteractionHand.MAIN_HAND, bone);
        // Calls the bow's release directly with a use duration ten less than the maximum, which
        // stands for ten ticks of drawing.
        TCItems.BONE_BOW.get().m_5551_(bone, level, player,
                bone.m_41779_() - 10);
        List<Arrow> ordinary = level.m_45976_(Arrow.class, player.m_20191_().m_82400_(5.0));
        // A damage of 2.5 matches a 0.5 addition on a 2.0 base, and the arrow must not be
        // critical.
        test.m_246336_(ordinary.size() == 1 && !ordinary.get(0).m_36792_()
                && ordinary.get(0).m_36789_() == 2.5,
                "Bone bow reaches full draw at ten ticks, adds damage and never enables critical arrows");
        // A speed above 3.5 shows the faster launch, and the ordinary stack dropping from 8 to 7
        // shows one arrow was used.
        test.m_246336_(ordinary.get(0).m_20184_().m_82553_() > 3.5
                && player.m_150109_().m_8020_(1).m_41613_() == 7 && bone.m_41773_() == 1,
                "Bone bow preserves faster launch and one-arrow cost");
        ordinary.forEach(Entity::m_146870_);
        pass(test, "ammo-priority-bone-launch");
    }

    @GameTest(template = "wand_test_empty")
    public static void primalArrowElementsAndRejectedHits(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var player = player(test);
        // Expected damage for element indices 0 to 5; the base damage of 50 set below must not
        // change these values.
        int[] damage = {3, 3, 3, 4, 2, 2};
        for (int element = 0; element < 6; element++) {
            Cow target = EntityType.f_20557_.m_20615_(level);
            // The hit is called directly on a target at the player's position, so no flight is
            // simulated.
            target.m_146884_(player.m_20182_());
            PrimalArrowEntity arrow = PrimalArrowEntity.launch(player, 2.0F, element);
            // Every element is tested with the same fixed velocity.
            arrow.m_20334_(1.0, 0.0, 0.0);
            arrow.m_36781_(50.0);
            float health = target.m_21223_();
            boolean hit = arrow.inflictElementDamage(target);
            test.m_246336_(hit && Math.abs(target.m_21223_()
                            - (health - damage[element])) < 0.001,
                    "Second-pass element damage is independent of inherited power field: "
                            + element + " hit=" + hit + " before=" + health
                            + " after=" + target.m_21223_() + " expected=" + damage[element]);
            if (element == 1) test.m_246336_(target.m_6060_(), "Fire arrow ignites target");
            if (element == 2) test.m_246336_(target.m_21124_(MobEffects.f_19597_)
                    .m_19564_() == 4, "Water slows at level five");
            if (element == 4) test.m_246336_(target.m_21124_(MobEffects.f_19613_)
                    .m_19557_() == 200, "Order weakness lasts 200 ticks");
            if (element == 5) test.m_246336_(target.m_21124_(MobEffects.f_19615_)
                    .m_19557_() == 100, "Entropy wither lasts 100 ticks");
            // Saves the arrow to NBT and loads it into a new entity of the registered type to
            // check that the element survives the round trip.
            CompoundTag saved = new CompoundTag();
            arrow.m_20240_(saved);
            PrimalArrowEntity restored = (PrimalArrowEntity) ((EntityType) TCEntities.PRIMAL_ARROW.get())
                    .m_20615_(level);
            restored.m_20258_(saved);
            test.m_246336_(restored.element() == element,
                    "Element survives projectile NBT");
        }
        // The cow is marked invulnerable so the damage is refused, yet Order's weakness must
        // already be present, which shows effects are applied before damage.
        Cow immune = EntityType.f_20557_.m_20615_(level);
        immune.m_20331_(true);
        PrimalArrowEntity order = PrimalArrowEntity.launch(player, 2.0F, 4);
        order.m_20334_(1.0, 0.0, 0.0);
        test.m_246336_(!order.inflictElementDamage(immune)
                        && immune.m_21023_(MobEffects.f_19613_),
                "Legacy status effects precede a rejected damage call");
        pass(test, "elements-rejected-hits-persistence");
    }

    @GameTest(template = "wand_test_empty")
    public static void primalArrowRetainsTwoMovementPasses(GameTestHelper test) {
        var player = player(test);
        PrimalArrowEntity arrow = PrimalArrowEntity.launch(player, 2.0F, 0);
        // Start 10 blocks above the player with 0.5 velocity on x. The expected numbers fit two
        // rounds of move, drag 0.99 and gravity 0.05: x moves 0.5 + 0.495 = 0.995, and y moves 0
        // then -0.05. That leaves vx = 0.495 * 0.99 = 0.49005 and vy = -0.05 * 0.99 - 0.05 =
        // -0.0995.
        arrow.m_146884_(player.m_20182_().m_82520_(0.0, 10.0, 0.0));
        arrow.m_20334_(0.5, 0.0, 0.0);
        Vec3 start = arrow.m_20182_();
        arrow.m_8119_();
        test.m_246336_(Math.abs(arrow.m_20185_() - start.f_82479_ - 0.995) < 0.0001
                        && Math.abs(arrow.m_20186_() - start.f_82480_ + 0.05) < 0.0001,
                "Both legacy movement passes execute once per tick");
        test.m_246336_(Math.abs(arrow.m_20184_().f_82479_ - 0.49005) < 0.0001
                        && Math.abs(arrow.m_20184_().f_82480_ + 0.0995) < 0.0001,
                "Both drag and gravity passes are retained");
        pass(test, "two-movement-passes");
    }

    /**
     * Logs the name and then marks the test as passed, so it belongs at the end of a test.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Primal bow test passed: {}", name);
        test.m_177412_();
    }
}
