/*
 * Game tests for the hellbat focus and its FireBatEntity. The first test drives a bat's AI step
 * directly against a cow across a matrix of variant, potency, vampire flag and seed. It predicts
 * the explosion, bite or ignition branch by replaying the level random with a twin RandomSource
 * seeded the same way. The second test casts a real wand carrying an upgraded focus. It records
 * joined bats and played sounds through Forge listeners, then checks flags, attributes, spawn
 * offset, vis payment, NBT round trip, a cancelled spawn and an empty wand. Both tests add
 * listeners to the global Forge event bus and remove them in finally blocks, so a failing
 * assertion does not leave them attached for later tests.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * With the prefix turned off, the template name "wand_test_empty" is used as written instead of
 * being prefixed with the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class HellbatAuditServerTests {
    // Reads the entity's private random source so its seed can be controlled.
    private static RandomSource random(Entity entity) {
        // Only fields declared directly on Entity are scanned, and the first RandomSource field
        // found is returned. Reflection failures become AssertionError so the game test fails
        // instead of throwing a checked exception; if no such field exists, the trailing
        // AssertionError fires.
        try {
            for (Field field : Entity.class.getDeclaredFields()) {
                if (field.getType() == RandomSource.class) {
                    field.setAccessible(true);
                    return (RandomSource) field.get(entity);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
        throw new AssertionError("Missing entity random");
    }

    /**
     * Resets the optional AttributesLib "crit_damage" attribute to a base of 1.0 so bite damage
     * equals the plain attack value. When that mod's attribute is not registered, or the attacker
     * lacks it, nothing changes.
     */
    @SuppressWarnings("deprecation")
    static void baselineDamage(LivingEntity attacker) {
        Attribute critical = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "crit_damage"));
        if (critical != null && attacker.m_21051_(critical) != null)
            attacker.m_21051_(critical).m_22100_(1.0);
    }

    /**
     * Every case runs synchronously within the first call; success is signalled only after all
     * assertions pass, and the 200-tick timeout covers nothing else.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 200)
    public static void hellbatCombatBranchesFollowWorldRandomAndLegacyCooldown(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        Vec3 base = Vec3.m_82512_(test.m_177449_(new BlockPos(4, 20, 4)));
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatCombat"));
        owner.m_20219_(base.m_82520_(0, 10, 0));
        List<Explosion> explosions = new ArrayList<>();
        // Captures explosions in this level whose m_253049_() is a FireBatEntity and cancels them,
        // so no real blast happens while the Explosion object stays available for inspection.
        Consumer<ExplosionEvent.Start> capture = event -> {
            if (event.getLevel() == level
                && event.getExplosion().m_253049_() instanceof FireBatEntity) {
                explosions.add(event.getExplosion());
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.addListener(capture);
        // The three branch counters are checked after the loops to prove the seeds reached every
        // branch.
        int cases = 0, blasts = 0, bites = 0, ignitions = 0;
        try {
            // The matrix is 3 variants × 2 potencies × 2 vampire flags × 16 samples, giving 192
            // cases. Variant 1 passes the explosive flag to summon and variant 2 passes the devil
            // flag.
            for (int variant = 0; variant < 3; variant++) {
                for (int potency : new int[] {0, 2}) {
                    for (boolean vampire : new boolean[] {false, true}) {
                        for (int sample = 0; sample < 16; sample++) {
                            Cow target = EntityType.f_20557_.m_20615_(level);
                            target.m_20219_(base.m_82520_(1, 0, 0));
                            // A distinctive velocity lets the bite branch prove the hit leaves it
                            // untouched.
                            target.m_20334_(0.1, 0.2, 0.3);
                            FireBatEntity bat = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
                            baselineDamage(bat);
                            bat.m_20219_(base);
                            bat.summon(owner, target, potency, variant == 1, variant == 2, vampire);
                            // Health starts at 3 so a vampire heal to 4 is visible. The owner's
                            // regeneration is removed so any effect seen afterwards came from this
                            // step.
                            bat.m_21153_(3.0F);
                            owner.m_21195_(MobEffects.f_19605_);
                            try {
                            // The seed is 104729 × sample, so sample 0 uses seed 0. The oracle
                            // makes the same draws the bat is expected to make from the level
                            // random. Example: variant 0 without vampire draws nextInt(10); a
                            // nonzero result then draws nextBoolean, where true means bite and
                            // false means ignition. Short-circuiting skips draws: variant 1 never
                            // draws the int, and vampire never draws the boolean.
                            long seed = 104_729L * sample;
                            RandomSource oracle = RandomSource.m_216335_(seed);
                            boolean blast = (variant == 1 || oracle.m_188503_(10) == 0) && variant != 2;
                            boolean bite = !blast && (vampire || oracle.m_188499_());
                            // A nonzero invulnerability time lets the blast branch prove the
                            // explosion resets it to 0.
                            if (blast) target.f_19802_ = 12;
                            explosions.clear();
                            // The level random gets the same seed as the oracle so the prediction
                            // matches. The bat's own random gets an offset seed so its draws are
                            // repeatable but independent of the ones being predicted.
                            level.f_46441_.m_188584_(seed);
                            random(bat).m_188584_(seed + 987_654_321L);
                            bat.m_8024_();
                            // A single AI step must already register the hit with
                            // LegacyCombatCredit at 100, whichever branch ran.
                            test.m_246336_(LegacyCombatCredit.remaining(target) == 100, "Summoned hit grants legacy kill credit");
                            MobEffectInstance regen = owner.m_21124_(MobEffects.f_19605_);
                            // A vampire bat must give its owner regeneration for 26 ticks at
                            // amplifier 1 on the same step, including the blast branch.
                            test.m_246336_(vampire ? regen != null && regen.m_19557_() == 26 && regen.m_19564_() == 1
                                : regen == null, "Vampire owner regeneration precedes attack branch");
                            test.m_246336_(bat.m_21223_() == (vampire ? 4.0F : 3.0F), "Vampire heals bat even before explosion");
                            if (blast) {
                                // The listener cancelled the blast, yet the bat must still be
                                // removed and the target's invulnerability cleared, so those
                                // effects cannot depend on the explosion succeeding.
                                test.m_246336_(explosions.size() == 1 && bat.m_213877_() && target.f_19802_ == 0,
                                    "Explosion clears immunity and consumes bat even when Forge cancels blast");
                                Explosion explosion = explosions.get(0);
                                test.m_246336_(!explosion.m_254884_(), "Legacy explosion cannot destroy terrain");
                                // The loop keeps the last float field declared on Explosion and
                                // reads it as the radius. Expected is 1.5 plus 0.33 per potency
                                // for explosive bats, e.g. 1.5 + 2 × 0.33 = 2.16. Unplanned blasts
                                // in variant 0 stay at 1.5, and the same float expression keeps
                                // the 1e-6 tolerance enough.
                                float radius = 0.0F;
                                for (Field field : Explosion.class.getDeclaredFields()) {
                                    if (field.getType() == Float.TYPE) {
                                        field.setAccessible(true);
                                        radius = field.getFloat(explosion);
                                    }
                                }
                                test.m_246336_(Math.abs(radius - (1.5F + (variant == 1 ? potency * 0.33F : 0.0F))) < 1e-6,
                                    "Explosive potency radius");
                                blasts++;
                            } else {
                                test.m_246336_(explosions.isEmpty() && !bat.m_213877_(), "Non-explosion branch survives");
                                if (bite) {
                                    // Damage is 2 attack, or 3 for devil bats, plus potency.
                                    // Example: a devil bat with potency 2 deals 5, taking a
                                    // 10-health cow to 5. The failure message dumps the inputs so
                                    // a mismatched seed can be traced.
                                    test.m_246336_(target.m_21223_() == target.m_21233_() - ((variant == 2 ? 3 : 2) + potency),
                                        "Bite applies actual attribute damage: health=" + target.m_21223_()
                                            + ",max=" + target.m_21233_() + ",attack=" + bat.m_21133_(Attributes.f_22281_)
                                            + ",variant=" + variant + ",potency=" + potency + ",vampire=" + vampire
                                            + ",sample=" + sample);
                                    test.m_246336_(target.m_20184_().equals(new Vec3(0.1, 0.2, 0.3)) && !target.f_19812_,
                                        "Bite preserves pre-hit velocity");
                                    bites++;
                                } else {
                                    // The fire branch deals no damage and must set exactly 80 fire
                                    // ticks, four seconds at 20 ticks per second.
                                    test.m_246336_(target.m_21223_() == target.m_21233_() && target.m_20094_() == 80,
                                        "Summoned fire branch ignites for four seconds");
                                    ignitions++;
                                }
                                // Health and fire are snapshotted, then nineteen more AI steps
                                // must change neither and must not explode, so attacks need at
                                // least 20 steps between them.
                                float health = target.m_21223_();
                                int fire = target.m_20094_();
                                for (int tick = 0; tick < 19; tick++) bat.m_8024_();
                                test.m_246336_(target.m_21223_() == health && target.m_20094_() == fire && explosions.isEmpty(),
                                    "Next nineteen AI calls cannot attack again");
                            }
                            } finally {
                                // Both entities are discarded even when an assertion throws, so a
                                // failed sample leaves nothing behind.
                                target.m_146870_();
                                bat.m_146870_();
                            }
                            cases++;
                        }
                    }
                }
            }
            test.m_246336_(blasts > 0 && bites > 0 && ignitions > 0, "Matrix actually covers all three branches");
            // This check runs only when both AttributesLib attributes are registered. Crit chance
            // 1.0 forces a crit and crit damage 1.5 scales attack 2 to 3, taking a 10-health cow
            // to 7. The target's random is seeded so any draw during hurt repeats.
            @SuppressWarnings("deprecation")
            Attribute critChance = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "crit_chance"));
            @SuppressWarnings("deprecation")
            Attribute critDamage = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "crit_damage"));
            if (critChance != null && critDamage != null) {
                Cow target = EntityType.f_20557_.m_20615_(level);
                FireBatEntity bat = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
                try {
                    bat.m_21051_(Attributes.f_22281_).m_22100_(2.0);
                    bat.m_21051_(critChance).m_22100_(1.0);
                    bat.m_21051_(critDamage).m_22100_(1.5);
                    random(target).m_188584_(1L);
                    test.m_246336_(bat.m_7327_(target) && target.m_21223_() == 7.0F,
                        "Installed AttributesLib still applies controlled 1.5x critical through real hurt pipeline");
                } finally {
                    target.m_146870_();
                    bat.m_146870_();
                }
            }
            VelleNix.LOGGER.info("PASS hellbatCombatBranchesFollowWorldRandomAndLegacyCooldown: {} cases, {} blasts/{} bites/{} ignitions; explosions intercepted",
                cases, blasts, bites, ignitions);
            test.m_177412_();
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        } finally {
            // Removing the listener in finally keeps it from intercepting explosions in tests that
            // run later.
            MinecraftForge.EVENT_BUS.unregister(capture);
            owner.m_21219_();
        }
    }

    /**
     * Builds a hellbat focus and mounts it on a greatwood and gold wand. Any positive potency
     * applies POTENCY with arguments 1 and 2, so only zero versus nonzero matters. Variant 1 adds
     * BAT_BOMBS and variant 2 adds DEVIL_BATS. "full" goes to the wand factory, and false yields
     * the empty wand used in the no-vis case. Cooldowns are cleared so casts made back to back in
     * one tick are not blocked.
     */
    private static ItemStack wand(FakePlayer player, int variant, int potency, boolean vampire, boolean full) {
        HellbatFocusItem focus = TCItems.HELLBAT_FOCUS.get();
        ItemStack core = new ItemStack(focus);
        if (potency > 0) {
            focus.applyUpgrade(core, FocusUpgrade.POTENCY, 1);
            focus.applyUpgrade(core, FocusUpgrade.POTENCY, 2);
        }
        if (variant > 0) focus.applyUpgrade(core, variant == 1 ? FocusUpgrade.BAT_BOMBS : FocusUpgrade.DEVIL_BATS, 3);
        if (vampire) focus.applyUpgrade(core, FocusUpgrade.VAMPIRE_BATS, 5);
        ItemStack result = TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, full);
        WandFocusItem.attach(result, core);
        player.m_21008_(InteractionHand.MAIN_HAND, result);
        WandCooldowns.clear(player);
        return result;
    }

    /**
     * Casts the actual wand for 24 combinations, then checks a Forge-cancelled spawn and a wand
     * without vis.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void hellbatSummoningVariantsPaymentAndRejectedSpawnMatchLegacy(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos base = test.m_177449_(new BlockPos(4, 20, 4));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatAudit"));
        player.m_20219_(Vec3.m_82539_(base));
        // The forced area spans base x ± 2 and z up to +8, since yaw 0 faces +z and targets sit 6
        // blocks ahead. Only chunks for which the call returns true are remembered, and the final
        // cleanup releases exactly those.
        List<ChunkPos> forced = new ArrayList<>();
        for (int x = (base.m_123341_() - 2) >> 4; x <= (base.m_123341_() + 2) >> 4; x++) {
            for (int z = base.m_123343_() >> 4; z <= (base.m_123343_() + 8) >> 4; z++) {
                if (level.m_8602_(x, z, true)) forced.add(new ChunkPos(x, z));
            }
        }
        test.m_177306_(20, () -> {
            List<FireBatEntity> spawned = new ArrayList<>();
            List<SoundEvent> sounds = new ArrayList<>();
            // A one-element array lets the listener read a flag the test flips later.
            boolean[] reject = {false};
            Consumer<EntityJoinLevelEvent> capture = event -> {
                if (event.getLevel() == level && event.getEntity() instanceof FireBatEntity bat
                    && bat.m_20280_(player) < 16.0) {
                    spawned.add(bat);
                    // A rejected bat is still recorded, so the test can prove the spawn was
                    // attempted and then refused.
                    if (reject[0]) event.setCanceled(true);
                }
            };
            Consumer<PlayLevelSoundEvent> sound = event -> {
                if (event.getLevel() == level && event.getSound() != null) sounds.add(event.getSound().m_203334_());
            };
            MinecraftForge.EVENT_BUS.addListener(capture);
            MinecraftForge.EVENT_BUS.addListener(sound);
            int cases = 0;
            try {
                for (int variant = 0; variant < 3; variant++) {
                    for (int potency : new int[] {0, 2}) {
                        for (boolean vampire : new boolean[] {false, true}) {
                            // Player pitch varies while the bat's pitch must stay 0, and the
                            // target follows the look vector so it stays on the aim line.
                            for (float pitch : new float[] {0.0F, 15.0F}) {
                                Cow target = EntityType.f_20557_.m_20615_(level);
                                player.m_146922_(0.0F);
                                player.m_146926_(pitch);
                                target.m_20219_(player.m_146892_().m_82549_(player.m_20154_().m_82490_(6.0))
                                    .m_82520_(0, -target.m_20192_(), 0));
                                level.m_7967_(target);
                                try {
                                    ItemStack stack = wand(player, variant, potency, vampire, true);
                                    // The unused copy is the baseline for measuring how much vis
                                    // the cast spent.
                                    ItemStack before = stack.m_41777_();
                                    spawned.clear();
                                    sounds.clear();
                                    stack.m_41682_(level, player, InteractionHand.MAIN_HAND);
                                    test.m_246336_(spawned.size() == 1, "Actual wand use creates exactly one bat");
                                    FireBatEntity bat = spawned.get(0);
                                    test.m_246336_(bat.m_5448_() == target && bat.summoned() && !bat.hanging()
                                        && bat.explosive() == (variant == 1) && bat.devil() == (variant == 2)
                                        && bat.vampire() == vampire, "Summon target and variant flags");
                                    test.m_246336_(bat.m_146909_() == 0.0F && bat.m_21223_() == 5.0F && bat.m_21233_() == 5.0F,
                                        "Legacy pitch zero and five health including devil variant");
                                    test.m_246336_(bat.m_21133_(Attributes.f_22281_) == (variant == 2 ? 3 : 2) + potency,
                                        "Variant attack attribute");
                                    // Expected spawn is player position plus (-0.16, half player
                                    // height + 0.2 + bat height, 0) plus half the look vector; at
                                    // yaw 0 and pitch 0 that adds 0.5 in +z.
                                    Vec3 expected = player.m_20182_().m_82520_(-0.16, player.m_20206_() / 2.0F + 0.2 + bat.m_20206_(), 0)
                                        .m_82549_(player.m_20154_().m_82490_(0.5));
                                    test.m_246336_(bat.m_20182_().m_82554_(expected) < 1.0e-6, "Legacy spawn offset");
                                    for (Aspect aspect : TCAspects.catalog().primals()) {
                                        // Payment is fixed per primal, 200 ignis and 100 each of
                                        // aer and perditio, regardless of upgrades.
                                        int cost = switch (aspect.tag()) {
                                            case "ignis" -> 200;
                                            case "aer", "perditio" -> 100;
                                            default -> 0;
                                        };
                                        test.m_246336_(TCItems.CASTING_WAND.get().vis(before, aspect)
                                            - TCItems.CASTING_WAND.get().vis(stack, aspect) == cost,
                                            "Legacy top-level wand payment even for upgraded focus");
                                    }
                                    test.m_246336_(sounds.contains(TCSounds.ICE.get()) && !sounds.contains(TCSounds.WAND_FAIL.get()),
                                        "Successful summon feedback");
                                    // Round-tripping through NBT must keep the variant flags and
                                    // attack attribute but drop the target reference.
                                    CompoundTag saved = new CompoundTag();
                                    bat.m_20240_(saved);
                                    FireBatEntity restored = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
                                    restored.m_20258_(saved);
                                    test.m_246336_(restored.summoned() && restored.explosive() == bat.explosive()
                                        && restored.devil() == bat.devil() && restored.vampire() == bat.vampire()
                                        && restored.m_5448_() == null, "NBT retains flags but not old target");
                                    test.m_246336_(restored.m_21133_(Attributes.f_22281_) == bat.m_21133_(Attributes.f_22281_),
                                        "Inherited attributes persist");
                                    restored.m_146870_();
                                    cases++;
                                } finally {
                                    target.m_146870_();
                                    // All recorded bats are discarded, including any extras caught
                                    // by the listener, before the next combination.
                                    spawned.forEach(Entity::m_146870_);
                                    spawned.clear();
                                }
                            }
                        }
                    }
                }
                // The rejection case resets pitch to 0 and places the target 6 blocks along +z,
                // directly ahead at yaw 0.
                player.m_146926_(0.0F);
                Cow target = EntityType.f_20557_.m_20615_(level);
                target.m_20219_(player.m_20182_().m_82520_(0, 0, 6));
                level.m_7967_(target);
                try {
                    reject[0] = true;
                    ItemStack stack = wand(player, 0, 0, false, true);
                    ItemStack before = stack.m_41777_();
                    sounds.clear();
                    stack.m_41682_(level, player, InteractionHand.MAIN_HAND);
                    // The listener recorded the bat, but the world query within 8 blocks of the
                    // player must not find it.
                    test.m_246336_(spawned.size() == 1 && !level.m_45976_(FireBatEntity.class,
                        player.m_20191_().m_82400_(8.0)).contains(spawned.get(0)),
                        "Forge cancellation rejects world spawn");
                    test.m_246336_(sounds.contains(TCSounds.WAND_FAIL.get()) && !sounds.contains(TCSounds.ICE.get()),
                        "Rejected spawn produces failure feedback only");
                    Aspect fire = TCAspects.catalog().require("ignis");
                    // Ignis is still charged 200 even though the spawn was refused.
                    test.m_246336_(TCItems.CASTING_WAND.get().vis(before, fire)
                        - TCItems.CASTING_WAND.get().vis(stack, fire) == 200,
                        "Old canceled-spawn payment retained");

                    spawned.clear();
                    sounds.clear();
                    reject[0] = false;
                    // A wand built with full set to false has no vis, so no bat may join and the
                    // failure sound must play.
                    stack = wand(player, 0, 0, false, false);
                    stack.m_41682_(level, player, InteractionHand.MAIN_HAND);
                    test.m_246336_(spawned.isEmpty() && sounds.contains(TCSounds.WAND_FAIL.get()),
                        "No vis prevents spawn and reports failure");
                } finally {
                    target.m_146870_();
                }
                VelleNix.LOGGER.info("PASS hellbatSummoningVariantsPaymentAndRejectedSpawnMatchLegacy: {} variant/potency/vampire/pitch cases plus cancellation and no-vis", cases);
                test.m_177412_();
            } finally {
                MinecraftForge.EVENT_BUS.unregister(capture);
                MinecraftForge.EVENT_BUS.unregister(sound);
                spawned.forEach(Entity::m_146870_);
                WandCooldowns.clear(player);
                // Only the chunks this test newly forced are released.
                forced.forEach(c -> level.m_8602_(c.f_45578_, c.f_45579_, false));
            }
        });
    }
}
