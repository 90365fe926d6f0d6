/*
 * Describes one visual effect for nearby clients: a kind, start and end points, a scale and a
 * seed, sent together with the dimension id. Static helpers each build one kind of packet. Most
 * route through send, which does nothing on a client-side level and reaches clients within 64
 * blocks of start. sonic, nodeZap and elementalBlockBubble send directly with a 32-block radius.
 * Several helpers put other data into scale and seed.
 */
package vellenix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public record FocusEffectPacket(ResourceLocation dimension,FocusEffectPacket.Kind kind,Vec3 start,Vec3 end,float scale,long seed){
 public enum Kind{LIGHTNING,BURST,BLOCK_SPARKLE,BLOCK_ARC,SONIC,MIST_SHORT,MIST_LONG,WARP_EVENT,WARP_RELIEF,ELEMENTAL_BLOCK_BUBBLE,NODE_ZAP}
 /**
  * The order is dimension, kind, start x y z, end x y z, scale, then seed; decode's argument order
  * reads them back the same way.
  */
 public void encode(FriendlyByteBuf b){b.m_130085_(dimension);b.m_130068_(kind);b.writeDouble(start.f_82479_);b.writeDouble(start.f_82480_);b.writeDouble(start.f_82481_);b.writeDouble(end.f_82479_);b.writeDouble(end.f_82480_);b.writeDouble(end.f_82481_);b.writeFloat(scale);b.writeLong(seed);}
 public static FocusEffectPacket decode(FriendlyByteBuf b){return new FocusEffectPacket(b.m_130281_(),b.m_130066_(Kind.class),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),b.readFloat(),b.readLong());}
 public static void lightning(Level l,Entity from,Entity to){send(l,new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.LIGHTNING,from.m_20191_().m_82399_(),to.m_20191_().m_82399_(),.125f,l.f_46441_.m_188505_()));}
 /**
  * Start and end are the same point, and the seed comes from the source entity rather than from
  * the level.
  */
 public static void sonic(Entity source){Level level=source.m_9236_();if(level.f_46443_)return;var p=new FocusEffectPacket(level.m_46472_().m_135782_(),Kind.SONIC,source.m_20182_(),source.m_20182_(),1f,source.m_19879_());TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(source.m_20185_(),source.m_20186_(),source.m_20189_(),32,level.m_46472_())),p);}
 public static void lightning(Level l,Vec3 from,Vec3 to){send(l,new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.LIGHTNING,from,to,.125f,l.f_46441_.m_188505_()));}
 /**
  * Scale is fixed at 1 and seed at 0, and the target area is centered on start.
  */
 public static void nodeZap(Level level,Vec3 start,Vec3 end){if(level.f_46443_)return;TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(start.f_82479_,start.f_82480_,start.f_82481_,32,level.m_46472_())),new FocusEffectPacket(level.m_46472_().m_135782_(),Kind.NODE_ZAP,start,end,1f,0));}
 public static void burst(Level l,Vec3 p,float s){send(l,new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.BURST,p,p,s,l.f_46441_.m_188505_()));}
 /**
  * The seed holds crimson as 1 or 0. The end is the block corner plus 0.5, 1 and 0.5, so a block
  * at 10,64,10 ends at 10.5,65,10.5. The start is raised by half of m_20206_.
  */
 public static void blockArc(Level l,Entity e,BlockPos p,boolean crimson){send(l,new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.BLOCK_ARC,e.m_20182_().m_82520_(0,e.m_20206_()/2,0),Vec3.m_82528_(p).m_82520_(.5,1,.5),.5f,crimson?1:0));}
 /**
  * Sends a single sparkle.
  */
 public static void blockSparkle(Level l,BlockPos p,int color){blockSparkle(l,p,color,1);}
 /**
  * Uses the block's corner as is, without the half-block offset that blockArc applies.
  */
 public static void elementalBlockBubble(Level l,BlockPos p){Vec3 at=Vec3.m_82528_(p);if(!l.f_46443_)TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(at.f_82479_,at.f_82480_,at.f_82481_,32,l.m_46472_())),new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.ELEMENTAL_BLOCK_BUBBLE,at,at,1f,0));}
 // Count travels in the scale field and color in the seed field
 public static void blockSparkle(Level l,BlockPos p,int color,int number){Vec3 at=Vec3.m_82528_(p);send(l,new FocusEffectPacket(l.m_46472_().m_135782_(),Kind.BLOCK_SPARKLE,at,at,number,color));}
 /**
  * The target point uses start, so effects are heard around their first point.
  */
 private static void send(Level l,FocusEffectPacket p){if(!l.f_46443_)TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(()->new PacketDistributor.TargetPoint(p.start.f_82479_,p.start.f_82480_,p.start.f_82481_,64,l.m_46472_())),p);} }
