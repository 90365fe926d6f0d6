/*
 * A movement goal that walks a golem back toward the centre of its home block when work is enabled
 * and it has not arrived. A path that cannot be started sets a retry delay that grows by 5 up to
 * 50 and goes back to 5 after a success. If the golem's block has not changed after 20 ticks, it
 * steps to a random nearby spot instead.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class GolemReturnHomeGoal extends Goal {
    private final GolemWorkHost golem;private int retryDelay,retryStep=5,ticks;private BlockPos previous;private Vec3 destination;
    public GolemReturnHomeGoal(GolemWorkHost golem){this.golem=golem;m_7021_(EnumSet.of(Flag.MOVE,Flag.LOOK));}
    @Override public boolean m_183429_(){return true;}
    private double distance(){return golem.mob().m_20182_().m_82557_(Vec3.m_82512_(golem.home()));}
    /**
     * Arrived means a squared distance under 3. A golem with an ESSENTIA core also needs some
     * essentia, or needs its home inventory within 6.
     */
    private boolean arrived(){return distance()<3&&(golem.configuration().core()!=GolemCoreType.ESSENTIA||golem.essentiaAmount()>0||GolemWorkRange.reaches(golem,golem.homeInventory(),6));}
    /**
     * retryDelay counts down only while this check is polled, and the goal cannot start until it
     * reaches zero.
     */
    @Override public boolean m_8036_(){if(!golem.workEnabled())return false;if(retryDelay>0)retryDelay--;if(retryDelay>0||arrived())return false;destination=Vec3.m_82512_(golem.home());return true;}
    @Override public boolean m_8045_(){return golem.workEnabled()&&retryDelay<=0&&ticks>0&&!golem.mob().m_21573_().m_26571_()&&!arrived();}
    @Override public void m_8056_(){ticks=20;previous=golem.mob().m_20183_();move(destination);} private void move(Vec3 v){Path p=golem.mob().m_21573_().m_7864_(BlockPos.m_274446_(v),0);if(!golem.mob().m_21573_().m_26536_(p,golem.navigationSpeed())){retryDelay=retryStep;if(retryStep<50)retryStep+=5;}else retryStep=5;}
    /**
     * When the random spot is null, or the golem has moved, ticks stays at 0 and the continue
     * check ends the goal. The 0.5 offset aims the move at the block centre.
     */
    @Override public void m_8037_(){if(--ticks==0&&previous.equals(golem.mob().m_20183_())){Vec3 v=DefaultRandomPos.m_148403_(golem.mob(),2,1);if(v!=null){ticks=20;move(v.m_82520_(.5,.5,.5));}}}
}
