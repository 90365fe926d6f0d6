/*
 * Writes the infernal furnace bonus recipes as separate JSON files named
 * thaumcraft:infernal_bonus/<name> in the data pack's recipes output. The entry method walks fixed
 * lists of metals, meats and fish, builds each recipe with definition(), passes it to save(), and
 * joins all write futures into one.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public class InfernalBonusProvider implements DataProvider {
	private final PackOutput output;

	public InfernalBonusProvider(PackOutput output) {
		this.output = output;
	}

	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		var writes = new ArrayList<CompletableFuture<?>>();
		// order numbers recipes in creation sequence: clusters take 0 to 3 (gold, iron, cinnabar,
		// copper), their ore-tag recipes 100 plus that value, 100 to 103; meats then take 4 to 6
		// and fish 7.
		var order = 0;
		for (var metal : new String[] { "gold", "iron", "cinnabar", "copper" }) {
			var item = switch (metal) {
				case "gold" -> "minecraft:gold_nugget";
				case "iron" -> "minecraft:iron_nugget";
				case "cinnabar" -> "thaumcraft:quicksilver_drop";
				default -> "thaumcraft:copper_nugget";
			};
			writes.add(save(cache, "ore_" + metal, definition(100 + order, "#forge:ores/" + metal, item, 0)));
			writes.add(save(cache, "cluster_" + metal,
					definition(order++, "thaumcraft:" + metal + "_cluster", item, 0)));
		}
		for (var meat : new String[] { "chicken", "beef", "pork" }) {
			writes.add(save(cache, meat,
					definition(order++, "minecraft:" + (meat.equals("pork") ? "porkchop" : meat),
							"thaumcraft:" + meat + "_nugget", 0)));
		}
		// The fish recipe starts with cod as its ingredient, then add replaces that member with an
		// array of the four fish items.
		var fish = definition(order, "minecraft:cod", "thaumcraft:fish_nugget", 0);
		var fishItems = new JsonArray();
		for (var kind : new String[] { "cod", "salmon", "tropical_fish", "pufferfish" }) {
			var entry = new JsonObject();
			entry.addProperty("item", "minecraft:" + kind);
			fishItems.add(entry);
		}
		fish.add("ingredient", fishItems);
		writes.add(save(cache, "fish", fish));
		return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
	}

	private JsonObject definition(int order, String input, String result, int count) {
		var json = new JsonObject();
		json.addProperty("type", "thaumcraft:infernal_bonus");
		json.addProperty("legacy_order", order);
		var ingredient = new JsonObject();
		// A leading # marks a tag: #forge:ores/gold becomes {"tag": "forge:ores/gold"}; any other
		// id goes under item.
		ingredient.addProperty(input.startsWith("#") ? "tag" : "item",
				input.startsWith("#") ? input.substring(1) : input);
		json.add("ingredient", ingredient);
		var target = new JsonObject();
		target.addProperty("item", result);
		json.add("result", target);
		json.addProperty("base_count", count);
		return json;
	}

	private CompletableFuture<?> save(CachedOutput cache, String name, JsonObject json) {
		return DataProvider.m_253162_(cache, json,
				output.m_245269_(PackOutput.Target.DATA_PACK, "recipes")
						.m_245731_(new ResourceLocation("thaumcraft", "infernal_bonus/" + name)));
	}

	@Override
	public String m_6055_() {
		return "TC4 infernal furnace bonuses";
	}
}
