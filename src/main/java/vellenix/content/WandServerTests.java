/*
 * Runs server GameTests that build small fixtures in an empty structure and then assert on the
 * resulting block states, saved tags and entity stats. The fixtures cover wards, portable holes,
 * node jars, frost shards and fire bats. Each test is independent: it places blocks at
 * structure-relative positions and converts them to absolute positions wherever the mod's static
 * entry points take level coordinates. Those entry points are WardedBlockEntity.protect,
 * PortableHoleBlockEntity.open and ScanTargetResolver.block. Save/load checks write a block
 * entity's or entity's tag and load it into the same or a fresh instance. Delayed checks run as
 * scheduled callbacks before the test's timeout.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

/** Server-side GameTests for wand, ward, hole and wand-summoned entity behaviour. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WandServerTests {

    /**
     * Only static test methods live here; the private constructor keeps the class from being
     * instantiated elsewhere.
     */
    private WandServerTests() {}

    /**
     * Shows that a warded block still counts as its original material for a beacon. With iron
     * under a warded centre, the beacon level is 1. When the centre is stone under a ward, the
     * level is 0.
     */
    @GameTest(template = "wand_test_empty")
    public static void wardedBeaconBaseUsesOriginalMaterial(GameTestHelper test)
            throws ReflectiveOperationException {
        BlockPos origin = new BlockPos(3, 3, 3);
        BlockPos wall = test.m_177449_(origin);
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        // This 3x3 layer directly under the origin is the first tier a beacon at the origin
        // inspects. Its centre is the block warded below.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            test.m_177245_(origin.m_7918_(x, -1, z), Blocks.f_50075_);

        test.m_246336_(WardedBlockEntity.protect(player, wall.m_7495_()),
                "Iron base must accept warding");
        // The game's own static pyramid calculation is found reflectively and invoked with a null
        // receiver. The test therefore exercises the real beacon scan rather than a copy of it.
        Method beaconScan = ObfuscationReflectionHelper.findMethod(BeaconBlockEntity.class,
                "m_155092_", Level.class, int.class, int.class, int.class);
        // Level 1 means the whole 3x3 tier, warded centre included, was accepted as beacon base.
        int ironLevel = (int) beaconScan.invoke(null, test.m_177100_(), wall.m_123341_(),
                wall.m_123342_(), wall.m_123343_());
        test.m_246336_(ironLevel == 1,
                "Actual vanilla beacon calculation must count warded iron");

        // Placing stone replaces the warded centre, and warding again covers the opposite case:
        // the ward must expose stone, not pass as a valid base.
        test.m_177245_(origin.m_7495_(), Blocks.f_50069_);
        test.m_246336_(WardedBlockEntity.protect(player, wall.m_7495_()),
                "Stone must accept warding");
        int invalidLevel = (int) beaconScan.invoke(null, test.m_177100_(), wall.m_123341_(),
                wall.m_123342_(), wall.m_123343_());
        // A single non-base block in the first tier leaves the pyramid at level 0.
        test.m_246336_(invalidLevel == 0,
                "A ward over stone must not be treated as a beacon base");
        test.m_177412_();
    }

    /**
     * Shows that a warded log keeps adjacent leaves supported. The leaf distance reaches 1 while
     * the ward stands and rises to 7 once the log is gone.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 40)
    public static void wardedLogsSupportLeavesUntilRemoved(GameTestHelper test) {
        BlockPos log = new BlockPos(3, 2, 3);
        BlockPos leaves = log.m_122029_();
        ServerLevel level = test.m_177100_();
        test.m_177245_(log, Blocks.f_49999_);
        test.m_246336_(WardedBlockEntity.protect(
                new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "FixturePlayer")),
                test.m_177449_(log)), "Log must accept warding");
        test.m_177252_(leaves, Blocks.f_50050_.m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));
        BlockPos absoluteLeaves = test.m_177449_(leaves);
        // Scheduling the leaf's block tick one tick ahead forces a distance recomputation while
        // the ward is in place, so the first check sees a value computed through the ward.
        level.m_186460_(absoluteLeaves, Blocks.f_50050_, 1);

        // At tick 5 the distance is asserted before the log is replaced. The check must come
        // first, because swapping the log to stone is what starts the second phase.
        test.m_177306_(5L, () -> {
            test.m_246336_(test.m_177232_(leaves)
                            .m_61143_(LeavesBlock.f_54418_) == 1,
                    "Leaf distance tick must see the saved log");
            test.m_177245_(log, Blocks.f_50069_);
        });
        // By tick 10 the neighbour updates from the removal must have carried distance 7 to the
        // leaves.
        test.m_177306_(10L, () -> {
            test.m_246336_(test.m_177232_(leaves)
                            .m_61143_(LeavesBlock.f_54418_) == 7,
                    "Neighbor updates must remove support when the saved log is gone");
            test.m_177412_();
        });
    }

    /**
     * Follows one node through draining, save/load, item form and wand release, checking that
     * current charge and capacity stay distinct and that the scan identity is unchanged.
     */
    @GameTest(template = "wand_test_empty")
    public static void nodeJarReleasePreservesIdentityAndCurrentCharge(GameTestHelper test) {
        BlockPos jarPos = new BlockPos(3, 2, 3);
        BlockPos absolute = test.m_177449_(jarPos);
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        Aspect air = TCAspects.catalog().require("aer");
        test.m_177245_(jarPos, TCArcane.NODE_JAR.get());
        NodeJarBlockEntity jar = (NodeJarBlockEntity) test.m_177347_(jarPos);
        jar.configure(new NodeJarData(new AspectAmounts().add(air, 30), AuraNodeType.PURE,
                AuraNodeModifier.PALE, "transport-check"));
        // Taking 5 of 30 leaves a current amount of 25 while the base stays at 30. The following
        // checks depend on those two numbers differing.
        test.m_246336_(jar.takeFromContainer(air, 5),
                "Sealed node charge can be removed through its container contract");
        // Loading the entity's own saved tag back into itself would expose a swap of base and
        // current fields, because base would then read 25.
        jar.m_142466_(jar.m_187482_());
        test.m_246336_(jar.base().amount(air) == 30 && jar.aspects().amount(air) == 25,
                "Save/load must not replace capacity with remaining charge");
        // The item's tag carries only the remaining charge, 25, not the 30 capacity.
        NodeJarData portable = NodeJarData.read(jar.asItem().m_41783_());
        test.m_246336_(portable.aspects().amount(air) == 25,
                "Portable form must carry remaining charge only");

        // The scan target is captured before release so it can be compared with the node's
        // afterwards.
        ScanTarget jarTarget = ScanTargetResolver.block(test.m_177100_(), absolute).orElseThrow();
        ItemStack wand = new ItemStack(TCItems.CASTING_WAND.get());
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        // The hit is centred on the jar block's top face, as a player clicking it would produce.
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(absolute), Direction.UP, absolute, false));
        test.m_246336_(jar.onWandUseFirst(wand, context).m_19077_(),
                "Wand must release the node");
        // After release, the same position must hold an aura node block entity; any other type
        // fails the cast and errors the test.
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) test.m_177347_(jarPos);
        // The released node's capacity equals the portable charge, so both amounts read 25 and the
        // original 30 is dropped.
        test.m_246336_(node.aspects().amount(air) == 25 && node.base().amount(air) == 25
                        && node.nodeType() == AuraNodeType.PURE
                        && node.nodeModifier() == AuraNodeModifier.PALE,
                "Released node must retain its type, modifier and portable charge as its capacity");
        ScanTarget nodeTarget = ScanTargetResolver.block(test.m_177100_(), absolute).orElseThrow();
        // Identity, continuity and aspect view must all match, so research scanned on the jar
        // carries over to the node.
        test.m_246336_(jarTarget.identity().equals(nodeTarget.identity())
                        && jarTarget.continuity().equals(nodeTarget.continuity())
                        && jarTarget.aspects().view().equals(nodeTarget.aspects().view()),
                "Jar and released node must resolve the same scan result");
        test.m_177412_();
    }

    /**
     * Opens a hole in an X-axis log, overrides its saved countdown, and expects the exact original
     * state back, axis included.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 40)
    public static void holeRestoresFullStateAfterSavedCountdown(GameTestHelper test) {
        BlockPos wall = new BlockPos(3, 2, 3);
        BlockPos absolute = test.m_177449_(wall);
        BlockState original = Blocks.f_49999_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        test.m_177252_(wall, original);
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        test.m_246336_(PortableHoleBlockEntity.open(player, absolute, -1, 1, 10),
                "Solid block must open");
        PortableHoleBlockEntity hole = (PortableHoleBlockEntity) test.m_177347_(wall);

        // Setting the countdown to 8 and loading the tag into the same entity makes the restore
        // timing come from the loaded tag rather than from the value passed to open.
        CompoundTag saved = hole.m_187482_();
        saved.m_128405_("countdown", 8);
        hole.m_142466_(saved);
        // Three ticks later, the block must equal the original state, not merely be a log.
        test.m_177306_(3L, () -> {
            test.m_246336_(test.m_177232_(wall).equals(original),
                    "Restored state must retain the original log axis");
            test.m_177412_();
        });
    }

    /**
     * Both the hole and the ward must refuse a chest holding 17 items, and leave it untouched.
     */
    @GameTest(template = "wand_test_empty")
    public static void holeAndWardCannotDestroyContainerContents(GameTestHelper test) {
        BlockPos chestPos = new BlockPos(3, 2, 3);
        BlockPos absolute = test.m_177449_(chestPos);
        test.m_177245_(chestPos, Blocks.f_50087_);
        ChestBlockEntity chest = (ChestBlockEntity) test.m_177347_(chestPos);
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 17));
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));

        test.m_246336_(!PortableHoleBlockEntity.open(player, absolute, -1, 1, 10),
                "Hole must reject block entities");
        test.m_246336_(!WardedBlockEntity.protect(player, absolute),
                "Ward must reject block entities");
        // Comparing by identity catches a replace-and-restore that would create a new chest entity
        // even if the items survived.
        test.m_246336_(test.m_177347_(chestPos) == chest
                        && chest.m_8020_(0).m_150930_(Items.f_42415_)
                        && chest.m_8020_(0).m_41613_() == 17,
                "Rejected operations must leave the same container and contents intact");
        test.m_177412_();
    }

    /**
     * Round-trips a ward's tag to check that the owner and the full original state (a Z-axis log)
     * survive, and that the stored UUID alone decides ownership.
     */
    @GameTest(template = "wand_test_empty")
    public static void wardSaveRoundTripPreservesOwnerAndBlockProperties(GameTestHelper test) {
        BlockPos wallPos = new BlockPos(3, 2, 3);
        BlockPos absolute = test.m_177449_(wallPos);
        FakePlayer owner = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        BlockState original = Blocks.f_49999_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        test.m_177252_(wallPos, original);
        test.m_246336_(WardedBlockEntity.protect(owner, absolute),
                "Conductor without a block entity must accept warding");
        WardedBlockEntity ward = (WardedBlockEntity) test.m_177347_(wallPos);
        CompoundTag saved = ward.m_187482_();

        // The fresh instance gets only the position and current block state, so the owner and the
        // original state can come only from the tag.
        WardedBlockEntity restored = new WardedBlockEntity(absolute, ward.m_58900_());
        restored.m_142466_(saved);
        test.m_246336_(restored.ownedBy(owner) && restored.original().equals(original),
                "Owner UUID and all original state properties must survive save/load");

        // Overwriting the Owner key and reloading the same instance shows that load replaces the
        // previous owner rather than keeping it.
        saved.m_128362_("Owner", UUID.randomUUID());
        restored.m_142466_(saved);
        test.m_246336_(!restored.ownedBy(owner),
                "A different UUID must not acquire ownership");
        test.m_177412_();
    }

    /**
     * Zero velocity is the degenerate input for a bounce. Each of the first three impacts must
     * leave the shard alive at finite coordinates, and the fourth must remove it.
     */
    @GameTest(template = "wand_test_empty")
    public static void stationaryFrostImpactStaysFiniteAndHonoursPostDecrement(GameTestHelper test) {
        FrostShardEntity shard = new FrostShardEntity(TCEntities.FROST_SHARD.get(), test.m_177100_());
        BlockPos floor = test.m_177449_(new BlockPos(3, 2, 3));
        shard.m_146884_(Vec3.m_82512_(floor));
        shard.m_20256_(Vec3.f_82478_);
        BlockHitResult hit = new BlockHitResult(shard.m_20182_(), Direction.UP, floor, false);
        for (int impact = 0; impact < 3; impact++) {
            shard.m_6532_(hit);
            test.m_246336_(!shard.m_213877_(), "Ordinary shard survives its first three impacts");
            test.m_246336_(Double.isFinite(shard.m_20185_()) && Double.isFinite(shard.m_20186_())
                    && Double.isFinite(shard.m_20189_()), "Stationary bounce must not introduce NaN");
        }
        shard.m_6532_(hit);
        test.m_246336_(shard.m_213877_(), "Fourth impact breaks the ordinary shard");
        VelleNix.LOGGER.info("PASS stationaryFrostImpactStaysFiniteAndHonoursPostDecrement");
        test.m_177412_();
    }

    /**
     * A single entity hit must damage the cow, remove the shard, reset the cow's hurt-immunity
     * timer and apply slowness.
     */
    @GameTest(template = "wand_test_empty")
    public static void fragileFrostAppliesSlowAndClearsDamageImmunity(GameTestHelper test) {
        FakePlayer shooter = new FakePlayer(
                test.m_177100_(), new GameProfile(UUID.randomUUID(), "FrostImpact"));
        Cow target = EntityType.f_20557_.m_20615_(test.m_177100_());
        target.m_146884_(Vec3.m_82512_(test.m_177449_(new BlockPos(3, 2, 3))));
        FrostShardEntity shard = new FrostShardEntity(test.m_177100_(), shooter, 8f, 1f, 2, true, false);
        shard.m_146884_(target.m_20182_());

        shard.m_6532_(new EntityHitResult(target));

        test.m_246336_(target.m_21223_() < target.m_21233_(), "A real frost impact damages the living target");
        // Zero immunity ticks lets the next pellet of a scatter volley damage the same target in
        // the same tick.
        test.m_246336_(shard.m_213877_() && target.f_19802_ == 0,
                "Scatter shard vanishes and allows following pellets to deal damage");
        // 200 ticks at 20 ticks per second is ten seconds, and amplifier 1 is slowness II.
        MobEffectInstance slow = target.m_21124_(MobEffects.f_19597_);
        test.m_246336_(slow != null && slow.m_19557_() == 200 && slow.m_19564_() == 1,
                "Frost level two supplies ten seconds of slowness II");
        VelleNix.LOGGER.info("PASS fragileFrostAppliesSlowAndClearsDamageImmunity");
        test.m_177412_();
    }

    /**
     * Summons a bat with the devil and vampire flags and checks its health, damage, fire immunity
     * and the survival of its flags across a save/load.
     */
    @GameTest(template = "wand_test_empty")
    public static void devilBatKeepsLegacyHealthAndRejectsFireDamage(GameTestHelper test) {
        FakePlayer summoner = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        Cow anchor = EntityType.f_20557_.m_20615_(test.m_177100_());
        FireBatEntity bat = new FireBatEntity(TCEntities.FIRE_BAT.get(), test.m_177100_());
        bat.summon(summoner, anchor, 2, false, true, true);
        test.m_246336_(bat.m_21233_() == 5f && bat.m_21223_() == 5f,
                "Devil upgrade retains legacy five-health behaviour");
        test.m_246336_(bat.m_21133_(Attributes.f_22281_) == 5D,
                "Devil damage includes potency");
        // The hurt call must report no damage, and health must stay at 5 even for a 100-point fire
        // hit.
        test.m_246336_(!bat.m_6469_(test.m_177100_().m_269111_().m_269387_(), 100f)
                        && bat.m_21223_() == 5f,
                "Fire must not damage the bat");
        // The bat's full entity tag is loaded into a fresh bat, so every flag checked after it
        // must come from the tag.
        CompoundTag saved = new CompoundTag();
        bat.m_20240_(saved);
        FireBatEntity restored = new FireBatEntity(TCEntities.FIRE_BAT.get(), test.m_177100_());
        restored.m_20258_(saved);
        test.m_246336_(restored.summoned() && restored.devil()
                        && restored.vampire() && !restored.hanging(),
                "Variant flags survive reload");
        test.m_177412_();
    }
}
