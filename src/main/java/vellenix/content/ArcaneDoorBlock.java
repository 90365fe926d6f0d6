/*
 * Defines a two-block door whose lower half holds the OwnedDeviceBlockEntity that every permission
 * check and every open or close reads, found from either half through root. On the server, a click
 * toggles both halves only when that stored access lets the player's name use it; otherwise the
 * player gets a message and a fail sound. A neighbour update from an arcane pressure plate opens
 * or closes the door only when a plate with matching access sits beside the updated half. Any
 * other update only checks that the partner half is still present. The wardedStone setting makes
 * m_5880_ return 0, and entities and explosions are refused.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.config.TCConfig;

public class ArcaneDoorBlock extends DoorBlock implements EntityBlock {
    public ArcaneDoorBlock() {
        super(Properties.m_284310_().m_60913_(15F,999F).m_60918_(SoundType.f_56743_)
            .m_60955_().m_278166_(PushReaction.BLOCK), BlockSetType.f_271132_);
    }
    /**
     * Each half gets its own OwnedDeviceBlockEntity, but use and plate checks only consult the one
     * at root.
     */
    @Override public BlockEntity m_142194_(BlockPos p, BlockState s){return new OwnedDeviceBlockEntity(p, s);}
    /**
     * The upper half maps to the block below and the lower half maps to itself: a lower half at
     * y=64 and its upper half at y=65 both give y=64.
     */
    public static BlockPos root(BlockState s,BlockPos p){return s.m_61143_(f_52730_)==DoubleBlockHalf.UPPER?p.m_7495_():p;}
    @Override public float m_5880_(BlockState s,Player p,BlockGetter l,BlockPos pos){
        return TCConfig.SERVER.wardedStone.get()?0:super.m_5880_(s,p,l,pos);
    }
    /**
     * Returns true for every state and position instead of running the DoorBlock check.
     */
    @Override public boolean m_7898_(BlockState s,LevelReader l,BlockPos p){return true;}
    /**
     * Returns the state unchanged, so this path never alters either half; pairing of halves is
     * checked in m_6861_ instead.
     */
    @Override public BlockState m_7417_(BlockState s,Direction d,BlockState n,LevelAccessor l,BlockPos p,BlockPos q){return s;}
    /**
     * The empty body skips DoorBlock's handling, because ArcaneDoorItem writes both halves itself.
     */
    @Override public void m_6402_(Level l,BlockPos p,BlockState s,LivingEntity u,ItemStack stack){}
    @Override public InteractionResult m_6227_(BlockState s,Level l,BlockPos p,Player u,InteractionHand h,BlockHitResult r){
        // The lookup and the toggle both use root, so a click on either half reads the lower
        // entity and flips both halves to the negation of the clicked half's value.
        if(!l.f_46443_&&l.m_7702_(root(s,p)) instanceof OwnedDeviceBlockEntity d){
            if(d.access().mayUse(u.m_36316_().getName()))changeOpen(l,root(s,p),!s.m_61143_(f_52727_));
            else{u.m_5661_(Component.m_237115_("The door refuses to budge."),false);l.m_5594_(null,p,TCSounds.DOOR_FAIL.get(),SoundSource.BLOCKS,.66F,1);}
        }
        // The result depends only on f_46443_, so it is the same whether the player was allowed or
        // refused.
        return InteractionResult.m_19078_(l.f_46443_);
    }
    /**
     * The empty body skips the superclass behaviour entirely.
     */
    @Override public void m_153165_(Entity e,Level l,BlockState s,BlockPos p,boolean c){}
    /**
     * b must be the lower half; callers pass root or a known lower position.
     */
    static void changeOpen(Level l,BlockPos b,boolean open){
        BlockState lower=l.m_8055_(b),upper=l.m_8055_(b.m_7494_());
        // Returns early unless b is an ArcaneDoorBlock with the same block above and not already
        // in the requested state, so repeated plate updates with the same signal play no extra
        // sound.
        if(!(lower.m_60734_() instanceof ArcaneDoorBlock)||!upper.m_60713_(lower.m_60734_())||lower.m_61143_(f_52727_)==open)return;
        l.m_7731_(b,lower.m_61124_(f_52727_,open),2);l.m_7731_(b.m_7494_(),upper.m_61124_(f_52727_,open),2);
        // Picks one of two sounds at random; the pitch is 0.9 plus a tenth of a random float.
        l.m_5594_(null,b,l.f_46441_.m_188499_()?SoundEvents.f_12627_:SoundEvents.f_12626_,SoundSource.BLOCKS,1,.9F+l.f_46441_.m_188501_()*.1F);
    }
    @Override public void m_6861_(BlockState s,Level l,BlockPos p,Block source,BlockPos src,boolean signal){
        if(l.f_46443_)return;
        BlockPos r=root(s,p);
        // Only an adjacent arcane pressure plate that matches the door's access may open or close it.
        if(source==TCArcane.ARCANE_PRESSURE_PLATE.get()){if(l.m_7702_(r) instanceof OwnedDeviceBlockEntity self){
            // Result is 0 when no matching plate is found, 1 for a matching powered plate and -1
            // for a matching unpowered one, and a powered plate ends the scan. For example, a
            // matching idle plate to the north and a matching pressed plate to the east give -1
            // then 1, so the door opens. The scan covers the neighbours of p, the half that
            // received the update.
            int result=0;
            for(Direction dir:new Direction[]{Direction.NORTH,Direction.SOUTH,Direction.WEST,Direction.EAST}){
                BlockPos pp=p.m_121945_(dir);BlockState pressure=l.m_8055_(pp);
                if(pressure.m_60713_(TCArcane.ARCANE_PRESSURE_PLATE.get())&&l.m_7702_(pp) instanceof OwnedDeviceBlockEntity d&&
                    self.access().matchesPressurePlate(d.access())){result=pressure.m_61143_(ArcanePressurePlateBlock.POWERED)?1:-1;if(result==1)break;}}
            if(result!=0)changeOpen(l,r,result==1);
        }
        // Plate updates return here and never reach the partner checks below.
        return;}
        BlockPos other=s.m_61143_(f_52730_)==DoubleBlockHalf.UPPER?p.m_7495_():p.m_7494_();
        // If the partner position no longer holds this block, m_46961_ is called on this half.
        if(!l.m_8055_(other).m_60713_(this))l.m_46961_(p,true);
        else if(s.m_61143_(f_52730_)==DoubleBlockHalf.UPPER&&source!=this&&source!=Blocks.f_50016_)m_6861_(l.m_8055_(r),l,r,source,src,signal);
    }
    @Override public boolean canEntityDestroy(BlockState s,BlockGetter l,BlockPos p,Entity e){return false;}
    @Override public boolean m_6903_(Explosion e){return false;}
    @Override public void onBlockExploded(BlockState s,Level l,BlockPos p,Explosion e){}
}
