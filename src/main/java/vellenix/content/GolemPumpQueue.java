/*
 * Hands out liquid source positions for a pump golem, one per call, from a queue stored per home
 * position that lasts between calls. When a queue is empty, rebuild fills it again from a fresh
 * search. Entries that are no longer sources are thrown away as they are reached.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

/** Per-origin queues of connected liquid sources, farthest first, rebuilt once exhausted. */
public class GolemPumpQueue { private record Source(BlockPos pos,float distance){} private static class Frame { final BlockPos pos; int next; Frame(BlockPos pos){this.pos=pos;} } private final Map<BlockPos,ArrayDeque<Source>> queues=new HashMap<>();
 /**
  * Each entry is removed when it is checked, whether or not it is still a source. If the whole
  * queue runs out, home itself is returned when it is a source, otherwise null.
  */
 public BlockPos next(ServerLevel level,BlockPos home,Fluid f,float range){ArrayDeque<Source> q=queues.get(home);if(q==null||q.isEmpty()){q=rebuild(level,home,f,range);queues.put(home,q);}while(!q.isEmpty()){BlockPos p=q.removeFirst().pos();if(GolemLiquidSources.source(level,p,f))return p;}return GolemLiquidSources.source(level,home,f)?home:null;}
 /**
  * A depth-first walk without recursion through connected fluid. Each frame steps its index from 0
  * to 26 over the 3x3x3 neighbourhood; for example, i=5 gives dx=-1, dy=0, dz=1, and i=13 is the
  * centre, which is skipped. Distances are squared, so they are compared with range*range. Sources
  * are sorted farthest first.
  */
 private ArrayDeque<Source> rebuild(ServerLevel level,BlockPos home,Fluid f,float range){final var visited=new HashSet<BlockPos>();final var stack=new ArrayDeque<Frame>();final var out=new ArrayList<Source>();visited.add(home);stack.push(new Frame(home));final float max=range*range;while(!stack.isEmpty()){Frame frame=stack.peek();if(frame.next>=27){stack.pop();continue;}int i=frame.next++;int dx=i/9-1,dy=i/3%3-1,dz=i%3-1;if(dx==0&&dy==0&&dz==0)continue;BlockPos p=frame.pos.m_7918_(dx,dy,dz);float dist=(float)p.m_123331_(home);if(dist>max||!GolemLiquidSources.connected(level,p,f))continue;if(GolemLiquidSources.source(level,p,f))out.add(new Source(p,dist));if(visited.add(p))stack.push(new Frame(p));}out.sort((a,b)->Float.compare(b.distance(),a.distance()));return new ArrayDeque<>(out);}}
