/*
 * Runs game tests on a live server level for tainted mobs: the death conversion of six vanilla
 * mobs, the slime fallback for other mobs, sheep shearing and grass conversion, the creeper fuse
 * and blast, tainted egg placement, melee cadence, chicken fall handling and village defense. Each
 * test spawns its mobs at a fixed offset inside the empty template, drives goals or damage by
 * hand, checks results with the helper's assertions, removes what it spawned, and ends through
 * passed. The tests share no state, so they can run in any order.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;

/** Real-server regressions for all six tainted animals, death, eggs, grass and village defense. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TaintedAnimalServerTests {
  @GameTest(template = "wand_test_empty")
  public static void taintedDeathConvertsSixFormsAndFallback(GameTestHelper test) {
    ServerLevel level = test.m_177100_();
    BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
    // The order of this list matters: entry i is checked against
    // TaintedAnimalEntity.Kind.values()[i], so it must match the Kind enum order one to one.
    List<EntityType<? extends PathfinderMob>> vanilla = List.of(
      EntityType.f_20555_,
      EntityType.f_20557_,
      EntityType.f_20558_,
      EntityType.f_20510_,
      EntityType.f_20520_,
      EntityType.f_20492_);

    for (int i = 0; i < vanilla.size(); i++) {
      PathfinderMob original = vanilla.get(i).m_20615_(level);
      // The odd yaw of 73 and pitch of 35 make the orientation check meaningful. The result must
      // keep the yaw of 73 but have a pitch of 0.
      original.m_7678_(pos.m_123341_() + 0.25D, pos.m_123342_(), pos.m_123343_() + 0.75D, 73.0F, 35.0F);
      original.m_21557_(true);
      original.m_20242_(true);
      original.m_6593_(Component.m_237113_("OriginalOnly"));
      level.m_7967_(original);
      // The effect is applied after the mob is added to the level and before the lethal hit,
      // because conversion depends on the mob carrying the taint effect when it dies.
      original.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 200));
      test.m_246336_(original.m_6469_(level.m_269111_().m_269264_(), 1000.0F),
        "Lethal damage accepted");

      // The search box is one block around pos, so it catches the converted mob wherever inside
      // that box it appears.
      List<TaintedAnimalEntity> results = level.m_45976_(
        TaintedAnimalEntity.class, new AABB(pos).m_82400_(1.0D));
      test.m_246336_(results.size() == 1 && original.m_213877_(),
        "Exactly one conversion for " + vanilla.get(i));
      TaintedAnimalEntity result = results.get(0);
      TaintedAnimalEntity.Kind kind = TaintedAnimalEntity.Kind.values()[i];
      test.m_246336_(result.m_6095_() == TCEntities.taintedAnimal(kind),
        "Correct old form " + kind);
      test.m_246336_(result.m_20182_().equals(original.m_20182_())
          && result.m_146908_() == 73.0F && result.m_146909_() == 0.0F,
        "Conversion location and orientation");
      test.m_246336_(!result.m_8077_()
          && !result.m_21023_(TCEffects.FLUX_TAINT.get()),
        "No name or poison is copied");
      test.m_246336_(result.m_21233_() == kind.health
          && result.m_21133_(Attributes.f_22281_) == kind.damage,
        "Old attributes");
      // The argument 10000 stands in for a far-away distance. Only COW is expected to return true,
      // so every other kind must report false here.
      test.m_246336_(result.m_6785_(10000.0D)
          == (kind == TaintedAnimalEntity.Kind.COW),
        "Only cow can naturally despawn");
      EntityAspectResolver.Result scan = EntityAspects.resolve(result).orElseThrow();
      // The expected identity is the fixed prefix plus the kind's legacy name, for example
      // "Thaumcraft." followed by COW's legacy value.
      test.m_246336_(scan.legacyIdentity().equals("Thaumcraft." + kind.legacy),
        "Legacy scan identity");
      // The result is removed before the next iteration. Otherwise the next query over the same
      // box would find two tainted animals and fail the size check.
      result.m_146870_();
    }

    Horse horse = EntityType.f_20457_.m_20615_(level);
    // The horse is given a raised value of 100 so that a health-scaled slime size would go past
    // seven. The check below then shows that the size is capped at seven.
    horse.m_21051_(Attributes.f_22276_).m_22100_(100.0D);
    horse.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    horse.m_21557_(true);
    level.m_7967_(horse);
    horse.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 200));
    horse.m_6469_(level.m_269111_().m_269264_(), 1000.0F);

    List<ThaumicSlimeEntity> slimes = level.m_45976_(
      ThaumicSlimeEntity.class, new AABB(pos).m_82400_(1.0D));
    test.m_246336_(slimes.size() == 1 && slimes.get(0).slimeSize() == 7,
      "Other poisoned mobs produce health-scaled slime capped at seven");
    // The slimes are removed here so that the later emptiness check on slimes only sees slimes
    // made by the clean pig or the tainted pig.
    slimes.forEach(net.minecraft.world.entity.Entity::m_146870_);

    Pig clean = EntityType.f_20510_.m_20615_(level);
    clean.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    level.m_7967_(clean);
    clean.m_6469_(level.m_269111_().m_269264_(), 1000.0F);
    // The tainted pig carries the taint effect when it dies. This shows that a mob that is already
    // tainted is not converted a second time.
    TaintedAnimalEntity tainted =
      TCEntities.TAINTED_PIG.get().m_20615_(level);
    tainted.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    level.m_7967_(tainted);
    tainted.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 200));
    tainted.m_6469_(level.m_269111_().m_269264_(), 1000.0F);
    // The tainted pig sits in this same box, so the predicate passed to the query must reject the
    // dead pig itself for the list to be empty.
    test.m_246336_(level.m_6443_(TaintedAnimalEntity.class,
          new AABB(pos).m_82400_(1.0D), net.minecraft.world.entity.Entity::m_6084_).isEmpty()
        && level.m_45976_(ThaumicSlimeEntity.class,
          new AABB(pos).m_82400_(1.0D)).isEmpty(),
      "Clean deaths and already-tainted deaths do not convert");
    clean.m_146870_();
    tainted.m_146870_();
    passed(test, "death-six-forms-and-fallback");
  }

  @GameTest(template = "wand_test_empty")
  public static void taintedSheepShearingAndGrassConversion(GameTestHelper test) {
    ServerLevel level = test.m_177100_();
    BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
    TaintedAnimalEntity sheep = TCEntities.TAINTED_SHEEP.get().m_20615_(level);
    sheep.m_6027_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
    sheep.m_21557_(true);
    level.m_7967_(sheep);

    ItemStack shears = new ItemStack(Items.f_42574_);
    // Fortune 100 is passed on purpose. The drops must still be one to three stacks of one each,
    // which shows that fortune is ignored.
    List<ItemStack> drops = sheep.onSheared(null, shears, level, pos, 100);
    test.m_246336_(drops.size() >= 1 && drops.size() <= 3
        && drops.stream().allMatch(stack -> stack.m_150930_(Items.f_41933_) && stack.m_41613_() == 1),
      "One to three purple wool, fortune ignored");
    // A second shear with fortune 0 must return an empty list, and isShearable must already report
    // false.
    test.m_246336_(!sheep.isShearable(shears, level, pos)
        && sheep.onSheared(null, shears, level, pos, 0).isEmpty(),
      "Repeated shearing rejected");

    TaintedAnimalEntity loaded = TCEntities.TAINTED_SHEEP.get().m_20615_(level);
    // The sheep is saved into a fresh tag and loaded into a new entity that is never added to the
    // level. This checks only that the sheared flag survives a save and load.
    loaded.m_20258_(sheep.m_20240_(new CompoundTag()));
    test.m_246336_(loaded.sheared(), "Sheared state survives NBT");

    // The block under pos and the block at pos are set so the goal has both a ground block and a
    // plant above it to act on.
    level.m_46597_(pos.m_7495_(), Blocks.f_50440_.m_49966_());
    level.m_46597_(pos, Blocks.f_50034_.m_49966_());
    TaintedAnimalEntity.ConvertGrassGoal goal = new TaintedAnimalEntity.ConvertGrassGoal(sheep);
    goal.m_8056_();
    // The goal is ticked 35 times by hand with no conversion expected, and the single extra tick
    // below must convert. This pins the conversion to exactly the 36th tick after start.
    for (int i = 0; i < 35; i++) goal.m_8037_();
    test.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50034_), "No early grass conversion");
    goal.m_8037_();
    test.m_246336_(level.m_8055_(pos).m_60713_(TCArcane.TAINT_FIBRES.get())
          && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_),
      "Fibres replace grass, ground remains grass block");
    test.m_246336_(level.m_7062_().m_204216_(pos).m_203565_(TCBiomes.TAINTED_LAND), "Grass conversion taints biome column");
    // The sheep must still count as sheared after eating, so this goal does not regrow wool.
    test.m_246336_(sheep.sheared(), "Old no-wool-regrowth behavior retained");
    sheep.m_146870_();
    passed(test, "sheep-shearing-grass-and-nbt");
  }

  @GameTest(template = "wand_test_empty", timeoutTicks = 100)
  public static void taintedCreeperFuseAndExplosion(GameTestHelper test) {
    ServerLevel level = test.m_177100_();
    BlockPos pos = test.m_177449_(new BlockPos(4, 3, 4));
    TaintedCreeperEntity creeper =
      TCEntities.TAINTED_CREEPER.get().m_20615_(level);
    creeper.m_6027_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
    creeper.m_21557_(true);
    creeper.m_20242_(true);
    // Legacy keys are written into a saved tag and loaded back. A Fuse of 100, an ExplosionRadius
    // of 12 and powered set to true are then expected to be readable again, yet not to change the
    // fuse length or the blast.
    CompoundTag saved = creeper.m_20240_(new CompoundTag());
    saved.m_128376_("Fuse", (short) 100);
    saved.m_128344_("ExplosionRadius", (byte) 12);
    saved.m_128379_("powered", true);
    creeper.m_20258_(saved);
    test.m_246336_(creeper.powered()
        && creeper.m_20240_(new CompoundTag()).m_128448_("Fuse") == 100,
      "Legacy fuse and powered NBT preserved");

    Cow victim = EntityType.f_20557_.m_20615_(level);
    // The victim stands four blocks along x from the creeper, close enough to be reached by the
    // blast's taint effect.
    victim.m_6027_(creeper.m_20185_() + 4.0D, creeper.m_20186_(), creeper.m_20189_());
    victim.m_21557_(true);
    victim.m_20242_(true);
    level.m_7967_(victim);
    float health = victim.m_21223_();
    // The melee call must report success while the victim's health stays exactly at its earlier
    // value.
    test.m_246336_(creeper.m_7327_(victim) && victim.m_21223_() == health,
      "Creeper melee deliberately does no damage");

    BlockPos wall = pos.m_6630_(2);
    // A block two above the creeper must still be there after the blast, even though the saved
    // radius is 12.
    level.m_46597_(wall, Blocks.f_50058_.m_49966_());
    // Swelling starts before the creeper is added to the level. The checks at ticks 28 and 32
    // bracket a 30-tick fuse, so a fuse that read the saved value of 100 would fail at 32.
    creeper.swell(1);
    level.m_7967_(creeper);
    test.m_177306_(28L, () -> test.m_246336_(creeper.m_6084_(),
      "Fixed 30-tick fuse has not fired early"));
    // passed runs inside this scheduled check, so the test cannot finish before tick 32.
    // timeoutTicks is set to 100 to leave room for this.
    test.m_177306_(32L, () -> {
      test.m_246336_(creeper.m_213877_(),
        "Saved Fuse does not change old hard-coded 30 ticks");
      test.m_246336_(level.m_8055_(wall).m_60713_(Blocks.f_50058_),
        "Explosion does not destroy blocks even with saved radius 12");
      test.m_246336_(victim.m_21023_(TCEffects.FLUX_TAINT.get()),
        "Taint poison reaches nearby non-tainted living entity");
      victim.m_146870_();
      passed(test, "creeper-fixed-fuse-no-block-damage-and-poison");
    });
  }

  @GameTest(template = "wand_test_empty")
  public static void taintedEggKeepsSpawnerAndOldPlacement(GameTestHelper test) {
    ServerLevel level = test.m_177100_();
    BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
    FakePlayer player = new FakePlayer(level,
      new GameProfile(UUID.randomUUID(), "TaintEggTest"));
    player.m_143403_(GameType.SURVIVAL);
    level.m_46597_(pos, Blocks.f_50085_.m_49966_());
    // The spawner's saved data is captured before the egg is used, so any change the egg makes to
    // the spawner shows up as a mismatch.
    CompoundTag before = level.m_7702_(pos).m_187480_();
    // The stack starts at two, so a successful survival use must leave exactly one.
    ItemStack egg = new ItemStack(TCItems.taintedEgg(TaintedAnimalEntity.Kind.CHICKEN), 2);
    player.m_21008_(InteractionHand.MAIN_HAND, egg);
    InteractionResult result = egg.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
      new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));

    test.m_246336_(result.m_19077_() && egg.m_41613_() == 1,
      "Successful survival egg consumes one");
    test.m_246336_(before.equals(level.m_7702_(pos).m_187480_()),
      "TC egg does not change a vanilla spawner");
    List<TaintedAnimalEntity> chickens = level.m_45976_(
      TaintedAnimalEntity.class, new AABB(pos.m_7494_()).m_82400_(0.8D));
    test.m_246336_(chickens.size() == 1
        && chickens.get(0).m_6095_() == TCEntities.TAINTED_CHICKEN.get(),
      "Spawned adjacent registered form");
    chickens.forEach(net.minecraft.world.entity.Entity::m_146870_);
    passed(test, "egg-old-placement-without-spawner-edit");
  }

  @GameTest(template = "wand_test_empty")
  public static void taintedMeleeAndVillageDefense(GameTestHelper test) {
    ServerLevel level = test.m_177100_();
    BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
    TaintedAnimalEntity cow = TCEntities.TAINTED_COW.get().m_20615_(level);
    Pig target = EntityType.f_20510_.m_20615_(level);
    cow.m_20219_(Vec3.m_82539_(pos));
    target.m_20219_(Vec3.m_82539_(pos.m_122029_()));
    cow.m_21557_(true);
    target.m_21557_(true);
    target.m_21051_(Attributes.f_22276_).m_22100_(100.0D);
    target.m_21153_(100.0F);
    level.m_7967_(cow);
    level.m_7967_(target);
    cow.m_6710_(target);

    // The goal is ticked directly without being started, so only its own attack cooldown decides
    // when a hit lands.
    TaintMeleeGoal melee = new TaintMeleeGoal(cow, Animal.class, false);
    for (int i = 0; i < 21; i++) {
      // This field of the target is reset to 0 before each tick so that nothing on the target's
      // side blocks a hit and the goal's cadence alone is measured.
      target.f_19802_ = 0;
      melee.m_8037_();
    }
    // 21 ticks give hits on ticks 0, 10 and 20. Three hits of 6 each take the target from 100 to
    // 100 minus 18, which is 82.
    test.m_246336_(target.m_21223_() == 82.0F, "Three six-damage strikes at ticks zero, ten, twenty");

    TaintedAnimalEntity chicken = TCEntities.TAINTED_CHICKEN.get().m_20615_(level);
    // A fall of 100 with multiplier 1 must be refused, and the chicken must keep its health of 8.
    test.m_246336_(!chicken.m_142535_(100.0F, 1.0F, level.m_269111_().m_268989_())
        && chicken.m_21223_() == 8.0F, "Chicken fall immunity");
    cow.m_146870_();
    target.m_146870_();

    TaintedAnimalEntity resident = TCEntities.TAINTED_VILLAGER.get().m_20615_(level);
    resident.m_20219_(Vec3.m_82539_(pos));
    resident.m_21557_(true);
    level.m_7967_(resident);
    BlockPos home = pos.m_122024_();
    PoiManager manager = level.m_8904_();
    // A home point of interest is registered next to the resident, so updateHome has a modern home
    // to find.
    manager.m_217919_(home, level.m_9598_().m_175515_(Registries.f_256805_)
      .m_246971_(PoiTypes.f_218060_));
    // The finally block always removes the registered point and the resident, even if a check
    // inside the block fails.
    try {
      TaintedVillageGoals.updateHome(resident);
      test.m_246336_(resident.m_21536_(), "Modern home POI supplies village restriction");
      Zombie attacker = EntityType.f_20501_.m_20615_(level);
      attacker.m_20219_(Vec3.m_82539_(pos.m_122029_()));
      attacker.m_21557_(true);
      level.m_7967_(attacker);
      IronGolem golem = EntityType.f_20460_.m_20615_(level);
      golem.m_20219_(Vec3.m_82539_(pos.m_122019_()));
      golem.m_21557_(true);
      level.m_7967_(golem);
      // The zombie is recorded against the resident, and Defend on the golem must then report that
      // it can start from that record.
      resident.m_6703_(attacker);
      TaintedVillageGoals.Defend defense = new TaintedVillageGoals.Defend(golem);
      test.m_246336_(defense.m_8036_(), "Village remembers a tainted resident's aggressor");
      defense.m_8056_();
      test.m_246336_(golem.m_5448_() == attacker, "Golem acquires reported aggressor");
      attacker.m_146870_();
      golem.m_146870_();
    } finally {
      manager.m_27079_(home);
      resident.m_146870_();
    }
    passed(test, "melee-cadence-chicken-fall-and-village-defense");
  }

  /**
   * Logs a PASS line with the given name and then calls the helper's m_177412_. Every test ends
   * through this method after its last check.
   */
  private static void passed(GameTestHelper test, String name) {
    VelleNix.LOGGER.info("Tainted animal server test PASS: {}", name);
    test.m_177412_();
  }
}
