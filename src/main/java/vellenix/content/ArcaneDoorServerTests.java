/*
 * Runs two server game tests on an empty template. Each places a real door by calling the item's
 * placement method through place, then asserts on the results. The first covers key binding
 * against the lower half, master-key delegation that survives a save and load, and recovery with
 * the warded setting forced on. The second covers click permissions on either half, the refusal of
 * ordinary neighbour updates, and pressure-plate control that depends on matching access and the
 * plate's powered value. Both end by calling m_177412_ and logging the test name.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

/**
 * The tests are registered under the "thaumcraft" namespace, and prefixing is turned off so
 * template names such as wand_test_empty are used as written.
 */
@GameTestHolder("thaumcraft") @PrefixGameTestTemplate(false)
public class ArcaneDoorServerTests {
    /**
     * Builds a click on the top face at the centre of pos, which is the only face ArcaneDoorItem
     * accepts.
     */
    private static UseOnContext context(Player player,BlockPos pos){
        return new UseOnContext(player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(pos),Direction.UP,pos,false));
    }

    /**
     * Returns lower, the position m_177449_ gives for (3,2,3); the door is placed by clicking the
     * block beneath it.
     */
    private static BlockPos place(GameTestHelper test,Player player){
        BlockPos lower=test.m_177449_(new BlockPos(3,2,3));ServerLevel level=test.m_177100_();
        // A Blocks.f_50069_ state goes under lower so that the item's check on the clicked block
        // has a real block to test.
        level.m_7731_(lower.m_7495_(), Blocks.f_50069_.m_49966_(), 18);
        player.m_146922_(0);player.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(TCItems.ARCANE_DOOR.get()));
        // The item's placement result must pass m_19077_, and both halves must then hold owned
        // block entities.
        test.m_246336_(TCItems.ARCANE_DOOR.get().m_6225_(context(player,lower.m_7495_())).m_19077_(),"Real item places door");
        test.m_246336_(level.m_7702_(lower) instanceof OwnedDeviceBlockEntity&&level.m_7702_(lower.m_7494_()) instanceof OwnedDeviceBlockEntity,
            "Both halves have persistent ownership");
        return lower;
    }

    @GameTest(template="wand_test_empty")
    public static void doorKeysBindUpperDelegateAndRecoverOnce(GameTestHelper test){
        ServerLevel level=test.m_177100_();FakePlayer player=new FakePlayer(test.m_177100_(),new GameProfile(UUID.randomUUID(),"WardTest"));
        BlockPos lower=place(test,player);
        OwnedDeviceBlockEntity ownerLower=(OwnedDeviceBlockEntity)level.m_7702_(lower),ownerUpper=(OwnedDeviceBlockEntity)level.m_7702_(lower.m_7494_());
        String owner=player.m_36316_().getName();test.m_246336_(ownerLower.access().ownedBy(owner)&&ownerUpper.access().ownedBy(owner),"Both owners are the placer");

        // A stack of two keys is used on the upper half. Afterwards the inventory is searched for
        // a key stack that carries a tag, and that stack is copied as normal.
        ItemStack key=new ItemStack(TCItems.GOLD_KEY.get(),2);player.m_21008_(InteractionHand.MAIN_HAND,key);
        key.m_41720_().onItemUseFirst(key,context(player,lower.m_7494_()));
        ItemStack normal=ItemStack.f_41583_;for(ItemStack stack:player.m_150109_().f_35974_)if(stack.m_150930_(TCItems.GOLD_KEY.get())&&stack.m_41782_())normal=stack.m_41777_();
        // The binding must name lower, not the clicked upper position.
        test.m_246336_(!normal.m_41619_()&&ArcaneKeyItem.matches(normal,level,lower,true)&&!ArcaneKeyItem.matches(normal,level,lower.m_7494_(),true),
            "Upper interaction binds the lower position");
        // A copy with a different "dimension" must not match, and the original must not match when
        // the last argument to matches is false.
        ItemStack migrated=normal.m_41777_();migrated.m_41784_().m_128359_("dimension","minecraft:the_nether");
        test.m_246336_(!ArcaneKeyItem.matches(migrated,level,lower,true)&&!ArcaneKeyItem.matches(normal,level,lower,false),
            "Dimension and device type are part of the binding");

        // Ownership moves to another name on both halves before the bound key is used again on the
        // upper half.
        ownerLower.access().setOwner("OtherOwner");ownerUpper.access().setOwner("OtherOwner");player.m_21008_(InteractionHand.MAIN_HAND,normal);
        normal.m_41720_().onItemUseFirst(normal,context(player,lower.m_7494_()));
        // The key must grant configuration on both halves without making the player the owner.
        test.m_246336_(ownerLower.access().mayConfigure(owner)&&ownerUpper.access().mayConfigure(owner)&&!ownerLower.access().ownedBy(owner),
            "Master key delegates both halves without transferring ownership");
        // Round-trips the lower entity's tag through m_187480_ and m_142466_; afterwards binding
        // must be allowed with false and refused with true.
        CompoundTag reopened=ownerLower.m_187480_();ownerLower.m_142466_(reopened);
        test.m_246336_(ownerLower.access().mayBindKey(owner,false)&&!ownerLower.access().mayBindKey(owner,true),"Reload preserves normal-key delegation only");

        ItemStack wand=TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD,WandParts.Cap.IRON,false,false);
        // The original wardedStone value is restored in finally, so a failed assertion cannot
        // leave it on for other tests.
        player.m_21008_(InteractionHand.MAIN_HAND,wand);boolean originalWarded=TCConfig.SERVER.wardedStone.get();
        try{TCConfig.SERVER.wardedStone.set(true);
            // While the player only has delegated rights, recovery must return PASS.
            test.m_246336_(OwnedDeviceRecovery.recover(context(player,lower.m_7494_()))==InteractionResult.PASS,"Master authority does not allow recovery");
            ownerLower.access().setOwner(owner);ownerUpper.access().setOwner(owner);
            // Once ownership is restored, recovery through the upper half must leave both
            // positions passing m_46859_.
            test.m_246336_(OwnedDeviceRecovery.recover(context(player,lower.m_7494_())).m_19077_()&&level.m_46859_(lower)&&level.m_46859_(lower.m_7494_()),
                "Owner recovers both halves through upper half");
            // Sums the door items among item entities within one block of lower's box; the total
            // must be 1, not one per half.
            int door=level.m_45976_(ItemEntity.class,new AABB(lower).m_82400_(1)).stream()
                .filter(e->e.m_32055_().m_150930_(TCItems.ARCANE_DOOR.get())).mapToInt(e->e.m_32055_().m_41613_()).sum();
            test.m_246336_(door==1,"A two-block door returns exactly one item");
        }finally{TCConfig.SERVER.wardedStone.set(originalWarded);}
        test.m_177412_();LogUtils.getLogger().info("Owned device test passed: doorKeysBindUpperDelegateAndRecoverOnce");
    }

    @GameTest(template="wand_test_empty")
    public static void doorUsesPermissionsAndOnlyMatchingPressurePlate(GameTestHelper test){
        ServerLevel level=test.m_177100_();FakePlayer player=new FakePlayer(test.m_177100_(),new GameProfile(UUID.randomUUID(),"WardTest"));
        BlockPos lower=place(test,player);ArcaneDoorBlock door=TCArcane.ARCANE_DOOR.get();
        // Only the lower entity gets the owner "Owner", so the later checks show that clicks read
        // root rather than the clicked half.
        OwnedDeviceBlockEntity owner=(OwnedDeviceBlockEntity)level.m_7702_(lower);owner.access().setOwner("Owner");
        BlockHitResult hit=new BlockHitResult(Vec3.m_82512_(lower),Direction.NORTH,lower,false);
        // Without a grant, a click on the lower half must leave the door closed.
        door.m_6227_(level.m_8055_(lower),level,lower,player,InteractionHand.MAIN_HAND,hit);
        test.m_246336_(!level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_),"Unauthorized click fails");
        owner.access().grant(player.m_36316_().getName(),false);
        // After grant, a click on the upper half with the upper state must open both halves.
        door.m_6227_(level.m_8055_(lower.m_7494_()),level,lower.m_7494_(),player,InteractionHand.MAIN_HAND,hit);
        test.m_246336_(level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_)&&level.m_8055_(lower.m_7494_()).m_61143_(ArcaneDoorBlock.f_52727_),"Authorized upper click opens both halves");

        // The door is closed directly, then updated from Blocks.f_50330_. That source takes the
        // partner-check path, so nothing toggles.
        ArcaneDoorBlock.changeOpen(level,lower,false);level.m_7731_(lower.m_122029_(),Blocks.f_50330_.m_49966_(),3);
        door.m_6861_(level.m_8055_(lower),level,lower,Blocks.f_50330_,lower.m_122029_(),false);
        test.m_246336_(!level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_),"Ordinary redstone cannot open the door");
        // The plate is placed powered and owned by Stranger, so matchesPressurePlate rejects it
        // and the door stays shut.
        BlockPos plate=lower.m_122012_();ArcanePressurePlateBlock plateType=TCArcane.ARCANE_PRESSURE_PLATE.get();level.m_7731_(plate,plateType.m_49966_().m_61124_(ArcanePressurePlateBlock.POWERED,true),18);
        OwnedDeviceAccess plateAccess=((OwnedDeviceBlockEntity)level.m_7702_(plate)).access();plateAccess.setOwner("Stranger");
        door.m_6861_(level.m_8055_(lower),level,lower,plateType,plate,false);
        test.m_246336_(!level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_),"An unrelated plate cannot open the door");
        // Giving the plate the same owner name makes it match, so its powered value yields 1 and
        // the door opens.
        plateAccess.setOwner("Owner");door.m_6861_(level.m_8055_(lower),level,lower,plateType,plate,false);
        test.m_246336_(level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_),"Matching pressed plate opens door");
        // Resetting the plate to its default state and updating again must close the door, which
        // happens only when the matching plate reads unpowered.
        level.m_7731_(plate,plateType.m_49966_(),18);door.m_6861_(level.m_8055_(lower),level,lower,plateType,plate,false);
        test.m_246336_(!level.m_8055_(lower).m_61143_(ArcaneDoorBlock.f_52727_),"Matching idle plate closes door");
        // After m_7471_ removes the support cell, both halves must remain, because the block's own
        // neighbour handling only reacts to a missing partner half.
        level.m_7471_(lower.m_7495_(),false);
        test.m_246336_(level.m_8055_(lower).m_60713_(door)&&level.m_8055_(lower.m_7494_()).m_60713_(door),"Legacy door survives loss of its initial support");
        test.m_177412_();LogUtils.getLogger().info("Owned device test passed: doorUsesPermissionsAndOnlyMatchingPressurePlate");
    }
}
