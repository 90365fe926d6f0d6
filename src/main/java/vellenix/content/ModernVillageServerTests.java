/*
 * Server-side game tests for the mod's villagers. Two tests drive a wizard or banker villager
 * through its whole workstation life in a timed sequence, in the order gain, lose, regain, trade,
 * level up, keep and restock. Each wait step polls its assertion until it holds or the 800-tick
 * timeout ends the test, and each execute step then changes the world for the next one. A second
 * test checks offers, pricing, restock, legacy migration and save/load at every level for every
 * role. A third checks that a data pack has replaced the wizard's novice trades.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ModernVillageServerTests {
    /**
     * Logs a PASS line with the given name and then finishes the test as successful, so each test
     * calls it only after all its assertions.
     */
    private static void pass(GameTestHelper t,String n){VelleNix.LOGGER.info("Modern village PASS {}",n);t.m_177412_();}

    @GameTest(template="wand_test_empty",timeoutTicks=800)
    public static void modernWizardWorkstationLifecycle(GameTestHelper t){workstation(t,LegacyVillagerTrades.Role.WIZARD);}

    @GameTest(template="wand_test_empty",timeoutTicks=800)
    public static void modernBankerWorkstationLifecycle(GameTestHelper t){workstation(t,LegacyVillagerTrades.Role.BANKER);}

    /**
     * The sequence relies on state carried between steps: the villager v, the workstation position
     * pos and the block placed there. For example, the restock check near the end only passes
     * because the step before it used up offer 0 and put the workstation back.
     */
    private static void workstation(GameTestHelper t,LegacyVillagerTrades.Role role){
        // Time 2000 falls in the vanilla villager work period, so the schedule-driven AI looks for
        // a job site from the start.
        ServerLevel l=t.m_177100_(); l.m_8615_(2000L);
        BlockPos base=t.m_177449_(new BlockPos(3,2,3));
        // Lays a 7x7 floor of 49 blocks one block below base, so the villager has ground to stand
        // and path on around the workstation.
        for(int x=-3;x<=3;x++)for(int z=-3;z<=3;z++)l.m_7731_(base.m_7918_(x,-1,z),Blocks.f_50069_.m_49966_(),3);
        // Only two roles reach this method, so every role other than WIZARD gets the wand
        // pedestal.
        BaseEntityBlock workstation=role==LegacyVillagerTrades.Role.WIZARD?TCArcane.BLOCK.get():TCArcane.WAND_PEDESTAL.get();
        BlockPos pos=base; l.m_7731_(pos,workstation.m_49966_(),3);
        // The +1.5 and +.5 offsets place the villager at the centre of the block next to the
        // workstation, close enough to claim it.
        Villager v=EntityType.f_20492_.m_20615_(l); v.m_6027_(pos.m_123341_()+1.5,pos.m_123342_(),pos.m_123343_()+.5); l.m_7967_(v);
        t.m_246336_(v.m_7141_().m_35571_()==VillagerProfession.f_35585_,"Birth does not assign TC profession");
        // Breeds twenty offspring from the villager; each must start without a profession, so the
        // mod's roles come only from claiming a workstation.
        for(int i=0;i<20;i++)t.m_246336_(v.m_142606_(l,v).m_7141_().m_35571_()==VillagerProfession.f_35585_,"Children start unemployed");
        // The first wait passes once the AI has claimed the workstation and the role matches.
        t.m_177425_().m_177552_(()->t.m_246336_(TCVillagers.role(v)==role,"Vanilla AI finds workstation: "+role))
         .m_177562_(()->{
             // The JOB_SITE memory must point at exactly pos; a claim on another block would fail
             // this step.
             t.m_246336_(v.m_6274_().m_21952_(MemoryModuleType.f_26360_).orElseThrow().m_122646_().equals(pos),"Actual JOB_SITE binding");
             // Two offers is the novice count.
             t.m_246336_(v.m_6616_().size()==2&&v.m_7826_(),"Two novice trades and vanilla XP bar");
             // Removing the block while the villager has no trade XP should make it drop the
             // profession in the next wait step.
             l.m_7731_(pos,Blocks.f_50016_.m_49966_(),3);
         })
         .m_177552_(()->t.m_246336_(v.m_7141_().m_35571_()==VillagerProfession.f_35585_,"Untraded resident loses destroyed workplace"))
         .m_177562_(()->l.m_7731_(pos,workstation.m_49966_(),3))
         .m_177552_(()->t.m_246336_(TCVillagers.role(v)==role,"Reacquire profession through restored workplace"))
         .m_177562_(()->{MerchantOffer offer=v.m_6616_().get(0);for(int i=0;i<5;i++)v.m_6996_(offer);t.m_246336_(v.m_7809_()>=10,"Successful trade grants real villager XP");})
         .m_177552_(()->t.m_246336_(v.m_7141_().m_35576_()>=2,"Vanilla level up after trades"))
         .m_177562_(()->{t.m_246336_(v.m_6616_().size()==4,"Second level adds two independent offers");l.m_7731_(pos,Blocks.f_50016_.m_49966_(),3);})
         .m_177544_(60)
         .m_177562_(()->{
             // After 60 idle ticks without a workstation, the profession must still hold, because
             // the five trades earlier gave the villager XP.
             t.m_246336_(TCVillagers.role(v)==role,"Traded profession remains locked after workstation removal");
             // Raises uses until the offer reports out of stock, so used is its maximum use count.
             // Clearing the trading player stops an open trade from getting in the way of the
             // restock that follows.
             MerchantOffer offer=v.m_6616_().get(0); while(!offer.m_45380_())offer.m_45374_(); int used=offer.m_45371_(); v.m_7189_(null);
             // Putting the workstation back and moving the villager beside it lets its work AI
             // restock, and the next wait step expects uses back at 0.
             t.m_246336_(used>0,"Exhausted offer fixture"); l.m_7731_(pos,workstation.m_49966_(),3); v.m_6027_(pos.m_123341_()+1.5,pos.m_123342_(),pos.m_123343_()+.5);
         })
         .m_177552_(()->t.m_246336_(v.m_6616_().get(0).m_45371_()==0,"Vanilla working AI restocks at workstation"))
         .m_177562_(()->{v.m_146870_();pass(t,"workstation-lifecycle-"+role);});
    }

    /**
     * Runs with AI switched off, so offers come only from explicit calls.
     */
    @GameTest(template="wand_test_empty",timeoutTicks=100)
    public static void modernVillageLevelsPricesAndMigration(GameTestHelper t){
        ServerLevel l=t.m_177100_();
        for(LegacyVillagerTrades.Role role:LegacyVillagerTrades.Role.values()){
            // Disabling AI means no goal or brain can change the profession or offers while levels
            // are set by hand.
            Villager v=TCVillagers.create(role,l); v.m_21557_(true);
            for(int level=1;level<=5;level++){
                // Setting the level and passing null offers makes the next offers read rebuild the
                // list for that level.
                v.m_34375_(v.m_7141_().m_35561_(level)); v.m_35476_(null);
                MerchantOffers offers=v.m_6616_(); t.m_246336_(offers.size()==2,"Two randomly selected candidates per level");
                // Each offer needs a positive XP reward and a positive price multiplier, the two
                // fields the legacy trades lacked.
                t.m_246336_(offers.stream().allMatch(o->o.m_45379_()>0&&o.m_45378_()>0),"Modern XP and demand pricing");
                // Uses the first offer up fully, then restocks.
                MerchantOffer sold=offers.get(0); while(!sold.m_45380_())sold.m_45374_(); v.m_35510_();
                // After restock, uses must be back at 0 and demand above 0, since a sold-out offer
                // raises demand.
                t.m_246336_(sold.m_45371_()==0&&sold.m_45375_()>0,"Vanilla restock resets uses and updates demand");
            }
            // Builds a legacy-style list with one offer of 20 gold coins, max uses 7, 0 XP and a 0
            // price multiplier, the form that migration must replace.
            MerchantOffers oldOffers=new MerchantOffers(); oldOffers.add(new MerchantOffer(new ItemStack(TCItems.material(MaterialType.GOLD_COIN),20),new ItemStack(Items.f_42616_),7,0,0F));
            // Sets level 1 and runs the living-tick handler once, which is where migration takes
            // place.
            v.m_35476_(oldOffers); v.m_34375_(v.m_7141_().m_35561_(1)); VillageWorkstations.tick(new LivingEvent.LivingTickEvent(v));
            // Migration must swap the single zero-XP offer for two offers that each have XP.
            t.m_246336_(v.m_6616_().size()==2&&v.m_6616_().stream().allMatch(o->o.m_45379_()>0),"Legacy zero-XP trades migrate once");
            // Saves to NBT and loads into a fresh villager to check that both the migration flag
            // and the offers survive a reload.
            CompoundTag tag=v.m_20240_(new CompoundTag()); Villager loaded=EntityType.f_20492_.m_20615_(l); loaded.m_20258_(tag);
            // Compares the two offer lists as NBT, so any field lost in saving fails the check.
            t.m_246336_(loaded.getPersistentData().m_128471_("TC4ModernTrades")&&loaded.m_6616_().m_45388_().equals(v.m_6616_().m_45388_()),"Migration and offers persist");
        }
        pass(t,"levels-prices-migration");
    }

    /**
     * Relies on a test data pack being loaded; the wizard's two novice offers must carry its item,
     * 17 in the max-uses field and 9 XP, values the built-in trades do not have.
     */
    @GameTest(template="wand_test_empty")
    public static void modernVillageReloadOverride(GameTestHelper t){
        Villager v=TCVillagers.create(LegacyVillagerTrades.Role.WIZARD,t.m_177100_());
        t.m_246336_(v.m_6616_().size()==2&&v.m_6616_().stream().allMatch(o->o.m_45352_().m_150930_(Items.f_42398_)&&o.m_45373_()==17&&o.m_45379_()==9),"Actual data pack replaces novice trades after /reload");
        pass(t,"datapack-reload");
    }
}
