/*
 * Runs a chain of in-world checks from a command source and reports a single pass or fail line
 * back to it. verify wraps run, which calls repeat, combat, aspects and nodeLoot in that order and
 * then queries maze positions. Every check goes through require, so the first false condition
 * throws and ends the chain. The checks share the source's level, and repeat also changes the
 * server recipe list and the branch feature setting. For that reason repeat and nodeLoot put
 * blocks, recipes and the setting back in finally blocks, whether or not a check fails.
 */
package vellenix.debug;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityAspects;
import vellenix.config.TCConfig;
import vellenix.content.ArcanePedestalBlockEntity;
import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.AuraNodeType;
import vellenix.content.EldritchCrabEntity;
import vellenix.content.EldritchGuardianEntity;
import vellenix.content.EldritchMazeLayout;
import vellenix.content.EldritchMazeSavedData;
import vellenix.content.EldritchOrbEntity;
import vellenix.content.InfusionMatrixBlockEntity;
import vellenix.content.InfusionRecipe;
import vellenix.content.TCArcane;
import vellenix.content.TCEntities;
import vellenix.content.TCItems;
import vellenix.content.ThaumicSlimeEntity;

public class InfusionRepeatAndEntityChecks {
    /**
     * Returns 1 only when every check passes and 0 otherwise. Any RuntimeException is logged and
     * sent back to the source as a failure message instead of escaping the command. This covers
     * the IllegalStateException from require and a NullPointerException from a missing registry
     * entry.
     */
    public static int verify(CommandSourceStack source) {
        try {
            return run(source);
        } catch (RuntimeException failure) {
            VelleNix.LOGGER.error("0918_2 regression failed", failure);
            source.m_81352_(Component.m_237113_("0918_2 failed: "+failure));
            return 0;
        }
    }

    private static int run(CommandSourceStack source) {
        ServerLevel level=source.m_81372_();
        // The UUID is derived from fixed name bytes, so the same player identity is produced on
        // every run.
        FakePlayer player=new FakePlayer(level,new GameProfile(UUID.nameUUIDFromBytes("tc4:0918_2".getBytes(StandardCharsets.UTF_8)),"TC4Repeat"));
        repeat(source,player);
        combat(source);
        aspects(source);
        nodeLoot(source,player);
        // A query made through the source itself must report 0 here. The maze lookups below use
        // saved plans instead of the source.
        require(OuterMazeDebugCommands.locate(source,false)==0,"Overworld query must fail");
        // Two chunk coordinates of opposite sign are tried. For cx=-37 the plan is built with
        // (-37, 37) and a 15 by 15 layout from seed 29, and both locate variants must return a
        // position.
        for(int cx:new int[]{-37,42}){
            EldritchMazeSavedData.Plan plan=new EldritchMazeSavedData.Plan(cx,-cx,EldritchMazeLayout.generate(15,15,29L));
            require(OuterMazeDebugCommands.locate(plan,false).isPresent()&&OuterMazeDebugCommands.locate(plan,true).isPresent(),"Maze positions missing");
        }
        source.m_288197_(()->Component.m_237113_("0918_2 passed: completed infusion repeat/reload/atomic failures/branch gate, shield direction, rider render anchor, legacy entity aspects, silverwood node loot, maze lookup."),false);
        return 1;
    }

    private static void repeat(CommandSourceStack source,FakePlayer player){
        ServerLevel level=source.m_81372_();
        BlockPos pos=new BlockPos(320,200,320);
        level.m_46745_(pos);
        // Holds the matrix position, the center pedestal position and two pedestal spots at
        // offsets (3,-2,0) and (-3,-2,0). The loop then adds four diagonal spots at (±1,-2,±1).
        ArrayList<BlockPos> positions=new ArrayList<>(List.of(pos,pos.m_6625_(2),pos.m_7918_(3,-2,0),pos.m_7918_(-3,-2,0)));
        for(int x:new int[]{-1,1})for(int z:new int[]{-1,1})positions.add(pos.m_7918_(x,-2,z));
        // Snapshots are taken before any block is placed, so the finally block can restore every
        // position this method touches.
        List<BlockSnapshot> backups=positions.stream().map(p->BlockSnapshot.create(level.m_46472_(),level,p)).toList();
        // The original recipe list is copied so it can be reinstalled after the extra recipe is
        // added.
        ArrayList<Recipe<?>> recipes=new ArrayList<>(level.m_7465_().m_44051_());
        boolean branch=TCConfig.SERVER.branchFeatures.get();
        try{
            TCConfig.SERVER.branchFeatures.set(true);
            // The recipe comes from inline JSON: an iron ingot center, two diamond components, a
            // gold ingot result, zero instability, no aspects and an empty research key.
            InfusionRecipe recipe=new InfusionRecipe.Serializer().m_6729_(ResourceLocation.parse("thaumcraft:debug_repeat"),JsonParser.parseString("""
                    {"research":"","instability":0,"aspects":{},"center":{"ingredient":{"item":"minecraft:iron_ingot"}},"components":[{"ingredient":{"item":"minecraft:diamond"}},{"ingredient":{"item":"minecraft:diamond"}}],"result":{"item":"minecraft:gold_ingot"}}
                    """).getAsJsonObject());
            ArrayList<Recipe<?>> withFixture=new ArrayList<>(recipes);
            withFixture.add(recipe);
            level.m_7465_().m_44024_(withFixture);
            // The matrix position gets the matrix, and a position whose x and z both differ from
            // it gets a pillar. Any other position gets a pedestal. For example, (1,-2,1) becomes
            // a pillar, while (3,-2,0), whose z matches, becomes a pedestal.
            for(BlockPos p:positions)level.m_7731_(p,(p.equals(pos)?TCArcane.INFUSION_MATRIX.get():p.m_123341_()!=pos.m_123341_()&&p.m_123343_()!=pos.m_123343_()?TCArcane.INFUSION_PILLAR.get():TCArcane.ARCANE_PEDESTAL.get()).m_49966_(),2);
            InfusionMatrixBlockEntity matrix=(InfusionMatrixBlockEntity)level.m_7702_(pos);
            ArcanePedestalBlockEntity center=(ArcanePedestalBlockEntity)level.m_7702_(pos.m_6625_(2));
            ArcanePedestalBlockEntity east=(ArcanePedestalBlockEntity)level.m_7702_(pos.m_7918_(3,-2,0));
            ArcanePedestalBlockEntity west=(ArcanePedestalBlockEntity)level.m_7702_(pos.m_7918_(-3,-2,0));
            // The center gets the recipe's center item, and east and west each get one component,
            // matching the two-component recipe.
            center.m_6836_(0,new ItemStack(Items.f_42416_));east.m_6836_(0,new ItemStack(Items.f_42415_));west.m_6836_(0,new ItemStack(Items.f_42415_));
            // The player is placed one block beside the matrix before activate and start, and
            // crafting must be underway afterwards.
            player.m_6034_(pos.m_123341_()+1,pos.m_123342_(),pos.m_123343_());matrix.activate();matrix.start(player);require(matrix.crafting(),"Fixture must start");
            require(!matrix.repeat(player),"Cannot repeat during infusion");
            // Ticks are capped at 2000, so a stalled infusion ends the loop and fails the next
            // check instead of looping forever.
            for(int tick=0;tick<2000&&matrix.crafting();tick++)matrix.tick();
            // Success means the center holds the result and both component pedestals were emptied.
            require(!matrix.crafting()&&center.m_8020_(0).m_150930_(Items.f_42417_)&&east.m_7983_()&&west.m_7983_(),"Real infusion did not complete");
            // The matrix is saved to a tag and loaded into a fresh block entity, which then takes
            // its place. Every later repeat check therefore runs on state that has gone through a
            // save and load.
            CompoundTag saved=matrix.m_187482_();InfusionMatrixBlockEntity reloaded=new InfusionMatrixBlockEntity(pos,matrix.m_58900_());reloaded.m_142466_(saved);
            level.m_46747_(pos);level.m_151523_(reloaded);matrix=reloaded;

            // Slot 1 gets two center items and slot 2 gets four components, which is enough for
            // one repeat with spares left over.
            player.m_150109_().f_35974_.set(1,new ItemStack(Items.f_42416_,2));player.m_150109_().f_35974_.set(2,new ItemStack(Items.f_42415_,4));
            // The whole inventory is serialized to a ListTag, so it can be compared after a call
            // to prove nothing changed.
            ListTag previewInventory=player.m_150109_().m_36026_(new ListTag());
            // canRepeat must answer true without altering the inventory, the result on the center
            // or the empty pedestals.
            require(matrix.canRepeat(player)&&previewInventory.equals(player.m_150109_().m_36026_(new ListTag()))&&center.m_8020_(0).m_150930_(Items.f_42417_)&&east.m_7983_()&&west.m_7983_(),"Repeat hint must be a read-only complete transaction preview");
            BlockHitResult hit=new BlockHitResult(pos.m_252807_(),Direction.UP,pos,false);
            // Using the matrix block with an empty hand must be handled, and the checks that
            // follow expect it to have performed the repeat.
            require(matrix.m_58900_().m_60664_(level,player,InteractionHand.MAIN_HAND,hit).m_19077_(),"Empty hand interaction unhandled");
            require(center.m_8020_(0).m_150930_(Items.f_42416_)&&east.m_8020_(0).m_150930_(Items.f_42415_)&&west.m_8020_(0).m_150930_(Items.f_42415_),"Repeat placement missing");
            // The result taken off the center goes to the player, giving a count of 1. Placing two
            // components leaves 4 - 2 = 2 in the inventory.
            require(player.m_150109_().m_18947_(Items.f_42417_)==1&&player.m_150109_().m_18947_(Items.f_42415_)==2,"Output exchange or consumption incorrect");

            ListTag inventory=player.m_150109_().m_36026_(new ListTag());
            // With the pedestals already filled, repeat must refuse and leave the serialized
            // inventory equal to the snapshot.
            require(!matrix.repeat(player)&&inventory.equals(player.m_150109_().m_36026_(new ListTag())),"Occupied pedestal mutated inventory");
            // Clearing east, west and the whole inventory leaves only the center item from the
            // last placement.
            east.m_6211_();west.m_6211_();player.m_150109_().m_6211_();
            inventory=player.m_150109_().m_36026_(new ListTag());
            // With no components available, repeat must fail without filling either pedestal or
            // changing the inventory.
            require(!matrix.repeat(player)&&east.m_7983_()&&west.m_7983_()&&inventory.equals(player.m_150109_().m_36026_(new ListTag())),"Missing materials partially committed");

            // Exactly two components and no center item are given, so the repeat can only succeed
            // by reusing the matching item still on the center pedestal.
            player.m_150109_().f_35974_.set(2,new ItemStack(Items.f_42415_,2));
            // With branch features off the same repeat must be refused, and turning them back on
            // must then let it through.
            TCConfig.SERVER.branchFeatures.set(false);require(!matrix.repeat(player),"Branch gate bypassed");
            TCConfig.SERVER.branchFeatures.set(true);require(matrix.repeat(player),"Reusable matching center not retained");
        }finally{TCConfig.SERVER.branchFeatures.set(branch);level.m_7465_().m_44024_(recipes);for(BlockSnapshot snapshot:backups)snapshot.restore(true,false);}
    }

    private static void combat(CommandSourceStack source){
        ServerLevel level=source.m_81372_();
        // The two overridden methods return constants, so the outcomes below vary with where the
        // orb sits.
        FakePlayer player=new FakePlayer(level,new GameProfile(UUID.randomUUID(),"TC4Shield")){
            @Override public boolean m_21254_(){return true;}
            @Override public boolean m_6673_(DamageSource damage){return false;}
        };
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class,player,0,"f_8921_");
        // The player stands at (370,200,370) with both rotation values set to 0 and uses the
        // offhand item. The guardian is placed at z=380.
        player.m_6034_(370,200,370);player.m_146922_(0);player.m_146926_(0);
        player.m_8061_(EquipmentSlot.OFFHAND,new ItemStack(Items.f_42740_));player.m_6672_(InteractionHand.OFF_HAND);
        EldritchGuardianEntity guardian=TCEntities.ELDRITCH_GUARDIAN.get().m_20615_(level);guardian.m_6034_(370,200,380);
        EldritchOrbEntity orb=new EldritchOrbEntity(level,guardian);orb.m_6034_(370,201,372);
        DamageSource damage=orb.impactDamage(guardian);
        // The orb's impact damage must lack the first tag and carry the other two.
        require(!damage.m_269533_(DamageTypeTags.f_276146_)&&damage.m_269533_(DamageTypeTags.f_268524_)&&damage.m_269533_(DamageTypeTags.f_268490_),"Projectile damage tags incorrect");
        float health=player.m_21223_();
        // With the orb at z=372, two blocks on the +z side, the hurt call must return false and
        // health must stay the same.
        require(!player.m_6469_(damage,6)&&player.m_21223_()==health,"Forward shield did not block orb");
        orb.m_6034_(370,201,368);
        // Moved to z=368, two blocks on the -z side, the same kind of damage must land and lower
        // health.
        require(player.m_6469_(orb.impactDamage(guardian),6)&&player.m_21223_()<health,"Rear hit must not be blocked");

        EldritchCrabEntity crab=TCEntities.ELDRITCH_CRAB.get().m_20615_(level);
        require(crab.m_7998_(player,true),"Crab failed to mount");
        // The crab is sent to (1,1,1), far from the player at (410,205,420). A render position
        // taken from the crab's own coordinates would therefore fail the check below.
        crab.m_6034_(1,1,1);player.m_6034_(410,205,420);
        Vec3 anchor=crab.ridingRenderPosition(1F);
        // The anchor must match the player's x and z exactly and sit above the player's y of 205.
        require(anchor.f_82479_==410&&anchor.f_82481_==420&&anchor.f_82480_>205,"Rider visual anchor depends on stale crab position");
        // After the crab stops riding, ridingRenderPosition must equal the crab's own position
        // call for the same partial tick.
        crab.m_8127_();require(crab.ridingRenderPosition(1F).equals(crab.m_20318_(1F)),"Unmounted render anchor changed");
        crab.m_146870_();orb.m_146870_();guardian.m_146870_();
    }

    private static void aspects(CommandSourceStack source){
        ServerLevel level=source.m_81372_();int checked=0;
        for(var rule:EntityAspects.resolver().rules()){
            // Only rules whose entity id starts with "thaumcraft:" and whose variant is ANY are
            // checked. Other rules are skipped without counting.
            if(!rule.entity().startsWith("thaumcraft:")||rule.variant()!=EntityAspectRule.Variant.ANY)continue;
            // An id missing from the registry leaves type null, and the next call then throws,
            // which verify reports as a failure.
            EntityType<?> type=ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(rule.entity()));Entity entity=type.m_20615_(level);
            require(entity!=null&&EntityAspects.resolve(entity).isPresent(),"Missing entity aspects: "+rule.entity());entity.m_146870_();checked++;
        }
        // At least 23 qualifying rules must have been checked.
        require(checked>=23,"Incomplete legacy entity table");
        // The slime's resolved amount of the "limus" aspect must be exactly 2.
        ThaumicSlimeEntity slime=TCEntities.THAUMIC_SLIME.get().m_20615_(level);require(EntityAspects.resolve(slime).orElseThrow().aspects().amount(TCAspects.catalog().require("limus"))==2,"Slime amounts differ");slime.m_146870_();
    }

    private static void nodeLoot(CommandSourceStack source,FakePlayer player){
        ServerLevel level=source.m_81372_();BlockPos pos=new BlockPos(340,200,340);level.m_46745_(pos);
        BlockSnapshot before=BlockSnapshot.create(level.m_46472_(),level,pos);
        try{level.m_7731_(pos,TCArcane.SILVERWOOD_NODE_LOG.get().m_49966_(),2);AuraNodeBlockEntity node=(AuraNodeBlockEntity)level.m_7702_(pos);
            // The node is given 20 of "aer" and the PURE type before drops are computed.
            node.configure(new AspectAmounts().add(TCAspects.catalog().require("aer"),20),AuraNodeType.PURE,null,"loot-check",false);
            // Drops are computed for the current block state with the node entity, the player and
            // the given tool, without breaking the block.
            var drops=Block.m_49874_(level.m_8055_(pos),level,pos,node,player,new ItemStack(Items.f_42391_));
            // Essence stack sizes are summed across all drop stacks and must total exactly 3, so
            // both a missing and a doubled essence drop fail.
            require(drops.stream().filter(s->s.m_150930_(TCItems.WISP_ESSENCE.get())).mapToInt(ItemStack::m_41613_).sum()==3,"Tree-felling loot omitted/duplicated node essence");
            require(drops.stream().anyMatch(s->s.m_150930_(TCItems.SILVERWOOD_LOG.get())),"Normal log drop lost");
            // The block is then really destroyed with drops enabled. The item entities within one
            // block of it must again hold 3 essence in total.
            require(level.m_46953_(pos,true,player),"Tree-felling destroy failed");
            var entities=level.m_45976_(ItemEntity.class,new AABB(pos).m_82400_(1));
            require(entities.stream().filter(e->e.m_32055_().m_150930_(TCItems.WISP_ESSENCE.get())).mapToInt(e->e.m_32055_().m_41613_()).sum()==3,"Actual block destruction omitted/duplicated essence");
            // The spawned item entities are removed before the snapshot restores the block.
            entities.forEach(Entity::m_146870_);
        }finally{before.restore(true,false);}
    }

    /**
     * Throws IllegalStateException with the given message when the condition is false, and verify
     * turns that exception into the failure reply.
     */
    private static void require(boolean condition,String message){if(!condition)throw new IllegalStateException(message);}
}
