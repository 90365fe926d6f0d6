/*
 * Server game tests that check a fire focus end to end: its arcane crafting recipe, casting it
 * from a wand in three modes, and the two projectile entity types those casts produce. Each test
 * makes its own fake player in the test level and calls item and entity methods directly rather
 * than waiting for the game loop. Every expectation is a check that carries a message. The cast
 * test force-loads the caster's chunk and, in a finally block, undoes that along with the held
 * item and wand cooldowns, so a failed check still leaves the level as it was. Each method logs a
 * PASS line and finishes the test only after all of its checks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FireFocusServerTests {

    /**
     * Finds the loaded arcane-type recipe whose id path ends in "focus_fire" and fills a 3x3 grid
     * with three kinds of item. It then checks the result, the exact vis cost and the research
     * gate, and confirms that every slot is needed.
     */
    @GameTest(template = "wand_test_empty")
    public static void fireAcquisitionMatchesLegacy(GameTestHelper test) {
        var level = test.m_177100_();
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FireRecipe"));
        var crafting = new TransientCraftingContainer(player.f_36095_, 3, 3);
        // Slot 4 is the centre. The other even indexes (0, 2, 6, 8) are corners and get fire
        // shards. The odd indexes (1, 3, 5, 7) are edges and get the second item, giving four and
        // four around one centre item.
        for (int i = 0; i < 9; i++) {
            crafting.m_6836_(i, new ItemStack(i == 4
                    ? Items.f_42613_
                    : i % 2 == 0 ? TCItems.shard(ShardType.FIRE) : Items.f_42692_));
        }
        // orElseThrow fails the test outright if no loaded recipe ends with that suffix.
        var recipe = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(r -> r.m_6423_().m_135815_().endsWith("focus_fire"))
                .findFirst()
                .orElseThrow();
        ItemStack result = recipe.m_5874_(crafting, level.m_9598_());
        test.m_246336_(recipe.m_5818_(crafting, level) && result.m_150930_(TCItems.FIRE_FOCUS.get()) && result.m_41613_() == 1,
                "Loaded four fire shards/four quartz/fire charge recipe");
        AspectCatalog catalog = TCAspects.catalog();
        // Map equality means no other aspect may appear in the cost: exactly 20 ignis and 10
        // perditio.
        test.m_246336_(recipe.visCost(crafting).equals(Map.of(
                catalog.require("ignis"), 20, catalog.require("perditio"), 10)), "Exact legacy acquisition cost");
        // The gate must open for a predicate that accepts only the key "FOCUSFIRE" and stay closed
        // when every key is refused.
        test.m_246336_(recipe.unlocked(crafting, key -> key.equals("FOCUSFIRE")) && !recipe.unlocked(crafting, key -> false),
                "Exact research gate");
        // Each slot is emptied in turn and the recipe must then stop matching. The saved stack is
        // put back so the next pass starts again from a complete grid, and nine passes cover every
        // slot.
        for (int i = 0; i < 9; i++) {
            ItemStack ingredient = crafting.m_8020_(i);
            crafting.m_6836_(i, ItemStack.f_41583_);
            test.m_246336_(!recipe.m_5818_(crafting, level), "Every ingredient required");
            crafting.m_6836_(i, ingredient);
        }
        VelleNix.LOGGER.info("PASS fireAcquisitionMatchesLegacy: loaded recipe, research, vis and nine missing ingredients");
        test.m_177412_();
    }

    /**
     * Casts from a fresh wand for each pairing of three modes and two potency levels, six casts in
     * all. It checks the spawned projectiles, their saved fields and the vis paid, then checks
     * that an empty wand stops a continuous cast.
     */
    @GameTest(template = "wand_test_empty")
    public static void fireThreeModesSpawnAndPayLegacyCosts(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos abs = test.m_177449_(new BlockPos(3, 8, 3));
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FireModes"));
        player.m_7678_(abs.m_123341_() + 0.5, abs.m_123342_(), abs.m_123343_() + 0.5, 0.0F, 0.0F);
        ChunkPos chunk = player.m_146902_();
        // The chunk stays loaded during the casts. keepLoaded records the call's result, so the
        // finally block releases the chunk only when this call changed it.
        boolean keepLoaded = level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        var focus = TCItems.FIRE_FOCUS.get();
        var wand = TCItems.CASTING_WAND.get();
        try {
            // Mode 0 adds no mode upgrade, mode 1 adds FIREBEAM and mode 2 adds FIREBALL. Modes 0
            // and 1 also go through the release step below.
            for (int mode = 0; mode < 3; mode++) {
                for (int potency : new int[] {0, 2}) {
                    ItemStack focusStack = new ItemStack(focus);
                    // The higher level gets two POTENCY upgrade calls, and the later checks treat
                    // that as potency 2.
                    if (potency == 2) {
                        focus.applyUpgrade(focusStack, FocusUpgrade.POTENCY, 1);
                        focus.applyUpgrade(focusStack, FocusUpgrade.POTENCY, 5);
                    }
                    focus.applyUpgrade(focusStack, FocusUpgrade.ALCHEMISTS_FIRE, 2);
                    if (mode > 0) {
                        focus.applyUpgrade(focusStack, mode == 1 ? FocusUpgrade.FIREBEAM : FocusUpgrade.FIREBALL, 3);
                    }
                    // A new wand and focus on every pass means vis and upgrades never carry over
                    // between cases.
                    ItemStack stack = wand.create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
                    WandFocusItem.attach(stack, focusStack);
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    // A copy taken before the cast lets the vis drop be measured per aspect
                    // afterwards.
                    ItemStack before = stack.m_41777_();
                    // Cooldowns are cleared so each cast can fire whatever the previous pass did.
                    WandCooldowns.clear(player);
                    stack.m_41682_(level, player, InteractionHand.MAIN_HAND);
                    // Only modes 0 and 1 get the release call with 100; fireball mode must spawn
                    // its orb from the use call alone.
                    if (mode < 2) {
                        wand.m_5929_(level, player, stack, 100);
                    }

                    // Counts embers and orbs within five blocks of the player's box. Expected
                    // counts: mode 2 gives 1; the other modes give 2 + potency, so 2 at potency 0
                    // and 4 at potency 2.
                    List<Entity> spawned = level.m_6443_(Entity.class,
                            player.m_20191_().m_82400_(5.0),
                            entity -> entity instanceof EmberEntity || entity instanceof ExplosiveOrbEntity);
                    test.m_246336_(spawned.size() == (mode == 2 ? 1 : 2 + potency),
                            "Actual cast projectile count mode=" + mode + " potency=" + potency);
                    for (Entity entity : spawned) {
                        test.m_246336_(((Projectile) entity).m_19749_() == player, "Projectile owns caster");
                        if (mode < 2) {
                            var tag = new CompoundTag();
                            entity.m_20240_(tag);
                            test.m_246336_(entity instanceof EmberEntity
                                            && tag.m_128451_("duration") == (mode == 1 ? 30 : 20)
                                            && tag.m_128451_("firey") == 1,
                                    "Ember duration and ignition level");
                            // Worked values: mode 1 gives (2.5 + 2) * 1.5 = 6.75 at potency 2 and
                            // 3.75 at potency 0; mode 0 gives 2 or 4. Expected duration is 30 in
                            // mode 1 and 20 in mode 0, with the "firey" field at 1 in both.
                            float expectedDamage = mode == 1 ? (2.5F + potency) * 1.5F : 2 + potency;
                            test.m_246336_(tag.m_128457_("damage") == expectedDamage, "Ember potency damage");
                        } else {
                            test.m_246336_(entity instanceof ExplosiveOrbEntity, "Fireball mode creates orb");
                        }
                        // Each checked projectile is removed so the next pass's five-block search
                        // does not count it again.
                        entity.m_146870_();
                    }
                    // Every primal is checked: ignis must fall by exactly 10 and every other
                    // primal must stay the same, in all six cases.
                    for (Aspect primal : TCAspects.catalog().primals()) {
                        int expectedCost = primal.tag().equals("ignis") ? 10 : 0;
                        test.m_246336_(wand.vis(before, primal) - wand.vis(stack, primal) == expectedCost,
                                "Preserve top-level wand lookup: only ten centivis ignis in every mode");
                    }
                    player.m_5810_();
                }
            }

            // The last create flag differs from the one used for the casting wands. The check's
            // message calls this wand empty, and one use tick must end the player's use without
            // spawning an ember.
            ItemStack damaged = wand.create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, false);
            WandFocusItem.attach(damaged, new ItemStack(focus));
            player.m_21008_(InteractionHand.MAIN_HAND, damaged);
            player.m_6672_(InteractionHand.MAIN_HAND);
            focus.usingTick(damaged, player, 100);
            test.m_246336_(!player.m_6117_() && level.m_45976_(EmberEntity.class,
                    player.m_20191_().m_82400_(5.0)).isEmpty(),
                    "Empty wand stops continuous cast without projectile");
            VelleNix.LOGGER.info("PASS fireThreeModesSpawnAndPayLegacyCosts: six mode/potency casts and empty-wand boundary");
            test.m_177412_();
        } finally {
            player.m_5810_();
            WandCooldowns.clear(player);
            if (keepLoaded) level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
    }

    /**
     * Builds embers and explosive orbs directly and checks NBT persistence, per-tick movement,
     * lifetime limits, hit damage, fire immunity, damage tags, deflection and a reload of an
     * upgraded orb.
     */
    @GameTest(template = "wand_test_empty")
    public static void fireProjectilesDamageLifetimeAndPersistence(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos abs = test.m_177449_(new BlockPos(3, 12, 3));
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FireOwner"));
        owner.m_7678_(abs.m_123341_(), abs.m_123342_(), abs.m_123343_(), 90.0F, 0.0F);

        // Both ember durations used by the cast modes, 20 and 30, go through the same checks.
        for (int duration : new int[] {20, 30}) {
            var ember = new EmberEntity(level, owner, 0.0F, 4.5F, 2, duration);
            var saved = new CompoundTag();
            // The ember is written to a tag and read into a fresh entity, so the movement and
            // lifetime checks run on restored state.
            ember.m_20240_(saved);
            var restored = new EmberEntity(TCEntities.EMBER.get(), level);
            restored.m_20258_(saved);
            test.m_246336_(restored.duration() == duration, "Ember duration persists");
            restored.m_146884_(owner.m_20182_());
            restored.m_20334_(1.0, 0.0, 0.0);
            restored.m_8119_();
            // Starting at the owner's x with velocity 1 along x, one tick must move the ember 0.95
            // blocks when duration is 20 and 0.975 when it is 30.
            test.m_246336_(Math.abs(restored.m_20185_() - owner.m_20185_() - (duration == 20 ? 0.95 : 0.975)) < 0.00001,
                    "Ember movement slows before vanilla projectile tick");
            // A tick count equal to duration keeps the ember and one more removes it, so the last
            // living tick is the duration itself.
            restored.f_19797_ = duration;
            restored.m_8119_();
            test.m_246336_(!restored.m_213877_(), "Ember survives duration boundary");
            restored.f_19797_ = duration + 1;
            restored.m_8119_();
            test.m_246336_(restored.m_213877_(), "Ember expires on next boundary callback");

            var cow = EntityType.f_20557_.m_20615_(level);
            cow.m_20219_(owner.m_20182_());
            // The original ember hits here, not the restored one. The cow's health must drop by
            // exactly the 4.5 given to the constructor, the second value read must be 100, and the
            // ember must be removed.
            ember.m_6532_(new EntityHitResult(cow));
            test.m_246336_(cow.m_21223_() == cow.m_21233_() - 4.5F
                            && cow.m_20094_() == 100
                            && ember.m_213877_(),
                    "Saved ember damage, five-second ignition and discard");

            // The message calls this second entity type fire-immune. A 4.0 ember hit must leave it
            // at full health and not burning, and must still remove the ember.
            var immune = EntityType.f_20551_.m_20615_(level);
            var damageOnly = new EmberEntity(level, owner, 0.0F, 4.0F, 2, duration);
            damageOnly.m_6532_(new EntityHitResult(immune));
            test.m_246336_(immune.m_21223_() == immune.m_21233_()
                            && !immune.m_6060_() && damageOnly.m_213877_(),
                    "Fire-immune target takes no ember damage");
        }

        var ember = new EmberEntity(level, owner, 0.0F, 1.0F, 0, 20);
        // The damage source uses the ember damage type, with the ember as direct entity and the
        // owner as causing entity. It is checked against two damage type tags, which the message
        // calls a fire-only classification.
        DamageSource damage = new DamageSource(
                level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(EmberEntity.DAMAGE_TYPE),
                ember, owner);
        test.m_246336_(damage.m_269533_(DamageTypeTags.f_268745_) && !damage.m_269533_(DamageTypeTags.f_268524_),
                "Embers preserve fire-only damage classification");
        // An ember must refuse damage dealt by its owner, unlike the orb below.
        test.m_246336_(!ember.m_6469_(level.m_269111_().m_269075_(owner), 1.0F),
                "Ember cannot be deflected");
        ember.m_146870_();

        // Each direct orb hit must take strength * 1.5 from the cow, so 1.5 for strength 1.0 and
        // 2.7 for 1.8. A tolerance covers float rounding.
        for (float strength : new float[] {1.0F, 1.8F}) {
            var orb = new ExplosiveOrbEntity(level, owner, strength, true);
            var cow = EntityType.f_20557_.m_20615_(level);
            cow.m_20219_(owner.m_20182_());
            orb.m_6532_(new EntityHitResult(cow));
            test.m_246336_(Math.abs(cow.m_21223_() - (cow.m_21233_() - strength * 1.5F)) < 0.0001
                            && orb.m_213877_(),
                    "Orb direct hit scales strength before explosion");
        }

        var orb = new ExplosiveOrbEntity(level, owner, 1.8F, true);
        // Damage with no owner must be refused. Damage from the owner must succeed and turn the
        // orb so its velocity equals the owner's look vector times 0.9.
        test.m_246336_(!orb.m_6469_(level.m_269111_().m_269264_(), 1.0F), "Ownerless damage cannot deflect orb");
        test.m_246336_(orb.m_6469_(level.m_269111_().m_269075_(owner), 1.0F)
                        && orb.m_20184_().m_82554_(owner.m_20154_().m_82490_(0.9)) < 0.00001,
                "Deflection follows attacker look at speed .9");

        // After a save and reload, the orb built with strength 1.8 hits for 1.5, the amount for
        // strength 1.0, so the tag does not carry its strength.
        var saved = new CompoundTag();
        orb.m_20240_(saved);
        var reloaded = new ExplosiveOrbEntity(TCEntities.EXPLOSIVE_ORB.get(), level);
        reloaded.m_20258_(saved);
        var cow = EntityType.f_20557_.m_20615_(level);
        reloaded.m_6532_(new EntityHitResult(cow));
        test.m_246336_(cow.m_21223_() == cow.m_21233_() - 1.5F,
                "Old orb intentionally loses upgraded strength across NBT reload");

        // Velocity is zeroed so the lifetime checks do not depend on movement. A tick count of 500
        // keeps the orb and 501 removes it.
        orb.m_146884_(owner.m_20182_());
        orb.m_20256_(Vec3.f_82478_);
        orb.f_19797_ = 500;
        orb.m_8119_();
        test.m_246336_(!orb.m_213877_(), "Orb survives tick 500");
        orb.f_19797_ = 501;
        orb.m_8119_();
        test.m_246336_(orb.m_213877_(), "Orb expires after tick 500");
        VelleNix.LOGGER.info("PASS fireProjectilesDamageLifetimeAndPersistence: ember hits, immunity, movement, lifetime, NBT; orb hits, deflection, lifetime and old reload behavior");
        test.m_177412_();
    }
}
