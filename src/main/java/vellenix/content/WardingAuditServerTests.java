/*
 * Game tests that drive the warding focus through fake players and check the world and wand
 * afterwards. Each test sets blocks near a fixed offset from the test origin and casts through
 * `cast`, which first clears the focus's per-position cooldown by reflection. It then checks the
 * resulting block entity and block state, and the vis left on freshly built wands. The first and
 * third tests save the target's state and the second saves a surrounding cube, and each puts the
 * saved blocks back in a `finally` block so a failed assertion still leaves the template
 * unchanged.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft") @PrefixGameTestTemplate(false)
public class WardingAuditServerTests {
    /**
     * Builds a fresh casting wand with a warding focus attached and puts it in the player's main
     * hand; callers copy the returned stack before casting so vis can be compared afterwards.
     */
    private static ItemStack wand(FakePlayer p){ var s=TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD,WandParts.Cap.GOLD,false,true); WandFocusItem.attach(s,new ItemStack(TCItems.WARDING_FOCUS.get())); p.m_21008_(InteractionHand.MAIN_HAND,s); return s; }
    private static void cast(FakePlayer p, ItemStack s, BlockPos t){
        WardingFocusItem i=TCItems.WARDING_FOCUS.get();
        // Clear the focus cooldown for this position so consecutive casts are not throttled
        try{
            // The field name must match the focus's private `delays` field; it maps each level to
            // positions and their recorded times, and clearing the target's entry lets the same
            // position be cast on again within one test tick.
            Field delays=WardingFocusItem.class.getDeclaredField("delays"); delays.setAccessible(true);
            @SuppressWarnings("unchecked") Map<ServerLevel,Map<BlockPos,Long>> allDelays=(Map<ServerLevel,Map<BlockPos,Long>>) delays.get(i);
            // A level with no recorded delays yet has no inner map, so there is nothing to clear.
            Map<BlockPos,Long> one=allDelays.get(p.m_284548_());
            if(one!=null) one.remove(t);
        }
        catch(ReflectiveOperationException e){ throw new AssertionError(e); }
        // The hit aims at the target block's center on its top face.
        i.cast(s,p.m_9236_(),p,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(t),Direction.UP,t,false));
    }
    @GameTest(template = "wand_test_empty") public static void wardingTransactionsPreserveStateOwnerLightAndRestoreForFree(GameTestHelper h){
        // `before` is captured so the `finally` block can put the test position back.
        ServerLevel l=h.m_177100_(); BlockPos t=h.m_177449_(new BlockPos(4,15,4)); BlockState before=l.m_8055_(t);
        FakePlayer owner=new FakePlayer(l,new GameProfile(UUID.randomUUID(),"WardOwner")), stranger=new FakePlayer(l,new GameProfile(UUID.randomUUID(),"WardStranger"));
        // Eight source states, including a pillar on two different axes and a lamp with its
        // boolean property set, so the check covers block properties as well as block type.
        List<BlockState> originals=List.of(Blocks.f_50069_.m_49966_(),Blocks.f_50075_.m_49966_(),Blocks.f_50330_.m_49966_(),Blocks.f_50108_.m_49966_(),Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,Direction.Axis.X),Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,Direction.Axis.Z),Blocks.f_50261_.m_49966_().m_61124_(RedstoneLampBlock.f_55654_,true),Blocks.f_50752_.m_49966_());
        try{
            for(BlockState original:originals){
                // Flag 2 sets the block without neighbour updates; `expected` is the untouched
                // wand used to measure the debit.
                l.m_7731_(t,original,2); ItemStack s=wand(owner), expected=s.m_41777_(); cast(owner,s,t);
                h.m_246336_(l.m_7702_(t) instanceof WardedBlockEntity,"Eligible block protected: "+original);
                WardedBlockEntity w=(WardedBlockEntity) l.m_7702_(t);
                h.m_246336_(w.original().equals(original)&&w.ownedBy(owner)&&!w.ownedBy(stranger),"Original properties and owner retained");
                // The proxy's LIGHT property must equal the source block's emission at this
                // position, so warding does not change lighting.
                h.m_246336_(l.m_8055_(t).m_61143_(WardedBlock.LIGHT)==original.getLightEmission(l,t),"Light value carried into proxy state");
                // Expected cost per block: 25 terra, 25 ordo, 10 aqua and nothing for any other
                // primal, measured as vis before minus vis after.
                for(Aspect a:TCAspects.catalog().primals()) h.m_246336_(TCItems.CASTING_WAND.get().vis(expected,a)-TCItems.CASTING_WAND.get().vis(s,a)==switch(a.tag()){case "terra","ordo"->25;case "aqua"->10;default->0;},"Exact per-block payment");
                // Writes the ward's tag and loads it into a new entity, checking that the original
                // state and owner survive a save and load.
                WardedBlockEntity restored=new WardedBlockEntity(t,w.m_58900_()); restored.m_142466_(w.m_187482_());
                h.m_246336_(restored.original().equals(original)&&restored.ownedBy(owner),"Fresh block entity NBT retains state and UUID");
                ItemStack otherWand=wand(stranger), otherExpected=otherWand.m_41777_(); cast(stranger,otherWand,t); h.m_246336_(l.m_7702_(t)==w&&ItemStack.m_41728_(otherWand,otherExpected),"Foreign player cannot restore or pay for someone else's ward");
                // A second cast by the owner must put back the exact source state, remove the
                // block entity and leave the wand's vis unchanged.
                ItemStack ownerExpected=s.m_41777_(); cast(owner,s,t); h.m_246336_(l.m_8055_(t).equals(original)&&l.m_7702_(t)==null,"Owner restores exact source block properties"); h.m_246336_(ItemStack.m_41728_(s,ownerExpected),"Restoration is free");
            }
            VelleNix.LOGGER.info("PASS wardingTransactionsPreserveStateOwnerLightAndRestoreForFree: eight original states, ownership/NBT/light/payment/free restoration"); h.m_177412_();
        }finally{l.m_7731_(t,before,2);}
    }
    @GameTest(template = "wand_test_empty") public static void wardingArchitectRotatesMixedVolumesAndStopsAtInsufficientVis(GameTestHelper h){
        // Records a 7x7x7 cube around the target so every block the test rewrites can be restored.
        ServerLevel l=h.m_177100_(); BlockPos t=h.m_177449_(new BlockPos(4,20,4)); FakePlayer p=new FakePlayer(l,new GameProfile(UUID.randomUUID(),"WardArea")); LinkedHashMap<BlockPos,BlockState> before=new LinkedHashMap<>();
        // The copy is needed because the positions produced while iterating the box are mutable
        // and reused.
        BlockPos.m_121940_(t.m_7918_(-3,-3,-3),t.m_7918_(3,3,3)).forEach(n->before.put(n.m_7949_(),l.m_8055_(n)));
        WardingFocusItem focus=TCItems.WARDING_FOCUS.get();
        try{
            for(Direction face:Direction.values()){
                // A checkerboard by parity of x+y+z mixes two materials in every volume.
                before.keySet().forEach(n->l.m_7731_(n,((n.m_123341_()+n.m_123342_()+n.m_123343_())&1)==0?Blocks.f_50069_.m_49966_():Blocks.f_50075_.m_49966_(),2));
                // Area radii 1, 2 and 0 give a (2·1+1)×(2·2+1)×1 = 15 block selection.
                ItemStack s=wand(p); ItemStack core=new ItemStack(focus); focus.applyUpgrade(core,FocusUpgrade.ARCHITECT,2); WandFocusItem.attach(s,core); s.m_41784_().m_128405_("areax",1); s.m_41784_().m_128405_("areay",2); s.m_41784_().m_128405_("areaz",0);
                List<BlockPos> volume=focus.blocks(s,l,t,face,p); h.m_246336_(volume.size()==15,"Asymmetric connected volume contains 15 mixed-material blocks: "+face);
                // For UP/DOWN faces x must stay within ±1, y within ±2 and z at 0; for X faces y
                // ±1, x ±2, z 0; for Z faces y ±1, z ±2, x 0.
                for(BlockPos n:volume){ BlockPos d=n.m_121996_(t); int horizontal=face.m_122434_()==Direction.Axis.Y?d.m_123341_():d.m_123342_(); int vertical=face.m_122434_().m_7863_(d.m_123341_(),d.m_123342_(),d.m_123343_()); int depth=face.m_122434_()==Direction.Axis.Z?d.m_123341_():d.m_123343_(); h.m_246336_(Math.abs(horizontal)<=1&&Math.abs(vertical)<=2&&depth==0,"Legacy face-oriented axes: "+face+" "+d); }
                // 50 terra, 50 ordo and 20 aqua cover exactly two blocks at 25/25/10; the list is
                // taken for the UP face because `cast` hits the top face, so it shows the order
                // the cast uses.
                s.m_41784_().m_128405_("terra",50); s.m_41784_().m_128405_("ordo",50); s.m_41784_().m_128405_("aqua",20); List<BlockPos> affordable=focus.blocks(s,l,t,Direction.UP,p); cast(p,s,t);
                for(int i=0;i<affordable.size();i++)h.m_246336_((l.m_7702_(affordable.get(i)) instanceof WardedBlockEntity)==(i<2),"Only the first two DFS blocks are protected");
                // All three reaching exactly zero shows the third block took no partial debit; the
                // next cast must restore both wards even with an empty wand.
                h.m_246336_(s.m_41783_().m_128451_("terra")==0&&s.m_41783_().m_128451_("ordo")==0&&s.m_41783_().m_128451_("aqua")==0,"Two complete payments and no partial third debit"); cast(p,s,t); for(BlockPos n:affordable)h.m_246336_(!(l.m_7702_(n) instanceof WardedBlockEntity),"Connected wards restore with empty wand");
            }
            VelleNix.LOGGER.info("PASS wardingArchitectRotatesMixedVolumesAndStopsAtInsufficientVis: six face selections, mixed materials, ordered two-block payment and empty-wand restoration"); h.m_177412_();
        }finally{before.forEach((n,s)->l.m_7731_(n,s,2));}
    }
    @GameTest(template = "wand_test_empty") public static void wardingRejectsIneligibleBlocksAndCancelledProtectionWithoutPayment(GameTestHelper h){
        ServerLevel l=h.m_177100_(); BlockPos t=h.m_177449_(new BlockPos(4,15,4)); BlockState before=l.m_8055_(t); FakePlayer p=new FakePlayer(l,new GameProfile(UUID.randomUUID(),"WardReject"));
        // Cancels break events only for this level and position, so other tests and positions are
        // unaffected.
        Consumer<BlockEvent.BreakEvent> reject=e->{if(e.getLevel()==l&&e.getPos().equals(t))e.setCanceled(true);};
        try{
            // Each listed block must stay in the same state and the wand must compare equal, so
            // nothing is charged.
            for(Block b:List.of(Blocks.f_50016_,Blocks.f_50058_,Blocks.f_50087_,Blocks.f_50398_)){l.m_7731_(t,b.m_49966_(),2);BlockState state=l.m_8055_(t);ItemStack s=wand(p),e=s.m_41777_();cast(p,s,t);h.m_246336_(l.m_8055_(t).equals(state)&&ItemStack.m_41728_(s,e),"Ineligible block remains unchanged without charge: "+b);}
            // The listener is added only after the ineligible checks, so those results do not
            // depend on the cancellation.
            l.m_7731_(t,Blocks.f_50069_.m_49966_(),2); MinecraftForge.EVENT_BUS.addListener(reject); ItemStack s=wand(p),e=s.m_41777_(); cast(p,s,t); h.m_246336_(l.m_8055_(t).m_60713_(Blocks.f_50069_)&&ItemStack.m_41728_(s,e),"Forge protection cancellation leaves source and vis intact"); VelleNix.LOGGER.info("PASS wardingRejectsIneligibleBlocksAndCancelledProtectionWithoutPayment: air/glass/chest/slab and Forge cancellation"); h.m_177412_();
        }finally{MinecraftForge.EVENT_BUS.unregister(reject);l.m_7731_(t,before,2);}
    }
}
