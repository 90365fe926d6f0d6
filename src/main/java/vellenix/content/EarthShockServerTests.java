/*
 * Server game tests for the earth shock focus, using a FakePlayer caster and living mobs spawned
 * around a fixed origin. Each orb impact is triggered directly through m_6532_ with an upward
 * block hit, and the damage dealt is read as each mob's maximum health minus its current health.
 * Both tests force-load the chunks they touch and run their body in a callback deferred 20 ticks
 * by m_177306_. A finally block removes spawned entities and releases only the chunks that the
 * force call reported as newly forced.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EarthShockServerTests {
    /**
     * The 100-tick timeout leaves room for the 20-tick deferral before the body runs.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void earthShockVisibilityUsesFeetRatherThanEyes(GameTestHelper test) {
        var level = test.m_177100_();
        var origin = test.m_177449_(new BlockPos(3, 18, 3));
        var chunk = new ChunkPos(origin);
        // forced records whether m_8602_ changed the chunk, so the finally block releases it only
        // in that case.
        boolean forced = level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        var caster = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "EarthSight"));
        caster.m_20219_(Vec3.m_82512_(origin.m_6630_(10)));
        test.m_177306_(20L, () -> {
            try {
                // Two passes: the blocker sits at m_122030_(2) from origin at height 0 (clear
                // false), then one block up (clear true), between the orb at origin and the victim
                // at m_122030_(4).
                for (boolean clear : new boolean[]{false, true}) {
                    var blocker = origin.m_122030_(2).m_6630_(clear ? 1 : 0);
                    level.m_7731_(blocker, Blocks.f_50069_.m_49966_(), 2);
                    var victim = EntityType.f_20557_.m_20615_(level);
                    victim.m_20219_(Vec3.m_82512_(origin.m_122030_(4)));
                    victim.m_21557_(true);
                    level.m_7967_(victim);
                    try {
                        // The expected 5 damage below matches the last constructor argument of the
                        // orb.
                        var orb = new ShockOrbEntity(level, caster, 6, 5);
                        orb.m_146884_(Vec3.m_82512_(origin));
                        // The eye-based visibility check must give the opposite of the damage
                        // outcome, proving the damage uses a different ray than the eyes.
                        test.m_246336_(FocusTargeting.visible(orb, victim.m_146892_()) != clear,
                                "Fixture makes eye-based ray disagree with old position-based visibility");
                        orb.m_6532_(new BlockHitResult(orb.m_20182_(), Direction.UP, origin.m_7495_(), false));
                        // The victim must lose 5 health only when the blocker is raised, and
                        // nothing when it sits at ground level.
                        test.m_246336_(victim.m_21233_() - victim.m_21223_() == (clear ? 5 : 0),
                                "Low wall blocks foot ray, high wall leaves foot ray clear");
                    } finally {
                        // Removes the victim, resets the blocker and clears any shock field blocks
                        // in the 13 by 9 by 13 box around origin, so the second pass starts
                        // without leftovers.
                        victim.m_146870_();
                        level.m_7731_(blocker, Blocks.f_50016_.m_49966_(), 2);
                        for (var effect : BlockPos.m_121940_(origin.m_7918_(-6, -1, -6), origin.m_7918_(6, 7, 6)))
                            if (level.m_8055_(effect).m_60713_(TCArcane.SHOCK_FIELD.get()))
                                level.m_7731_(effect, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                VelleNix.LOGGER.info("PASS earthShockVisibilityUsesFeetRatherThanEyes: low/high obstacle cases with inverse eye-ray control");
                test.m_177412_();
            } finally {
                // Released only if this test forced it, leaving an already forced chunk as it was.
                if (forced) level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void earthShockUpgradesDamageCubeAndPaymentMatchLegacy(GameTestHelper test) {
        var level = test.m_177100_();
        var origin = test.m_177449_(new BlockPos(12, 20, 12));
        var center = Vec3.m_82512_(origin);
        var forced = new ArrayList<ChunkPos>();
        // Because minus binds tighter than the shift, each bound is (coordinate ± 12) >> 4; for x
        // = 30 that covers chunks 1 to 2. Only chunks the call reports as newly forced are kept
        // for release.
        for (int cx = origin.m_123341_() - 12 >> 4; cx <= (origin.m_123341_() + 12 >> 4); cx++)
            for (int cz = origin.m_123343_() - 12 >> 4; cz <= (origin.m_123343_() + 12 >> 4); cz++)
                if (level.m_8602_(cx, cz, true)) forced.add(new ChunkPos(cx, cz));
        var caster = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "EarthShock"));
        caster.m_20219_(center);
        var targets = new ArrayList<LivingEntity>();
        var orbs = new ArrayList<ShockOrbEntity>();
        ShockFocusItem focus = TCItems.SHOCK_FOCUS.get();
        CastingWandItem wands = TCItems.CASTING_WAND.get();
        test.m_177306_(20L, () -> {
            try {
                // Clears a 25 by 7 by 25 box to Blocks.f_50016_ so that no placed block sits
                // between the orb and its targets.
                for (var effect : BlockPos.m_121940_(origin.m_7918_(-12, -1, -12), origin.m_7918_(12, 5, 12)))
                    level.m_7731_(effect, Blocks.f_50016_.m_49966_(), 2);
                // When the attributeslib crit chance attribute exists and the caster has it, the
                // value is set to 0.0 so a crit cannot shift the damage.
                var crit = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "crit_chance"));
                if (crit != null && caster.m_21051_(crit) != null) caster.m_21051_(crit).m_22100_(0.0);
                // Six casts, enlargement 0 to 2 crossed with potency 0 or 2: radius is 4, 6 or 8,
                // and damage is (int) 5.0 = 5 or (int) 7.66 = 7.
                for (int enlargement = 0; enlargement <= 2; enlargement++)
                    for (int potency : new int[]{0, 2}) {
                        int radius = 4 + enlargement * 2,
                                damage = (int) (5.0 + potency * 1.33);
                        var focusStack = new ItemStack(focus);
                        // Upgrades are applied in order: earth shock first, then enlarge once or
                        // twice, then both potency upgrades when potency is set.
                        focus.applyUpgrade(focusStack, FocusUpgrade.EARTH_SHOCK, 3);
                        if (enlargement > 0)
                            focus.applyUpgrade(focusStack, FocusUpgrade.ENLARGE, 4);
                        if (enlargement > 1)
                            focus.applyUpgrade(focusStack, FocusUpgrade.ENLARGE, 5);
                        if (potency > 0) {
                            focus.applyUpgrade(focusStack, FocusUpgrade.POTENCY, 1);
                            focus.applyUpgrade(focusStack, FocusUpgrade.POTENCY, 2);
                        }
                        var wand = wands.create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
                        WandFocusItem.attach(wand, focusStack);
                        caster.m_21008_(InteractionHand.MAIN_HAND, wand);
                        // The copy keeps the wand's vis before the cast so the debit can be
                        // measured afterwards.
                        var before = wand.m_41777_();
                        // Cooldowns are cleared so each of the six casts actually fires.
                        WandCooldowns.clear(caster);
                        wand.m_41682_(level, caster, InteractionHand.MAIN_HAND);
                        // Exactly one orb must appear within 4 blocks of origin; it is kept for
                        // cleanup and moved to center, the point the targets are offset from.
                        var found = level.m_45976_(ShockOrbEntity.class, new AABB(origin).m_82400_(4.0));
                        test.m_246336_(found.size() == 1, "Actual earthshock wand creates one orb");
                        var orb = found.get(0);
                        orbs.add(orb);
                        orb.m_146884_(center);
                        test.m_246336_(orb.m_19749_() == caster, "Caster attribution retained");
                        // Offsets: (1,0,0) lies well inside; (r-0.1, 0, r-0.1) is inside the box
                        // but about 1.41(r-0.1) away, e.g. 5.52 for r = 4, beyond a sphere;
                        // (r+1,0,0) lies outside.
                        for (var offset : new Vec3[]{new Vec3(1, 0, 0), new Vec3(radius - 0.1, 0, radius - 0.1), new Vec3(radius + 1, 0, 0)}) {
                            var target = EntityType.f_20557_.m_20615_(level);
                            target.m_20219_(center.m_82549_(offset));
                            target.m_21557_(true);
                            level.m_7967_(target);
                            targets.add(target);
                        }
                        test.m_246336_(level.m_45976_(LivingEntity.class, new AABB(origin).m_82400_(12.0)).containsAll(targets), "All targets visible to entity query");
                        orb.m_6532_(new BlockHitResult(center, Direction.UP, origin.m_7495_(), false));
                        // Targets 0 and 1 must lose exactly damage and target 2 nothing; the
                        // message records the case and health values for diagnosis.
                        for (int target = 0; target < 3; target++)
                            test.m_246336_(targets.get(target).m_21233_() - targets.get(target).m_21223_() == (target < 2 ? damage : 0),
                                    "Actual earthshock cube includes diagonal beyond spherical radius, excludes outside box; enlarge=" + enlargement + " potency=" + potency + " target=" + target + " health=" + targets.get(target).m_21223_() + " max=" + targets.get(target).m_21233_() + " expectedDamage=" + (target < 2 ? damage : 0));
                        test.m_246336_(orb.m_213877_(), "Impact consumes orb");
                        // Each primal aspect is checked: aer must drop by 25 between the saved
                        // copy and the wand, and every other primal by 0.
                        for (var aspect : TCAspects.catalog().primals()) {
                            int expected = aspect.tag().equals("aer") ? 25 : 0;
                            test.m_246336_(wands.vis(before, aspect) - wands.vis(wand, aspect) == expected,
                                    "Old top-level wand cost persists in earthshock mode");
                        }
                        // Targets are removed between casts so later queries and damage checks see
                        // only the new ones.
                        targets.forEach(Entity::m_146870_);
                        targets.clear();
                    }
                VelleNix.LOGGER.info("PASS earthShockUpgradesDamageCubeAndPaymentMatchLegacy: six enlargement/potency casts, cube corners, outer boundary, damage and legacy debit");
                test.m_177412_();
            } finally {
                // Runs even when an assertion throws, removing targets and orbs, clearing
                // cooldowns and releasing only the forced chunks.
                targets.forEach(Entity::m_146870_);
                orbs.forEach(Entity::m_146870_);
                WandCooldowns.clear(caster);
                forced.forEach(p -> level.m_8602_(p.f_45578_, p.f_45579_, false));
            }
        });
    }
}
