/*
 * A server game test that builds an arcane workbench, grants the needed research and crafts
 * through the workbench menu as a survival player. It first crafts twice with a primordial pearl
 * in the center cell. It checks that the pearl stays in place with its NBT, that the other
 * ingredients are used up, that eight constructs are produced and that exact vis amounts leave the
 * wand. After a save-and-load round trip it crafts labels twice from a phial and checks that the
 * phial stays in place. The original block is restored in a finally clause.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder( "thaumcraft" )
@PrefixGameTestTemplate( false )
public class WorkbenchCatalystServerTests
{
    @GameTest( template = "wand_test_empty" )
    public static void workbenchRetainsPearlAndPhial( GameTestHelper test )
    {
        ServerLevel level = test.m_177100_();
        BlockPos absolute = test.m_177449_( new BlockPos( 2, 2, 2 ) );
        BlockState original = level.m_8055_( absolute );
        FakePlayer player = new FakePlayer( level, new GameProfile( UUID.randomUUID(), "CatalystTest" ) );
        player.m_143403_( GameType.SURVIVAL );
        player.m_6034_( absolute.m_123341_() + 0.5D, absolute.m_123342_(), absolute.m_123343_() + 0.5D );
        // Records ADVALCHEMYFURNACE for the fake player, which the advanced construct recipe
        // checks.
        KnowledgeSavedData.get( player.f_8924_ ).update( player.m_20148_(), bound -> 0, knowledge -> {
            knowledge.rememberResearch( "ADVALCHEMYFURNACE" );
            return null;
        } );
        // Flag 3 is passed when placing the workbench and again when restoring the original block.
        level.m_7731_( absolute, TCArcane.BLOCK.get().m_49966_(), 3 );

        ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity) level.m_7702_( absolute );

        try
        {
            ItemStack pearl = new ItemStack( TCItems.PRIMORDIAL_PEARL.get() );
            pearl.m_41784_().m_128359_( "custom", "preserve-me" );
            Item voidIngot = ForgeRegistries.ITEMS.getValue( ResourceLocation.parse( "thaumcraft:void_ingot" ) );

            // Cell 4 is the center and gets a copy of the pearl. Even cells get void ingots and
            // odd cells constructs, 2 each, so two crafts use them up.
            for  ( int i = 0; i < 9; i++ )
            {
                table.m_6836_( i, i == 4 ? pearl.m_41777_()
                    : new ItemStack( i % 2 == 0 ? voidIngot : (ItemLike) TCItems.ALCHEMICAL_CONSTRUCT.get(), 2 ) );
            }

            ItemStack wand = TCItems.CASTING_WAND.get().create(
                WandParts.Rod.SILVERWOOD, WandParts.Cap.THAUMIUM, false, true );
            // Slot 10 holds the wand that pays vis, the same slot the charger fills.
            table.m_6836_( 10, wand );

            ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu( 1, player.m_150109_(), table );
            player.f_36096_ = menu;

            // A copy of the wand from before crafting, compared later to measure how much vis was
            // used.
            ItemStack wandBefore = wand.m_41777_();

            for  ( int i = 0; i < 2; i++ )
            {
                // The menu is refreshed before each check so the result slot shows the current
                // grid.
                menu.refresh();
                test.m_246336_( menu.m_38853_( 0 ).m_7993_().m_150930_( TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get() ),
                    "Real loaded recipe remains available for repeated crafting" );

                // A PICKUP click on slot 0 crafts once and adds the output to the carried stack;
                // two crafts give 8.
                menu.m_150399_( 0, 0, ClickType.PICKUP, player );

                // ItemStack.m_41728_ compares against the original pearl, so any change to its NBT
                // fails the check.
                test.m_246336_( ItemStack.m_41728_( table.m_8020_( 4 ), pearl ),
                    "Pearl stays unchanged in center after craft" );
            }

            test.m_246336_( menu.m_142621_().m_150930_( TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get() )
                && menu.m_142621_().m_41613_() == 8, "Two crafts produce exactly eight advanced constructs" );

            for  ( int i = 0; i < 9; i++ )
            {
                if  ( i != 4 )
                    test.m_246336_( table.m_8020_( i ).m_41619_(), "Other ingredients are consumed twice" );
            }

            test.m_246336_( !ItemStack.m_41728_( wandBefore, wand ) && player.m_150109_().m_18947_( TCItems.PRIMORDIAL_PEARL.get() ) == 0,
                "Survival crafting pays vis without moving or duplicating the pearl" );

            for  ( Aspect aspect : TCAspects.catalog().primals() )
            {
                int cost = switch ( aspect.tag() )
                {
                    // Expected debit over two crafts: 5400 ordo, 2 * 30 * 30 = 1800 each for terra
                    // and aqua, and 0 for every other primal.
                    case "ordo" -> 5400;
                    case "terra", "aqua" -> 2 * 30 * 30;
                    default -> 0;
                };

                test.m_246336_( TCItems.CASTING_WAND.get().vis( wandBefore, aspect )
                    - TCItems.CASTING_WAND.get().vis( wand, aspect ) == cost,
                    "Two crafts debit the exact thaumium-cap vis cost for " + aspect.tag() );
            }

            // Saves the table and loads the data back into the same entity to test that the
            // retained pearl survives.
            CompoundTag data = table.m_187482_();
            table.m_142466_( data );

            test.m_246336_( ItemStack.m_41728_( pearl, table.m_8020_( 4 ) ),
                "Retained catalyst survives table serialization" );

            // Clears the carried stack and the grid so the label crafts start from empty.
            menu.m_142503_( ItemStack.f_41583_ );
            for  ( int i = 0; i < 9; i++ )
                table.m_6836_( i, ItemStack.f_41583_ );

            ItemStack phial = new ItemStack( TCItems.ESSENTIA_PHIAL.get() );
            TCItems.ESSENTIA_PHIAL.get().setStoredAspects( phial, new AspectAmounts()
                .add( TCAspects.catalog().require( "aer" ), 8 ) );

            phial.m_41784_().m_128359_( "custom", "keep-phial" );
            // Two labels, one for each craft, so cell 0 should be empty at the end.
            table.m_6836_( 0, new ItemStack( TCItems.JAR_LABEL.get(), 2 ) );
            table.m_6836_( 1, phial.m_41777_() );

            for  ( int i = 0; i < 2; i++ )
            {
                menu.refresh();
                test.m_246336_( menu.m_38853_( 0 ).m_7993_().m_150930_( TCItems.JAR_LABEL.get() ),
                    "Loaded label recipe matches" );
                menu.m_150399_( 0, 0, ClickType.PICKUP, player );

                test.m_246336_( ItemStack.m_41728_( phial, table.m_8020_( 1 ) ),
                    "Label catalyst stays in its original cell with NBT" );
            }

            test.m_246336_( menu.m_142621_().m_41613_() == 2 && table.m_8020_( 0 ).m_41619_()
                && player.m_150109_().m_18947_( TCItems.ESSENTIA_PHIAL.get() ) == 0,
                "Repeated labels consume only labels and never duplicate phial remainders" );

            test.m_246336_( TCItems.JAR_LABEL.get().storedAspects( menu.m_142621_() )
                .aspects().contains( TCAspects.catalog().require( "aer" ) ),
                "Produced labels keep selected aspect" );

            menu.m_142503_( ItemStack.f_41583_ );
            // Points the player back at its own inventory menu.
            player.f_36096_ = player.f_36095_;
        }

        finally
        {
            // Runs even when an assertion throws, so later tests see the original block.
            level.m_7731_( absolute, original, 3 );
        }

        // Reached only when no assertion threw, and only then is the test marked as passed.
        VelleNix.LOGGER.info( "Workbench catalysts PASS: repeated-pearl-phial-crafting-material-vis-nbt-storage" );
        test.m_177412_();
    }
}
