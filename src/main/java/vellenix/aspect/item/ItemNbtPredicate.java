/*
 * Matches item NBT against a JSON pattern, and can also copy the selected parts out of a tag or
 * build a sample tag that satisfies the pattern. The constructor normalizes the pattern once: keys
 * are sorted, trailing zeros are stripped from numbers, and $in options are sorted and
 * de-duplicated. It also rejects a root that is not a plain object, so equals, hashCode and
 * canonical treat equivalent spellings alike. Objects match compounds key by key and arrays match
 * lists element by element. $exists tests presence, and $in accepts any one of several primitive
 * values. matches, project and example each walk the same normalized tree recursively.
 */
package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ItemNbtPredicate {
    public static final ItemNbtPredicate EMPTY = new ItemNbtPredicate(new JsonObject());
    private final JsonObject pattern;
    public ItemNbtPredicate(JsonObject pattern) {
        // Normalizing first makes malformed operators throw here; the root may not be a bare $in
        // or $exists object, because matches, project and example expect a compound at the top.
        pattern=normalize(pattern).getAsJsonObject();
        if(!choice(pattern)&&!existence(pattern)) this.pattern = pattern;
        else throw new IllegalArgumentException("Root NBT predicate must be a compound");
    }

    private static boolean choice(JsonElement value){return value.isJsonObject()&&value.getAsJsonObject().has("$in");}
    private static boolean existence(JsonElement value){return value.isJsonObject()&&value.getAsJsonObject().has("$exists");}

    public boolean isEmpty() { return pattern.size()==0; }
    public JsonObject json() { return pattern.deepCopy(); }
    public String canonical() { return pattern.toString(); }



    /**
     * An empty pattern matches anything, null included; otherwise a null tag is treated as an
     * empty compound, so it matches only patterns whose keys are all {$exists:false}.
     */
    public boolean matches(CompoundTag tag) { return isEmpty()||matches(pattern,tag==null?new CompoundTag():tag); }

    private static boolean matches(JsonElement expected,Tag actual){
        // Checked before the null test, so {$exists:false} succeeds exactly when the key is
        // absent.
        if(existence(expected))return expected.getAsJsonObject().get("$exists").getAsBoolean()==(actual!=null);
        if(actual==null)return false;
        if(choice(expected))return expected.getAsJsonObject().getAsJsonArray("$in").asList().stream().anyMatch(option->matches(option,actual));
        if(expected.isJsonObject()){
            // Every pattern key must match, but keys the tag has that the pattern doesn't name are
            // ignored.
            if(actual instanceof CompoundTag compound)return expected.getAsJsonObject().entrySet().stream().allMatch(e->matches(e.getValue(),compound.m_128423_(e.getKey())));
            return false;
        }
        if(expected.isJsonArray()){
            // An array must match a list of the same length, element by element in order.
            if(actual instanceof CollectionTag<?> list&&list.size()==expected.getAsJsonArray().size()){
                for(int i=0;i<list.size();i++)if(!matches(expected.getAsJsonArray().get(i),list.get(i)))return false;
                return true;
            }
            return false;
        }
        JsonPrimitive value=expected.getAsJsonPrimitive();
        if(value.isString())return actual instanceof StringTag&&value.getAsString().equals(actual.m_7916_());
        // A boolean matches only a ByteTag holding 1 for true or 0 for false.
        if(value.isBoolean())return actual instanceof ByteTag number&&number.m_7063_()==(value.getAsBoolean()?1:0);
        // Numbers compare by value across numeric tag types, so a pattern 3 matches both an int 3
        // and a double 3.0; a value whose string form doesn't parse as a BigDecimal fails the
        // match.
        if(actual instanceof NumericTag number)try{return value.getAsBigDecimal().compareTo(new BigDecimal(number.m_8103_().toString()))==0;}catch(NumberFormatException invalidNumber){return false;}
        return false;
    }

    public void project(CompoundTag actual,CompoundTag output){if(actual!=null)project(pattern,actual,output);}

    /**
     * Copies into output only the parts of actual that the selector names and that actual has. An
     * $exists key records true; a plain nested object recurses so that only its selected sub-keys
     * are copied; any other pattern, $in included, copies the whole value.
     */
    private static void project(JsonObject selector,CompoundTag actual,CompoundTag output){
        selector.entrySet().forEach(entry->{Tag value=actual.m_128423_(entry.getKey());if(value==null)return;
            if(existence(entry.getValue())){if(!output.m_128441_(entry.getKey()))output.m_128379_(entry.getKey(),true);}
            else if(entry.getValue().isJsonObject()&&!choice(entry.getValue())&&value instanceof CompoundTag nested){
                CompoundTag selected=output.m_128425_(entry.getKey(),10)?output.m_128469_(entry.getKey()):new CompoundTag();
                project(entry.getValue().getAsJsonObject(),nested,selected);output.m_128365_(entry.getKey(),selected);
            }else output.m_128365_(entry.getKey(),value.m_6426_());
        });
    }
    /**
     * The normalized root is always an object without operators, so the cast to CompoundTag holds.
     */
    public CompoundTag example(){return(CompoundTag)example(pattern);}
    private static Tag example(JsonElement json){
        // $in yields its first option, which after normalization is the smallest by JSON text.
        if(choice(json))return example(json.getAsJsonObject().getAsJsonArray("$in").get(0));
        if(json.isJsonObject()){
            CompoundTag result=new CompoundTag();json.getAsJsonObject().entrySet().forEach(entry->{
                // $exists:true is satisfied by any value, so a boolean is written; $exists:false
                // is satisfied by leaving the key out.
                if(existence(entry.getValue())){if(entry.getValue().getAsJsonObject().get("$exists").getAsBoolean())result.m_128379_(entry.getKey(),true);}
                else result.m_128365_(entry.getKey(),example(entry.getValue()));
            });return result;}
        if(json.isJsonArray()){
            // Numeric arrays become all-long or all-double lists so every element shares one tag type
            ListTag result=new ListTag();JsonArray array=json.getAsJsonArray();
            // For example, [1,2] is all integral and becomes longs 1 and 2, while [1,2.5] becomes
            // doubles 1.0 and 2.5; an empty or non-numeric array builds each element with example
            // instead.
            boolean numeric=!array.isEmpty();for(JsonElement value:array)numeric&=value.isJsonPrimitive()&&value.getAsJsonPrimitive().isNumber();
            boolean integral=numeric;if(numeric)for(JsonElement value:array)try{value.getAsBigDecimal().longValueExact();}catch(ArithmeticException invalid){integral=false;}
            for(JsonElement value:array){Tag element=numeric?integral?LongTag.m_128882_(value.getAsLong()):DoubleTag.m_128500_(value.getAsDouble()):example(value);
                // The witness must satisfy its own pattern: 0.1234567890123456789 has no exact
                // double, so the check fails and the pattern is rejected.
                if(numeric&&!matches(value,element))throw new IllegalArgumentException("NBT number cannot be represented exactly in selector witness");
                // Elements of different kinds, such as a string beside a compound, are rejected
                // here.
                if(!result.m_7614_(result.size(),element))throw new IllegalArgumentException("NBT lists must have uniform element types");}
            return result;}
        JsonPrimitive value=json.getAsJsonPrimitive();
        if(value.isString())return StringTag.m_129297_(value.getAsString());
        if(value.isBoolean())return ByteTag.m_128273_(value.getAsBoolean());
        BigDecimal number=value.getAsBigDecimal();
        // Outside an array the narrowest exact type is chosen: 3 gives an int, 3000000000 a long
        // and 1.5 a double, while a value too large for a finite double throws.
        try{return IntTag.m_128679_(number.intValueExact());}catch(ArithmeticException e){try{return LongTag.m_128882_(number.longValueExact());}catch(ArithmeticException longFailure){double decimal=number.doubleValue();if(!Double.isFinite(decimal))throw new IllegalArgumentException("NBT number is not finite");return DoubleTag.m_128500_(decimal);}}
    }

    private static JsonElement normalize(JsonElement json){
        // Null is rejected anywhere in the pattern, including inside arrays.
        if(json==null||json.isJsonNull())throw new IllegalArgumentException("Null is not an NBT predicate value");
        if(json.isJsonObject()){
            if(existence(json)){JsonObject object=json.getAsJsonObject();JsonElement value=object.get("$exists");
                // $exists must be the object's only key and must hold a boolean.
                if(object.size()==1&&value.isJsonPrimitive()&&value.getAsJsonPrimitive().isBoolean())return object.deepCopy();else throw new IllegalArgumentException("$exists requires a boolean");}
            if(choice(json)){JsonObject object=json.getAsJsonObject();
                if(object.size()!=1||!object.get("$in").isJsonArray()||object.getAsJsonArray("$in").isEmpty())throw new IllegalArgumentException("$in requires a nonempty primitive array");
                // $in options are normalized and keyed by their JSON text, so [2, 1.0, 1] becomes
                // [1, 2]: 1.0 and 1 both normalize to 1 and collapse into one entry, and the
                // options sort as text, putting 10 before 9.
                TreeMap<String,JsonElement>sorted=new TreeMap<>();for(JsonElement value:object.getAsJsonArray("$in")){if(!value.isJsonPrimitive())throw new IllegalArgumentException("$in values must be strings, numbers or booleans");JsonElement normalized=normalize(value);sorted.put(normalized.toString(),normalized);}JsonArray options=new JsonArray();sorted.values().forEach(options::add);JsonObject result=new JsonObject();result.add("$in",options);return result;}
            // Object keys are added back in sorted order, so equal patterns produce identical JSON
            // whatever order they were written in.
            JsonObject result=new JsonObject();json.getAsJsonObject().entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(entry->result.add(entry.getKey(),normalize(entry.getValue())));return result;
        }
        if(json.isJsonArray()){JsonArray result=new JsonArray();json.getAsJsonArray().forEach(element->result.add(normalize(element)));return result;}
        // Trailing zeros are stripped so 2.50 and 2.5 become the same value; 100 is stored as 1E+2
        // in the JSON text.
        if(json.getAsJsonPrimitive().isNumber())return new JsonPrimitive(json.getAsBigDecimal().stripTrailingZeros());
        return json.deepCopy();
    }

    /**
     * Equality and hash use the normalized pattern, so {b:1,a:2.0} equals {a:2,b:1}.
     */
    @Override public boolean equals(Object other){return other instanceof ItemNbtPredicate predicate&&pattern.equals(predicate.pattern);}
    @Override public int hashCode(){return pattern.hashCode();}
}
