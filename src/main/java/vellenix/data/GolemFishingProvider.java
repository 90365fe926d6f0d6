/*
 * Builds one JSON object with junk, treasure and fish pools, then hands it to
 * DataProvider.m_253162_ for golem_fishing/default.json in the data pack. Each pool entry holds an
 * item stack, a weight, a damage value and an enchant flag.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class GolemFishingProvider implements DataProvider {
	private final PackOutput output;
	public GolemFishingProvider(PackOutput output) {
		this.output = output;
	}

	/**
	 * It is public and static, so the pools can be built without a provider. Entries keep their
	 * insertion order. The weights sum to 87 for junk, 6 for treasure and 100 for fish.
	 */
	public static JsonObject definition() {
		var root = new JsonObject();
		var junk = new JsonArray();
		var treasure = new JsonArray();
		var fish = new JsonArray();
		add(junk, "leather_boots", 1, 10, 0.9f, false);
		add(junk, "leather", 1, 10, 0, false);
		add(junk, "bone", 1, 10, 0, false);
		// Because add returns the stack object, "nbt" lands inside "stack" next to item and count.
		add(junk, "potion", 1, 10, 0, false).addProperty("nbt", "{Potion:\"minecraft:water\"}");
		add(junk, "string", 1, 5, 0, false);
		add(junk, "fishing_rod", 1, 2, 0.9f, false);
		add(junk, "bowl", 1, 10, 0, false);
		add(junk, "stick", 1, 5, 0, false);
		// Unlike the other entries, this one has a stack count of 10.
		add(junk, "ink_sac", 10, 5, 0, false);
		add(junk, "tripwire_hook", 1, 10, 0, false);
		add(junk, "rotten_flesh", 1, 10, 0, false);

		add(treasure, "lily_pad", 1, 1, 0, false);
		add(treasure, "name_tag", 1, 1, 0, false);
		add(treasure, "saddle", 1, 1, 0, false);
		add(treasure, "bow", 1, 1, 0.25f, true);
		add(treasure, "fishing_rod", 1, 1, 0.25f, true);
		add(treasure, "book", 1, 1, 0, true);

		add(fish, "cod", 1, 60, 0, false);
		add(fish, "salmon", 1, 25, 0, false);
		add(fish, "tropical_fish", 1, 2, 0, false);
		add(fish, "pufferfish", 1, 13, 0, false);
		root.add("junk", junk);
		root.add("treasure", treasure);
		root.add("fish", fish);
		return root;
	}

	/**
	 * Appends the entry to the given pool and returns the inner stack. For example, add(junk,
	 * "bone", 1, 10, 0, false) appends
	 * {"stack":{"item":"minecraft:bone","count":1},"weight":10,"damage":0,"enchant":false}.
	 */
	private static JsonObject add(JsonArray pool, String item, int count, int weight, float damage, boolean enchant) {
		var root = new JsonObject();
		var stack = new JsonObject();
		stack.addProperty("item", "minecraft:" + item);
		stack.addProperty("count", count);
		root.add("stack", stack);
		root.addProperty("weight", weight);
		root.addProperty("damage", damage);
		root.addProperty("enchant", enchant);
		pool.add(root);
		return stack;
	}

	/**
	 * Calls definition() on every run, so the written file always reflects the tables above.
	 */
	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		return DataProvider.m_253162_(cache, definition(), output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/golem_fishing/default.json"));
	}

	/**
	 * Returns the label for this provider.
	 */
	@Override
	public String m_6055_() {
		return "TC4 golem fishing pools";
	}
}
