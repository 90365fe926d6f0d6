/*
 * Serves recipe-browser queries on the server, either for the full catalog or for recipes matching
 * up to 32 stacks. handle drops a catalog request within 40 ticks of the player's last accepted
 * one, or an item request within 2 ticks. It also ignores a repeat of the queued job's id and
 * kind, and otherwise queues a Job that replaces any older one for that player. At the end of each
 * server tick, tick takes the first queued player, drains a bounded batch and sends each recipe as
 * its own packet. An empty packet with last set follows when the work is done, and also on ticks
 * that are multiples of 20. Unfinished jobs go to the back of the queue.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;

@Mod.EventBusSubscriber(modid="thaumcraft")
public record BrowserRecipesRequest(int request,boolean catalog,List<ItemStack>stacks) {
  /**
   * Last accepted tick per player, kept apart for catalog and item queries so one kind does not
   * throttle the other.
   */
  private static final Map<ServerPlayer,Integer> LAST_CATALOG=new WeakHashMap<>(),LAST_ITEMS=new WeakHashMap<>();
  /**
   * Insertion-ordered map used as a queue; put replaces an existing entry, so each player has at
   * most one job.
   */
  private record Job(int request,boolean catalog,BrowserRecipes.Catalog work){} private static final LinkedHashMap<ServerPlayer,Job> JOBS=new LinkedHashMap<>();
  public BrowserRecipesRequest{ if(stacks.size()>32)throw new IllegalArgumentException("Too many query stacks"); stacks=List.copyOf(stacks); }
  public void encode(FriendlyByteBuf b){b.m_130130_(request);b.writeBoolean(catalog);b.m_130130_(stacks.size());stacks.forEach(b::m_130055_);}
  /**
   * The count is checked before any stack is read; the constructor checks it again.
   */
  public static BrowserRecipesRequest decode(FriendlyByteBuf b){int r=b.m_130242_();boolean c=b.readBoolean();int n=b.m_130242_();if(n<0||n>32)throw new IllegalArgumentException("Too many query stacks");ArrayList<ItemStack>s=new ArrayList<>();for(int i=0;i<n;i++)s.add(b.m_130267_());return new BrowserRecipesRequest(r,c,s);}
  // Rate-limited per player; a repeat of the running request is ignored
  public void handle(ServerPlayer p){ if(p==null)return; var times=catalog?LAST_CATALOG:LAST_ITEMS; int now=p.f_8924_.m_129921_(); Integer last=times.get(p); if(last!=null&&now-last<(catalog?40:2))return; times.put(p,now); Job active=JOBS.get(p); if(active!=null&&active.request()==request&&active.catalog()==catalog)return; JOBS.put(p,new Job(request,catalog,catalog?BrowserRecipes.catalog(p):BrowserRecipes.items(p,stacks))); }
  // Serves one player per tick; an unfinished job goes back to the end of the queue
  @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){ if(e.phase!=TickEvent.Phase.END||JOBS.isEmpty())return; var it=JOBS.entrySet().iterator();var n=it.next();ServerPlayer p=n.getKey();Job j=n.getValue();it.remove();if(p.m_9232_()||p.m_213877_())return;var rows=j.work().drain(4096,2_000_000L);boolean done=j.work().done();for(BrowserRecipe r:rows)send(p,new BrowserRecipesPacket(j.request(),j.catalog(),false,List.of(r)));if(done||p.f_8924_.m_129921_()%20==0)send(p,new BrowserRecipesPacket(j.request(),j.catalog(),done,List.of())); if(!done)JOBS.put(p,j); }
  /**
   * Drops queued work and all timestamps, so nothing carries over to a later server start in the
   * same process.
   */
  @SubscribeEvent public static void stop(ServerStoppedEvent e){JOBS.clear();LAST_CATALOG.clear();LAST_ITEMS.clear();}
  /**
   * Only the job is removed; the timestamps stay until the weak maps release the player.
   */
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p)JOBS.remove(p);}
  /**
   * Targets that single player on TCNetwork.CHANNEL.
   */
  private static void send(ServerPlayer p,BrowserRecipesPacket x){TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),x);} 
}
