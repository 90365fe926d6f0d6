/*
 * Holds the rod and cap definitions that wands are built from. Each kind is read once from addon
 * JSON rows when its class first loads and kept in an unmodifiable map keyed by tag, in load
 * order. Constructors check every row and throw on bad or duplicate data, so a broken definition
 * fails class loading. The static lookups at the bottom read a wand's rod, cap and sceptre flag
 * from its NBT, falling back to wood and iron.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import vellenix.data.AddonDefinitions;

import thaumcraft.api.wands.WandAttributes;

public class WandParts {
    public static class Rod {
        /**
         * REGISTRY must stay declared above the named constants: static fields initialize in
         * order, and each require call reads this map.
         */
        private static final Map<String, Rod> REGISTRY = load();
        public static final Rod WOOD=require("wood"),GREATWOOD=require("greatwood"),OBSIDIAN=require("obsidian"),BLAZE=require("blaze"),ICE=require("ice"),QUARTZ=require("quartz"),BONE=require("bone"),REED=require("reed"),SILVERWOOD=require("silverwood");
        public static final Rod GREATWOOD_STAFF=require("greatwood_staff"),OBSIDIAN_STAFF=require("obsidian_staff"),BLAZE_STAFF=require("blaze_staff"),ICE_STAFF=require("ice_staff"),QUARTZ_STAFF=require("quartz_staff"),BONE_STAFF=require("bone_staff"),REED_STAFF=require("reed_staff"),SILVERWOOD_STAFF=require("silverwood_staff"),PRIMAL_STAFF=require("primal_staff");
        public final String tag, item, regenerates;
        private final String texture, research;
        public final int metadata, craftCost, capacity, regenerationInterval;
        private final boolean staff, runes, glowing;
        public final boolean regenerateAll, rechargeable;
        /**
         * Only tag, capacity and texture are required. Absent fields default to metadata -1,
         * craftCost 1, research ROD_ plus the tag, interval 200 and rechargeable true, and a
         * missing or JSON null regenerates stays null. Example: a row with tag wood, capacity 25
         * and a texture gets research ROD_wood. Capacity must lie in 1 to 1,000,000, craftCost in
         * 0 to 10,000, and the interval must be at least 1.
         */
        private Rod(JsonObject row) {tag=id(row);item=string(row,"item",null);metadata=integer(row,"metadata",-1);craftCost=integer(row,"craftCost",1);capacity=row.get("capacity").getAsInt();texture=WandParts.texture(row);research=string(row,"research","ROD_"+tag);regenerates=row.has("regenerates")&&!row.get("regenerates").isJsonNull()?row.get("regenerates").getAsString():null;rechargeable=!row.has("rechargeable")||row.get("rechargeable").getAsBoolean();staff=bool(row,"staff");runes=bool(row,"runes");glowing=bool(row,"glowing");regenerateAll=bool(row,"regenerateAll");regenerationInterval=integer(row,"regenerationInterval",200);if(regenerationInterval<1)throw new IllegalArgumentException("Invalid regeneration interval "+tag);if(capacity<1||capacity>1_000_000||craftCost<0||craftCost>10_000)throw new IllegalArgumentException("Invalid rod "+tag);}
        /**
         * The stored capacity is passed through WandAttributes together with the tag, so callers
         * get that result rather than the raw JSON value.
         */
        public int capacity() {return WandAttributes.capacity(tag,capacity);}
        public String texture() {return texture;} public static Rod decode(JsonObject row) {return new Rod(row);} public String research() {return research;} public boolean staff() {return staff;} public boolean runes() {return runes;} public boolean glowing() {return glowing;}
        public static Rod require(String id) {var value=REGISTRY.get(id);if(value==null)throw new IllegalArgumentException("Unknown Rod: "+id);return value;}
        /**
         * putIfAbsent returns the earlier entry when a tag repeats, which turns a second row with
         * the same tag into an error.
         */
        public static Rod[] values() {return REGISTRY.values().toArray(Rod[]::new);}private static Map<String,Rod> load(){var rows=new LinkedHashMap<String,Rod>();for(var row:AddonDefinitions.load("wand_rods")){var rod=new Rod(row.getAsJsonObject());if(rows.putIfAbsent(rod.tag,rod)!=null)throw new IllegalArgumentException("Duplicate Rod: "+rod.tag);}return Collections.unmodifiableMap(rows);}
    }
    public static class Cap {
        private static final Map<String, Cap> REGISTRY=load();public static final Cap IRON=require("iron"),GOLD=require("gold"),THAUMIUM=require("thaumium"),VOID=require("void"),COPPER=require("copper");
        public final String tag, item;private final String texture, research;public final int metadata, craftCost;public final float cost;private final Map<String,Float> aspectCosts;
        /**
         * cost is required and aspectCosts is optional. The base cost and every per-aspect cost
         * must be finite and not negative, and research defaults to an empty string.
         */
        private Cap(JsonObject row){tag=id(row);item=string(row,"item",null);metadata=integer(row,"metadata",-1);craftCost=integer(row,"craftCost",1);cost=row.get("cost").getAsFloat();texture=WandParts.texture(row);research=string(row,"research","");var costs=new LinkedHashMap<String,Float>();if(row.has("aspectCosts"))row.getAsJsonObject("aspectCosts").entrySet().forEach(e->costs.put(e.getKey(),e.getValue().getAsFloat()));aspectCosts=Map.copyOf(costs);if(craftCost<0||craftCost>10_000||!Float.isFinite(cost)||cost<0||costs.values().stream().anyMatch(v->!Float.isFinite(v)||v<0))throw new IllegalArgumentException("Invalid cap cost "+tag);}
        /**
         * A per-aspect entry overrides the base cost before WandAttributes sees it: with cost 0.9
         * and aspectCosts holding 0.8 for one aspect, that aspect passes 0.8 and any other passes
         * 0.9.
         */
        public float cost(String aspect) {return WandAttributes.cost(tag,aspect,aspectCosts.getOrDefault(aspect,cost));}
        public String texture() {return texture;} public static Cap decode(JsonObject row) {return new Cap(row);} public String research() {return research;}
        public static Cap require(String id) {var value=REGISTRY.get(id);if(value==null)throw new IllegalArgumentException("Unknown Cap: "+id);return value;}
        public static Cap[] values() {return REGISTRY.values().toArray(Cap[]::new);}private static Map<String,Cap> load(){var rows=new LinkedHashMap<String,Cap>();for(var row:AddonDefinitions.load("wand_caps")){var cap=new Cap(row.getAsJsonObject());if(rows.putIfAbsent(cap.tag,cap)!=null)throw new IllegalArgumentException("Duplicate Cap: "+cap.tag);}return Collections.unmodifiableMap(rows);}
    }
    private WandParts(){}
    /**
     * id and texture reject strings that ResourceLocation cannot parse; bool treats an absent
     * field as false.
     */
    private static String id(JsonObject row){var id=row.get("tag").getAsString();ResourceLocation.parse(id);return id;}private static String texture(JsonObject row){var id=row.get("texture").getAsString();ResourceLocation.parse(id);return id;}private static int integer(JsonObject row,String field,int fallback){return row.has(field)?row.get(field).getAsInt():fallback;}private static String string(JsonObject row,String field,String fallback){return row.has(field)?row.get(field).getAsString():fallback;}private static boolean bool(JsonObject row,String field){return row.has(field)&&row.get(field).getAsBoolean();}
    /**
     * A null tag, or a rod or cap name not in its registry, falls back to WOOD or IRON. sceptre
     * only checks that the key is present, and capacity combines the resolved rod's capacity with
     * that flag.
     */
    public static Rod rod(CompoundTag nbt){return nbt==null?Rod.WOOD:Rod.REGISTRY.getOrDefault(nbt.m_128461_("rod"),Rod.WOOD);} public static Cap cap(CompoundTag nbt){return nbt==null?Cap.IRON:Cap.REGISTRY.getOrDefault(nbt.m_128461_("cap"),Cap.IRON);} public static boolean sceptre(CompoundTag nbt){return nbt!=null&&nbt.m_128441_("sceptre");} public static int capacity(CompoundTag nbt){return WandVis.capacity(rod(nbt).capacity(),sceptre(nbt));}
}
