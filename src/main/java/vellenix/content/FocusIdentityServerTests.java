/*
 * Server game tests for wand foci. Two fake players share one network entity id and so compare
 * equal, and the tests check that focus cooldowns and stationary excavation progress are still
 * kept per object. Each test builds its own players, wand and target, casts through the real item
 * callbacks, and counts projectiles in a box around the caster. Cooldowns live in WandCooldowns
 * across tests, so each test clears them for its players in a finally block. The second test
 * checks that swing and block-break callbacks before a use neither reserve a cooldown nor let a
 * second cast spawn again or spend more vis.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusIdentityServerTests {
    /**
     * Each call gets a random UUID, so two players made in one test never share a profile id, even
     * though their entity ids are later forced equal.
     */
    private static FakePlayer player(GameTestHelper test, String name) {
        return new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * The returned stack is the one placed in the main hand, so item-use calls on it and later vis
     * and equality checks see the same object the player holds.
     */
    private static ItemStack equip(FakePlayer player, WandFocusItem focus) {
        ItemStack wand = TCItems.CASTING_WAND.get().create(
                WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
        WandFocusItem.attach(wand, new ItemStack(focus));
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        return wand;
    }

    @GameTest(template = "wand_test_empty")
    public static void equalNetworkIdsDoNotStealFocusCooldownOrSuppressCombat(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        FakePlayer player = player(test, "FocusServer");
        FakePlayer twin = player(test, "FocusOther");
        // Copying the player's entity id onto the twin makes them distinct objects that compare
        // equal; the next assertion checks this, because every later check depends on it.
        twin.m_20234_(player.m_19879_());
        test.m_246336_(twin != player && twin.equals(player),
                "Fixture must reproduce Entity network-ID equality");
        BlockPos pos = test.m_177449_(new BlockPos(3, 4, 1));
        // The player stands at the block centre (+.5 on x and z) with yaw and pitch zero, the
        // facing that the cow's placement five blocks along z is aligned with.
        player.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0f, 0f);

        Cow cow = EntityType.f_20557_.m_20615_(level);
        cow.m_20219_(player.m_20182_().m_82520_(0, 0, 5));
        cow.m_21557_(true);
        level.m_7967_(cow);
        try {
            WandCooldowns.clear(twin);
            // The twin is given a long cooldown. The later check needs more than 50 seconds to
            // remain, so 60_000 must still read above 50 after all four casts.
            test.m_246336_(WandCooldowns.begin(twin, 60_000), "Other logical player owns a cooldown");

            for (WandFocusItem focus : new WandFocusItem[] {
                    (WandFocusItem) TCItems.FROST_FOCUS.get(), (WandFocusItem) TCItems.PECH_FOCUS.get(),
                    (WandFocusItem) TCItems.PRIMAL_FOCUS.get(), (WandFocusItem) TCItems.HELLBAT_FOCUS.get()}) {
                // The player's own cooldown is cleared each round, so the previous focus's cast
                // cannot be what blocks this one; only the twin's cooldown could.
                WandCooldowns.clear(player);
                ItemStack wand = equip(player, focus);
                // Any focus that is not frost, pech or primal is expected to spawn a
                // FireBatEntity, which covers the hellbat focus in the array.
                Class<? extends Entity> type = focus instanceof FrostFocusItem ? FrostShardEntity.class :
                        focus instanceof PechFocusItem ? PechBlastEntity.class :
                                focus instanceof PrimalFocusItem ? PrimalOrbEntity.class : FireBatEntity.class;
                AABB region = player.m_20191_().m_82400_(8);
                // Existing matches are counted before the use, so the check below needs exactly
                // one new entity and does not depend on a clean area.
                List<Entity> before = level.m_6443_(Entity.class, region, e -> type.isInstance(e));
                wand.m_41682_(level, player, InteractionHand.MAIN_HAND);
                List<Entity> after = level.m_6443_(Entity.class, region, e -> type.isInstance(e));
                test.m_246336_(after.size() == before.size() + 1,
                        "Real wand use must spawn " + focus.m_5524_() + " despite equal-ID player's cooldown");
                // Every match is removed, including older ones, so the next focus starts from an
                // empty region.
                after.forEach(Entity::m_146870_);
                // Runs after every focus, so clearing or casting for the player in any round must
                // leave the twin's cooldown in place.
                test.m_246336_(WandCooldowns.secondsRemaining(twin) > 50,
                        "Clearing/using one object cannot clear the other object's cooldown");
            }

            WandCooldowns.clear(player);
            ItemStack shock = equip(player, (WandFocusItem) TCItems.SHOCK_FOCUS.get());
            shock.m_41682_(level, player, InteractionHand.MAIN_HAND);
            // Health is read after the use starts, so only damage from the release callback can
            // make the assertion pass.
            float health = cow.m_21223_();
            // Release the started use directly through the item's release callback.
            TCItems.CASTING_WAND.get().m_5929_(
                    level, player, shock, Integer.MAX_VALUE - 1);
            test.m_246336_(cow.m_21223_() < health,
                    "Actual shock using callback damages pointed living target despite equal-ID cooldown");
        } finally {
            // Cleanup runs even when an assertion throws, so the cow and both static cooldown
            // entries do not leak into other tests.
            cow.m_146870_();
            WandCooldowns.clear(player);
            WandCooldowns.clear(twin);
        }

        VelleNix.LOGGER.info("PASS equalNetworkIdsDoNotStealFocusCooldownOrSuppressCombat");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void animationBeforeUseDoesNotConsumeProjectileFocusCooldown(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        FakePlayer caster = player(test, "FocusPacketOrder");
        BlockPos pos = test.m_177449_(new BlockPos(3, 4, 1));
        caster.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0f, 0f);
        Cow target = EntityType.f_20557_.m_20615_(level);
        target.m_20219_(caster.m_20182_().m_82520_(0, 0, 5));
        target.m_21557_(true);
        test.m_246336_(level.m_7967_(target), "Target joins the test world");
        List<Entity> spawned = new ArrayList<>();
        try {
            for (WandFocusItem focus : new WandFocusItem[] {
                    (WandFocusItem) TCItems.FROST_FOCUS.get(), (WandFocusItem) TCItems.PECH_FOCUS.get(),
                    (WandFocusItem) TCItems.PRIMAL_FOCUS.get(), (WandFocusItem) TCItems.HELLBAT_FOCUS.get()}) {
                WandCooldowns.clear(caster);
                ItemStack wand = equip(caster, focus);
                // The copy taken before casting is the baseline for the vis comparison after the
                // first cast.
                ItemStack before = wand.m_41777_();
                CastingWandItem castingWand = TCItems.CASTING_WAND.get();
                castingWand.onEntitySwing(wand, caster);
                castingWand.onBlockStartBreak(wand, pos, caster);
                // A zero here shows that neither callback wrote a cooldown entry for the caster.
                test.m_246336_(WandCooldowns.secondsRemaining(caster) == 0,
                        "Animation and mining callbacks cannot reserve cast cooldown");

                Class<? extends Entity> type = focus instanceof FrostFocusItem ? FrostShardEntity.class :
                        focus instanceof PechFocusItem ? PechBlastEntity.class :
                                focus instanceof PrimalFocusItem ? PrimalOrbEntity.class : FireBatEntity.class;
                AABB region = caster.m_20191_().m_82400_(8);
                // No entities are counted before this use; the previous round discarded its shots,
                // so exactly one match means this cast spawned once.
                wand.m_41682_(level, caster, InteractionHand.MAIN_HAND);
                List<Entity> shots = level.m_6443_(Entity.class, region, e -> type.isInstance(e));
                spawned.addAll(shots);
                test.m_246336_(shots.size() == 1, "Animation-before-use must still spawn " + focus.m_5524_());
                // At least one primal aspect must have less vis than in the baseline copy; this
                // does not check which aspect or how much.
                test.m_246336_(TCAspects.catalog().primals().stream()
                                .anyMatch(a -> castingWand.vis(wand, a) < castingWand.vis(before, a)),
                        "Successful cast pays vis");

                // Snapshot after payment; the cooldown-rejected use below must leave the wand
                // equal to it.
                ItemStack paid = wand.m_41777_();
                castingWand.onEntitySwing(wand, caster);
                castingWand.onBlockStartBreak(wand, pos, caster);
                // The second use comes right after the first, so it should fall inside the
                // cooldown; the count staying at one shows the swing and break callbacks did not
                // clear it.
                wand.m_41682_(level, caster, InteractionHand.MAIN_HAND);
                test.m_246336_(level.m_6443_(Entity.class, region, e -> type.isInstance(e)).size() == 1,
                        "Later animations cannot clear cooldown to duplicate a cast");
                test.m_246336_(ItemStack.m_41728_(wand, paid), "Cooldown-rejected use cannot debit more vis");
                shots.forEach(Entity::m_146870_);
            }
        } finally {
            target.m_146870_();
            // Shots are also gathered in a list, so they are discarded even if an assertion fails
            // before the removal at the end of the loop.
            spawned.forEach(Entity::m_146870_);
            WandCooldowns.clear(caster);
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void equalNetworkIdReleaseDoesNotResetStationaryExcavation(GameTestHelper test) {
        FakePlayer player = player(test, "MiningServer");
        FakePlayer twin = player(test, "MiningOther");
        // The twin shares the miner's entity id, so any progress keyed by that id would be reset
        // by the twin's releases.
        twin.m_20234_(player.m_19879_());
        BlockPos block = test.m_177449_(new BlockPos(3, 3, 3));
        ServerLevel level = test.m_177100_();
        level.m_46597_(block, Blocks.f_50440_.m_49966_());
        // Two blocks above the target at pitch 90, looking straight down, so the excavation focus
        // aims at the placed block without moving.
        player.m_7678_(block.m_123341_() + .5, block.m_123342_() + 2,
                block.m_123343_() + .5, 0f, 90f);
        ExcavationFocusItem focus = TCItems.EXCAVATION_FOCUS.get();
        ItemStack wand = equip(player, focus);
        // The twin holds its own wand stack with the same focus item, so both share the focus
        // instance but not the stack.
        ItemStack other = equip(twin, focus);
        try {
            // An equal-ID player's release every tick must not reset this player's stationary progress.
            for (int tick = 0; tick < 12 && !level.m_46859_(block); tick++) {
                // The twin releases before each of the player's ticks, which is the order most
                // likely to wipe progress shared by id.
                focus.release(other, level, twin, 100);
                // The remaining-use count drops by one each tick (100, 99, ...), as it would
                // during a held use.
                focus.usingTick(wand, player, 100 - tick);
            }
            test.m_246336_(level.m_46859_(block),
                    "Standing still must finish grass excavation while an equal-ID object resets its own progress");
        } finally {
            // Both releases run even after a failure, ending any excavation state held for either
            // player.
            focus.release(wand, level, player, 0);
            focus.release(other, level, twin, 0);
        }
        VelleNix.LOGGER.info("PASS equalNetworkIdReleaseDoesNotResetStationaryExcavation");
        test.m_177412_();
    }
}
