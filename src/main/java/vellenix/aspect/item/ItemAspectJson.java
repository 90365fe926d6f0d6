/*
 * Converts lists of ItemAspectRule to and from a JSON object holding "format": 1 and an "entries"
 * array, one object per rule. decode validates strictly and throws IllegalArgumentException on
 * wrong shapes or types. decodeKnown builds on decode. It drops whole files and single entries
 * whose mod conditions fail, item ids that do not exist and aspects the catalog does not know.
 */
package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import vellenix.aspect.AspectCatalog;

public class ItemAspectJson { private ItemAspectJson(){}
 public static JsonObject encode(List<ItemAspectRule> rules) {
 // Optional fields are written only when set: required_tag when non-null, generated only when
 // true, nbt only when non-empty. A root-level generated flag is never written here, though decode
 // reads one.
 JsonObject root=new JsonObject();root.addProperty("format",1);JsonArray entries=new JsonArray();for(ItemAspectRule rule:rules){JsonObject row=new JsonObject();JsonArray items=new JsonArray();rule.items().forEach(items::add);row.add("items",items);if(rule.requiredTag()!=null)row.addProperty("required_tag",rule.requiredTag());if(rule.generated())row.addProperty("generated",true);if(!rule.nbt().isEmpty())row.add("nbt",rule.nbt().json());JsonArray aspects=new JsonArray();for(ItemAspectRule.Quantity quantity:rule.aspects()){JsonObject value=new JsonObject();value.addProperty("aspect",quantity.aspect());value.addProperty("amount",quantity.amount());aspects.add(value);}row.add("aspects",aspects);entries.add(row);}root.add("entries",entries);return root;}
 public static List<ItemAspectRule> decode(JsonElement json) {
 // The format must equal exactly 1. An entry's generated flag falls back to the root flag, then to
 // false. For example, root generated true plus an entry without the field gives a generated rule.
 // Missing nbt becomes ItemNbtPredicate.EMPTY, and the returned list is unmodifiable.
 JsonObject root=json.getAsJsonObject();if(integer(root.get("format"))!=1)throw new IllegalArgumentException("Unsupported item aspect format");ArrayList<ItemAspectRule> result=new ArrayList<>();for(JsonElement entry:root.getAsJsonArray("entries")){JsonObject row=entry.getAsJsonObject();ArrayList<String> items=new ArrayList<>();row.getAsJsonArray("items").forEach(item->items.add(string(item)));ArrayList<ItemAspectRule.Quantity> aspects=new ArrayList<>();for(JsonElement value:row.getAsJsonArray("aspects")){JsonObject quantity=value.getAsJsonObject();aspects.add(new ItemAspectRule.Quantity(string(quantity.get("aspect")),integer(quantity.get("amount"))));}result.add(new ItemAspectRule(items,row.has("required_tag")?string(row.get("required_tag")):null,aspects,row.has("generated")?row.get("generated").getAsBoolean():root.has("generated")&&root.get("generated").getAsBoolean(),row.has("nbt")?new ItemNbtPredicate(row.getAsJsonObject("nbt")):ItemNbtPredicate.EMPTY));}return List.copyOf(result);}
 /**
  * Only true JSON strings pass; numbers and booleans are rejected rather than coerced to text.
  */
 private static String string(JsonElement value){if(value==null||!value.isJsonPrimitive()||!value.getAsJsonPrimitive().isString())throw new IllegalArgumentException("Expected a string");return value.getAsString();}
 /**
  * Uses AspectModConditions::loaded as the mod-presence test.
  */
 public static List<ItemAspectRule> decodeKnown(JsonElement json,AspectCatalog catalog,Predicate<String> exists){return decodeKnown(json,catalog,exists,AspectModConditions::loaded);}
 public static List<ItemAspectRule> decodeKnown(JsonElement json,AspectCatalog catalog,Predicate<String> exists,Predicate<String> modLoaded){
 // Every entry is decoded before any filtering, so a malformed entry throws even when its
 // conditions would skip it. Rule i is paired with entries[i] because decode emits one rule per
 // entry in order. "*" always survives the item filter. A rule is dropped once no items remain:
 // for [a:x, b:y] where b:y is unknown, only a:x stays. Unknown aspects are removed but the rule
 // is kept, even with none left.
 ArrayList<ItemAspectRule> result=new ArrayList<>();JsonObject root=json.getAsJsonObject();if(!AspectModConditions.matches(root,modLoaded))return List.of();List<ItemAspectRule> decoded=decode(json);JsonArray entries=root.getAsJsonArray("entries");for(int i=0;i<decoded.size();i++){ItemAspectRule rule=decoded.get(i);if(!AspectModConditions.matches(entries.get(i).getAsJsonObject(),modLoaded))continue;List<String> items=rule.items().stream().filter(id->id.equals("*")||exists.test(id)).toList();if(items.isEmpty())continue;result.add(new ItemAspectRule(items,rule.requiredTag(),rule.aspects().stream().filter(q->catalog.find(q.aspect()).isPresent()).toList(),rule.generated(),rule.nbt()));}return List.copyOf(result);}
 /**
  * Fractional values with a nonzero remainder, such as 1.5, and values outside int range make
  * intValueExact throw ArithmeticException. 2.0 is accepted as 2.
  */
 private static int integer(JsonElement value){if(value==null||!value.isJsonPrimitive()||!value.getAsJsonPrimitive().isNumber())throw new IllegalArgumentException("Expected an integer");return value.getAsBigDecimal().intValueExact();}
}
