/*
 * Game tests that check essentia storage and transfer blocks in a live server world: reservoirs,
 * jars, alembics, paired mirrors and the infusion matrix, along with the shared source lookup that
 * consumers use. Each test builds its fixture in an empty template through the private jar and
 * mirror helpers, which place a block, cast its block entity and, for jars, preload air essentia.
 * Assertions then check availability sums, single-unit drains, link reciprocity, save and load
 * round trips, drops and recipe matching. Two reservoir tests take back what they stored before
 * finishing, and the cross-dimension test restores the Nether blocks it overwrote in a finally
 * block.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Real-handler checks for remote mirrors and reservoirs. Alternative shared
 * proxies may provide additional dependency edges, while one discoverable
 * source must contribute only once.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EssentiaSourceServerTests {
    /**
     * The class holds only static test methods, so the constructor is private and no instance is
     * ever created.
     */
    private EssentiaSourceServerTests() {
    }

    /**
     * Builds three separate stores of air: 12 in a local jar, 30 in a second reservoir and 20 in a
     * jar behind a remote mirror. Availability must total 12 + 30 + 20 = 62. An extra jar that
     * re-lists those same stores must leave the total at 62 and must leave every store unchanged.
     */
    @GameTest(template = "tree_test_empty")
    public static void infusionAvailabilityCountsRemoteAndLocalWithoutConsumptionOrDuplication(
            GameTestHelper test
    ) {
        ServerLevel world = test.m_177100_();
        BlockPos origin = new BlockPos(17, 8, 17);
        test.m_177245_(origin, TCArcane.ESSENTIA_RESERVOIR.get());
        // The reservoir placed at origin is the consumer whose surroundings are searched.
        BlockEntity consumer = test.m_177347_(origin);
        Aspect air = TCAspects.catalog().require("aer");
        // Requesting 100, which is above the 62 held in storage, means the asserted amount
        // reflects what the sources hold and not the request.
        AspectAmounts wanted = new AspectAmounts().add(air, 100);

        EssentiaJarBlockEntity local = jar(test, origin.m_122030_(2), 12);
        BlockPos multiPos = origin.m_122025_(2);
        test.m_177245_(multiPos, TCArcane.ESSENTIA_RESERVOIR.get());
        EssentiaReservoirBlockEntity multi = (EssentiaReservoirBlockEntity) test.m_177347_(multiPos);
        // This reservoir is a non-jar store, so it shows that availability counts more than jars.
        multi.addToContainer(air, 30);
        // Near sits beside the consumer and far sits 22 blocks away along x. Only near is told the
        // target, and restoreLink must complete the pair.
        EssentiaMirrorBlockEntity near = mirror(test, origin.m_122013_(2), Direction.EAST);
        EssentiaMirrorBlockEntity far = mirror(test, origin.m_7918_(22, 0, 0), Direction.EAST);
        near.remember(GlobalPos.m_122643_(world.m_46472_(), far.m_58899_()));
        test.m_246336_(near.restoreLink(), "Mirror pair links");
        // Placed two blocks past the far mirror along x, on the east side that the far mirror
        // faces, so it can be reached only through the mirror pair.
        EssentiaJarBlockEntity remote = jar(test, origin.m_7918_(24, 0, 0), 20);

        // 12 local + 30 reservoir + 20 remote = 62. If a source were missed or counted twice, this
        // would come out as 42, 50, 32 or above 62.
        test.m_246336_(EssentiaSources.available(consumer, wanted).amount(air) == 62,
                "Remote mirror and local non-jar storage contribute to availability");

        // The proxy block entity is built by hand at the absolute position, because only a
        // hand-made anonymous subclass can override the two methods below.
        BlockPos proxyPos = test.m_177449_(origin.m_122020_(2));
        world.m_7731_(proxyPos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 2);
        world.m_46747_(proxyPos);
        world.m_151523_(new EssentiaJarBlockEntity(
                proxyPos,
                TCArcane.ESSENTIA_JAR.get().m_49966_()
        ) {
            @Override
            public List<? extends EssentiaSource> availabilitySources() {
                // Lists the three stores that the search already reaches directly, plus the proxy
                // itself, so that every store is reachable along two paths and the proxy names
                // itself.
                return List.of(local, multi, remote, this);
            }

            @Override
            public int availableAmount(Aspect aspect) {
                // Reports zero of its own, so any rise above 62 can only come from counting a
                // listed store twice.
                return 0;
            }
        });
        AspectAmounts result = EssentiaSources.available(consumer, wanted);

        // A correct lookup deduplicates by source, so overlapping paths still give 62 rather than
        // 124 or more.
        test.m_246336_(result.amount(air) == 62,
                "Jars, shared reservoir and remote mirror are counted exactly once through overlapping proxies");
        // Computing availability must not drain anything: the stores stay at 12, 20 and 30.
        test.m_246336_(
                local.amount() == 12 && remote.amount() == 20 && multi.contains(air, 30),
                "HUD never consumes stored essentia"
        );
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty")
    public static void mirrorCycleStopsInsteadOfRecursivelyOverflowing(GameTestHelper test) {
        // This builds two independent reciprocal pairs. Their source ranges
        // form a cycle; drain traversal must terminate rather than
        // recursively overflowing.
        EssentiaMirrorBlockEntity a = mirror(test, new BlockPos(5, 8, 5), Direction.EAST);
        // b faces north toward c, which is one block away at z 24, and d faces south toward a,
        // which is one block away at z 5. Each pair's far end therefore looks at the other pair's
        // near end.
        EssentiaMirrorBlockEntity b = mirror(test, new BlockPos(25, 8, 25), Direction.NORTH);
        EssentiaMirrorBlockEntity c = mirror(test, new BlockPos(25, 8, 24), Direction.NORTH);
        EssentiaMirrorBlockEntity d = mirror(test, new BlockPos(5, 8, 4), Direction.SOUTH);
        a.remember(GlobalPos.m_122643_(test.m_177100_().m_46472_(), b.m_58899_()));
        c.remember(GlobalPos.m_122643_(test.m_177100_().m_46472_(), d.m_58899_()));
        // Only a and c are told their targets; restoreLink makes b and d point back to them.
        test.m_246336_(a.restoreLink() && c.restoreLink(), "Both pairs are reciprocal before searching");

        // No essentia exists anywhere in the loop, so the only correct outcome is false, returned
        // once the traversal stops revisiting mirrors.
        test.m_246336_(
                !a.takeFromContainer(TCAspects.catalog().require("aer"), 1),
                "First-cache mirror traversal terminates even when the remote ranges form a cycle"
        );
        // After the failed drain, both pairs must still report valid without revalidation.
        test.m_246336_(a.valid(false) && c.valid(false), "Loop rejection does not destroy valid pairings");
        test.m_177412_();
    }

    /**
     * The timeout is raised to 200 ticks because the test uses a second dimension.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void mirrorDrainsTheTargetDimensionWithoutTouchingALocalJar(GameTestHelper test) {
        // Place the partner mirror and its source in the Nether and restore
        // both blocks afterwards.
        ServerLevel local = test.m_177100_();
        // The partner dimension is the vanilla Nether. The assertion on the next line fails the
        // test if that level is absent.
        ServerLevel remote = local.m_7654_().m_129880_(Level.f_46429_);
        test.m_246336_(remote != null, "The cross-dimension fixture requires the vanilla Nether");

        EssentiaMirrorBlockEntity a = mirror(test, new BlockPos(17, 8, 17), Direction.EAST);
        // The partner mirror uses a's x and z at height 96, and its source jar sits two blocks
        // away. Both positions are outside the test template.
        BlockPos remotePos = new BlockPos(a.m_58899_().m_123341_(), 96, a.m_58899_().m_123343_());
        BlockPos sourcePos = remotePos.m_122030_(2);
        remote.m_46865_(remotePos);
        remote.m_46865_(sourcePos);
        // Both snapshots are taken before anything is written, so the finally block can put back
        // whatever the Nether held at those positions.
        BlockSnapshot beforeMirror = BlockSnapshot.create(remote.m_46472_(), remote, remotePos);
        BlockSnapshot beforeSource = BlockSnapshot.create(remote.m_46472_(), remote, sourcePos);
        // This local jar holds 4 air next to a. It is the wrong source, and it must stay at 4.
        EssentiaJarBlockEntity localJar = jar(test, new BlockPos(19, 8, 17), 4);
        Aspect air = TCAspects.catalog().require("aer");

        try {
            // Flag 2 sends the block change to clients without neighbor updates. The partner faces
            // east like a.
            remote.m_7731_(remotePos,
                    TCArcane.ESSENTIA_MIRROR.get().m_49966_()
                            .m_61124_(EssentiaMirrorBlock.FACING, Direction.EAST),
                    2);
            remote.m_7731_(sourcePos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 2);
            EssentiaJarBlockEntity remoteJar =
                    (EssentiaJarBlockEntity) remote.m_7702_(sourcePos);
            // The remote jar holds 4 air, the same amount as the local jar, so only the amount
            // each one ends with shows which jar paid.
            remoteJar.addToContainer(air, 4);
            a.remember(GlobalPos.m_122643_(remote.m_46472_(), remotePos));

            // restoreLink must succeed across dimensions, and a single-unit drain must then
            // succeed through the pair.
            test.m_246336_(a.restoreLink() && a.takeFromContainer(air, 1),
                    "A real mirror pair can drain across dimensions");
            // The remote jar drops from 4 to 3 and the local jar stays at 4.
            test.m_246336_(remoteJar.amount() == 3 && localJar.amount() == 4,
                    "Only the remote dimension pays the unit");
            // A tag missing one coordinate must not become an unintended origin link.
            CompoundTag tag = a.m_187482_();
            tag.m_128473_("linkY");
            // A fresh entity at a's position is loaded from a's tag with linkY removed. It must
            // come up unlinked and without a destination, rather than filling the missing
            // coordinate with zero.
            EssentiaMirrorBlockEntity restored = new EssentiaMirrorBlockEntity(a.m_58899_(), a.m_58900_());
            restored.m_142466_(tag);
            test.m_246336_(!restored.linked() && restored.mirrorDestination() == null,
                    "Incomplete saved coordinates cannot produce an unintended origin link");
        } finally {
            // The snapshots are forced back in place without notifying neighbors. This runs even
            // if an assertion throws, so the Nether is left as it was found.
            beforeMirror.restore(true, false);
            beforeSource.restore(true, false);
        }
        test.m_177412_();
    }

    /**
     * Converts the template-relative position to an absolute one, writes a mirror with the given
     * facing using flag 2, and returns the block entity at that spot cast to a mirror. Callers
     * rely on the position being inside the template.
     */
    private static EssentiaMirrorBlockEntity mirror(GameTestHelper test, BlockPos pos, Direction facing) {
        BlockPos absolute = test.m_177449_(pos);
        test.m_177100_().m_7731_(absolute,
                TCArcane.ESSENTIA_MIRROR.get().m_49966_()
                        .m_61124_(EssentiaMirrorBlock.FACING, facing),
                2);
        return (EssentiaMirrorBlockEntity) test.m_177100_().m_7702_(absolute);
    }

    /**
     * Checks the item side of mirrors. A plain mirror keys as the blockMirror item with metadata
     * 6. A linked stack keys with metadata 7 and carries a real destination. Metadata 7 with no
     * coordinates, or a destination missing one coordinate, both yield no destination.
     */
    @GameTest(template = "tree_test_empty")
    public static void mirrorVariantIdentityDoesNotInventDestinationCoordinates(GameTestHelper test) {
        ItemStack plain = new ItemStack(TCItems.ESSENTIA_MIRROR.get());
        RecipeAspectData.Key plainKey = ItemStackAspects.identity(plain).orElseThrow();
        test.m_246336_(
                plainKey.item().equals("Thaumcraft:blockMirror") && plainKey.metadata() == 6,
                "A new mirror has the old unpaired identity"
        );

        GlobalPos target = GlobalPos.m_122643_(
                test.m_177100_().m_46472_(),
                test.m_177449_(new BlockPos(5, 8, 17))
        );
        // The target is an absolute position in the test level, so destination must return an
        // equal GlobalPos.
        ItemStack linked = EssentiaMirrorItem.linkedStack(target, "Overworld");
        test.m_246336_(
                ItemStackAspects.identity(linked).orElseThrow().metadata() == 7
                        && target.equals(EssentiaMirrorItem.destination(linked)),
                "A prepared mirror has both paired identity and real target data"
        );

        // A book-display variant with the old metadata but no coordinates is
        // not a usable origin mirror.
        ItemStack display = new ItemStack(TCItems.ESSENTIA_MIRROR.get());
        // Only the legacy metadata tag is written, so legacyMetadata reports 7 while destination
        // finds no coordinates.
        display.m_41784_().m_128405_("tc4_metadata", 7);
        test.m_246336_(
                EssentiaMirrorItem.legacyMetadata(display) == 7
                        && EssentiaMirrorItem.destination(display) == null,
                "A paired book-display variant without coordinates cannot create an origin link"
        );

        // The linked stack is copied so that removing linkZ leaves the original intact.
        ItemStack broken = linked.m_41777_();
        broken.m_41783_().m_128473_("linkZ");
        test.m_246336_(EssentiaMirrorItem.destination(broken) == null,
                "Incomplete destination coordinates are rejected instead of defaulting to zero");
        test.m_177412_();
    }

    /**
     * Walks a mirror pair through its life: linking, a single-unit drain, dropping an item that
     * keeps the target, saving, breaking reciprocity, relinking, removal, and relinking a
     * replacement from the dropped item.
     */
    @GameTest(template = "tree_test_empty")
    public static void mirrorPairDrainsAcrossItsPartnerAndRecoversFromBrokenReciprocity(GameTestHelper test) {
        BlockPos left = new BlockPos(5, 8, 17);
        BlockPos right = new BlockPos(25, 8, 17);
        ServerLevel world = test.m_177100_();
        test.m_177245_(left.m_122024_(), Blocks.f_50069_);
        test.m_177245_(right.m_122024_(), Blocks.f_50069_);
        test.m_177252_(left, TCArcane.ESSENTIA_MIRROR.get().m_49966_()
                .m_61124_(EssentiaMirrorBlock.FACING, Direction.EAST));
        test.m_177252_(right, TCArcane.ESSENTIA_MIRROR.get().m_49966_()
                .m_61124_(EssentiaMirrorBlock.FACING, Direction.EAST));
        EssentiaMirrorBlockEntity a = (EssentiaMirrorBlockEntity) test.m_177347_(left);
        EssentiaMirrorBlockEntity b = (EssentiaMirrorBlockEntity) test.m_177347_(right);
        // Only a is given the target. The assertion on the next line proves that restoreLink
        // writes the reciprocal coordinates onto b.
        a.remember(GlobalPos.m_122643_(world.m_46472_(), test.m_177449_(right)));

        test.m_246336_(a.restoreLink() && a.valid(false) && b.valid(false),
                "Restoring establishes reciprocal coordinates on both mirrors");
        // A jar with 3 air sits in front of the distant partner b.
        EssentiaJarBlockEntity jar = jar(test, right.m_122030_(2), 3);
        Aspect air = TCAspects.catalog().require("aer");
        // contains reports false even though 3 units are reachable, and a 2-unit request is
        // refused, because mirrors serve exactly one unit per call.
        test.m_246336_(
                !a.contains(air, 1) && !a.takeFromContainer(air, 2),
                "Mirrors do not advertise availability or allow multi-unit drains"
        );
        // A single unit succeeds, and the jar behind b goes from 3 to 2.
        test.m_246336_(
                a.takeFromContainer(air, 1) && jar.amount() == 2,
                "The first mirror drains a jar in front of its distant partner"
        );

        // Drops are computed for a while it is still in place. The one mirror item must carry a's
        // destination, and computing it must not unlink the pair.
        List<ItemStack> drops = Block.m_49869_(a.m_58900_(), world, a.m_58899_(), a);
        test.m_246336_(
                drops.size() == 1
                        && drops.get(0).m_150930_(TCItems.ESSENTIA_MIRROR.get())
                        && a.mirrorDestination().equals(EssentiaMirrorItem.destination(drops.get(0))),
                "A paired mirror's dropped item retains its target"
        );
        test.m_246336_(a.valid(false) && b.valid(false),
                "Inspecting drops must not disconnect the live pair");

        // The tag saved from a is loaded into a fresh entity, which must come back linked to the
        // same dimension and coordinates.
        CompoundTag saved = a.m_187482_();
        EssentiaMirrorBlockEntity restored = new EssentiaMirrorBlockEntity(a.m_58899_(), a.m_58900_());
        restored.m_142466_(saved);
        test.m_246336_(
                restored.linked()
                        && restored.mirrorDestination().equals(a.mirrorDestination()),
                "Modern dimension keys and link coordinates survive saving"
        );

        // b is pointed at a position two blocks above its own, so it no longer names a.
        // Revalidating a with true then detects the mismatch and unlinks a.
        b.remember(GlobalPos.m_122643_(world.m_46472_(), test.m_177449_(right.m_6630_(2))));
        test.m_246336_(!a.valid(true) && !a.linked(),
                "A partner that no longer points back invalidates the link");
        // a keeps its remembered destination after unlinking, so restoreLink can pair it with b
        // again.
        test.m_246336_(a.restoreLink() && b.valid(false),
                "An unpaired partner can reconnect to the retained destination");
        // Overwriting the left position removes mirror a, and b must lose its link as a result.
        test.m_177245_(left, Blocks.f_50016_);
        test.m_246336_(!b.linked(), "Actually removing the mirror disconnects its partner");

        test.m_177252_(left, TCArcane.ESSENTIA_MIRROR.get().m_49966_()
                .m_61124_(EssentiaMirrorBlock.FACING, Direction.EAST));
        EssentiaMirrorBlockEntity replacement = (EssentiaMirrorBlockEntity) test.m_177347_(left);
        // The replacement learns its target only from the earlier drop, which proves that the item
        // data is enough to relink.
        replacement.remember(EssentiaMirrorItem.destination(drops.get(0)));
        test.m_246336_(replacement.restoreLink() && b.valid(false),
                "The carried target reconnects a replacement mirror");
        test.m_177412_();
    }

    /**
     * Checks three things. A reservoir pulls one unit from the alembic below it on every fifth
     * tick, and only while its port faces down. Its drop carries no tag. Its infusion recipe
     * matches only with the research.
     */
    @GameTest(template = "tree_test_empty")
    public static void reservoirRecipeDropAndFiveTickIntakeConnect(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        BlockPos pos = new BlockPos(17, 8, 17);
        Aspect air = TCAspects.catalog().require("aer");
        test.m_177245_(pos, TCArcane.ESSENTIA_RESERVOIR.get());
        test.m_177245_(pos.m_7495_(), TCArcane.ALEMBIC.get());
        EssentiaReservoirBlockEntity reservoir = (EssentiaReservoirBlockEntity) test.m_177347_(pos);
        AlembicBlockEntity alembic = (AlembicBlockEntity) test.m_177347_(pos.m_7495_());
        alembic.addToContainer(air, 10);

        // Four ticks are not enough: the reservoir stays at 0 and the alembic at 10.
        for (int tick = 0; tick < 4; tick++) {
            reservoir.tick();
        }
        test.m_246336_(reservoir.amount() == 0 && alembic.amount() == 10,
                "Reservoir intake waits for its fifth tick");
        // On the fifth tick the alembic goes from 10 to 9 and the reservoir gains that one unit.
        reservoir.tick();
        test.m_246336_(reservoir.contains(air, 1) && alembic.amount() == 9,
                "The downward port draws exactly one unit from the lower alembic");

        // With the port turned up, five more ticks, a full intake cycle, leave both amounts at 1
        // and 9.
        reservoir.face(Direction.UP);
        for (int tick = 0; tick < 5; tick++) {
            reservoir.tick();
        }
        test.m_246336_(reservoir.amount() == 1 && alembic.amount() == 9,
                "Rotating away disconnects that intake");

        // The reservoir holds 1 unit while its drop is computed, so a drop without a tag shows
        // that the contents are not carried over.
        List<ItemStack> drops = Block.m_49869_(reservoir.m_58900_(), world, test.m_177449_(pos), reservoir);
        test.m_246336_(drops.size() == 1
                        && drops.get(0).m_150930_(TCItems.ESSENTIA_RESERVOIR.get())
                        && !drops.get(0).m_41782_(),
                "The reservoir drops its empty item, not stored essentia");

        InfusionRecipe recipe = (InfusionRecipe) world.m_7465_().m_44043_(
                ResourceLocation.parse("thaumcraft:infusion/essentia_reservoir")
        ).orElseThrow();
        ArrayList<ItemStack> ingredients = new ArrayList<>();
        // index % 3 == 0 holds for indices 0 and 3, so the six ingredients are two void materials
        // and four jars.
        for (int index = 0; index < 6; index++) {
            ingredients.add(new ItemStack(index % 3 == 0
                    ? TCItems.material(MaterialType.VOID)
                    : TCItems.ESSENTIA_JAR.get()));
        }
        // The central item is an essentia buffer. The research predicate accepts only the
        // ESSENTIARESERVOIR key.
        InfusionRecipe.Input input = new InfusionRecipe.Input(
                new ItemStack(TCItems.ESSENTIA_BUFFER.get()),
                ingredients,
                key -> key.equals("ESSENTIARESERVOIR")
        );
        test.m_246336_(recipe.m_5818_(input, world)
                        && recipe.m_5874_(input, world.m_9598_()).m_150930_(TCItems.ESSENTIA_RESERVOIR.get()),
                "The researched buffer, two void ingots and four jars produce a reservoir");
        // Without the research the same ingredients do not match.
        test.m_246336_(!recipe.m_5818_(
                        new InfusionRecipe.Input(input.m_8020_(0), ingredients, key -> false), world),
                "The acquisition route still requires its research");
        // The unit drawn earlier is removed so the reservoir ends the test empty.
        reservoir.takeFromContainer(air, 1);
        test.m_177412_();
    }

    /**
     * Checks the shared 256-unit capacity of a reservoir and what happens when it is full. It also
     * checks save and load, remote draining by a real matrix, port rotation, and the discarding of
     * over-capacity saves.
     */
    @GameTest(template = "tree_test_empty")
    public static void reservoirSharesCapacityAndServesRemoteConsumers(GameTestHelper test) {
        BlockPos pos = new BlockPos(17, 8, 17);
        Aspect air = TCAspects.catalog().require("aer");
        Aspect water = TCAspects.catalog().require("aqua");
        test.m_177245_(pos, TCArcane.ESSENTIA_RESERVOIR.get());
        EssentiaReservoirBlockEntity reservoir = (EssentiaReservoirBlockEntity) test.m_177347_(pos);

        // Adding 200 air fits entirely and returns 0 left over. Of the 100 water, only 256 − 200 =
        // 56 fits, so 44 comes back.
        test.m_246336_(reservoir.addToContainer(air, 200) == 0
                        && reservoir.addToContainer(water, 100) == 44,
                "Different aspects share a single 256-unit capacity");
        // At 256 of 256, suction on the port face is 0, while the minimum suction reads 24.
        test.m_246336_(reservoir.suction(Direction.DOWN) == 0
                        && reservoir.minimumSuction() == 24,
                "A full reservoir stops pulling");
        // A directional query returns null, and a null side returns air, the first aspect stored.
        test.m_246336_(reservoir.essentiaType(Direction.DOWN) == null
                        && reservoir.essentiaType(null) == air,
                "Only UNKNOWN inspection advertises the first stored aspect");
        BlockState state = test.m_177100_().m_8055_(test.m_177449_(pos));
        test.m_246336_(state.m_60674_(test.m_177100_(), test.m_177449_(pos)) == 15,
                "A full reservoir gives maximum comparator strength");

        // The restored copy must hold 200 air and 56 water, with its port still facing down.
        EssentiaReservoirBlockEntity restored = new EssentiaReservoirBlockEntity(test.m_177449_(pos), state);
        restored.m_142466_(reservoir.m_187482_());
        test.m_246336_(restored.contains(air, 200) && restored.contains(water, 56)
                        && restored.facing() == Direction.DOWN,
                "Save/load preserves mixed contents and the port");

        test.m_177245_(pos.m_122030_(2), TCArcane.INFUSION_MATRIX.get());
        InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) test.m_177347_(pos.m_122030_(2));
        // The matrix sits two blocks away and finds the reservoir on its own. It takes one water,
        // so water goes from 56 to 55 and the total from 256 to 255.
        test.m_246336_(matrix.drainEssentia(water) && reservoir.contains(water, 55)
                        && reservoir.amount() == 255,
                "An actual matrix discovers a reservoir and drains the requested aspect");
        // With a single free unit, suction returns to 24.
        test.m_246336_(reservoir.suction(Direction.DOWN) == 24,
                "One unit of vacancy immediately restores suction");

        reservoir.face(Direction.EAST);
        // With the port turned east, a take through the down face gets 0 and a take through the
        // east face gets 1 air.
        test.m_246336_(reservoir.takeEssentia(air, 1, Direction.DOWN) == 0
                        && reservoir.takeEssentia(air, 1, Direction.EAST) == 1,
                "Rotating the port changes both input and output access");

        // Saved contents above the capacity are discarded on load.
        CompoundTag corrupted = reservoir.m_187482_();
        // The tag's contents are overwritten with 257 air, one unit over capacity, so loading it
        // empties the restored reservoir.
        AspectNbt.write(corrupted, new AspectAmounts().add(air, 257));
        restored.m_142466_(corrupted);
        test.m_246336_(restored.amount() == 0,
                "Legacy over-capacity saves reset the reservoir contents");

        // Each remaining aspect is drained by its full revealed amount, which leaves the reservoir
        // empty at the end of the test.
        for (Aspect aspect : reservoir.revealedAspects().aspects()) {
            reservoir.takeFromContainer(aspect, reservoir.revealedAspects().amount(aspect));
        }
        test.m_177412_();
    }

    /**
     * Uses three jars of 3 air each: one two blocks east, one three blocks east and one on the
     * other side of the matrix. An east search with range 3 may reach only the jar at distance 2,
     * so the boundary at 3 is excluded.
     */
    @GameTest(template = "tree_test_empty")
    public static void directionalSearchKeepsItsOpenForwardBoundary(GameTestHelper test) {
        BlockPos origin = new BlockPos(17, 8, 17);
        Aspect air = TCAspects.catalog().require("aer");
        test.m_177245_(origin, TCArcane.INFUSION_MATRIX.get());
        BlockEntity matrix = test.m_177347_(origin);

        EssentiaJarBlockEntity excluded = jar(test, origin.m_122030_(3), 3);
        EssentiaJarBlockEntity behind = jar(test, origin.m_122024_(), 3);
        EssentiaJarBlockEntity included = jar(test, origin.m_122030_(2), 3);

        test.m_246336_(EssentiaSources.contains(matrix, air, Direction.EAST, 3),
                "The east search finds the source two blocks forward");
        test.m_246336_(included.amount() == 3 && excluded.amount() == 3 && behind.amount() == 3,
                "Looking up a source consumes nothing");
        // The drain returns the absolute position of the source it used, and only the jar two
        // blocks east matches.
        test.m_246336_(EssentiaSources.drain(matrix, air, Direction.EAST, 3, false)
                        .orElseThrow().equals(test.m_177449_(origin.m_122030_(2))),
                "Only the source strictly inside the forward range is eligible");
        test.m_246336_(included.amount() == 2 && excluded.amount() == 3 && behind.amount() == 3,
                "A drain removes exactly one eligible unit");
        // Emptying the eligible jar, 2 left minus 2, leaves only the jar at the boundary and the
        // jar behind, and both must be refused.
        included.takeFromContainer(air, 2);
        test.m_246336_(EssentiaSources.drain(matrix, air, Direction.EAST, 3, false).isEmpty(),
                "The forward endpoint and the source behind the consumer remain excluded");
        test.m_177412_();
    }

    /**
     * Checks an undirected search with range 2. It drains the negative-x jar first. When that
     * cached tile is removed, the search ends instead of moving on to the other jar, and the
     * failure delay stays in place after a refresh.
     */
    @GameTest(template = "tree_test_empty")
    public static void missingCachedSourceStopsSearchAndRefreshPreservesRetryDelay(GameTestHelper test) {
        BlockPos origin = new BlockPos(17, 8, 17);
        Aspect air = TCAspects.catalog().require("aer");
        test.m_177245_(origin, TCArcane.INFUSION_MATRIX.get());
        BlockEntity matrix = test.m_177347_(origin);

        EssentiaJarBlockEntity first = jar(test, origin.m_122024_(), 3);
        EssentiaJarBlockEntity later = jar(test, origin.m_122029_(), 3);
        // The null direction means the search is undirected, and the false flag is passed through
        // as in the directional test.
        test.m_246336_(EssentiaSources.drain(matrix, air, null, 2, false)
                        .orElseThrow().equals(first.m_58899_()),
                "Undirected traversal visits the negative x source first");
        // Overwriting the first jar's position leaves a stale cached entry, so this search fails
        // and the later jar keeps all 3 units.
        test.m_177245_(origin.m_122024_(), Blocks.f_50016_);
        test.m_246336_(EssentiaSources.drain(matrix, air, null, 2, false).isEmpty()
                        && later.amount() == 3,
                "A missing cached tile ends this search instead of skipping to a later source");

        // Even after refresh, the failed search's retry delay still blocks draining, so the later
        // jar remains untouched.
        EssentiaSources.refresh(matrix);
        test.m_246336_(EssentiaSources.drain(matrix, air, null, 2, false).isEmpty(),
                "Refreshing does not erase the old five-second failure delay");
        test.m_177412_();
    }

    /**
     * Puts an alembic holding 8 air on one side of the matrix and a jar holding 2 on the other.
     * The matrix must drain the jar and leave the alembic alone.
     */
    @GameTest(template = "tree_test_empty")
    public static void matrixUsesJarsButLeavesAlembicsForPipeTransport(GameTestHelper test) {
        BlockPos origin = new BlockPos(17, 8, 17);
        Aspect air = TCAspects.catalog().require("aer");
        test.m_177245_(origin, TCArcane.INFUSION_MATRIX.get());
        test.m_177245_(origin.m_122024_(), TCArcane.ALEMBIC.get());
        AlembicBlockEntity alembic = (AlembicBlockEntity) test.m_177347_(origin.m_122024_());
        alembic.addToContainer(air, 8);
        EssentiaJarBlockEntity source = jar(test, origin.m_122029_(), 2);

        // The matrix must skip the alembic and drain the jar instead.
        InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) test.m_177347_(origin);
        // The jar goes from 2 to 1 and the alembic stays at 8.
        test.m_246336_(matrix.drainEssentia(air)
                        && source.amount() == 1 && alembic.amount() == 8,
                "A real matrix drain bypasses the earlier alembic and consumes the eligible jar");
        // sources() lists only the jar's position. That position identifies which container paid
        // for the drain.
        test.m_246336_(matrix.sources().size() == 1
                        && matrix.sources().get(0).position().equals(source.m_58899_()),
                "The animation identifies the container that actually paid the cost");
        test.m_177412_();
    }

    /**
     * Places a jar at the template-relative position, casts its block entity and adds the given
     * amount of air. It returns the jar so callers can read its amount later.
     */
    private static EssentiaJarBlockEntity jar(GameTestHelper test, BlockPos pos, int amount) {
        test.m_177245_(pos, TCArcane.ESSENTIA_JAR.get());
        EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity) test.m_177347_(pos);
        jar.addToContainer(TCAspects.catalog().require("aer"), amount);
        return jar;
    }
}
