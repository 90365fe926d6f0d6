/*
 * Looks up essentia storage on block entities and moves essentia between them. Callers get a view
 * from at, atInventory or detached, and each call on a view finds the block entity again and
 * passes it through resolve. resolve tries the registered providers in id order, then the built-in
 * kinds, and falls back to a storage that holds nothing. Position-bound views post a Changed event
 * after a real transfer, while detached views run the caller's callback instead.
 */
package thaumcraft.api.aspects;

import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.AdvancedAlchemyBlockEntity;
import vellenix.content.EssentiaReservoirBlockEntity;
import vellenix.content.EssentiaTransport;
import vellenix.content.EssentiaVessel;

public class EssentiaStorageApi
{
    /**
     * Returns the storage a block entity offers on a side, or null so that later providers or the
     * built-in kinds can answer; resolve passes Direction.UP when no side is given.
     */
    @FunctionalInterface public interface Provider { IEssentiaStorage find(BlockEntity e, Direction d); }
    /**
     * The map is sorted by id, so providers are asked in id order and the first non-null answer
     * wins, whatever the registration order was.
     */
    private static final SortedMap<ResourceLocation, Provider> PROVIDERS = new TreeMap<>();

    /**
     * A null id or provider throws NullPointerException, and a repeated id throws and leaves the
     * first provider in place.
     */
    public static synchronized void register(ResourceLocation id, Provider p)
    { if(PROVIDERS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(p)) != null) throw new IllegalArgumentException("Duplicate essentia provider "+id); }

    public static class Changed extends Event { private final BlockEntity e; public Changed(BlockEntity e){ this.e=e; } public BlockEntity entity(){ return e; } }
    /**
     * An entity with no level posts nothing; otherwise the event is posted only when a flag on
     * that level is false.
     */
    public static void changed(BlockEntity e){ if(e.m_58904_()!=null&&!e.m_58904_().f_46443_) MinecraftForge.EVENT_BUS.post(new Changed(e)); }
    /**
     * The side must not be null; it limits access to the faces that an EssentiaTransport block
     * reports as connectable and open in that direction.
     */
    public static IEssentiaStorage at(ServerLevel level, BlockPos pos, Direction side){ return new Handle(level,pos.m_7949_(),Objects.requireNonNull(side)); }
    /**
     * A null side skips every face check in input and output, and also lets a multiblock part
     * reach its controller's process.
     */
    public static IEssentiaStorage atInventory(ServerLevel level, BlockPos pos){ return new Handle(level,pos.m_7949_(),null); }
    public static IEssentiaStorage empty(){ return EMPTY; }

    // True when a registered provider or one of the built-in storage kinds can serve this block entity.
    public static boolean supports(BlockEntity e, Direction d){ if(e==null||e.m_58901_())return false; for(var p:PROVIDERS.values()) if(p.find(e,d)!=null)return true; return e instanceof IEssentiaStorage||e instanceof EssentiaVessel||e instanceof IAspectContainer||e instanceof EssentiaReservoirBlockEntity; }

    /**
     * Each call builds a fresh empty contents and reports zero for capacity, insert and extract,
     * so callers need no null checks.
     */
    private static final IEssentiaStorage EMPTY=new IEssentiaStorage(){ public AspectAmounts contents(){return new AspectAmounts();} public int capacity(Aspect a){return 0;} public int insert(Aspect a,int m,boolean s){return 0;} public int extract(Aspect a,int m,boolean s){return 0;} };

    // Storage view that resolves the owner anew on every call and reports real transfers through the callback.
    public static IEssentiaStorage detached(Supplier<BlockEntity> owner,Runnable changed){ Objects.requireNonNull(owner); Objects.requireNonNull(changed); return new IEssentiaStorage(){ public AspectAmounts contents(){return resolve(owner.get(),null).contents().copy();} public int capacity(Aspect a){return Math.max(0,resolve(owner.get(),null).capacity(Objects.requireNonNull(a)));} public int insert(Aspect a,int m,boolean s){return move(a,m,s,true);} public int extract(Aspect a,int m,boolean s){return move(a,m,s,false);} private int move(Aspect a,int m,boolean s,boolean in){ Objects.requireNonNull(a); if(m<0)throw new IllegalArgumentException("Negative essentia"); if(m==0)return 0; int n=in?resolve(owner.get(),null).insert(a,m,s):resolve(owner.get(),null).extract(a,m,s); if(n<0||n>m)throw new IllegalStateException("Invalid storage transfer result"); if(n>0&&!s)changed.run(); return n; } }; }

    /**
     * A null entity, or one whose own check is true, gets EMPTY, and after that come the providers
     * and the entity itself as IEssentiaStorage. A reservoir shares one limit of 256 across all
     * aspects: with 250 stored, inserting 10 reports 6, and a real insert subtracts whatever
     * addToContainer hands back. With no side, an alchemy part routes to its controller's process
     * and only extracts; a part without a controller gets EMPTY. The reservoir is checked before
     * vessels and containers.
     */
    private static IEssentiaStorage resolve(BlockEntity e,Direction d){ if(e==null||e.m_58901_())return EMPTY; for(var p:PROVIDERS.values()){ var s=p.find(e,d==null?Direction.UP:d); if(s!=null)return s; } if(e instanceof IEssentiaStorage s)return s; if(e instanceof EssentiaReservoirBlockEntity r)return new IEssentiaStorage(){ public AspectAmounts contents(){return output(e,d)?r.revealedAspects():new AspectAmounts();} public int capacity(Aspect a){return input(e,d)?r.revealedAspects().amount(a)+Math.max(0,256-r.amount()):0;} public int insert(Aspect a,int m,boolean s){ if(!input(e,d))return 0; int ok=Math.min(m,Math.max(0,256-r.amount())); return s?ok:ok-r.addToContainer(a,ok);} public int extract(Aspect a,int m,boolean s){ if(!output(e,d))return 0; int ok=Math.min(m,r.revealedAspects().amount(a)); return s?ok:(r.takeFromContainer(a,ok)?ok:0);} }; if(d==null&&e instanceof AdvancedAlchemyBlockEntity alch){AdvancedAlchemyBlockEntity core=alch.controller(); return core==null?EMPTY:new IEssentiaStorage(){public AspectAmounts contents(){return core.process().contents();}public int capacity(Aspect a){return 0;}public int insert(Aspect a,int m,boolean s){return 0;}public int extract(Aspect a,int m,boolean s){int n=Math.min(m,core.process().amount(a));return s?n:(core.process().take(a,n,core)?n:0);}};} if(e instanceof EssentiaVessel v)return vessel(e,v,d); if(e instanceof IAspectContainer c)return container(e,c,d); return EMPTY; }
    /**
     * No side, or an entity that is not an EssentiaTransport, passes; otherwise the face must be
     * connectable and allow that direction.
     */
    private static boolean input(BlockEntity e,Direction d){return d==null||!(e instanceof EssentiaTransport t)||(t.connectable(d)&&t.canInput(d));} private static boolean output(BlockEntity e,Direction d){return d==null||!(e instanceof EssentiaTransport t)||(t.connectable(d)&&t.canOutput(d));}
    // Position-bound storage; a null side means access without face restrictions.
    private record Handle(ServerLevel level,BlockPos pos,Direction side) implements IEssentiaStorage{private BlockEntity e(){if(!level.m_7654_().m_18695_())throw new IllegalStateException("Server thread only");return level.m_46805_(pos)?level.m_7702_(pos):null;}private IEssentiaStorage r(BlockEntity e){return resolve(e,side);}public AspectAmounts contents(){return r(e()).contents().copy();}public int capacity(Aspect a){Objects.requireNonNull(a);return Math.max(0,r(e()).capacity(a));}public int insert(Aspect a,int m,boolean s){return move(a,m,s,true);}public int extract(Aspect a,int m,boolean s){return move(a,m,s,false);}private int move(Aspect a,int m,boolean s,boolean in){Objects.requireNonNull(a);if(m<0)throw new IllegalArgumentException("Negative essentia");if(m==0)return 0;BlockEntity e=e();IEssentiaStorage h=r(e);int n=in?h.insert(a,m,s):h.extract(a,m,s);if(n<0||n>m)throw new IllegalStateException("Invalid storage transfer result");if(n>0&&!s&&e!=null){e.m_6596_();changed(e);}return n;}}

    /**
     * Insert is refused while the vessel holds a different aspect, and room is capacity minus
     * amount, so with capacity 64 and 60 stored a request of 10 becomes 4. Extract needs the
     * vessel's current aspect.
     */
    private static IEssentiaStorage vessel(BlockEntity owner,EssentiaVessel vessel,Direction side){return new IEssentiaStorage(){public AspectAmounts contents(){return output(owner,side)&&vessel.aspect()!=null?new AspectAmounts().add(vessel.aspect(),Math.max(0,vessel.amount())):new AspectAmounts();}public int capacity(Aspect a){return input(owner,side)&&vessel.accepts(a)?Math.max(0,vessel.capacity()):0;}public int insert(Aspect a,int m,boolean s){if(!input(owner,side)||!vessel.accepts(a)||vessel.amount()>0&&!a.equals(vessel.aspect()))return 0;int n=Math.min(m,Math.max(0,vessel.capacity()-vessel.amount()));return s?n:n-vessel.addToContainer(a,n);}public int extract(Aspect a,int m,boolean s){if(!output(owner,side)||!a.equals(vessel.aspect()))return 0;int n=Math.min(m,Math.max(0,vessel.amount()));return s?n:(vessel.takeFromContainer(a,n)?n:0);}};}
    /**
     * Room is counted per aspect as capacity(a) minus the stored amount of a. A real insert
     * reports n minus the leftover from addToContainer, and a real extract reports n only when
     * takeFromContainer succeeds, else 0.
     */
    private static IEssentiaStorage container(BlockEntity owner,IAspectContainer c,Direction side){return new IEssentiaStorage(){public AspectAmounts contents(){return output(owner,side)?c.getAspects().unwrap():new AspectAmounts();}public int capacity(Aspect a){return input(owner,side)&&c.accepts(a)?Math.max(0,c.capacity(a)):0;}public int insert(Aspect a,int m,boolean s){if(!input(owner,side)||!c.accepts(a))return 0;int n=Math.min(m,Math.max(0,c.capacity(a)-c.getAspects().unwrap().amount(a)));return s?n:n-c.addToContainer(a,n);}public int extract(Aspect a,int m,boolean s){if(!output(owner,side))return 0;int n=Math.min(m,Math.max(0,c.getAspects().unwrap().amount(a)));return s?n:(c.takeFromContainer(a,n)?n:0);}};}
    // Moves up to amount from source to destination; whatever the destination rejects is put back into the source where possible.
    public record Transfer(int inserted,int returnedToSource,int remainder){}
    /**
     * Simulations plan the move first: a source holding 10, a destination with room for 6 and a
     * request of 8 give planned 6. If the real insert then accepts only 4, the 2 rejected go back
     * into the source, and any part the source refuses is counted in remainder. The same storage
     * on both sides moves nothing.
     */
    public static Transfer transfer(IEssentiaStorage source,IEssentiaStorage dest,Aspect aspect,int amount){if(amount<0)throw new IllegalArgumentException("Negative transfer");if(source==dest||source.equals(dest))return new Transfer(0,0,0);int planned=Math.min(source.extract(aspect,amount,true),dest.insert(aspect,amount,true));int taken=source.extract(aspect,planned,false);int inserted=dest.insert(aspect,taken,false),rejected=taken-inserted,returned=rejected==0?0:source.insert(aspect,rejected,false);return new Transfer(inserted,returned,rejected-returned);} private EssentiaStorageApi(){}
}
