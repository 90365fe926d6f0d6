/*
 * Server-side game tests that build small layouts inside an empty template and check aura node
 * storage, infusion stability and risk previews, continuous wand foci, golem essentia and liquid
 * hauling, bell marking through an air use, and jar lighting. The shared helpers work together:
 * floor clears a box with a stone floor and force-loads its chunks, and spawn places a configured
 * golem at a home block. The essentia and liquid helpers each back two tests through a boolean
 * switch. AI-driven checks run once after a 650-tick delay, inside their 700-tick timeout, and
 * discard the golem before reporting success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.network.InfusionRiskReply;
import vellenix.network.InfusionRiskRequest;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class GolemInfusionAndDeviceServerTests {
    /**
     * Stores 10,000 air in a node configured as "large", then saves it to a tag and loads that
     * same tag back. Both the current and base amounts must still read 10,000 after the round
     * trip. Taking 500 must succeed and leave 9,500, so the size setting limits only what is
     * displayed, not what can be extracted.
     */
    @GameTest(template = "wand_test_empty")
    public static void nodeDisplayLimitDoesNotClampStoredVis(GameTestHelper test) {
        BlockPos position = test.m_177449_(new BlockPos(3, 3, 3));
        ServerLevel level = test.m_177100_();
        level.m_7731_(position, TCArcane.AURA_NODE.get().m_49966_(), 18);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(position);
        Aspect air = TCAspects.catalog().require("aer");
        node.configure(new AspectAmounts().add(air, 10_000), AuraNodeType.NORMAL, null, "large", false);
        CompoundTag saved = node.m_187482_();
        node.m_142466_(saved);
        test.m_246336_(node.aspects().amount(air) == 10_000 && node.base().amount(air) == 10_000,
                "Large command node retains real capacity and stored vis");
        test.m_246336_(node.take(air, 500) && node.aspects().amount(air) == 9_500,
                "Display limit does not reduce extractable vis");
        test.m_177412_();
    }

    /**
     * Places a block at offset (ring*sign, -2, x*sign) for rings 1 to 3, x from -2 to 2 and both
     * signs, giving 30 blocks. Each block is the point reflection of another through the center
     * column. For example, ring 2, x 1, sign -1 gives (-2,-2,-1), which mirrors (2,-2,1). A scan
     * of this layout must score at most -2 and make a recipe risk of 2 safe.
     */
    @GameTest(template = "wand_test_empty")
    public static void stabilizersAndAsymmetryDetermineRiskSign(GameTestHelper test) {
        BlockPos origin = floor(test);
        ServerLevel level = test.m_177100_();
        BlockPos center = origin.m_7918_(4, 3, 3);
        for (int ring : new int[] {1, 2, 3}) {
            for (int x = -2; x <= 2; x++) {
                for (int sign : new int[] {-1, 1}) {
                    level.m_7731_(center.m_7918_(ring * sign, -2, x * sign),
                            Blocks.f_50310_.m_49966_(), 18);
                }
            }
        }
        int stabilized = InfusionLayout.scan(level, center).symmetry();
        test.m_246336_(stabilized <= -2 && InfusionRisk.preview(2, stabilized).safe(),
                "Mirrored stabilizers cancel recipe risk");
        // Offset 4 lies beyond the outermost ring of 3, so no block stands at the mirrored
        // (-4,-2,0). The occupied pedestal placed here is therefore unpaired and must raise the
        // symmetry score.
        BlockPos fourth = center.m_7918_(4, -2, 0);
        level.m_7731_(fourth, TCArcane.ARCANE_PEDESTAL.get()
                .m_49966_(), 18);
        ((ArcanePedestalBlockEntity) level.m_7702_(fourth))
                .m_6836_(0, new ItemStack(Items.f_42415_));
        int unbalanced = InfusionLayout.scan(level, center).symmetry();
        test.m_246336_(unbalanced > stabilized && !InfusionRisk.preview(2, unbalanced).safe(),
                "Occupied unpaired pedestal adds risk and changes color");
        test.m_177412_();
    }

    /**
     * Casts the fire focus and then the excavation focus from a wand held in the main hand. After
     * each cast the player must be in the using state, the result must not ask for a swing, the
     * player must not be swinging, and the wand's use animation must be NONE.
     */
    @GameTest(template = "wand_test_empty")
    public static void continuousFociStartUsingWithoutDefaultSwing(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FocusAnimation"));
        for (WandFocusItem focus : List.of(TCItems.FIRE_FOCUS.get(), TCItems.EXCAVATION_FOCUS.get())) {
            // A new wand is built on each pass, so the second focus is never attached to a wand
            // that still holds the first.
            ItemStack wand = new ItemStack(TCItems.CASTING_WAND.get());
            WandFocusItem.attach(wand, new ItemStack(focus));
            player.m_21008_(InteractionHand.MAIN_HAND, wand);
            InteractionResultHolder<ItemStack> result = focus.cast(
                    wand, test.m_177100_(), player, InteractionHand.MAIN_HAND, null);
            test.m_246336_(player.m_6117_() && !result.m_19089_().m_19080_()
                    && !player.f_20911_, "Continuous focus consumes use without a vanilla arm swing");
            test.m_246336_(wand.m_41780_() == UseAnim.NONE, "No vanilla eat/drink/bow pose");
            // Ends the item use so the next focus starts from a player who is not already using an
            // item.
            player.m_5810_();
        }
        test.m_177412_();
    }

    /**
     * Fills the box from origin-(1,1,1) to origin+(10,5,7), 12 by 7 by 9 blocks, with air, except
     * the layer one below origin, which gets a solid floor. It then force-loads the chunk of every
     * column in that span, so the area stays loaded while delayed checks run. Shifting x and z
     * right by 4 turns block coordinates into chunk coordinates, so many columns map to the same
     * chunk. The returned origin sits directly on the floor.
     */
    private static BlockPos floor(GameTestHelper test) {
        BlockPos origin = test.m_177449_(new BlockPos(1, 2, 1));
        ServerLevel level = test.m_177100_();
        for (BlockPos position : BlockPos.m_121940_(origin.m_7918_(-1, -1, -1), origin.m_7918_(10, 5, 7))) {
            level.m_7731_(position,
                    position.m_123342_() == origin.m_123342_() - 1 ? Blocks.f_50069_.m_49966_()
                            : Blocks.f_50016_.m_49966_(), 18);
        }
        for (BlockPos column : BlockPos.m_121940_(origin.m_7918_(-1, 0, -1), origin.m_7918_(10, 0, 7))) {
            level.m_8602_(column.m_123341_() >> 4, column.m_123343_() >> 4, true);
        }
        return origin;
    }

    /**
     * Builds a wooden golem with a single core and records its home position and facing in the
     * golem's state. It then places the golem at the center of the home block and limits it to a
     * radius of 32 around home. The configuration is applied before refreshConfiguration, and the
     * entity is added to the level last, so it enters the world fully set up.
     */
    private static GolemEntity spawn(GameTestHelper test, BlockPos home, Direction face, GolemCoreType core) {
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(test.m_177100_());
        GolemConfiguration configuration = new GolemConfiguration(GolemMaterial.WOOD, false);
        configuration.installCore(core);
        golem.state().configure(configuration);
        golem.state().home(home, face);
        golem.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.0F, 0.0F);
        golem.m_21446_(home, 32);
        golem.refreshConfiguration();
        test.m_177100_().m_7967_(golem);
        return golem;
    }

    /**
     * Places an alchemy furnace at base+(1,0,3) with an alembic above it that faces east and holds
     * 12 air. An essentia jar stands six blocks east at base+(7,0,3). The golem's only marker is
     * the jar's north face. After 650 ticks, all 12 units must be in the jar, with the alembic and
     * the golem's cargo both empty.
     */
    private static void essentia(GameTestHelper test, boolean clickAlembic) {
        BlockPos base = floor(test);
        ServerLevel level = test.m_177100_();
        BlockPos furnacePos = base.m_7918_(1, 0, 3);
        BlockPos jarPos = base.m_7918_(7, 0, 3);
        level.m_7731_(furnacePos, TCArcane.ALCHEMY_FURNACE.get()
                .m_49966_(), 3);
        level.m_7731_(furnacePos.m_7494_(), TCArcane.ALEMBIC.get()
                .m_49966_(), 3);
        level.m_7731_(jarPos, TCArcane.ESSENTIA_JAR.get()
                .m_49966_(), 3);
        AlembicBlockEntity alembic = (AlembicBlockEntity) level.m_7702_(furnacePos.m_7494_());
        alembic.face(Direction.EAST);
        alembic.addToContainer(TCAspects.catalog().require("aer"), 12);
        EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity) level.m_7702_(jarPos);
        // When the flag is true, home is the block east of the alembic; when false, it is the
        // block east of the furnace. This switch is the only difference between the two essentia
        // tests.
        BlockPos home = clickAlembic ? furnacePos.m_7494_().m_122029_() : furnacePos.m_122029_();
        GolemEntity golem = spawn(test, home, Direction.EAST, GolemCoreType.ESSENTIA);
        golem.markers().replace(List.of(new GolemMarker(jarPos,
                level.m_46472_().m_135782_(), Direction.NORTH, (byte) -1)));
        // The 650-tick delay leaves 50 ticks of margin before the 700-tick timeout set on both
        // calling tests.
        test.m_177127_(650L, () -> {
            test.m_246336_(jar.amount() == 12 && alembic.amount() == 0 && golem.essentiaAmount() == 0,
                    "AI must perform repeated round trips: jar=" + jar.amount() + ", alembic="
                            + alembic.amount() + ", carried=" + golem.essentiaAmount()
                            + ", pos=" + golem.m_20182_());
            // The golem is removed before success is reported, so it does not act in the level
            // after this test ends.
            golem.m_146870_();
            test.m_177412_();
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 700)
    public static void alchemyGolemFromFurnace(GameTestHelper test) {
        essentia(test, false);
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 700)
    public static void alchemyGolemFromAlembicFront(GameTestHelper test) {
        essentia(test, true);
    }

    /**
     * The crucible that receives the water stands at base+(1,0,3), and the source stands at
     * base+(7,0,3). In tank mode, the source is a second crucible filled with 1000 units of water
     * through its fluid capability. Otherwise, it is a water block placed in the world. Exactly
     * 1000 units must arrive, and the golem must end empty.
     */
    private static void liquid(GameTestHelper test, boolean tank) {
        BlockPos base = floor(test);
        ServerLevel level = test.m_177100_();
        BlockPos crucible = base.m_7918_(1, 0, 3);
        BlockPos source = base.m_7918_(7, 0, 3);
        level.m_7731_(crucible, TCArcane.CRUCIBLE.get().m_49966_(), 3);
        CrucibleBlockEntity drain = (CrucibleBlockEntity) level.m_7702_(crucible);
        if (tank) {
            level.m_7731_(source, TCArcane.CRUCIBLE.get().m_49966_(), 3);
            ((CrucibleBlockEntity) level.m_7702_(source)).fluids().fill(
                    new FluidStack(Fluids.f_76193_, 1000),
                    IFluidHandler.FluidAction.EXECUTE);
        } else {
            // The four horizontal neighbours of the source are walled in before the water is
            // placed, so the source block has no open horizontal side.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                level.m_7731_(source.m_121945_(side), Blocks.f_50069_.m_49966_(), 3);
            }
            level.m_7731_(source, Blocks.f_49990_.m_49966_(), 3);
        }
        GolemEntity golem = spawn(test, crucible.m_122029_(), Direction.EAST,
                GolemCoreType.LIQUID);
        golem.markers().replace(List.of(new GolemMarker(source,
                level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
        test.m_177127_(650L, () -> {
            test.m_246336_(drain.contents().water() == 1_000 && golem.fluid().isEmpty(),
                    "Liquid AI must pump and return: water=" + drain.contents().water()
                            + ", cargo=" + golem.fluid() + ", pos=" + golem.m_20182_());
            // The source must end empty: the tank crucible reads zero, or the world block no
            // longer holds any fluid. Together with the exact 1000 at the drain, this shows the
            // source was drawn from once.
            if (tank) {
                test.m_246336_(((CrucibleBlockEntity) level.m_7702_(source)).contents().water() == 0,
                        "Tank source debited once");
            } else {
                test.m_246336_(level.m_6425_(source).m_76178_(), "Natural source consumed once");
            }
            golem.m_146870_();
            test.m_177412_();
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 700)
    public static void liquidGolemPumpsMarkedWater(GameTestHelper test) {
        liquid(test, false);
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 700)
    public static void liquidGolemPumpsCapabilityTank(GameTestHelper test) {
        liquid(test, true);
    }

    /**
     * Places water at origin+(4,0,3) and uses the bell while holding it, without targeting a
     * block. The markers are then read back from the list stored under "markers" in the held
     * stack's tag. One marker in the current dimension must sit at the water's position.
     */
    @GameTest(template = "wand_test_empty")
    public static void bellMarksFluidSurfaceThroughAirUse(GameTestHelper test) {
        BlockPos origin = floor(test);
        BlockPos water = origin.m_7918_(4, 0, 3);
        ServerLevel level = test.m_177100_();
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BellFluid"));
        // The player stands two blocks above the water, and a pitch of 90 faces straight down, so
        // a ray cast from the eye meets the water block.
        player.m_7678_(water.m_123341_() + 0.5, water.m_123342_() + 2, water.m_123343_() + 0.5, 0.0F, 90.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.GOLEM_BELL.get()));
        TCItems.GOLEM_BELL.get().m_7203_(level, player, InteractionHand.MAIN_HAND);
        GolemMarkers markers = new GolemMarkers();
        markers.load(player.m_21205_().m_41784_()
                .m_128437_("markers", 10));
        test.m_246336_(markers.inDimension(level.m_46472_().m_135782_()).stream()
                        .anyMatch(marker -> marker.pos().equals(water)),
                "Air-use raycast marks water rather than ignoring it");
        test.m_177412_();
    }

    /**
     * For the essentia jar and the void jar in turn, the placed state must let skylight pass
     * downward and block zero light. Its shade brightness must also be 1.0, so neighbouring
     * corners are not darkened as they would be next to a full cube.
     */
    @GameTest(template = "wand_test_empty")
    public static void jarsTransmitSkylightWithoutCubeShading(GameTestHelper test) {
        BlockPos position = test.m_177449_(new BlockPos(3, 3, 3));
        ServerLevel level = test.m_177100_();
        for (var block : List.of(TCArcane.ESSENTIA_JAR.get(), TCArcane.VOID_JAR.get())) {
            // Both jars use the same position, so the second placement replaces the first.
            level.m_7731_(position, block.m_49966_(), 3);
            BlockState state = level.m_8055_(position);
            test.m_246336_(state.m_60631_(level, position)
                            && state.m_60739_(level, position) == 0
                            && state.m_60792_(level, position) == 1.0F,
                    "Transparent jar passes skylight and does not shade adjacent corners as a full cube");
        }
        test.m_177412_();
    }

    /**
     * Builds an altar with four pillars at diagonal offsets (±1,-2,±1), the matrix at the center,
     * and a center pedestal two blocks below. Four more pedestals sit three blocks out along each
     * axis at the same height. The center holds golem core 5. The outer pedestals hold one
     * essentia jar and three water potions.
     */
    @GameTest(template = "wand_test_empty")
    public static void infusionRiskPreviewAndRunningSnapshot(GameTestHelper test) {
        BlockPos origin = floor(test);
        ServerLevel level = test.m_177100_();
        BlockPos matrix = origin.m_7918_(4, 3, 3);
        for (int x : new int[] {-1, 1}) {
            for (int z : new int[] {-1, 1}) {
                level.m_7731_(matrix.m_7918_(x, -2, z),
                        TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);
            }
        }
        level.m_7731_(matrix, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
        level.m_7731_(matrix.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get()
                .m_49966_(), 18);
        InfusionMatrixBlockEntity altar = (InfusionMatrixBlockEntity) level.m_7702_(matrix);
        ArcanePedestalBlockEntity center = (ArcanePedestalBlockEntity) level.m_7702_(matrix.m_6625_(2));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "RiskPreview"));
        var data = KnowledgeSavedData.get(player.f_8924_);
        // Ensures the fake player has a knowledge record, which the research update further down
        // relies on.
        data.ensure(player.m_20148_(), ignored -> 0);
        // No pedestals hold items yet, so no recipe can match and the preview must be empty.
        test.m_246336_(altar.riskFor(player).isEmpty(), "Empty altar has no preview");
        center.m_6836_(0, new ItemStack(TCItems.golemCore(5)));
        ItemStack water = PotionUtils.m_43549_(
                new ItemStack(Items.f_42589_), Potions.f_43599_);
        List<ItemStack> whole = List.of(new ItemStack(TCItems.ESSENTIA_JAR.get()), water, water, water);
        // The cursor walks the list in placement order, so the jar goes to +x and the potions go
        // to -x, +z and -z. Each stack is copied because the same potion instance appears three
        // times in the list.
        int cursor = 0;
        for (BlockPos offset : List.of(new BlockPos(3, -2, 0), new BlockPos(-3, -2, 0),
                new BlockPos(0, -2, 3), new BlockPos(0, -2, -3))) {
            level.m_7731_(matrix.m_121955_(offset), TCArcane.ARCANE_PEDESTAL.get()
                    .m_49966_(), 18);
            ((ArcanePedestalBlockEntity) level.m_7702_(matrix.m_121955_(offset)))
                    .m_6836_(0, whole.get(cursor++).m_41777_());
        }
        // Without the research, no preview is offered. Once "COREALCHEMY" is remembered, the
        // preview must read recipe 2, environment 0 and actual 2, and must be unsafe. After the
        // craft starts, emptying the center pedestal must not change the reported risk. It must
        // still read recipe 2, with actual risk equal to the altar's running instability.
        test.m_177127_(25L, () -> {
            test.m_246336_(altar.riskFor(player).isEmpty(), "Unknown research cannot preview a usable recipe");
            data.update(player.m_20148_(), ignored -> 0, knowledge -> {
                knowledge.rememberResearch("COREALCHEMY");
                // The return value of the update callback is not used here, so null is returned.
                return null;
            });
            InfusionRisk risk = altar.riskFor(player).orElseThrow();
            test.m_246336_(risk.recipe() == 2 && risk.environment() == 0
                            && risk.actual() == 2 && !risk.safe(), "Balanced recipe displays its actual positive risk");
            altar.activate();
            altar.start(player);
            test.m_246336_(altar.crafting(), "Preview recipe really starts");
            center.m_6836_(0, ItemStack.f_41583_);
            InfusionRisk running = altar.riskFor(player).orElseThrow();
            test.m_246336_(running.recipe() == 2 && running.actual() == altar.instability(),
                    "In-progress summary uses transaction after ingredients change");
            // The buffer is released in the finally block, so it is freed even when the decode or
            // the assertion throws.
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                new InfusionRiskReply(matrix, running).encode(buffer);
                test.m_246336_(InfusionRiskReply.decode(buffer).risk().equals(running),
                        "Snapshot packet round-trip");
            } finally {
                buffer.release();
            }
            // This fake player wears no goggles, so a request from it must be refused.
            test.m_246336_(!new InfusionRiskRequest(matrix).eligible(player),
                    "No goggles rejects remote display requests");
            test.m_177412_();
        });
    }
}
