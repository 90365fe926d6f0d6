/*
 * A game test that checks who may right-click a golem. For every material it builds a golem with a
 * FILL core, owned by another name, and checks that a non-owner's interaction leaves all state
 * unchanged, whichever hand and held item is used. It then checks that creative mode does not
 * bypass the guard, that owner names match case by case, and that ownership survives a save and
 * load. It also checks that the owner can bind the bell, that an empty owner lets anyone install
 * an upgrade, and that a traveling trunk is not blocked by this guard.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/**
 * Health is set 2 below the maximum so that any healing from a denied interaction would show up.
 * Each held stack is copied into the hand, so the shared list entries are never changed. The open
 * menu is compared by reference, so opening any container fails the check. A non-null result from
 * ForgeHooks.onInteractEntity means the interaction was cancelled. The owner is tested as a
 * lowercase form of the player's name and must still be refused. Upgrade slot 0 must read 1 and
 * the held stack must be empty, which shows the component was used up.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class GolemOwnershipServerTests { @GameTest(template="wand_test_empty") public static void golemOwnerRightClickBoundaries(GameTestHelper t){FakePlayer p=new FakePlayer(t.m_177100_(),new GameProfile(UUID.randomUUID(),"GolemOwnerTest"));p.m_143403_(GameType.SURVIVAL);for(GolemMaterial m:GolemMaterial.values()){GolemEntity g=TCEntities.GOLEM.get().m_20615_(t.m_177100_());GolemConfiguration c=new GolemConfiguration(m,true);c.installCore(GolemCoreType.FILL);g.state().configure(c);g.state().owner("SomeoneElse");g.refreshConfiguration();g.m_21153_(g.m_21233_()-2);for(InteractionHand h:InteractionHand.values()){for(ItemStack held:List.of(new ItemStack(TCItems.GOLEM_BELL.get()),new ItemStack(TCItems.golemUpgrade(0)),new ItemStack(Items.f_42572_,3),ItemStack.f_41583_)){p.m_21008_(h,held.m_41777_());ItemStack before=p.m_21120_(h).m_41777_();CompoundTag blackboard=g.state().visualData();AbstractContainerMenu menu=p.f_36096_;float health=g.m_21223_();t.m_246336_(p.m_36157_(g,h)==InteractionResult.PASS,"Non-owner interaction is canceled with the old default result");t.m_246336_(ItemStack.m_41728_(before,p.m_21120_(h))&&blackboard.equals(g.state().visualData())&&g.m_21223_()==health&&menu==p.f_36096_,"Denied bell/component/cookie/menu leaves all state unchanged");}}p.m_143403_(GameType.CREATIVE);t.m_246336_(ForgeHooks.onInteractEntity(p,g,InteractionHand.MAIN_HAND)!=null,"Creative does not bypass old ownership guard");p.m_143403_(GameType.SURVIVAL);g.state().owner("golemownertest");t.m_246336_(ForgeHooks.onInteractEntity(p,g,InteractionHand.MAIN_HAND)!=null,"Old owner names are case-sensitive");g.state().owner(p.m_36316_().getName());CompoundTag saved=new CompoundTag();g.m_20240_(saved);GolemEntity loaded=TCEntities.GOLEM.get().m_20615_(t.m_177100_());loaded.m_20258_(saved);t.m_246336_(ForgeHooks.onInteractEntity(p,loaded,InteractionHand.MAIN_HAND)==null,"Saved owner retains permission");p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(TCItems.GOLEM_BELL.get()));t.m_246336_(p.m_36157_(loaded,InteractionHand.MAIN_HAND).m_19077_()&&p.m_21205_().m_41784_().m_128451_("golemid")==loaded.m_19879_(),"Owner can select golem with actual bell callback");loaded.state().owner("");p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(TCItems.golemUpgrade(0)));t.m_246336_(p.m_36157_(loaded,InteractionHand.MAIN_HAND).m_19077_()&&p.m_21205_().m_41619_()&&loaded.configuration().upgrades(0)==1,"Unowned golem remains configurable through actual component callback");loaded.m_146870_();g.m_146870_();}TravelingTrunkEntity trunk=TCEntities.TRAVELING_TRUNK.get().m_20615_(t.m_177100_());t.m_246336_(ForgeHooks.onInteractEntity(p,trunk,InteractionHand.MAIN_HAND)==null,"Traveling trunk retains its separate ownership policy");trunk.m_146870_();VelleNix.LOGGER.info("Golem ownership PASS: all-materials-both-hands-real-interaction-owner-unowned-creative-persistence");t.m_177412_();}
}
