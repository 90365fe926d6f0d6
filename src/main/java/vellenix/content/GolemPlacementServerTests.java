/*
 * Two game tests place a thaumium golem with its placer item and check that it moves fluid. The
 * liquid variant puts a crucible at the base and a walled fluid block two blocks away. The alchemy
 * variant puts an alchemy furnace at the base, an alembic holding 32 aer above it, and a jar two
 * blocks away. After 20 ticks the test installs a core and binds and marks the destination with
 * the bell. At tick 120 it checks the amount that arrived.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class GolemPlacementServerTests { @GameTest(template="wand_test_empty",timeoutTicks=160) public static void placedThaumiumLiquidCoreAndBellWork(GameTestHelper t){run(t,false);} @GameTest(template="wand_test_empty",timeoutTicks=160) public static void placedThaumiumAlchemyCoreAndBellWork(GameTestHelper t){run(t,true);}
 /**
  * The boolean alchemy chooses the layout, the core and the amount expected at the end.
  */
 private static void run(GameTestHelper t,boolean alchemy){
  // The relative template position is turned into an absolute level position, and all later
  // placements use it.
  ServerLevel level=t.m_177100_();BlockPos base=t.m_177449_(new BlockPos(2,2,3));
  // Clears a box around the layout: the layer one below base becomes a floor block and everything
  // else becomes the other block, with flag 18.
  for(BlockPos p:BlockPos.m_121940_(base.m_7918_(-1,-1,-2),base.m_7918_(5,4,2)))level.m_7731_(p,p.m_123342_()==base.m_123342_()-1?Blocks.f_50069_.m_49966_():Blocks.f_50016_.m_49966_(),18);
  // Forces each chunk under the floor-level area (block x and z shifted right by 4) so the layout
  // stays loaded while the golem works.
  for(BlockPos p:BlockPos.m_121940_(base.m_7918_(-1,0,-2),base.m_7918_(5,0,2)))level.m_8602_(p.m_123341_()>>4,p.m_123343_()>>4,true);
  // In the alchemy layout the click target is the alembic above the furnace. In the liquid layout
  // it is the crucible itself, and the destination gets four horizontal walls before the fluid
  // block goes in.
  BlockPos destination=base.m_122030_(2);level.m_7731_(base,(alchemy?TCArcane.ALCHEMY_FURNACE.get():TCArcane.CRUCIBLE.get()).m_49966_(),3);BlockPos click=alchemy?base.m_7494_():base;if(alchemy){level.m_7731_(click,TCArcane.ALEMBIC.get().m_49966_(),3);AlembicBlockEntity alembic=(AlembicBlockEntity)level.m_7702_(click);alembic.addToContainer(TCAspects.catalog().require("aer"),32);level.m_7731_(destination,TCArcane.ESSENTIA_JAR.get().m_49966_(),3);}else{for(Direction d:Direction.Plane.HORIZONTAL)level.m_7731_(destination.m_121945_(d),Blocks.f_50069_.m_49966_(),3);level.m_7731_(destination,Blocks.f_49990_.m_49966_(),3);}
  // Creative mode means the placer stack is not used up. The hit point is the top centre of the
  // clicked block, so the golem spawns on the block above it. The golem is then found within 2
  // blocks of that block.
  FakePlayer p=new FakePlayer(level,new GameProfile(UUID.randomUUID(),"PlacementFlow"));p.f_8941_.m_143473_(GameType.CREATIVE);ItemStack placer=new ItemStack(TCItems.golem(GolemMaterial.THAUMIUM));p.m_21008_(InteractionHand.MAIN_HAND,placer);UseOnContext place=new UseOnContext(p,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(click).m_82520_(0,.5,0),Direction.UP,click,false));((GolemPlacerItem)placer.m_41720_()).onItemUseFirst(placer,place);GolemEntity g=level.m_45976_(GolemEntity.class,new AABB(click).m_82400_(2)).stream().findFirst().orElseThrow();t.m_246336_(!g.configuration().hasTask(),"Placed blank golem has no phantom addon task");
  // Core item 6 must give ESSENTIA and core item 5 must give LIQUID, and in both cases customTask
  // stays null.
  t.m_177127_(20,()->{p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(TCItems.golemCore(alchemy?6:5)));p.m_36157_(g,InteractionHand.MAIN_HAND);t.m_246336_(g.configuration().core()==(alchemy?GolemCoreType.ESSENTIA:GolemCoreType.LIQUID)&&g.configuration().customTask()==null,"Installing core leaves native AI selected"); // real core interaction
   // The player stands 2 blocks above the destination, pitched at 90. The alchemy variant uses the
   // bell on the jar block, while the liquid variant uses the bell without a block target.
   p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(TCItems.GOLEM_BELL.get()));p.m_36157_(g,InteractionHand.MAIN_HAND);t.m_246336_(GolemBellItem.selected(p.m_21205_(),level)==g,"Actual creative held bell binds to placed golem");if(alchemy){p.m_7678_(destination.m_123341_()+.5,destination.m_123342_()+2,destination.m_123343_()+.5,0,90);BlockHitResult hr=new BlockHitResult(Vec3.m_82512_(destination),Direction.UP,destination,false);TCItems.GOLEM_BELL.get().onItemUseFirst(p.m_21205_(),new UseOnContext(p,InteractionHand.MAIN_HAND,hr));}else{p.m_7678_(destination.m_123341_()+.5,destination.m_123342_()+2,destination.m_123343_()+.5,0,90);TCItems.GOLEM_BELL.get().m_7203_(level,p,InteractionHand.MAIN_HAND);}
   // Passes only if a marker at exactly the destination is stored under the current dimension's
   // id.
   t.m_246336_(g.markers().inDimension(level.m_46472_().m_135782_()).stream().anyMatch(m->m.pos().equals(destination)),"Bell marker reaches the entity");});
  // Expects 32 essentia in the jar, which is all the alembic held, or 1000 water in the crucible.
  t.m_177127_(120,()->{int amount=alchemy?((EssentiaJarBlockEntity)level.m_7702_(destination)).amount():((CrucibleBlockEntity)level.m_7702_(base)).contents().water();t.m_246336_(amount==(alchemy?32:1000),"Placed golem must transfer in nearby layout, actual="+amount);g.m_146870_();t.m_177412_();});}
}
