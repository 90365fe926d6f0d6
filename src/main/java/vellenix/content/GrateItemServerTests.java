/*
 * A game test checking that a metal grate's output becomes one GrateItemEntity with an unchanged
 * count. It also checks that the entity survives an NBT round trip, drops through a closed grate
 * onto a floor and has f_19794_ cleared afterwards. The four-block column is cleared first and
 * restored whatever the outcome.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class GrateItemServerTests {
    @GameTest(template="wand_test_empty")
    public static void grateOutputPassesClosedGrateAndRestoresCollision(GameTestHelper test) {
        // The relative position (3,4,3) is turned into a world position by m_177449_.
        ServerLevel level=test.m_177100_(); BlockPos pos=test.m_177449_(new BlockPos(3,4,3));
        // The LinkedHashMap keeps the column's original states in insertion order for the restore.
        LinkedHashMap<BlockPos,BlockState> originals=new LinkedHashMap<>(); GrateItemEntity item=null;
        // Records each original state, then sets pos-2 through pos+1 with flag 3.
        for(int y=-2;y<=1;y++){ BlockPos p=pos.m_7918_(0,y,0); originals.put(p,level.m_8055_(p)); level.m_7731_(p,Blocks.f_50016_.m_49966_(),3); }
        try{
            // Floor block two below the grate; its top face is at pos-1, the lower bound asserted
            // later.
            level.m_7731_(pos.m_6625_(2),Blocks.f_50069_.m_49966_(),3);
            level.m_7731_(pos,TCArcane.METAL_GRATE.get().m_49966_(),3);
            MetalGrateBlockEntity tile=(MetalGrateBlockEntity)level.m_7702_(pos); ItemStack input=new ItemStack(Items.f_42415_,3);
            // Setting slot 0 of the grate tile is expected to spawn the output, found by searching
            // the grate's box grown by 1.
            tile.m_6836_(0,input); List<GrateItemEntity>spawned=level.m_45976_(GrateItemEntity.class,new AABB(pos).m_82400_(1));
            test.m_246336_(spawned.size()==1&&input.m_41613_()==3,"Actual tile output creates one dedicated entity without modifying the caller's stack");
            // Velocity y must be exactly -0.1 right after spawning.
            item=spawned.get(0); test.m_246336_(item.m_20184_().f_82480_==-0.1&&item.m_32055_().m_41613_()==3,"Output keeps original downward velocity and count");
            CompoundTag saved=new CompoundTag(); item.m_20223_(saved);
            // Loading the saved tag through EntityType must give back the subtype holding all 3
            // items.
            Entity loaded=EntityType.m_20645_(saved,level,e->e); test.m_246336_(loaded instanceof GrateItemEntity&&((GrateItemEntity)loaded).m_32055_().m_41613_()==3,"Registered subtype and inventory survive entity NBT round trip");
            // Closes the grate through its CLOSED property and puts the item 0.82 up, inside the
            // grate block.
            level.m_7731_(pos,level.m_8055_(pos).m_61124_((Property)MetalGrateBlock.CLOSED,true),3); item.m_6034_(pos.m_123341_()+0.5,pos.m_123342_()+.82,pos.m_123343_()+0.5);
            // Calls m_8119_ 25 times directly instead of waiting for game ticks.
            for(int i=0;i<25;i++) item.m_8119_();
            // The item must end below the grate, not below the floor top, and report m_20096_.
            test.m_246336_(item.m_20186_()<pos.m_123342_()&&item.m_20186_()>=pos.m_123342_()-1&&item.m_20096_(),"Output crosses the closed grate then lands on the solid floor below");
            test.m_246336_(!item.f_19794_&&item.m_32055_().m_41613_()==3&&item.m_6084_(),"Collision returns after leaving the grate; the output is neither duplicated nor lost");
        }finally{ if(item!=null)item.m_146870_(); originals.forEach((p,s)->level.m_7731_(p,s,3)); }
        // Reached only when no assertion threw, so the pass log and m_177412_ mark a full success.
        VelleNix.LOGGER.info("Grate item PASS: closed-grate-exit-collision-persistence"); test.m_177412_();
    }
}
