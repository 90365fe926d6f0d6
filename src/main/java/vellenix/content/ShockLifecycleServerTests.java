/*
 * Holds two server game tests for the shock focus and its orb. The first fills a 3x3 crafting grid
 * and finds the loaded arcane recipe whose id ends in focus_shock. It then checks the output, vis
 * cost and research gate, and that emptying any single slot breaks the match. The second forces
 * the chunk at the test position and waits 20 ticks. It then checks that only damage with an
 * attacker deflects the orb, that save and load returns area and damage to 4 and 5, and that the
 * orb outlives age 500 but not 501.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockLifecycleServerTests {

    @GameTest(template = "wand_test_empty")
    public static void shockAcquisitionMatchesLegacy(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ShockRecipe"));
        TransientCraftingContainer grid = new TransientCraftingContainer(player.f_36095_, 3, 3);
        // Slot 4 is tested first, so the centre gets the item the assertion calls potato. The
        // other even slots (0, 2, 6, 8) get air shards and the odd slots (1, 3, 5, 7) get quartz.
        for (int slot = 0; slot < 9; slot++) {
            grid.m_6836_(slot, new ItemStack(slot == 4 ? Items.f_42620_
                : slot % 2 == 0 ? TCItems.shard(ShardType.AIR) : Items.f_42692_));
        }
        // The recipe is taken from the level's loaded recipes rather than built in code, so
        // orElseThrow fails the test if no loaded id ends with focus_shock.
        ArcaneRecipe recipe = level.m_7465_()
            .m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(value -> value.m_6423_().m_135815_().endsWith("focus_shock"))
                .findFirst().orElseThrow();
        ItemStack result = recipe.m_5874_(grid, level.m_9598_());
        helper.m_246336_(recipe.m_5818_(grid, level) && result.m_150930_(TCItems.SHOCK_FOCUS.get())
                && result.m_41613_() == 1,
            "Four air shards, four quartz and potato give one shock focus");

        AspectCatalog aspects = TCAspects.catalog();
        helper.m_246336_(recipe.visCost(grid).equals(Map.of(
                aspects.require("aer"), 10,
                aspects.require("ordo"), 10,
                aspects.require("perditio"), 10)),
            "Legacy three ten-vis acquisition costs");
        // The gate is checked twice: with a predicate accepting only FOCUSSHOCK, and with one that
        // rejects every key.
        helper.m_246336_(recipe.unlocked(grid, key -> key.equals("FOCUSSHOCK"))
                && !recipe.unlocked(grid, key -> false),
            "Research gate");
        // Each slot is emptied and then restored before the next, so every iteration tests exactly
        // one gap in an otherwise full grid.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack removed = grid.m_8020_(slot);
            grid.m_6836_(slot, ItemStack.f_41583_);
            helper.m_246336_(!recipe.m_5818_(grid, level), "All nine ingredients required");
            grid.m_6836_(slot, removed);
        }
        VelleNix.LOGGER.info(
            "PASS shockAcquisitionMatchesLegacy: actual loaded recipe, research, costs and nine missing-slot cases");
        helper.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockOrbDeflectionLifetimeAndReloadPreserveLegacy(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos relative = new BlockPos(3, 18, 3);
        BlockPos absolute = helper.m_177449_(relative);
        Vec3 center = Vec3.m_82512_(absolute);
        // Shifting block coordinates right by 4 gives chunk coordinates; for example, x 35 lies in
        // chunk 2.
        int chunkX = absolute.m_123341_() >> 4;
        int chunkZ = absolute.m_123343_() >> 4;
        // forced records whether this call changed the chunk's forced state, so finally releases
        // only a force that this test added.
        boolean forced = level.m_8602_(chunkX, chunkZ, true);
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ShockLife"));
        // The owner sits 8 blocks above the centre at yaw 90 and pitch 20, which fixes the look
        // vector used by the deflection assertion.
        owner.m_20219_(center.m_82520_(0.0, 8.0, 0.0));
        owner.m_146922_(90.0f);
        owner.m_146926_(20.0f);
        // The body runs 20 ticks later, and all assertions and cleanup live inside that delayed
        // task.
        helper.m_177306_(20L, () -> {
            ArrayList<Entity> spawned = new ArrayList<>();
            try {
                ShockOrbEntity orb = new ShockOrbEntity(level, owner, 8, 9);
                orb.m_146884_(center);
                orb.m_20334_(1.0, 2.0, 3.0);
                // A damage source with no attacker must be refused and must leave the preset
                // velocity (1, 2, 3) untouched.
                helper.m_246336_(!orb.m_6469_(level.m_269111_().m_269264_(), 1.0f)
                        && orb.m_20184_().equals(new Vec3(1.0, 2.0, 3.0)),
                    "Unattributed damage cannot deflect");
                helper.m_246336_(orb.m_6469_(level.m_269111_().m_269075_(owner), 1.0f)
                        && orb.m_20184_().m_82554_(owner.m_20154_().m_82490_(0.9)) < 0.000_001,
                    "Attributed hit sets speed .9 and attacker look");

                // ShockOrbEntity adds no save data for area or damage, so restored keeps the
                // defaults 4 and 5 instead of 8 and 9.
                CompoundTag tag = new CompoundTag();
                orb.m_20240_(tag);
                ShockOrbEntity restored = new ShockOrbEntity(TCEntities.SHOCK_ORB.get(), level);
                restored.m_20258_(tag);
                restored.m_146884_(center);
                // The cows sit 2 and 6 blocks east of the centre. The default area 4 reaches only
                // the first, while the original orb's area 8 would have reached both.
                Cow near = EntityType.f_20557_.m_20615_(level);
                near.m_20219_(center.m_82520_(2.0, 0.0, 0.0));
                level.m_7967_(near);
                spawned.add(near);
                Cow far = EntityType.f_20557_.m_20615_(level);
                far.m_20219_(center.m_82520_(6.0, 0.0, 0.0));
                level.m_7967_(far);
                spawned.add(far);
                helper.m_246336_(level.m_45976_(LivingEntity.class,
                        new AABB(absolute).m_82400_(8.0)).containsAll(spawned),
                    "Both world targets queryable");
                // Calling the hit handler directly with a block hit just below the centre runs the
                // blast in place. The near cow loses exactly 5 health and the far one none.
                restored.m_6532_(new BlockHitResult(center, Direction.UP, absolute.m_7495_(), false));
                helper.m_246336_(near.m_21223_() == near.m_21233_() - 5.0f
                        && far.m_21223_() == far.m_21233_(),
                    "Reload intentionally restores default damage five and area four");

                orb.m_20256_(Vec3.f_82478_);
                // Age is set directly, and removal needs an age above 500, so 500 survives and 501
                // is removed.
                orb.f_19797_ = 500;
                orb.m_8119_();
                helper.m_246336_(!orb.m_213877_(), "Orb survives age 500");
                orb.f_19797_ = 501;
                orb.m_8119_();
                helper.m_246336_(orb.m_213877_(), "Orb expires at 501");
                VelleNix.LOGGER.info(
                    "PASS shockOrbDeflectionLifetimeAndReloadPreserveLegacy: attributed deflection, 500/501 boundary and actual default damage/range after NBT load");
                helper.m_177412_();
            } finally {
                // Cleanup discards the cows and releases the chunk even when an assertion throws.
                spawned.forEach(Entity::m_146870_);
                if (forced) level.m_8602_(chunkX, chunkZ, false);
            }
        });
    }
}
