/*
 * Carries up to 32 browser recipes from server to client, tagged with a request id, a catalog flag
 * and a last flag. encode writes the header and then, for each recipe, three strings, the nested
 * input lists, the output stack, two aspect maps and three trailing values. decode reads the same
 * fields in the same order, so a change on one side must be mirrored on the other. Each collection
 * size is bounded through count before anything is allocated.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import vellenix.research.BrowserRecipe;

public record BrowserRecipesPacket(int request, boolean catalog, boolean last, List<BrowserRecipe> recipes) {
    /**
     * The list is copied before the size check, so the record never keeps the caller's list; more
     * than 32 recipes fails both when sending and in decode.
     */
    public BrowserRecipesPacket { recipes = List.copyOf(recipes); if (recipes.size()>32) throw new IllegalArgumentException("Too many recipes"); }
    public void encode(FriendlyByteBuf b) {
        b.m_130130_(request); b.writeBoolean(catalog); b.writeBoolean(last); b.m_130130_(recipes.size());
        for (BrowserRecipe r : recipes) {
            // The string limits 32, 512 and 256 are the same ones decode passes when reading kind,
            // id and research back.
            b.m_130072_(r.kind(),32); b.m_130072_(r.id(),512); b.m_130072_(r.research(),256); b.m_130130_(r.inputs().size());
            // The outer size is written first, then for each inner list its size and its stacks;
            // decode caps these at 4096 and 16384.
            for (List<ItemStack> v : r.inputs()) { b.m_130130_(v.size()); for (ItemStack s : v) b.m_130055_(s); }
            b.m_130055_(r.output()); write(b,r.aspectInputs()); write(b,r.aspectOutputs()); b.m_130130_(r.instability()); b.m_130130_(r.xp()); b.writeBoolean(r.dynamic());
        }
    }
    /**
     * Entries go out in the map's iteration order, and read rebuilds them into a LinkedHashMap, so
     * that order is kept on the client.
     */
    private static void write(FriendlyByteBuf b,Map<String,Integer> values){ b.m_130130_(values.size()); values.forEach((k,v)->{b.m_130072_(k,64);b.m_130130_(v);}); }
    // Reads a collection size and rejects negative or oversized values
    private static int count(FriendlyByteBuf b,int max){int n=b.m_130242_();if(n<0||n>max)throw new IllegalArgumentException("Invalid browser collection size");return n;}
    /**
     * At most 256 entries are read; a repeated key overwrites the earlier value, so the map can be
     * smaller than the count.
     */
    private static Map<String,Integer> read(FriendlyByteBuf b){LinkedHashMap<String,Integer>m=new LinkedHashMap<>();int n=count(b,256);for(int i=0;i<n;i++){String k=b.m_130136_(64);int v=b.m_130242_();if(v<0)throw new IllegalArgumentException("Negative aspect quantity");m.put(k,v);}return m;}
    /**
     * Constructor arguments are evaluated left to right, which keeps the inline reads of output,
     * both aspect maps, instability, xp and dynamic in encode order.
     */
    public static BrowserRecipesPacket decode(FriendlyByteBuf b){int id=b.m_130242_();boolean c=b.readBoolean(),last=b.readBoolean();int r=count(b,32);ArrayList<BrowserRecipe>v=new ArrayList<>(); for(int i=0;i<r;i++){String kind=b.m_130136_(32),id2=b.m_130136_(512),res=b.m_130136_(256);ArrayList<List<ItemStack>>in=new ArrayList<>(); int m=count(b,4096); for(int j=0;j<m;j++){int n=count(b,16384);ArrayList<ItemStack>vv=new ArrayList<>();for(int k=0;k<n;k++)vv.add(b.m_130267_());in.add(vv);}v.add(new BrowserRecipe(kind,id2,res,in,b.m_130267_(),read(b),read(b),b.m_130242_(),b.m_130242_(),b.readBoolean()));} return new BrowserRecipesPacket(id,c,last,v);} 
}
