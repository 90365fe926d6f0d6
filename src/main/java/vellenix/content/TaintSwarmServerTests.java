/*
 * Server-side game tests for taint hives, taint crust, taint swarms and ordinary taint spores,
 * each built at the structure-relative position (4,3,4) of the empty "wand_test_empty" template.
 * The tests call the entity and block methods directly, for example sporeActivity, strike or the
 * crust's random tick, so counters and outcomes are exact. They check each result as a condition
 * with a failure message, remove what they spawned, and finish through passed. Only the hive test
 * waits for real ticks, through a callback scheduled after its death damage.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.entity.EntityAspects;
import vellenix.config.TCConfig;

/**
 * Registers the tests under the "thaumcraft" namespace and uses template names as written, without
 * a class-name prefix.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TaintSwarmServerTests {
    /**
     * The 100-tick timeout leaves room for the death check scheduled 4 ticks later. The hive timer
     * counts only eligible calls: 500 calls with no player leave it at 0, the first
     * survival-player call spawns and resets it to 500, and 499 more calls bring it to 1.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100) public static void taintHiveLifecycleAndPersistence(GameTestHelper t) {
        // Converts the template-relative position into world coordinates so every later block and
        // search uses the same absolute spot.
        ServerLevel level = t.m_177100_(); BlockPos p = t.m_177449_(new BlockPos(4,3,4));
        TaintHiveEntity hive = TCEntities.TAINT_HIVE.get().m_20615_(level); hive.m_20219_(Vec3.m_82539_(p)); hive.m_21557_(true); hive.m_20242_(true);
        // Puts a solid block under the hive before the hive is added to the level.
        level.m_46597_(p.m_7495_(), Blocks.f_50069_.m_49966_()); level.m_7967_(hive);
        t.m_246336_(hive.m_21233_()==75 && hive.m_20205_()==1 && hive.sporeSize()==10,"Hive attributes and fixed bounds");
        // Runs the timer down with no player nearby, so any spawn here would mean the timer fired
        // without a target.
        for(int i=0;i<500;i++) hive.sporeActivity();
        t.m_246336_(hive.spawnCounter()==0 && level.m_45976_(TaintSwarmEntity.class,new AABB(p).m_82400_(3)).isEmpty(),"Expired timer waits for vulnerable player");
        // The fake player starts in creative mode, four blocks from the hive, so the first check
        // can show that creative players are ignored.
        FakePlayer player = new FakePlayer(level,new GameProfile(UUID.randomUUID(),"HiveTimerTest")); player.m_20219_(Vec3.m_82539_(p.m_122030_(4))); player.m_143403_(GameType.CREATIVE); level.m_8834_(player);
        // The finally block removes the fake player even when a check throws, so it cannot affect
        // later tests in the same structure.
        try {
            hive.sporeActivity();
            t.m_246336_(hive.spawnCounter()==0,"Creative player does not activate colony");
            player.m_143403_(GameType.SURVIVAL); hive.sporeActivity(); List<TaintSwarmEntity> activated = level.m_45976_(TaintSwarmEntity.class,new AABB(p).m_82400_(3));
            t.m_246336_(hive.spawnCounter()==500 && activated.size()==1,"One real swarm and reset timer on activation");
            // Removes the activated swarm so the next searches count only newly spawned swarms.
            activated.forEach(Entity::m_146870_);
            hive.m_6123_(player); t.m_246336_(hive.m_6084_(),"Touch does not burst or destroy hive");
            // Starting from 500, 499 calls leave the counter at 1, just short of a second spawn.
            for(int i=0;i<499;i++) hive.sporeActivity(); t.m_246336_(hive.spawnCounter()==1 && level.m_45976_(TaintSwarmEntity.class,new AABB(p).m_82400_(3)).isEmpty(),"No premature second swarm");
            hive.sporeActivity(); List<TaintSwarmEntity> second=level.m_45976_(TaintSwarmEntity.class,new AABB(p).m_82400_(3)); t.m_246336_(second.size()==1,"Exactly one swarm every 500 eligible ticks"); second.forEach(Entity::m_146870_);
            // The extra call after the second spawn drops the counter from 500 to 499 before
            // saving. The reloaded hive reading 500 therefore shows that the countdown is not
            // restored from saved data.
            hive.sporeActivity(); CompoundTag nbt=hive.m_20240_(new CompoundTag()); TaintHiveEntity reloaded=TCEntities.TAINT_HIVE.get().m_20615_(level); reloaded.m_20258_(nbt);
            t.m_246336_(reloaded.spawnCounter()==500 && reloaded.sporeSize()==10 && reloaded.m_20206_()==1,"Old countdown resets on reload, size stays fixed");
            // This damage is far above the hive's 75 maximum health, so it kills the hive. The
            // swarm released on death only appears in later ticks, hence the scheduled check.
            hive.m_6469_(level.m_269111_().m_269264_(),1000);
        } finally { player.m_146870_(); }
        // Searches a wider box, radius 4, than the earlier checks, because the released swarm may
        // have moved during the 4 ticks.
        t.m_177306_(4,()->{ List<TaintSwarmEntity> n=level.m_45976_(TaintSwarmEntity.class,new AABB(p).m_82400_(4)); t.m_246336_(n.size()==1,"Real death tick releases exactly one swarm"); n.forEach(Entity::m_146870_); hive.m_146870_(); passed(t,"hive-player-cycle-save-and-death");
        });
    }

    /**
     * Expects one crust tick with spores enabled to turn the crust into exactly one hive, and a
     * second crust within sixteen blocks to be refused.
     */
    @GameTest(template = "wand_test_empty") public static void taintColonyGrowsFromCrustAndRespectsNeighbors(GameTestHelper t){
        ServerLevel level=t.m_177100_(); BlockPos p=t.m_177449_(new BlockPos(4,3,4));
        // Builds a 5x5 solid floor and marks each column above it as tainted biome, so the crust
        // sits in tainted land.
        for(int dx=-2;dx<=2;dx++)for(int dz=-2;dz<=2;dz++){level.m_46597_(p.m_7918_(dx,-1,dz),Blocks.f_50069_.m_49966_());WorldBiomeChanges.changeColumn(level,p.m_7918_(dx,0,dz),TCBiomes.TAINTED_LAND);}
        level.m_46597_(p,TCArcane.TAINT_CRUST.get().m_49966_()); level.m_46597_(p.m_7494_(),Blocks.f_50016_.m_49966_());
        // The roll with bound 200 always returns 0, and every other bounded roll returns half its
        // bound (bound 8 gives 4), so the tick takes the hive branch in a fixed way.
        LegacyRandomSource only=new LegacyRandomSource(0){@Override public int m_188503_(int bound){return bound==200?0:bound/2;}};
        // Runs the same random tick once with spore spawning disabled and once enabled.
        ForgeConfigSpec.BooleanValue spores=(ForgeConfigSpec.BooleanValue)TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_taint_spores"); boolean originalSpores=spores.get();
        try{spores.set(false); TCArcane.TAINT_CRUST.get().m_213898_(level.m_8055_(p),level,p,only); t.m_246336_(level.m_8055_(p).m_60713_(TCArcane.TAINT_CRUST.get()) && level.m_45976_(TaintHiveEntity.class,new AABB(p).m_82400_(2)).isEmpty(),"Disabled spore setting prevents colony generation");
        // The finally block puts the setting back even if the disabled-case check fails.
        spores.set(true); TCArcane.TAINT_CRUST.get().m_213898_(level.m_8055_(p),level,p,only);}finally{spores.set(originalSpores);}
        List<TaintHiveEntity> hives=level.m_45976_(TaintHiveEntity.class,new AABB(p).m_82400_(2)); t.m_246336_(hives.size()==1 && level.m_46859_(p),"Actual crust random tick produces colony and consumes block");
        // The second crust is three blocks from the new hive, well inside sixteen, so growHive
        // must return false and leave the crust in place.
        BlockPos dense=p.m_122030_(3); level.m_46597_(dense,TCArcane.TAINT_CRUST.get().m_49966_()); boolean rejected=!TaintSolidBlock.growHive(level,dense); t.m_246336_(rejected && level.m_8055_(dense).m_60713_(TCArcane.TAINT_CRUST.get()),"Existing colony within sixteen blocks prevents duplication without eating crust");
        hives.forEach(Entity::m_146870_); passed(t,"crust-generation-and-colony-spacing");
    }

    @GameTest(template = "wand_test_empty") public static void taintSwarmCombatFlagsAndLoot(GameTestHelper t){
        ServerLevel level=t.m_177100_(); BlockPos p=t.m_177449_(new BlockPos(4,3,4));
        TaintSwarmEntity swarm=TCEntities.TAINT_SWARM.get().m_20615_(level); swarm.m_20219_(Vec3.m_82539_(p)); swarm.m_21557_(true); level.m_7967_(swarm);
        Cow sheep=EntityType.f_20557_.m_20615_(level); sheep.m_20219_(Vec3.m_82539_(p.m_122029_())); sheep.m_21557_(true); level.m_7967_(sheep);
        // Gives the target a known non-zero velocity, so an unchanged velocity after the strike
        // shows that no knockback was applied.
        sheep.m_20334_(0.21,0.14,-0.31); Vec3 before=sheep.m_20184_(); float health=sheep.m_21223_(); swarm.strike(sheep);
        t.m_246336_(sheep.m_21223_()==health-2 && sheep.m_21023_(MobEffects.f_19613_),"Two damage plus 100-tick weakness");
        t.m_246336_(sheep.m_21124_(MobEffects.f_19613_).m_19557_()==100 && sheep.m_20184_().equals(before) && !sheep.f_19812_,"Attack preserves motion without knockback");
        // An immediate second strike must deal no further damage, so health stays two below its
        // starting value.
        swarm.strike(sheep); t.m_246336_(sheep.m_21223_()==health-2,"Attack cooldown blocks immediate repeat");
        boolean noContact=!swarm.m_6094_() && swarm.m_6090_() && !swarm.m_142535_(100,1,level.m_269111_().m_268989_()); t.m_246336_(noContact,"No pushing, pressure-plate triggers, or fall damage");
        // Writes legacy data with Flags 3 and damBonus 5. The attack attribute must stay at 2
        // rather than be raised by the bonus.
        CompoundTag old=swarm.m_20240_(new CompoundTag()); old.m_128344_("Flags",(byte)3); old.m_128344_("damBonus",(byte)5); TaintSwarmEntity loadedOld=TCEntities.TAINT_SWARM.get().m_20615_(level); loadedOld.m_20258_(old); t.m_246336_(loadedOld.summoned() && loadedOld.m_21133_(Attributes.f_22281_)==2,"Old damBonus NBT does not recalculate attack attribute");
        // Flags was 3 after loading, and clearing summoned must write 0, so both low bits are
        // cleared together.
        loadedOld.summoned(false); t.m_246336_(loadedOld.m_20240_(new CompoundTag()).m_128445_("Flags")==0,"Clearing summoned flag preserves old two-bit clearing");
        // With summoned set and no target, one call of this step method must take 5 health and
        // leave the target null.
        loadedOld.summoned(true); float orphan=loadedOld.m_21223_(); loadedOld.m_8024_(); t.m_246336_(loadedOld.m_21223_()==orphan-5 && loadedOld.m_5448_()==null,"Summoned swarm without a target decays and does not seek players");
        // The hive here is created but never added to the level. Only aspect resolution is checked
        // for it.
        for(Monster summonedMonster:List.of(swarm,TCEntities.TAINT_HIVE.get().m_20615_(level))) t.m_246336_(EntityAspects.resolve(summonedMonster).isPresent(),"Both new entities scan using old aspect mappings");
        swarm.m_146870_(); sheep.m_146870_(); passed(t,"swarm-combat-summoned-nbt-and-scan");
    }

    @GameTest(template = "wand_test_empty") public static void ordinaryTaintSporeStillGrowsAndBursts(GameTestHelper t){
        // Places a solid block two below the spore and fibres with VARIANT 4 directly beneath it.
        // The touch check expects that state to drop to 3.
        ServerLevel level=t.m_177100_(); BlockPos p=t.m_177449_(new BlockPos(4,3,4)); level.m_46597_(p.m_6625_(2),Blocks.f_50069_.m_49966_()); level.m_46597_(p.m_7495_(),TCArcane.TAINT_FIBRES.get().m_49966_().m_61124_(TaintFibreBlock.VARIANT,4));
        TaintSporeEntity spore=TCEntities.TAINT_SPORE.get().m_20615_(level); spore.m_20219_(Vec3.m_82539_(p)); spore.setSporeSize(9); spore.m_21557_(true); level.m_7967_(spore);
        // Shows that growth needs 1201 activity calls: after 1200 the size is still 9, and the
        // next call makes it 10.
        for(int i=0;i<1200;i++) spore.sporeActivity(); t.m_246336_(spore.sporeSize()==9,"Ordinary spore does not grow early"); spore.sporeActivity(); t.m_246336_(spore.sporeSize()==10,"Ordinary spore retains 1201-tick growth");
        FakePlayer player=new FakePlayer(level,new GameProfile(UUID.randomUUID(),"SporeTouchTest")); spore.m_6123_(player); List<TaintSpiderEntity> spiders=level.m_45976_(TaintSpiderEntity.class,new AABB(p).m_82400_(3));
        // The spider count may vary, so the check accepts any count from 3 to 8 rather than an
        // exact number.
        t.m_246336_(spore.m_213877_() && spiders.size()>=3 && spiders.size()<=8,"Touch bursts into old size-based spider count"); t.m_246336_(level.m_8055_(p.m_7495_()).m_61143_(TaintFibreBlock.VARIANT)==3,"Mature stalk returns to immature form"); spiders.forEach(Entity::m_146870_); passed(t,"ordinary-spore-growth-and-touch-regression");
    }

    /**
     * Logs the named PASS line before the helper's final call, so each completed test leaves its
     * name in the server log.
     */
    private static void passed(GameTestHelper t,String name){VelleNix.LOGGER.info("Taint swarm server test PASS: {}",name);t.m_177412_();}
}
