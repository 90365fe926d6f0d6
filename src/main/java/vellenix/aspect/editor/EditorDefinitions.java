/*
 * Holds a validated, ordered set of aspect edits keyed by target, such as item:minecraft:stick,
 * plus a non-negative order used when files are layered. Every instance goes through the
 * constructor, which validates keys and amounts and stores unmodifiable copies, so decode, merge
 * and filtered all yield checked results. Lookups prefer an exact target over tag entries. encode
 * and decode move the data to and from a JSON object with format 1.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

public class EditorDefinitions {
    public static final int MAX_ENTRIES=16_384;
    public static final int MAX_AMOUNT=10_000;
    public static final EditorDefinitions EMPTY=new EditorDefinitions(Map.of(),0);

    private final Map<String,Map<String,Integer>> entries;
    private final long order;

    public EditorDefinitions(Map<String,Map<String,Integer>> entries,long order){
        if(entries.size()>MAX_ENTRIES||order<0) throw new IllegalArgumentException("Too many edits or invalid order");
        LinkedHashMap<String,Map<String,Integer>> copy=new LinkedHashMap<>();
        entries.forEach((key,amounts)->{
            validateKey(key);
            if(amounts.size()>1024) throw new IllegalArgumentException("Too many aspects");
            LinkedHashMap<String,Integer> values=new LinkedHashMap<>();
            amounts.forEach((aspect,n)->{
                // An aspect tag may carry an optional namespace, is limited to 64 characters, and
                // its amount must be 0 to MAX_AMOUNT.
                if(aspect==null||!aspect.matches("(?:[a-z0-9_.-]+:)?[a-z0-9_/.-]+")||aspect.length()>64||n==null||n<0||n>MAX_AMOUNT)throw new IllegalArgumentException("Invalid aspect quantity");
                // Zero amounts are accepted but dropped, so an entry can end up as an empty map
                // and is still kept.
                if(n>0)values.put(aspect,n);
            });
            copy.put(key,Collections.unmodifiableMap(values));
        });
        this.entries=Collections.unmodifiableMap(copy);this.order=order;
    }

    public Map<String,Map<String,Integer>> entries(){return entries;}
    public long order(){return order;}
    public Optional<Map<String,Integer>> get(String key){return Optional.ofNullable(entries.get(key));}
    public Optional<Map<String,Integer>> tag(String kind,Predicate<String> contains){
        Map<String,Integer> found=null;
        // kind.length()+5 skips the five characters of "_tag:", so for kind item,
        // item_tag:minecraft:logs yields minecraft:logs. Every entry is tested, and the last match
        // in insertion order wins.
        for(Map.Entry<String,Map<String,Integer>> e:entries.entrySet())if(e.getKey().startsWith(kind+"_tag:")&&contains.test(e.getKey().substring(kind.length()+5)))found=e.getValue();
        return Optional.ofNullable(found);
    }
    public Optional<Map<String,Integer>> resolve(String kind,String id,Predicate<String> tags){
        // An exact kind:id entry wins over any tag entry, even when its map is empty.
        Optional<Map<String,Integer>> exact=get(kind+":"+id);return exact.isPresent()?exact:tag(kind,tags);
    }
    public void validateAspects(AspectCatalog catalog){entries.values().forEach(v->v.keySet().forEach(catalog::require));}
    public static AspectAmounts amounts(Map<String,Integer> values,AspectCatalog catalog){
        // Tags the catalog does not know are skipped.
        AspectAmounts result=new AspectAmounts();values.forEach((a,n)->catalog.find(a).ifPresent(aspect->result.add(aspect,n)));return result;
    }
    public EditorDefinitions filtered(AspectCatalog catalog,BiPredicate<String,String> exists){
        LinkedHashMap<String,Map<String,Integer>> result=new LinkedHashMap<>();
        entries.forEach((key,values)->{
            // The key is split at its first colon, so the kind is passed apart from the namespaced
            // id.
            int split=key.indexOf(':');if(!exists.test(key.substring(0,split),key.substring(split+1)))return;
            // Unknown aspects are removed, but the entry stays even if nothing is left.
            LinkedHashMap<String,Integer> known=new LinkedHashMap<>();values.forEach((aspect,n)->{if(catalog.find(aspect).isPresent())known.put(aspect,n);});
            result.put(key,known);
        });
        return new EditorDefinitions(result,order);
    }
    public static Map<String,Integer> values(AspectAmounts amounts){
        LinkedHashMap<String,Integer> values=new LinkedHashMap<>();amounts.view().forEach((a,n)->{if(n>0)values.put(a.tag(),n);});return values;
    }
    /**
     * The kind is one of item, block, entity, item_tag or block_tag, followed by namespace:path,
     * and the key is at most 300 characters long.
     */
    public static void validateKey(String key){if(key==null||key.length()>300||!key.matches("(?:item|block|entity|item_tag|block_tag):[a-z0-9_.-]+:[a-z0-9_/.-]+"))throw new IllegalArgumentException("Invalid editor target");}

    public JsonObject encode(){
        JsonObject root=new JsonObject();root.addProperty("format",1);root.addProperty("order",order);
        JsonObject rows=new JsonObject();entries.forEach((key,values)->{JsonObject row=new JsonObject();values.forEach(row::addProperty);rows.add(key,row);});
        root.add("entries",rows);return root;
    }

    public static EditorDefinitions decode(JsonElement input){
        JsonObject root=input.getAsJsonObject();
        if(root.get("format").getAsInt()!=1)throw new IllegalArgumentException("Unsupported editor format");
        LinkedHashMap<String,Map<String,Integer>> result=new LinkedHashMap<>();
        root.getAsJsonObject("entries").entrySet().forEach(e->{
            LinkedHashMap<String,Integer> values=new LinkedHashMap<>();
            // intValueExact throws on fractional or out-of-range numbers, so 2.5 is rejected
            // rather than rounded.
            e.getValue().getAsJsonObject().entrySet().forEach(v->values.put(v.getKey(),v.getValue().getAsBigDecimal().intValueExact()));
            result.put(e.getKey(),values);
        });
        return new EditorDefinitions(result,root.get("order").getAsBigDecimal().longValueExact());
    }

    public static EditorDefinitions merge(Collection<JsonElement> files){
        // Files are applied in ascending order, and the stable sort keeps equal orders in
        // collection order.
        List<EditorDefinitions> parsed=files.stream().map(EditorDefinitions::decode).sorted(Comparator.comparingLong(EditorDefinitions::order)).toList();
        LinkedHashMap<String,Map<String,Integer>> result=new LinkedHashMap<>();long order=0;
        // Removing before putting moves an overridden key to the end. Example: order 2 sets
        // item:a:x and order 5 sets it again, so the order 5 values win and the result's order is
        // 5. An empty collection gives no entries and order 0.
        for(EditorDefinitions file:parsed){order=Math.max(order,file.order());file.entries.forEach((k,v)->{result.remove(k);result.put(k,v);});}
        return new EditorDefinitions(result,order);
    }
}
