/*
 * Two server game tests. The first opens a research book session from an inventory slot, checks
 * that the player's items and selected slot stay unchanged, and checks that the session depends on
 * the book staying in that slot. The second places a golem at measured offsets from a block and
 * checks the squared-distance thresholds of GolemWorkRange and the start condition of the
 * return-home goal.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.research.ServerResearchBookSession;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BookSessionAndGolemReachServerTests {

    @GameTest(template="wand_test_empty")
    public static void inventoryBookOpeningRequiresTheOriginalBookAndPreservesInventory(GameTestHelper test){
        var player=new net.minecraftforge.common.util.FakePlayer(test.m_177100_(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(),"BookRecipe"));
        player.m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
        // The book goes in slot 12, outside the hotbar, and a different item in slot 0, so any
        // slot selection or item move would change the held item checked below.
        player.m_150109_().m_6836_(12,new ItemStack(TCItems.THAUMONOMICON.get()));
        player.m_150109_().m_6836_(0,new ItemStack(net.minecraft.world.item.Items.f_42415_));
        // The session is bound to slot 12, and its predicate accepts any stack whose item is a
        // ThaumonomiconItem.
        var session=new ServerResearchBookSession(player,12,stack->stack.m_41720_() instanceof ThaumonomiconItem);
        test.m_246336_(session.valid()&&player.m_150109_().f_35977_==0
                        &&player.m_21205_().m_150930_(net.minecraft.world.item.Items.f_42415_),
                "Book opens without moving items or selecting its slot");
        // A freshly random UUID was never issued as a token, so authorization must report TOKEN.
        test.m_246336_(session.authorize(player,java.util.UUID.randomUUID(),0L)==ServerResearchBookSession.Rejection.TOKEN,
                "Forged opening denied");
        // Emptying slot 12 afterwards must make valid() false, so validity follows the live slot
        // contents.
        player.m_150109_().m_6836_(12,ItemStack.f_41583_);
        test.m_246336_(!session.valid(),"Removing the inventory book revokes session");
        test.m_177412_();
    }

    @GameTest(template="wand_test_empty")
    public static void golemFluidWorkUsesLegacyCenterDistances(GameTestHelper test){
        var level=test.m_177100_();
        var golem= TCEntities.GOLEM.get().m_20615_(level);
        var pos=test.m_177449_(new BlockPos(2,2,2));
        // The block centre sits at +0.5 on each axis, so x+2.5 puts the golem 2 blocks from it: 2²
        // = 4 squared.
        golem.m_7678_(pos.m_123341_()+2.5,pos.m_123342_()+0.5,pos.m_123343_()+0.5,0f,0f);

        // adjacent needs strictly less than 4, so exactly 4 fails, while reaches accepts 4.
        test.m_246336_(!GolemWorkRange.adjacent(golem,pos),"Liquid gathering is strictly less than 4 squared");
        test.m_246336_(GolemWorkRange.reaches(golem,pos),"Essentia empty allows exactly 4 squared");

        // At x+2.6 the distance is 2.1, giving 4.41 above 4, so the golem's position is measured,
        // not its bounding box.
        golem.m_6034_(pos.m_123341_()+2.6,pos.m_123342_()+0.5,pos.m_123343_()+0.5);
        test.m_246336_(!GolemWorkRange.reaches(golem,pos),"Bounding-box edges do not extend legacy reach");

        // With an explicit threshold of 5.0, the same 4.41 falls inside.
        test.m_246336_(GolemWorkRange.reaches(golem,pos,5.0),"Liquid home threshold is 5 squared");
        // At x+3 the distance is 2.5, giving 6.25, just above the 6.0 threshold.
        golem.m_6034_(pos.m_123341_()+3,pos.m_123342_()+0.5,pos.m_123343_()+0.5);
        test.m_246336_(!GolemWorkRange.reaches(golem,pos,6.0),"Essentia gather threshold is 6 squared");

        var configuration=new GolemConfiguration(GolemMaterial.WOOD,false);
        configuration.installCore(GolemCoreType.ESSENTIA);
        golem.state().configure(configuration);
        golem.state().home(pos.m_122029_(),net.minecraft.core.Direction.EAST);
        // An essentia-core golem with a home set beside pos stands 2.6 from its centre (6.76
        // squared, beyond 6). The return-home goal must still start there rather than leave it
        // idle.
        golem.m_6034_(pos.m_123341_()+3.1,pos.m_123342_()+0.5,pos.m_123343_()+0.5);
        test.m_246336_(new GolemReturnHomeGoal(golem).m_8036_(),
                "Returning alchemy golem must not idle outside source reach");
        test.m_177412_();
    }
}
