/*
 * Parses and validates a JSON villager trade table into unmodifiable per-level trade lists. decode
 * checks the format version and rejects level keys other than 1 to 5. It then walks levels 1
 * through 5, building each Trade from Stack entries made by stack and from range-checked integers
 * read by i. Every level gets a list, which is empty when the JSON omits that level. Bad values
 * throw IllegalArgumentException rather than being clamped.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record VillagerTradeDefinition(
		Map<Integer, List<Trade>> levels) {
	public VillagerTradeDefinition {
		levels = Map.copyOf(levels);
	}
	public record Stack(List<String> items, int min, int max, String nbt) {}
	public record Trade(Stack buy, Stack buyB, Stack sell, int maxUses, int xp,
			float multiplier, boolean rewardExp) {}
	/**
	 * Reads an int field, or d when absent, then throws unless min <= v <= max; the default is
	 * checked too, so a missing "format" becomes 0 and fails its 1..1 range.
	 */
	private static int i(JsonObject o, String k, int d, int min, int max){
		int v = o.has(k)?o.get(k).getAsInt():d;
		if(v<min||v>max)throw new IllegalArgumentException(k+" outside "+min+".."+max);return v;}
	/**
	 * A single "item" string takes precedence over an "items" array; every ID must be a lowercase
	 * namespace:path pair.
	 */
	private static Stack stack(JsonObject o){
		List<String> items=new ArrayList<>();
		if(o.has("item"))items.add(o.get("item").getAsString());
		else o.getAsJsonArray("items").forEach(x->items.add(x.getAsString()));
		if(items.isEmpty()||items.stream().anyMatch(id->!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")))
			throw new IllegalArgumentException("Invalid trade item ID");
		// min falls back to "count", else 1; max falls back to min and may not be below it, so
		// {"count":3} gives 3..3 while {"min":2,"max":5} gives 2..5.
		int min=i(o,"min",o.has("count")?o.get("count").getAsInt():1,1,64);
		int max=i(o,"max",min,min,64);
		return new Stack(List.copyOf(items),min,max,o.has("nbt")?o.get("nbt").getAsString():null);
	}
	public static VillagerTradeDefinition decode(JsonObject json){
		if(i(json,"format",0,1,1)!=1)throw new IllegalArgumentException("Unsupported trade format");
		Map<Integer,List<Trade>> out=new LinkedHashMap<>();
		JsonObject levelsJson=json.getAsJsonObject("levels");
		for(String key:levelsJson.keySet())if(!key.matches("[1-5]"))
			throw new IllegalArgumentException("Invalid villager level: "+key);
		for(int level=1;level<=5;level++){
			List<Trade> trades=new ArrayList<>();
			if(levelsJson.has(""+level)) for(JsonElement e:levelsJson.getAsJsonArray(""+level)){
				JsonObject t=e.getAsJsonObject();
				float multiplier=t.has("price_multiplier")?t.get("price_multiplier").getAsFloat():.05f;
				if(!Float.isFinite(multiplier)||multiplier<0||multiplier>1)
					throw new IllegalArgumentException("Invalid price multiplier");
				// buy_b is null when absent; max_uses defaults to 12, xp to 1, and reward_exp is
				// true unless present and false.
				trades.add(new Trade(stack(t.getAsJsonObject("buy")),
						t.has("buy_b")?stack(t.getAsJsonObject("buy_b")):null,
						stack(t.getAsJsonObject("sell")),i(t,"max_uses",12,1,1000000),
						i(t,"xp",1,0,1000000),multiplier,!t.has("reward_exp")||t.get("reward_exp").getAsBoolean()));
			}
			out.put(level,List.copyOf(trades));
		}
		return new VillagerTradeDefinition(out);
	}
}
