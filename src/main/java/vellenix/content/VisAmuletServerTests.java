/*
 * Forge game tests that drive VisAmuletItem's curio callbacks on fake players in a real server
 * level. The first test checks the research gate, both capacities and the per-primal limits of
 * feeding a main-hand wand. The second builds a node and relay and checks that relay refills come
 * after the wand transfer, are limited by the amulet's room, and stop once the player leaves range
 * or the relay is removed. Both call curioTick directly through the resolved ICurio with a chosen
 * tick count instead of waiting for world ticks. Each logs PASS only after every assertion holds.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisAmuletServerTests {
	/**
	 * A random UUID keeps each fake player's saved knowledge entry apart from any other's.
	 */
	private static FakePlayer player(GameTestHelper t,String name){
		return new FakePlayer(t.m_177100_(),new GameProfile(UUID.randomUUID(),name));
	}
	/**
	 * The tick counter is set first because curioTick acts only on multiples of five; the callback
	 * then runs as if the amulet sat in necklace slot 0.
	 */
	private static void wornTick(FakePlayer holder,ItemStack amulet,int tick){
		holder.f_19797_=tick;
		ICurio curio=CuriosApi.getCurio(amulet).resolve().orElseThrow();
		curio.curioTick(new SlotContext("necklace",holder,0,false,true));
	}
	@GameTest(template="wand_test_empty") public static void amuletCapabilityTransfersAllPrimalsAtLegacyCadenceAndGatesResearch(GameTestHelper t){
		FakePlayer holder=player(t,"AmuletTransfer");
		SlotContext context=new SlotContext("necklace",holder,0,false,true);
		ItemStack lesser=new ItemStack(TCItems.LESSER_VIS_AMULET.get()), greater=new ItemStack(TCItems.VIS_AMULET.get());
		ICurio lesserCurio=CuriosApi.getCurio(lesser).resolve().orElseThrow();
		ICurio greaterCurio=CuriosApi.getCurio(greater).resolve().orElseThrow();
		t.m_246336_(lesserCurio.canEquip(context)&&!greaterCurio.canEquip(context),"Only greater amulet requires VISAMULET research");
		KnowledgeSavedData data=KnowledgeSavedData.get(holder.m_20194_());
		// Records VISAMULET for this player so the greater amulet's server-side canEquip passes.
		data.update(holder.m_20148_(),p->0,k->k.rememberResearch("VISAMULET"));
		t.m_246336_(greaterCurio.canEquip(context)&&greaterCurio.canUnequip(context)&&!greaterCurio.canEquipFromUse(context),
			"Research permits equip, while direct right-click equip stays disabled");
		for(ItemStack amulet:List.of(lesser,greater)){
			VisAmuletItem item=(VisAmuletItem)amulet.m_41720_();
			int cap=amulet==lesser?2500:25000;
			t.m_246336_(item.capacity(amulet)==cap,"Legacy capacities in centi-vis");
			ItemStack wand=TCItems.CASTING_WAND.get().create(
				WandParts.Rod.WOOD,WandParts.Cap.GOLD,false,true);
			// Puts the wand in slot 0 and sets the selected index to 0, making it the main-hand
			// item the amulet reads.
			holder.m_150109_().m_6836_(0,wand);holder.m_150109_().f_35977_=0;
			List<Aspect> primals=TCAspects.catalog().primals();
			for(int i=0;i<primals.size();i++){
				// The amulet holds i+1 of primal i, while the wand is full for the first primal,
				// one short for the second and ten short for the rest; index 2 therefore moves 3,
				// and index 4 moves 5.
				Aspect aspect=primals.get(i);amulet.m_41784_().m_128405_(aspect.tag(),i+1);
				wand.m_41784_().m_128405_(aspect.tag(),TCItems.CASTING_WAND.get().capacity(wand)-(i==0?0:i==1?1:10));
			}
			ItemStack wandBefore=wand.m_41777_();ItemStack amuletBefore=amulet.m_41777_();
			// Tick 4 is off the five-tick boundary, so neither stack may change.
			wornTick(holder,amulet,4);
			t.m_246336_(ItemStack.m_150942_(wand,wandBefore)&&ItemStack.m_150942_(amulet,amuletBefore),"No transfer outside five-tick boundary");
			wornTick(holder,amulet,5);
			for(int i=0;i<primals.size();i++){
				// The expected move repeats the setup: 0 with no room, 1 with one unit of room,
				// otherwise the amulet balance capped at five.
				Aspect aspect=primals.get(i);int moved=i==0?0:i==1?1:Math.min(5,i+1);
				t.m_246336_(item.vis(amulet,aspect)==i+1-moved&&
					TCItems.CASTING_WAND.get().vis(wand,aspect)==wandBefore.m_41783_().m_128451_(aspect.tag())+moved,
					"Per-primal transfer respects wand room, amulet balance and five-unit ceiling: "+aspect.tag());
			}
			// After snapshotting the amulet, the wand leaves slot 0 for the offhand; tick 10 is a
			// transfer tick, so an unchanged amulet shows the offhand wand was ignored.
			ItemStack eligible=amulet.m_41777_();holder.m_150109_().m_6836_(0,ItemStack.f_41583_);
			holder.m_8061_(EquipmentSlot.OFFHAND,wand);wornTick(holder,amulet,10);
			t.m_246336_(ItemStack.m_150942_(amulet,eligible),"Legacy main-hand-only transfer does not recharge an offhand wand");
		}
		VelleNix.LOGGER.info("PASS amuletCapabilityTransfersAllPrimalsAtLegacyCadenceAndGatesResearch");
		t.m_177412_();
	}
	@GameTest(template="wand_test_empty") public static void amuletRelayRechargesAfterTransferAndRejectsStaleRelay(GameTestHelper t){
		ServerLevel level=t.m_177100_();BlockPos relayPos=t.m_177449_(new BlockPos(4,4,4)),nodePos=relayPos.m_122025_(3);
		level.m_46597_(relayPos.m_7495_(),Blocks.f_50069_.m_49966_());
		level.m_46597_(nodePos,TCArcane.ENERGIZED_NODE.get().m_49966_());level.m_46597_(relayPos,TCArcane.VIS_RELAY.get().m_49966_());
		EnergizedNodeBlockEntity node=(EnergizedNodeBlockEntity)level.m_7702_(nodePos);VisRelayBlockEntity relay=(VisRelayBlockEntity)level.m_7702_(relayPos);
		// The node is given 400 of every primal and ticked once before the relay links to it.
		AspectAmounts supply=new AspectAmounts();for(Aspect aspect:TCAspects.catalog().primals())supply.add(aspect,400);
		node.configure(supply,AuraNodeType.NORMAL,null,"amulet-relay");node.tick();
		FakePlayer holder=player(t,"AmuletRelay");holder.m_20219_(relayPos.m_252807_().m_82520_(0,0,2));level.m_8834_(holder);
		try{
			// Forty relay ticks come before asserting that the relay's root is the node and that
			// the player is within its reach.
			for(int i=0;i<40;i++)relay.tick();
			t.m_246336_(relay.root()==node&&VisRelayBlockEntity.nearby(holder)==relay,"Real relay topology and nearby-player lookup");
			ItemStack amulet=new ItemStack(TCItems.LESSER_VIS_AMULET.get());VisAmuletItem item=(VisAmuletItem)amulet.m_41720_();
			// The amulet starts empty, so at tick 5 the wand feed has nothing to give and the
			// refill then adds five per primal, leaving the wand at 0.
			ItemStack wand=TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD,WandParts.Cap.GOLD,false,false);
			holder.m_150109_().m_6836_(0,wand);
			wornTick(holder,amulet,5);
			for(Aspect aspect:TCAspects.catalog().primals())
				t.m_246336_(item.vis(amulet,aspect)==5&&
					TCItems.CASTING_WAND.get().vis(wand,aspect)==0,
					"Empty amulet receives relay vis after, not before, the held-wand transfer");
			// At tick 10 the amulet gives five to the wand and the relay restores five, so both
			// sides read 5.
			wornTick(holder,amulet,10);for(Aspect aspect:TCAspects.catalog().primals())
				t.m_246336_(item.vis(amulet,aspect)==5&&
					TCItems.CASTING_WAND.get().vis(wand,aspect)==5,
					"Following callback transfers five and replaces five from network");
			holder.m_150109_().m_6836_(0,ItemStack.f_41583_);
			// With the wand gone and each primal at 2498 of 2500, the refill wants only 2; per the
			// message's budget of twenty, draws of 5, 5 and 2 leave 8 for the node to return.
			for(Aspect aspect:TCAspects.catalog().primals())amulet.m_41784_().m_128405_(aspect.tag(),2498);
			wornTick(holder,amulet,15);
			for(Aspect aspect:TCAspects.catalog().primals())
				t.m_246336_(item.vis(amulet,aspect)==2500&&node.consumeVis(aspect,100)==8,
					"Room-limited recharge only drains two more from source budget of twenty");
			// Empty the amulet and move the player out of relay range.
			amulet.m_41751_(null);holder.m_20219_(relayPos.m_252807_().m_82520_(6,0,0));
			// The amulet now has no tag at all, so it stays tagless only if no refill happened out
			// of range.
			wornTick(holder,amulet,20);
			t.m_246336_(!amulet.m_41782_()&&VisRelayBlockEntity.nearby(holder)==null,
				"Out-of-range cached relay is rejected");
			// Back in range, twenty relay ticks must let the lookup find the same relay again.
			holder.m_20219_(relayPos.m_252807_().m_82520_(0,0,2));for(int i=0;i<20;i++)relay.tick();
			t.m_246336_(VisRelayBlockEntity.nearby(holder)==relay,"Reentering range is discovered again");
			// Replacing the relay block must stop refills even though the relay had been found
			// before.
			level.m_46597_(relayPos,Blocks.f_50016_.m_49966_());
			wornTick(holder,amulet,25);
			t.m_246336_(!amulet.m_41782_()&&VisRelayBlockEntity.nearby(holder)==null,"Removed relay cannot supply phantom vis");
		}finally{
			// Runs even when an assertion throws, so the fake player and placed blocks never
			// outlive the test.
			holder.m_146870_();level.m_46597_(relayPos,Blocks.f_50016_.m_49966_());level.m_46597_(nodePos,Blocks.f_50016_.m_49966_());
		}
		VelleNix.LOGGER.info("PASS amuletRelayRechargesAfterTransferAndRejectsStaleRelay");
		t.m_177412_();
	}
}
