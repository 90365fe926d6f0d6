/*
 * Places the arcane door by hand rather than through the usual BlockItem path. It first validates
 * the clicked face and both target cells on either side. On the server it then takes the facing
 * from the player's rotation and a hinge side from the neighbours, writes both halves, and records
 * the placer as owner in each half's block entity. If any write or owner step fails, it puts the
 * previous states back.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class ArcaneDoorItem extends BlockItem {
    public ArcaneDoorItem(){super(TCArcane.ARCANE_DOOR.get(),new Item.Properties().m_41487_(1));}
    @Override public InteractionResult m_6225_(UseOnContext c){
        Level l=c.m_43725_();Player p=c.m_43723_();BlockPos up=c.m_8083_().m_7494_();
        // up is the cell above the clicked block. The click must be on the top face, the cell
        // above up must lie below m_151558_, and the clicked block must pass m_60783_ for its top
        // face.
        if(p==null||c.m_43719_()!=Direction.UP||up.m_123342_()+1>=l.m_151558_()||!l.m_8055_(up.m_7495_()).m_60783_(l,up.m_7495_(),Direction.UP))return InteractionResult.FAIL;
        // Both door cells must be replaceable and pass the player's m_7966_ and m_36204_ checks;
        // one failure rejects the whole placement.
        for(var expected:List.of(up,up.m_7494_()))if(!l.m_8055_(expected).m_247087_()||!l.m_7966_(p,expected)||!p.m_36204_(expected,Direction.UP,c.m_43722_()))return InteractionResult.FAIL;
        // The client returns SUCCESS after the same checks without writing anything.
        if(l.f_46443_)return InteractionResult.SUCCESS;
        // Yaw 0 gives (0+180)*4/360-0.5 = 1.5 before Mth.m_14107_. The &3 keeps any integer
        // result, including a negative one, within 0..3, so it always indexes the four-entry
        // array.
        int index=Mth.m_14107_((p.m_146908_()+180)*4.0/360.0-.5)&3;
        Direction facing=new Direction[]{Direction.EAST,Direction.SOUTH,Direction.WEST,Direction.NORTH}[index],left=facing.m_122427_();
        // Hinge goes toward the side with a neighbouring door or more solid blocks.
        int solidLeft=0,solidRight=0;boolean doorLeft=false,doorRight=false;
        for(int y=0;y<2;y++){
            // lp lies on the side opposite left and rp on the left side, and both are checked at
            // each of the two door heights.
            BlockPos lp=up.m_6630_(y).m_121945_(left.m_122424_()),rp=up.m_6630_(y).m_121945_(left);
            if(l.m_8055_(lp).m_60796_(l,lp))solidLeft++;
            if(l.m_8055_(rp).m_60796_(l,rp))solidRight++;
            doorLeft|=l.m_8055_(lp).m_60713_(m_40614_());doorRight|=l.m_8055_(rp).m_60713_(m_40614_());
        }
        // The hinge is RIGHT when only the lp side has an arcane door, or when the rp side has
        // more solid cells. For example, solidLeft 0 and solidRight 2 give RIGHT, while a tie with
        // no doors gives LEFT.
        BlockState lower=m_40614_().m_49966_().m_61124_(ArcaneDoorBlock.f_52726_,facing)
            .m_61124_(ArcaneDoorBlock.f_52728_,(doorLeft&&!doorRight)||solidRight>solidLeft?DoorHingeSide.RIGHT:DoorHingeSide.LEFT);
        // The previous states are kept so that finally can restore both cells after a failed write
        // or a missing OwnedDeviceBlockEntity. complete is set only after both owners are stored.
        BlockState previousLower=l.m_8055_(up),previousUpper=l.m_8055_(up.m_7494_());boolean complete=false;
        try{
            if(!l.m_7731_(up,lower,18)||!l.m_7731_(up.m_7494_(),lower.m_61124_(ArcaneDoorBlock.f_52730_,DoubleBlockHalf.UPPER),18))return InteractionResult.FAIL;
            for(var target:List.of(up,up.m_7494_()))if(l.m_7702_(target) instanceof OwnedDeviceBlockEntity owned){owned.access().setOwner(p.m_36316_().getName());owned.changed();}
            else return InteractionResult.FAIL;
            complete=true;
        }finally{if(!complete){l.m_7731_(up,previousLower,18);l.m_7731_(up.m_7494_(),previousUpper,18);}}
        l.m_46672_(up,m_40614_());l.m_46672_(up.m_7494_(),m_40614_());
        // The stack shrinks by one unless m_7500_ is true.
        if(!p.m_7500_())c.m_43722_().m_41774_(1);return InteractionResult.CONSUME;
    }
}
