/*
 * GameTest suite that kills real entities in a level and checks which aspect orbs appear within
 * 2–3 blocks. The first test covers player credit that outlives the player hit, and the bounds on
 * primal values, over 32 seeded deaths. The second covers exclusions and the taint branch,
 * toggling the loot gamerule inside a `try`/`finally`. The third covers a summoned swarm kill and
 * orb pickup into hotbar wands. Each test finishes through `passed`, which logs and marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeathAspectServerTests {
    @GameTest(template = "wand_test_empty")
    public static void deathAspectPlayerCreditAndPrimalBounds(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DeathVisTest"));
        // Largest primal value accepted per aspect tag; any primal missing from this map fails the
        // check.
        Map<String, Integer> bounds = Map.of("aer", 3, "ordo", 3, "aqua", 3, "terra", 6);
        int charges = 0;
        for (int sample = 0; sample < 32; sample++) {
            Cow cow = EntityType.f_20557_.m_20615_(level);
            cow.m_20219_(Vec3.m_82539_(pos)); cow.m_21557_(true); level.m_7967_(cow);
            // Clearing `f_19802_` lets the fatal hit land instead of being absorbed by the
            // invulnerability window after the first hit.
            cow.m_6469_(level.m_269111_().m_269075_(player), 1.0F); cow.f_19802_ = 0;
            test.m_246336_(LegacyCombatCredit.remaining(cow) > 0, "Real player hit starts vanilla credit countdown");
            // The level random is reseeded per sample, so the 32 coin-flip outcomes are
            // repeatable.
            level.f_46441_.m_188584_(sample);
            // The fatal damage comes from a non-player source, so any orb must come from the
            // earlier player hit's credit.
            cow.m_6469_(level.m_269111_().m_269264_(), 1000.0F);
            List<AspectOrbEntity> orbs = level.m_45976_(AspectOrbEntity.class, new AABB(pos).m_82400_(2.0D));
            charges += orbs.size();
            HashSet<String> seen = new HashSet<>();
            for (AspectOrbEntity orb : orbs) {
                var maximum = bounds.get(orb.aspect().tag());
                test.m_246336_(orb.aspect().isPrimal() && maximum != null
                    && orb.value() >= 1 && orb.value() <= maximum,
                    "Cow compound aspects reduce by addition into bounded primal charges");
                // `seen.add` returns false on a repeated tag, matching the single roll per primal.
                test.m_246336_(seen.add(orb.aspect().tag()), "At most one orb per distinct primal per death");
                test.m_246336_(orb.m_20182_().equals(cow.m_20182_()), "Drop starts at victim location");
                // Orbs and the cow are removed so the next sample's search counts only fresh
                // drops.
                orb.m_146870_();
            }
            cow.m_146870_();
        }
        // The map lists four primals, so 32 deaths allow at most 128 orbs. The strict bounds fail
        // if nearly every roll was accepted or rejected.
        test.m_246336_(charges > 32 && charges < 128, "Both accepted and rejected primal rolls observed");
        passed(test, "player-hit-environmental-death-and-primal-bounds");
    }

    @GameTest(template = "wand_test_empty")
    public static void deathAspectExclusionsAndTaintBranch(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DeathVisRules"));
        // Mode 0 is an uncredited environmental death, mode 1 is credit forced to 0 after a player
        // hit, and mode 2 is another entity type that the message treats as having unknown
        // aspects.
        for (int mode = 0; mode < 3; mode++) {
            Animal victim = mode == 2
                ? EntityType.f_217012_.m_20615_(level) : EntityType.f_20557_.m_20615_(level);
            victim.m_20219_(Vec3.m_82539_(pos)); level.m_7967_(victim);
            if (mode == 1) { victim.m_6469_(level.m_269111_().m_269075_(player), 1.0F);
                LegacyCombatCredit.set(victim, 0); victim.f_19802_ = 0; }
            victim.m_6469_(mode == 2 ? level.m_269111_().m_269075_(player)
                : level.m_269111_().m_269264_(), 1000.0F);
            test.m_246336_(level.m_45976_(AspectOrbEntity.class, new AABB(pos).m_82400_(2.0D)).isEmpty(),
                "No charge for uncredited/expired/unknown-aspect death " + mode);
            victim.m_146870_();
        }
        Cow poisoned = EntityType.f_20557_.m_20615_(level);
        poisoned.m_20219_(Vec3.m_82539_(pos)); level.m_7967_(poisoned);
        // A non-tainted cow carrying flux taint is expected to convert into one
        // `TaintedAnimalEntity` and drop no orbs.
        poisoned.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 200));
        level.f_46441_.m_188584_(0L);
        poisoned.m_6469_(level.m_269111_().m_269075_(player), 1000.0F);
        test.m_246336_(level.m_45976_(AspectOrbEntity.class, new AABB(pos).m_82400_(2.0D)).isEmpty(),
            "Poisoned non-tainted victim converts without also dropping charge");
        List<TaintedAnimalEntity> converted = level.m_45976_(TaintedAnimalEntity.class,
            new AABB(pos).m_82400_(2.0D));
        test.m_246336_(converted.size() == 1, "Taint branch still creates one new form");
        GameRules rules = level.m_46469_();
        // The rule's prior value is kept so the `finally` block restores it even if an assertion
        // throws.
        boolean old = rules.m_46207_(GameRules.f_46135_);
        try {
            ((GameRules.BooleanValue) (Object) rules
                .m_46170_(GameRules.f_46135_)).m_46246_(false, level.m_7654_());
            TaintedAnimalEntity tainted = converted.get(0);
            tainted.m_7292_(new MobEffectInstance(
                TCEffects.FLUX_TAINT.get(), 200));
            level.f_46441_.m_188584_(0L);
            // With the rule off, an already tainted victim must still drop orbs, so orb drops are
            // independent of that rule.
            tainted.m_6469_(level.m_269111_().m_269075_(player), 1000.0F);
            List<AspectOrbEntity> orbs = level.m_45976_(AspectOrbEntity.class,
                new AABB(pos).m_82400_(2.0D));
            test.m_246336_(!orbs.isEmpty(),
                "Already-tainted creature uses normal charge branch even while poisoned and mob loot disabled");
            orbs.forEach(Entity::m_146870_);
            tainted.m_146870_();
        } finally {
            ((GameRules.BooleanValue) (Object) rules
                .m_46170_(GameRules.f_46135_)).m_46246_(old, level.m_7654_());
        }
        passed(test, "eligibility-exclusions-taint-mutual-exclusion-and-gamerule");
    }

    @GameTest(template = "wand_test_empty")
    public static void summonedKillChargesFirstAvailableHotbarWand(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
        TaintSwarmEntity swarm = TCEntities.TAINT_SWARM.get().m_20615_(level);
        // No AI keeps the swarm from acting on its own; the kill comes only from the explicit
        // `strike`.
        swarm.m_20219_(Vec3.m_82539_(pos)); swarm.m_21557_(true); swarm.summoned(true);
        level.m_7967_(swarm);
        Cow cow = EntityType.f_20557_.m_20615_(level);
        cow.m_20219_(Vec3.m_82539_(pos.m_122029_())); cow.m_21557_(true);
        // At 2 health a single strike kills, and seed 0 fixes the orb rolls.
        cow.m_21153_(2.0F); level.m_7967_(cow); level.f_46441_.m_188584_(0L);
        swarm.strike(cow);
        // A remaining credit of exactly 100 after death shows the strike set the credit before the
        // death handling ran.
        test.m_246336_(!cow.m_6084_() && LegacyCombatCredit.remaining(cow) == 100,
            "Real summoned swarm strike supplies kill credit before death event");
        List<AspectOrbEntity> orbs = level.m_45976_(AspectOrbEntity.class, new AABB(pos).m_82400_(3.0D));
        test.m_246336_(!orbs.isEmpty(), "Summoned kill drops actual charge entities");
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DeathVisPickup"));
        CastingWandItem item = TCItems.CASTING_WAND.get();
        ItemStack full = item.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true);
        ItemStack first = item.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
        ItemStack second = first.m_41777_();
        // The full wand is in slot 0 so the test shows it is skipped; slot 2 holds an identical
        // copy of slot 1 to show only the first eligible wand fills.
        player.m_150109_().m_6836_(0, full); player.m_150109_().m_6836_(1, first);
        player.m_150109_().m_6836_(2, second);
        for (AspectOrbEntity orb : orbs) {
            Aspect aspect = orb.aspect(); int value = orb.value();
            player.f_36101_ = 0; orb.m_6123_(player);
            // Vis is stored at 100 per orb value, so an orb worth 3 adds 300 to the wand in slot
            // 1.
            test.m_246336_(orb.m_213877_() && item.vis(first, aspect) == 100 * value
                && item.vis(second, aspect) == 0,
                "Death drop is collected by first non-full hotbar wand in centivis");
        }
        Aspect aspect = TCAspects.catalog().require("aer");
        // With the inventory emptied there is no wand, so the touch must leave this orb in place.
        player.m_150109_().m_6211_();
        AspectOrbEntity extra = new AspectOrbEntity(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), aspect, 1);
        level.m_7967_(extra); player.f_36101_ = 0; extra.m_6123_(player);
        test.m_246336_(!extra.m_213877_(), "No eligible wand leaves orb available");
        extra.m_146870_(); swarm.m_146870_(); cow.m_146870_();
        passed(test, "summoned-kill-to-first-eligible-wand");
    }

    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Death aspect server test PASS: {}", name);
        test.m_177412_();
    }
}
