/*
 * Server-side game tests for the infusion content, each building its own blocks in the empty
 * "wand_test_empty" template and calling the altar, crystal, jar, matrix and infusion process APIs
 * directly. The two altar tests lay out one 3x3x3 blueprint: a pedestal at the bottom centre, a
 * matrix at the top centre, and two-block corner pillars with bricks below stone. Callbacks handed
 * to InfusionAltar.convert and the local InfusionProcess.Host count their invocations in plain
 * arrays and fields. That lets the checks prove how many writes, payments, drains and completions
 * happened, not only the final state.
 */
package vellenix.content;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Tests are registered under the thaumcraft namespace, and turning off the template prefix lets
 * every test name the shared "wand_test_empty" structure directly rather than a class-prefixed
 * one.
 */
@GameTestHolder( "thaumcraft" ) @PrefixGameTestTemplate( false )
public class InfusionServerTests
{
    /**
     * Every test method is static, so no instance is ever needed.
     */
    private InfusionServerTests() { }

    @GameTest( template = "wand_test_empty" )
    public static void altarConversionRestoresFailedWritesAndChargesOnlyCompleteStructures( GameTestHelper test )
    {
        // origin is relative to the test structure; altar is the same corner in world coordinates,
        // which InfusionAltar receives together with the world itself.
        var origin = new BlockPos( 1, 1, 1 );
        var world = test.m_177100_();
        var altar = test.m_177449_( origin );
        // Every cell of the 3x3x3 volume is set to Blocks.f_50016_ first, so leftovers in the
        // template cannot change whether the blueprint matches.
        for( var pos : BlockPos.m_121940_( origin, origin.m_7918_( 2, 2, 2 ) ) ) test.m_177245_( pos, Blocks.f_50016_ );
        test.m_177245_( origin.m_7918_( 1, 0, 1 ), TCArcane.ARCANE_PEDESTAL.get() );
        test.m_177245_( origin.m_7918_( 1, 2, 1 ), TCArcane.INFUSION_MATRIX.get() );
        // Corner pillars sit at x and z of 0 or 2, with bricks at the bottom and plain stone on
        // top; the cell between pedestal and matrix, (1,1,1), stays empty.
        for( var x : new int[]{ 0, 2 } )
            for( var z : new int[]{ 0, 2 } )
            {
                test.m_177245_( origin.m_7918_( x, 0, z ), TCArcane.ARCANE_STONE_BRICKS.get() );
                test.m_177245_( origin.m_7918_( x, 1, z ), TCArcane.ARCANE_STONE.get() );
            }
        var matrix = (InfusionMatrixBlockEntity)test.m_177347_( origin.m_7918_( 1, 2, 1 ) );
        var pedestal = (ArcanePedestalBlockEntity)test.m_177347_( origin.m_7918_( 1, 0, 1 ) );
        // An item on the central pedestal lets the last check show that conversion and both
        // rollbacks leave its inventory alone.
        pedestal.m_6836_( 0, new ItemStack( Items.f_42415_ ) );
        // calls[0] counts block writes and calls[1] counts payment attempts, shared by all three
        // conversion attempts below.
        int[] calls = { 0, 0 };
        // The pre-increment keeps counting after the refusal, so only the fifth write returns
        // false, while every later write, such as those restoring the blueprint, is still applied.
        // Because of &&, the refused call never reaches world.m_7731_.
        test.m_246336_( !InfusionAltar.convert( world, altar, () -> { ++calls[1]; return true; },
                ( pos, state ) -> ++calls[0] != 5 && world.m_7731_( pos, state, 2 ) ),
            "Rejecting the fifth replacement aborts activation" );
        // calls[1] still being 0 shows payment is not attempted once a write fails, and matches
        // being true again shows the four applied writes were undone.
        test.m_246336_( calls[1] == 0 && !matrix.active() && InfusionAltar.matches( world, altar ),
            "A partially written altar returns to its blueprint without charging or activating" );
        // Here every write succeeds and only the payment fails, so the whole set of replacements
        // has to be reverted.
        test.m_246336_( !InfusionAltar.convert( world, altar, () -> false,
                ( pos, state ) -> world.m_7731_( pos, state, 2 ) ),
            "A failed final payment also aborts conversion" );
        test.m_246336_( InfusionAltar.matches( world, altar ) && !matrix.active(), "Payment rejection restores all eight blocks" );
        // The third attempt runs on the restored blueprint with writes and payment both
        // succeeding, and it must leave exactly one payment counted across all three attempts.
        test.m_246336_( InfusionAltar.convert( world, altar, () -> { ++calls[1]; return true; },
                ( pos, state ) -> world.m_7731_( pos, state, 2 ) ),
            "The same restored blueprint can be activated successfully" );
        test.m_246336_( calls[1] == 1 && matrix.active(), "Only the completed altar commits one payment" );
        // Expected orientation is 2 + x + z / 2 with integer division, so the corners (0,0),
        // (0,2), (2,0) and (2,2) must report 2, 3, 4 and 5.
        for( var x : new int[]{ 0, 2 } )
            for( var z : new int[]{ 0, 2 } )
            {
                var pillarPos = altar.m_7918_( x, 0, z );
                test.m_246336_( world.m_7702_( pillarPos ) instanceof InfusionPillarBlockEntity pillar
                        && pillar.orientation() == 2 + x + z / 2,
                    "Each pillar retains its legacy orientation" );
            }
        test.m_246336_( pedestal.m_8020_( 0 ).m_150930_( Items.f_42415_ ), "Conversion and rollback preserve the central pedestal inventory" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void crystalSupportsDropsAndVisAmuletIngredientsStayConnected( GameTestHelper test )
    {
        // One position is reused for all six faces; absolute is its world form, used for the
        // support and drop queries.
        var pos = new BlockPos( 3, 3, 3 );
        var world = test.m_177100_();
        var absolute = test.m_177449_( pos );
        for( var face : Direction.values() )
        {
            // The support is placed on the face.m_122424_() side of the crystal and set back to
            // Blocks.f_50016_ at the end of each pass, so each orientation is tested against its
            // own support only.
            var support = pos.m_121945_( face.m_122424_() );
            test.m_177245_( support, Blocks.f_50069_ );
            var state = TCArcane.crystal( ShardType.BALANCED ).m_49966_().m_61124_( CrystalClusterBlock.FACING, face );
            test.m_177252_( pos, state );
            test.m_246336_( state.m_60710_( world, absolute ), "Each orientation uses its actual supporting face" );
            test.m_246336_( state.m_204336_( InfusionLayout.STABILIZERS ), "Every crafted crystal stabilizes infusion" );
            var drops = Block.m_49869_( state, world, absolute, test.m_177347_( pos ) );
            // Indices 0 to 5 cover the first six ShardType values; each must total exactly one
            // item in the drops, summed across stacks.
            for( var index = 0; index < 6; ++index )
            {
                var shard = TCItems.shard( ShardType.values()[index] );
                test.m_246336_( drops.stream().filter( stack -> stack.m_150930_( shard ) )
                        .mapToInt( ItemStack::m_41613_ ).sum() == 1, "Mixed crystals return exactly one of each primal shard" );
            }
            // After the support is cleared, the crystal's cell is read back from the world, so the
            // crystal itself must have gone.
            test.m_177245_( support, Blocks.f_50016_ );
            test.m_246336_( world.m_8055_( absolute ).m_60795_(), "Losing the selected supporting face removes the crystal" );
        }

        // orElseThrow makes a missing recipe fail the test outright.
        var recipe = (InfusionRecipe)world.m_7465_()
                .m_44043_( ResourceLocation.parse( "thaumcraft:infusion/vis_amulet" ) ).orElseThrow();
        // Six parts in order: two charms at indices 0 and 1, then four balanced crystals at 2 to
        // 5.
        var parts = new ArrayList<ItemStack>();
        parts.add( new ItemStack( TCItems.PRIMAL_CHARM.get() ) );
        parts.add( new ItemStack( TCItems.PRIMAL_CHARM.get() ) );
        for( var i = 0; i < 4; ++i ) parts.add( new ItemStack( TCItems.crystal( ShardType.BALANCED ) ) );
        // The third argument is a predicate that accepts every key.
        var input = new InfusionRecipe.Input( new ItemStack( TCItems.bauble( MundaneBaubleType.AMULET ) ), parts, key -> true );
        test.m_246336_( recipe.m_5818_( input, world ) && recipe.m_5874_( input, world.m_9598_() ).m_150930_( TCItems.VIS_AMULET.get() ),
            "Two charms and four mixed clusters complete the old advanced amulet recipe" );
        // Only the last cluster, index 5, changes to an AIR crystal while the centre item is taken
        // from input unchanged, so that one swap alone must cause the mismatch.
        parts.set( 5, new ItemStack( TCItems.crystal( ShardType.AIR ) ) );
        test.m_246336_( !recipe.m_5818_( new InfusionRecipe.Input( input.m_8020_( 0 ), parts, key -> true ), world ),
            "An elemental cluster cannot replace the mixed cluster" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void intakeHintsRefreshWithoutDuplicatingOrPersistingTransactions( GameTestHelper test )
    {
        // The matrix at (4,3,2) and the jar at (2,2,2) are not neighbours, so the drains must find
        // the jar at a distance.
        var pos = new BlockPos( 4, 3, 2 );
        var sourcePos = new BlockPos( 2, 2, 2 );
        var pedestalPos = new BlockPos( 3, 1, 3 );
        test.m_177245_( pos, TCArcane.INFUSION_MATRIX.get() );
        test.m_177245_( sourcePos, TCArcane.ESSENTIA_JAR.get() );
        test.m_177245_( pedestalPos, TCArcane.ARCANE_PEDESTAL.get() );
        var matrix = (InfusionMatrixBlockEntity)test.m_177347_( pos );
        var jar = (EssentiaJarBlockEntity)test.m_177347_( sourcePos );
        Aspect air = TCAspects.catalog().require( "aer" );
        // Three units of aer let both drains succeed and leave exactly one behind.
        jar.addToContainer( air, 3 );
        test.m_246336_( matrix.drainEssentia( air ) && matrix.drainEssentia( air ),
            "Both source refreshes must represent successful real drains" );
        // The same pedestal is reported twice. Together with two drains from one jar, an expected
        // size of 2 means each repeated source replaces its earlier hint instead of adding
        // another.
        matrix.ingredientStarted( test.m_177449_( pedestalPos ) );
        matrix.ingredientStarted( test.m_177449_( pedestalPos ) );
        test.m_246336_( matrix.sources().size() == 2 && jar.amount() == 1,
            "Refreshes replace visual hints while each successful drain still costs one unit" );
        // No ticks pass inside the test body, so the time read here matches the time the hints
        // were refreshed: essentia hints expire 15 ticks later, the others 60.
        var now = test.m_177100_().m_46467_();
        for( var source : matrix.sources() )
            test.m_246336_( source.expires() == now + ( source.essentia() ? 15 : 60 ),
                "Source kinds retain their distinct 15/60-tick visual lifetimes" );
        // The tag from m_5995_ must leave out the "Process" key yet still rebuild an identical
        // source list in a fresh entity.
        var display = matrix.m_5995_();
        test.m_246336_( !display.m_128441_( "Process" ), "Visual synchronization must not serialize the live crafting transaction" );
        var replica = new InfusionMatrixBlockEntity( test.m_177449_( pos ), matrix.m_58900_() );
        replica.m_142466_( display );
        test.m_246336_( replica.sources().equals( matrix.sources() ),
            "Coordinates, source kind, color and expiration survive client display serialization" );
        // A second fresh entity loads the tag from m_187482_ instead, and must end up with no
        // hints at all.
        var restored = new InfusionMatrixBlockEntity( test.m_177449_( pos ), matrix.m_58900_() );
        restored.m_142466_( matrix.m_187482_() );
        test.m_246336_( restored.sources().isEmpty(), "Visual intake hints must not be replayed after loading a saved world" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void jarFilterSurvivesDrainAndPortableRoundTrip( GameTestHelper test )
    {
        Aspect air = TCAspects.catalog().require( "aer" ), fire = TCAspects.catalog().require( "ignis" );
        var pos = new BlockPos( 2, 2, 2 );
        test.m_177245_( pos, TCArcane.ESSENTIA_JAR.get() );
        var jar = (EssentiaJarBlockEntity)test.m_177347_( pos );
        // Labeling with aer makes it the filter, which must give 64 suction upward and reject
        // ignis.
        jar.label( air, Direction.WEST );
        test.m_246336_( jar.suction( Direction.UP ) == 64 && !jar.accepts( fire ), "A label controls suction and accepted phial type" );
        // Capacity is 64: adding 70 stores 64 and returns the 6 that did not fit.
        test.m_246336_( jar.addToContainer( air, 70 ) == 6 && jar.amount() == 64, "An ordinary jar returns overflow" );
        // Taking all 64 clears the stored aspect while the label keeps the filter.
        test.m_246336_( jar.takeFromContainer( air, 64 ) && jar.aspect() == null && jar.filter().equals( air ),
            "Draining clears content identity but retains filter" );
        // The item form keeps the filter even with zero contents, and readItem restores it into a
        // new entity at BlockPos.f_121853_.
        var carried = jar.asItem();
        test.m_246336_( carried.m_150930_( TCItems.FILLED_ESSENTIA_JAR.get() ), "An empty labeled jar remains a portable filled-form item" );
        var restored = new EssentiaJarBlockEntity( BlockPos.f_121853_, jar.m_58900_() );
        restored.readItem( carried );
        test.m_246336_( restored.amount() == 0 && restored.filter().equals( air ) && restored.suction( Direction.UP ) == 64,
            "Placement restores empty filtered suction" );
        // Eight units are then saved and reloaded in place, to check that the aspect type survives
        // and not just the amount.
        restored.addToContainer( air, 8 );
        restored.m_142466_( restored.m_187482_() );
        test.m_246336_( restored.contains( air, 8 ) && !restored.contains( fire, 1 ), "Save/load preserves typed contents" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void voidOverflowAndRemoteSupply( GameTestHelper test )
    {
        Aspect air = TCAspects.catalog().require( "aer" );
        var pos = new BlockPos( 2, 2, 2 );
        var matrixPos = new BlockPos( 4, 3, 2 );
        test.m_177245_( pos, TCArcane.VOID_JAR.get() );
        test.m_177245_( matrixPos, TCArcane.INFUSION_MATRIX.get() );
        var jar = (EssentiaJarBlockEntity)test.m_177347_( pos );
        jar.label( air, Direction.NORTH );
        // Adding Integer.MAX_VALUE to a void jar must fill it to 64 and report 0 overflow, with no
        // arithmetic wrap-around.
        test.m_246336_( jar.addToContainer( air, Integer.MAX_VALUE ) == 0 && jar.amount() == 64,
            "Void overflow must be discarded without integer overflow" );
        // A full labeled void jar drops to 32 upward suction, while its minimum stays at 48.
        test.m_246336_( jar.suction( Direction.UP ) == 32 && jar.minimumSuction() == 48,
            "Full filtered void jars retain their lower suction" );
        var matrix = (InfusionMatrixBlockEntity)test.m_177347_( matrixPos );
        // Drawing one unit leaves 63, and that vacancy alone must bring the upward suction back to
        // 48.
        test.m_246336_( matrix.drainEssentia( air ) && jar.amount() == 63, "The matrix must draw one real unit from a discovered jar" );
        test.m_246336_( jar.suction( Direction.UP ) == 48, "Vacancy restores filtered void suction" );
        // Exactly one hint is published, and it is marked as essentia.
        test.m_246336_( matrix.sources().size() == 1 && matrix.sources().get( 0 ).essentia(),
            "A drain publishes its source for client animation" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void altarBlueprintRequiresClearInterior( GameTestHelper test )
    {
        var origin = new BlockPos( 1, 1, 1 );
        for( var pos : BlockPos.m_121940_( origin, origin.m_7918_( 2, 2, 2 ) ) ) test.m_177245_( pos, Blocks.f_50016_ );
        test.m_177245_( origin.m_7918_( 1, 0, 1 ), TCArcane.ARCANE_PEDESTAL.get() );
        test.m_177245_( origin.m_7918_( 1, 2, 1 ), TCArcane.INFUSION_MATRIX.get() );
        for( var x : new int[]{ 0, 2 } )
            for( var z : new int[]{ 0, 2 } )
            {
                test.m_177245_( origin.m_7918_( x, 0, z ), TCArcane.ARCANE_STONE_BRICKS.get() );
                test.m_177245_( origin.m_7918_( x, 1, z ), TCArcane.ARCANE_STONE.get() );
            }
        // The baseline match comes first, so each later failure can only come from the single
        // change made just before it.
        test.m_246336_( InfusionAltar.matches( test.m_177100_(), test.m_177449_( origin ) ), "The legacy altar blueprint must match" );
        // The centre gap is blocked, then cleared again before the next change.
        test.m_177245_( origin.m_7918_( 1, 1, 1 ), Blocks.f_50069_ );
        test.m_246336_( !InfusionAltar.matches( test.m_177100_(), test.m_177449_( origin ) ), "An occupied gap prevents conversion" );
        test.m_177245_( origin.m_7918_( 1, 1, 1 ), Blocks.f_50016_ );
        // origin is the lower (0,0,0) pillar cell, which needs bricks.
        test.m_177245_( origin, TCArcane.ARCANE_STONE.get() );
        test.m_246336_( !InfusionAltar.matches( test.m_177100_(), test.m_177449_( origin ) ), "Lower corners require bricks, not plain stone" );
        test.m_177412_();
    }

    @GameTest( template = "wand_test_empty" )
    public static void infusionResumesCostsAndConsumesIngredientsBeforePublishing( GameTestHelper test )
    {
        Aspect air = TCAspects.catalog().require( "aer" );
        var pedestalPos = new BlockPos( 2, 2, 2 );
        test.m_177245_( pedestalPos, TCArcane.ARCANE_PEDESTAL.get() );
        var pedestal = (ArcanePedestalBlockEntity)test.m_177347_( pedestalPos );
        // After consumption the pedestal must hold Items.f_42446_ in place of this stack, which
        // the finish callback checks as the ingredient remainder.
        pedestal.m_6836_( 0, new ItemStack( Items.f_42447_ ) );
        var ingredient = new InfusionIngredient( JsonParser.parseString(
                "{\"ingredient\":{\"item\":\"minecraft:water_bucket\"}}" ).getAsJsonObject() );
        var process = new InfusionProcess();
        // The plan costs two aer for one ingredient and outputs Items.f_42415_. The centre item
        // passed to start must be Items.f_42416_, because centerMatches accepts only that.
        var plan = new InfusionRecipe.Plan( List.of( ingredient ), new AspectAmounts().add( air, 2 ), 0, 0,
                false, InfusionOutput.item( new ItemStack( Items.f_42415_ ) ) );
        // The "crafter" name is checked again in finish, after a save and load, to show that
        // attribution survives.
        process.start( plan, new ItemStack( Items.f_42416_ ), "crafter", -100 );
        // A fixed seed keeps any random choices made in cycle the same between runs.
        var random = RandomSource.m_216335_( 9L );
        // Host counts drains, ingredient starts and completions. Callbacks that a stable craft
        // without experience cost should never reach throw AssertionError, so reaching one fails
        // the test at once.
        class Host implements InfusionProcess.Host
        {
            int drained, started, finished;
            ItemStack result = ItemStack.f_41583_;
            @Override public boolean centerMatches( ItemStack expected ) { return expected.m_150930_( Items.f_42416_ ); }
            @Override public InfusionProcess.Experience drainExperience() { throw new AssertionError( "Ordinary infusion must not drain experience" ); }
            @Override public boolean drainEssentia( Aspect aspect ) { test.m_246336_( aspect.equals( air ), "Only the requested aspect is consumed" ); ++drained; return true; }
            @Override public java.util.List<ArcanePedestalBlockEntity> pedestals() { return List.of( pedestal ); }
            @Override public void ingredientStarted( BlockPos pos ) { ++started; }
            @Override public void instabilityEvent( int event ) { throw new AssertionError( "A stable craft must not fail" ); }
            @Override public void refreshSurroundings() { }
            @Override public void failed() { throw new AssertionError( "Center remains valid" ); }
            /**
             * Applies the output to a fresh centre stack, then requires the pedestal to already
             * hold the remainder, so ingredients are consumed before the result is published.
             */
            @Override public void finish( InfusionOutput output, String player )
            {
                ++finished; result = output.apply( new ItemStack( Items.f_42416_ ) );
                test.m_246336_( player.equals( "crafter" ), "Craft attribution survives reload" );
                test.m_246336_( pedestal.m_8020_( 0 ).m_150930_( Items.f_42446_ ), "Ingredient remainder precedes output publication" );
                // A reentrant cycle while publishing must not finish the transaction a second time.
                process.cycle( random, this );
            }
            @Override public void changed() { }
        }
        var host = new Host();
        // One cycle, then a save and load round trip through the same process. A remaining aer
        // cost of 1 shows that one unit was spent before saving and was not refilled by load.
        process.cycle( random, host );
        process.load( process.save() );
        test.m_246336_( process.remaining().amount( air ) == 1, "Reload must not refill the consumed cost" );
        process.cycle( random, host );
        // The test runs ten cycles in total: 1 + 1 + 6 up to here, then 2 more. After eight,
        // nothing has finished and the remainder is already on the pedestal. After ten there must
        // be exactly one finish, two drains matching the cost of 2, and one ingredient start.
        for( var cycle = 0; cycle < 6; ++cycle ) process.cycle( random, host );
        test.m_246336_( host.finished == 0 && pedestal.m_8020_( 0 ).m_150930_( Items.f_42446_ ), "The six ingredient cycles consume before completion" );
        process.cycle( random, host );
        process.cycle( random, host );
        test.m_246336_( !process.crafting() && host.finished == 1 && host.drained == 2 && host.started == 1
                && host.result.m_150930_( Items.f_42415_ ), "The transaction must finish once, including during reentrant callbacks" );
        VelleNix.LOGGER.info( "PASS infusionResumesCostsAndConsumesIngredientsBeforePublishing" );
        test.m_177412_();
    }
}
