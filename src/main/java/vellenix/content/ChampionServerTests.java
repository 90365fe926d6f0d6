/*
 * Game tests that check how ChampionMobs turns ordinary mobs and bosses into champions: the
 * attributes it applies, its combat and regeneration effects, its drops, how it picks mobs on
 * join, and the warp it grants. Each test builds fresh entities in the test level and either calls
 * ChampionMobs directly or posts Forge events to the global bus. Every test finishes by logging
 * its name through passed. The selection test changes server config, difficulty and the level
 * random, and puts them back in a finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/**
 * Registers the tests under the thaumcraft namespace. Because the template prefix is turned off,
 * every test names the shared empty structure wand_test_empty directly rather than a
 * class-prefixed template.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ChampionServerTests {

    /**
     * Turns a fresh zombie into each champion kind in turn, then checks its attributes and that a
     * save-and-load round trip keeps everything without a new roll. Finally it checks random
     * selection on a creeper and that the Eldritch Golem boss gets no extra health.
     */
    @GameTest(template = "wand_test_empty")
    public static void championAttributesAndReload(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        for (ChampionMobs.Kind kind : ChampionMobs.Kind.values()) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            // Baseline values are read before make, so the expected multipliers below are relative
            // to this zombie's own defaults.
            double speed = zombie.m_21172_(Attributes.f_22279_);
            double attack = zombie.m_21172_(Attributes.f_22281_);
            ChampionMobs.make(zombie, kind, true);
            test.m_246336_(ChampionMobs.kind(zombie) == kind, "All thirteen attribute ids resolve: " + kind);
            // Both values are fixed, 50 and 45, because every kind is applied to the same zombie
            // type.
            test.m_246336_(zombie.m_21233_() == 50.0F && zombie.m_21223_() == 45.0F,
                    "Health adds thirty, heals twenty-five");
            // Every kind must give three times the baseline attack, and Mighty twelve times. With
            // a baseline of 3.0, for example, that is 9.0 normally and 36.0 for Mighty.
            test.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22281_)
                    - attack * (kind == ChampionMobs.Kind.MIGHTY ? 12 : 3)) < 0.001,
                    "Damage modifiers multiply for Mighty");
            test.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22279_)
                    - speed * (kind == ChampionMobs.Kind.BOLD ? 1.3 : 1.0)) < 0.001,
                    "Bold speed modifier");
            // Only Warded may report 10 here; every other kind must report 0.
            test.m_246336_(zombie.m_6103_() == (kind == ChampionMobs.Kind.WARDED ? 10 : 0),
                    "Warded uses base health");

            // Writes the champion into a tag and loads it into a second, fresh zombie. The join
            // event then runs on the loaded copy, as it would after a chunk reload.
            CompoundTag tag = new CompoundTag();
            zombie.m_20240_(tag);
            Zombie loaded = EntityType.f_20501_.m_20615_(level);
            loaded.m_20258_(tag);
            ChampionMobs.joined(new EntityJoinLevelEvent(loaded, level));
            test.m_246336_(ChampionMobs.kind(loaded) == kind
                            && loaded.m_21233_() == 50.0F
                            && loaded.m_21532_(),
                    "Reload keeps kind and attributes without reroll");
        }

        Creeper creeper = EntityType.f_20558_.m_20615_(level);
        // The random overload of make is used here, with no kind given, and the result must be
        // Bold.
        ChampionMobs.make(creeper, false);
        test.m_246336_(ChampionMobs.kind(creeper) == ChampionMobs.Kind.BOLD,
                "Creeper random selection is always Bold");

        // The maximum is captured before make so the check compares the boss against its own
        // unchanged value.
        EldritchGolemEntity boss = TCEntities.ELDRITCH_GOLEM.get().m_20615_(level);
        float original = boss.m_21233_();
        ChampionMobs.make(boss, ChampionMobs.Kind.BOLD, false);
        test.m_246336_(boss.m_21233_() == original,
                "Shared boss superclass does not get common champion health");
        passed(test, "attributes-and-reload");
    }

    /**
     * Checks the melee-triggered offensive kinds, Armored damage reduction, Spined thorns, Warded
     * and Undying regeneration, and Infested spider spawning. Hurt events go through the global
     * Forge bus, so the registered ChampionMobs handler does the work.
     */
    @GameTest(template = "wand_test_empty")
    public static void championCombatAndRegeneration(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(3, 2, 3));
        Zombie source = EntityType.f_20501_.m_20615_(level);
        // This zombie is only used as the attacker in damage sources; it is never made a champion.
        source.m_20219_(Vec3.m_82539_(origin));

        for (ChampionMobs.Kind kind : List.of(ChampionMobs.Kind.GRIM, ChampionMobs.Kind.FIERY,
                ChampionMobs.Kind.SICKLY, ChampionMobs.Kind.VENOMOUS, ChampionMobs.Kind.VAMPIRIC)) {
            Zombie champion = EntityType.f_20501_.m_20615_(level);
            ChampionMobs.make(champion, kind, false);
            // Set to 10.0 so the Vampiric check, which needs the value to climb back to the
            // maximum, has room to rise.
            champion.m_21153_(10.0F);
            Cow target = EntityType.f_20557_.m_20615_(level);
            // The offensive effects trigger by chance, so 64 melee hits from the champion give
            // each kind many chances to land before the switch checks the result.
            for (int i = 0; i < 64; i++) {
                MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target,
                        level.m_269111_().m_269333_(champion), 6.0F));
            }
            boolean ready = switch (kind) {
                case GRIM -> target.m_21023_(MobEffects.f_19615_);
                case FIERY -> target.m_6060_();
                case SICKLY -> target.m_21023_(MobEffects.f_19612_);
                case VENOMOUS -> target.m_21023_(MobEffects.f_19614_);
                case VAMPIRIC -> champion.m_21223_() == champion.m_21233_();
                default -> false;
            };
            test.m_246336_(ready, "Offensive effect reaches target: " + kind);
            // Durations are checked in ticks: 500 for hunger, 100 for poison and 200 for wither.
            if (kind == ChampionMobs.Kind.SICKLY)
                test.m_246336_(target.m_21124_(MobEffects.f_19612_).m_19557_() == 500, "Hunger duration");
            if (kind == ChampionMobs.Kind.VENOMOUS)
                test.m_246336_(target.m_21124_(MobEffects.f_19614_).m_19557_() == 100, "Poison duration");
            if (kind == ChampionMobs.Kind.GRIM)
                test.m_246336_(target.m_21124_(MobEffects.f_19615_).m_19557_() == 200, "Wither duration");

            // An arrow owned by the champion makes an indirect source, with the arrow as direct
            // entity and the champion as owner. The melee effects must ignore it.
            Arrow arrow = new Arrow(level, champion);
            Cow indirect = EntityType.f_20557_.m_20615_(level);
            // Reset to 10.0 because Vampiric healing from the melee loop may have raised it. An
            // unchanged 10.0 afterwards then shows that the arrow hit caused no healing.
            champion.m_21153_(10.0F);
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(indirect,
                    level.m_269111_().m_269418_(arrow, champion), 6.0F));
            test.m_246336_(indirect.m_21220_().isEmpty() && !indirect.m_6060_()
                            && champion.m_21223_() == 10.0F,
                    "Indirect arrow does not invoke melee champion effect");
        }

        Zombie armoredSource = EntityType.f_20501_.m_20615_(level);
        ChampionMobs.make(armoredSource, ChampionMobs.Kind.ARMORED, false);
        LivingHurtEvent armored = new LivingHurtEvent(armoredSource,
                level.m_269111_().m_269333_(source), 10.0F);
        MinecraftForge.EVENT_BUS.post(armored);
        // A 10.0 hit on an Armored champion must come out at 10 × 19 / 25 = 7.6.
        test.m_246336_(Math.abs(armored.getAmount() - 7.6F) < 0.001, "Armored event damage is 19/25");
        // The generic source has no attacking entity, so Armored must leave the full 10.0 in
        // place.
        LivingHurtEvent environmental = new LivingHurtEvent(armoredSource,
                level.m_269111_().m_269264_(), 10.0F);
        MinecraftForge.EVENT_BUS.post(environmental);
        test.m_246336_(environmental.getAmount() == 10.0F,
                "No direct living source means no armored effect");

        Zombie spinedSource = EntityType.f_20501_.m_20615_(level);
        ChampionMobs.make(spinedSource, ChampionMobs.Kind.SPINED, false);
        Cow thorny = EntityType.f_20557_.m_20615_(level);
        float before = thorny.m_21223_();
        // The cow attacks the Spined champion. The cow itself must lose between 1 and 3 health as
        // returned damage.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(spinedSource,
                level.m_269111_().m_269333_(thorny), 2.0F));
        test.m_246336_(before - thorny.m_21223_() >= 1.0F && before - thorny.m_21223_() <= 3.0F,
                "Spined returns one to three damage");
        // Reset to 0 so an unchanged value after the second hit is due to the thorns damage
        // source, not to state left over from the first hit.
        thorny.f_19802_ = 0;
        before = thorny.m_21223_();
        // This time the source is the thorns kind attributed to the cow. Spined must not answer
        // thorns with more thorns, so the cow's value stays the same.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(spinedSource,
                level.m_269111_().m_269374_(thorny), 2.0F));
        test.m_246336_(thorny.m_21223_() == before, "Thorns cannot recurse");

        Zombie warded = EntityType.f_20501_.m_20615_(level);
        ChampionMobs.make(warded, ChampionMobs.Kind.WARDED, false);
        // Starts at 9.0, one below the 10 cap seen for Warded in the attribute test. The tick
        // count and the field set to 1 describe the invulnerable case the message names.
        warded.m_7911_(9.0F);
        warded.f_19797_ = 25;
        warded.f_19802_ = 1;
        ChampionMobs.tick(new LivingEvent.LivingTickEvent(warded));
        test.m_246336_(warded.m_6103_() == 9.0F, "Warded pauses during invulnerability");
        warded.f_19802_ = 0;
        // Two ticks after the field is cleared must end at exactly 10.0. That shows both that
        // regeneration resumes and that it never goes past the cap.
        ChampionMobs.tick(new LivingEvent.LivingTickEvent(warded));
        ChampionMobs.tick(new LivingEvent.LivingTickEvent(warded));
        test.m_246336_(warded.m_6103_() == 10.0F, "Warded regenerates to base-health cap");

        Zombie undying = EntityType.f_20501_.m_20615_(level);
        ChampionMobs.make(undying, ChampionMobs.Kind.UNDYING, false);
        undying.m_21153_(10.0F);
        // The tick at 19 must not restore anything and the tick at 20 must. So from 10.0 the
        // result is exactly 11.0, one point on the twentieth tick.
        undying.f_19797_ = 19;
        ChampionMobs.tick(new LivingEvent.LivingTickEvent(undying));
        undying.f_19797_ = 20;
        ChampionMobs.tick(new LivingEvent.LivingTickEvent(undying));
        test.m_246336_(undying.m_21223_() == 11.0F, "Undying restores one every twenty ticks");

        Zombie infested = EntityType.f_20501_.m_20615_(level);
        infested.m_20219_(Vec3.m_82539_(origin));
        ChampionMobs.make(infested, ChampionMobs.Kind.INFESTED, false);
        // Each of the 64 hits may spawn a spider by chance. The box check expects at least one
        // spider but fewer than 64, so not every hit can have spawned one.
        for (int i = 0; i < 64; i++) {
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(infested,
                    level.m_269111_().m_269333_(source), 1.0F));
        }
        List<TaintSpiderEntity> spiders = level.m_45976_(TaintSpiderEntity.class,
                new AABB(origin).m_82400_(3.0));
        test.m_246336_(!spiders.isEmpty() && spiders.size() < 64,
                "Infested creates real spiders probabilistically");
        // Spawned spiders are removed so they do not remain in the shared test level.
        spiders.forEach(Entity::m_146870_);
        passed(test, "combat-and-regeneration");
    }

    /**
     * For a plain zombie and three mod mobs, made Bold, it checks the reward bag, its rarity cap,
     * where it spawns and the bonus experience at looting 0, 5 and 10. It then checks that no
     * reward is given without player credit or when a fake player gets the kill.
     */
    @GameTest(template = "wand_test_empty")
    public static void championRewardBoundaries(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(3, 2, 3));
        for (EntityType<? extends Monster> type : List.of(EntityType.f_20501_,
                TCEntities.TAINTACLE_GIANT.get(), TCEntities.CULTIST_PORTAL.get(),
                TCEntities.ELDRITCH_GOLEM.get())) {
            Monster monster = type.m_20615_(level);
            monster.m_20219_(Vec3.m_82539_(origin));
            ChampionMobs.make(monster, ChampionMobs.Kind.BOLD, false);
            for (int looting : List.of(0, 5, 10)) {
                ArrayList<ItemEntity> drops = new ArrayList<>();
                // This listener only changes looting events for this exact monster. It runs at the
                // lowest priority so its level is the last one set on any looting event raised
                // during the drops call.
                Consumer<LootingLevelEvent> lootingOverride = event -> {
                    if (event.getEntity() == monster) event.setLootingLevel(looting);
                };
                MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, lootingOverride);
                try {
                    ChampionMobs.drops(new LivingDropsEvent(monster,
                            level.m_269111_().m_269264_(), drops, looting, true));
                } finally {
                    // Unregistering in finally means an exception from drops cannot leave the
                    // listener on the global bus for later iterations or tests.
                    MinecraftForge.EVENT_BUS.unregister(lootingOverride);
                }
                // Subclasses of ThaumcraftBossEntity must get no bag and no experience. Every
                // other type must get exactly one bag.
                boolean originalBoss = monster instanceof ThaumcraftBossEntity;
                test.m_246336_(drops.size() == (originalBoss ? 0 : 1),
                        "Only the original shared boss class excludes champion bags: " + type);
                if (!originalBoss) {
                    test.m_246336_(drops.get(0).m_32055_().m_41720_() instanceof LootBagItem,
                            "Champion reward is loot bag");
                    if (looting == 10) {
                        // At looting 10 the bag must be the kind at index 2, which the message
                        // calls rare. So extra looting cannot raise rarity past it. On failure the
                        // message includes the bag's saved data.
                        test.m_246336_(drops.get(0).m_32055_().m_150930_(TCItems.lootBag(LootBagItem.Kind.values()[2])),
                                "Looting caps rarity at rare; type=" + type
                                        + " suppliedEventLooting=" + looting
                                        + " actual=" + drops.get(0).m_32055_().m_41739_(new CompoundTag()));
                    }
                    test.m_246336_(drops.get(0).m_20186_() == monster.m_20188_(),
                            "Bag origin is eye height");
                }
                // Orbs are collected inside the same 3-block-expanded box around the origin. Their
                // values are summed and then the orbs are removed, so each looting pass counts
                // only its own experience.
                List<ExperienceOrb> orbs = level.m_45976_(ExperienceOrb.class,
                        new AABB(origin).m_82400_(3.0));
                int xp = orbs.stream().mapToInt(ExperienceOrb::m_20801_).sum();
                test.m_246336_(originalBoss ? xp == 0 : xp >= 5 && xp <= 7,
                        "Bonus experience totals five to seven");
                orbs.forEach(Entity::m_146870_);
            }

            ArrayList<ItemEntity> noCredit = new ArrayList<>();
            // Here the last event argument is false, and drops must then add nothing.
            ChampionMobs.drops(new LivingDropsEvent(monster,
                    level.m_269111_().m_269264_(), noCredit, 0, false));
            test.m_246336_(noCredit.isEmpty(), "No recent player credit means no champion bag");

            FakePlayer fake = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ChampionLootTest"));
            // The same empty list is reused; it stays empty only if neither call added a bag.
            ChampionMobs.drops(new LivingDropsEvent(monster,
                    level.m_269111_().m_269075_(fake), noCredit, 0, true));
            test.m_246336_(noCredit.isEmpty(), "Fake-player final source excludes rewards");
        }
        passed(test, "reward-boundaries");
    }

    /**
     * Checks which mob types become champions on join and that a repeated join keeps the same id.
     * It also checks that the boss override works even with common champions disabled, and that
     * Warp strikes add temporary warp only while warp is enabled.
     */
    @GameTest(template = "wand_test_empty")
    public static void championSelectionAndWarp(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        TCConfig.Server config = TCConfig.SERVER;
        // Config values and difficulty are saved before any change so the finally block can
        // restore them. Other tests share these global settings.
        boolean originalChampions = config.championMobs.get();
        boolean originalWarp = config.disableWarp.get();
        Difficulty originalDifficulty = level.m_46791_();
        try {
            level.m_7654_().m_129827_(Difficulty.NORMAL, true);
            config.championMobs.set(true);
            // Find a seed whose first roll hits the one-in-a-hundred champion chance
            long seed = 0;
            // Each candidate seed is tried by reseeding the level random and taking one roll out
            // of 100. The first seed whose roll is 0 is kept, and it is reapplied before every
            // join that must pass the chance.
            while (true) {
                level.f_46441_.m_188584_(seed);
                if (level.f_46441_.m_188503_(100) == 0) break;
                seed++;
            }

            for (EntityType<? extends Monster> type : List.of(TCEntities.TAINTACLE_SMALL.get(),
                    TCEntities.TAINT_SPIDER.get(), EntityType.f_20501_, EntityType.f_20495_)) {
                Monster monster = type.m_20615_(level);
                // The base value is raised to 10.0, the threshold the message refers to. Later the
                // small tentacle keeps its default of eight and must stay normal.
                monster.m_21051_(Attributes.f_22276_).m_22100_(10.0);
                monster.m_20219_(Vec3.m_82539_(test.m_177449_(new BlockPos(3, 2, 3))));
                level.f_46441_.m_188584_(seed);
                ChampionMobs.joined(new EntityJoinLevelEvent(monster, level));
                test.m_246336_(ChampionMobs.kind(monster) != null,
                        "Legacy class whitelist includes subclasses at health threshold: " + type);
                // The id from the first join is kept so that a second join event on the same mob
                // can be shown to leave it unchanged.
                int id = ChampionMobs.id(monster);
                ChampionMobs.joined(new EntityJoinLevelEvent(monster, level));
                test.m_246336_(ChampionMobs.id(monster) == id, "Repeated join never rerolls");
            }
            SmallTaintacleEntity small = TCEntities.TAINTACLE_SMALL.get().m_20615_(level);
            level.f_46441_.m_188584_(seed);
            ChampionMobs.joined(new EntityJoinLevelEvent(small, level));
            // An id of -1 marks a mob that did not become a champion, even though the seed was set
            // to pass the roll.
            test.m_246336_(ChampionMobs.id(small) == -1, "Default eight-health small tentacle remains normal");
            Husk modern = EntityType.f_20458_.m_20615_(level);
            level.f_46441_.m_188584_(seed);
            ChampionMobs.joined(new EntityJoinLevelEvent(modern, level));
            test.m_246336_(ChampionMobs.id(modern) == -1, "New-version mob content is not added to legacy whitelist");

            // With common champions off, the golem must still receive a kind through its boss
            // whitelist entry.
            config.championMobs.set(false);
            EldritchGolemEntity boss = TCEntities.ELDRITCH_GOLEM.get().m_20615_(level);
            ChampionMobs.joined(new EntityJoinLevelEvent(boss, level));
            test.m_246336_(ChampionMobs.kind(boss) != null,
                    "Boss whitelist override survives disabled common champions");

            config.disableWarp.set(false);
            FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ChampionWarpTest"));
            KnowledgeSavedData data = KnowledgeSavedData.get(level.m_7654_());
            // Creates the fake player's knowledge record, using the player's own random, so that
            // snapshot returns a value instead of an empty Optional.
            data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
            PlayerKnowledge.WarpKind warpKind = PlayerKnowledge.WarpKind.TEMPORARY;
            int warpBefore = data.snapshot(player.m_20148_()).orElseThrow().warp(warpKind);
            Zombie warpSource = EntityType.f_20501_.m_20615_(level);
            ChampionMobs.make(warpSource, ChampionMobs.Kind.WARP, false);
            // These calls go straight to ChampionMobs.hurt, not through the event bus. Each strike
            // may add one to three temporary warp, so 64 strikes can add at most 192.
            for (int i = 0; i < 64; i++) {
                ChampionMobs.hurt(new LivingHurtEvent(player,
                        level.m_269111_().m_269333_(warpSource), 1.0F));
            }
            // The gain is measured as a difference so warp the player already had does not count.
            int warpGained = data.snapshot(player.m_20148_()).orElseThrow().warp(warpKind) - warpBefore;
            test.m_246336_(warpGained > 0 && warpGained < 192,
                    "Warp strikes grant one to three temporary warp probabilistically");

            config.disableWarp.set(true);
            for (int i = 0; i < 64; i++) {
                ChampionMobs.hurt(new LivingHurtEvent(player,
                        level.m_269111_().m_269333_(warpSource), 1.0F));
            }
            // After warp is disabled, another 64 strikes must leave the total at exactly the
            // earlier value plus the first gain.
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().warp(warpKind)
                    == warpBefore + warpGained, "Disable-warp config blocks gain");
        } finally {
            // Restores the saved config and difficulty whether the checks passed or threw.
            config.championMobs.set(originalChampions);
            config.disableWarp.set(originalWarp);
            level.m_7654_().m_129827_(originalDifficulty, true);
        }
        passed(test, "selection-inheritance-and-warp");
    }

    /**
     * Shared by all four tests as their last step. It logs a pass line with the given name, then
     * calls m_177412_ on the helper.
     */
    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Champion server test PASS: {}", name);
        test.m_177412_();
    }
}
