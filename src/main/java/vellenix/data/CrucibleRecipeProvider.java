/*
 * Generates the crucible recipe JSON files for the data pack. The overriding method that takes a
 * CachedOutput first fills an insertion-ordered map from file name to Entry. Some entries are
 * written out one by one, and others come from loops over parallel arrays. It then turns each
 * Entry into a JSON object and passes it, with its output path, to DataProvider's static save
 * helper. That helper returns a future for each file, and the method returns one future that waits
 * on all of them.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class CrucibleRecipeProvider implements DataProvider
{
	/**
	 * Data-pack root that every recipe path is resolved against.
	 */
	private final PackOutput output;

	public CrucibleRecipeProvider(PackOutput output)
	{
		this.output = output;
	}

	/**
	 * One recipe before serialization: research key, result item and count, catalyst item id or
	 * '#'-prefixed tag, the value written as legacy_order, and aspect costs keyed by aspect name.
	 */
	private record Entry(String research, String output, int count, String catalyst, int order, Map<String, Integer> aspects)
	{
	}

	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache)
	{
		// LinkedHashMap keeps insertion order, so files are queued in the order listed here, and
		// the key becomes the file name; a repeated key would replace the earlier entry but keep
		// its original position.
		LinkedHashMap<String, Entry> recipes = new LinkedHashMap<>();
		recipes.put("taint_bottle", new Entry("BOTTLETAINT", "thaumcraft:taint_bottle", 1, "thaumcraft:essentia_phial", 33,
				Map.of("vitium", 8, "praecantatio", 8)));
		recipes.put("ethereal_bloom", new Entry("ETHEREALBLOOM", "thaumcraft:ethereal_bloom", 1, "thaumcraft:shimmerleaf", 29,
				Map.of("praecantatio", 16, "herba", 16, "sano", 16, "vitium", 8)));
		recipes.put("liquid_death", new Entry("LIQUIDDEATH", "thaumcraft:liquid_death_bucket", 1, "minecraft:bucket", 30,
				Map.of("mortuus", 32, "venenum", 32, "perditio", 32)));
		recipes.put("golem_thaumium", new Entry("GOLEMTHAUMIUM", "thaumcraft:golem_thaumium", 1, "thaumcraft:thaumium_block", 41,
				Map.of("humanus", 8, "motus", 8, "spiritus", 8)));
		// golems and catalysts are parallel arrays, index i pairing a golem with its catalyst, so
		// both need the same length and order.
		String[] golems = {"straw", "wood", "tallow", "clay", "flesh", "stone", "iron"};
		String[] catalysts = {"minecraft:hay_block", "thaumcraft:greatwood_log", "thaumcraft:tallow_block",
				"minecraft:bricks", "thaumcraft:flesh_block", "minecraft:stone_bricks", "minecraft:iron_block"};
		for (int i = 0; i < golems.length; i++)
		{
			// Tallow (i=2) and flesh (i=4) cost 8 of each aspect, the rest 4; for i=2 this gives
			// research GOLEMTALLOW, catalyst thaumcraft:tallow_block and legacy_order 36.
			int amount = i == 2 || i == 4 ? 8 : 4;
			recipes.put("golem_" + golems[i], new Entry("GOLEM" + golems[i].toUpperCase(Locale.ROOT),
					"thaumcraft:golem_" + golems[i], 1, catalysts[i], 34 + i,
					Map.of("humanus", amount, "motus", amount, "spiritus", amount)));
		}
		// Each row is a core name followed by two aspects at 5 each; the two aspects must differ
		// because Map.of throws IllegalArgumentException on a duplicate key.
		String[][] cores = {{"gather", "lucrum", "terra"}, {"fill", "fames", "vacuos"}, {"empty", "lucrum", "vacuos"},
				{"harvest", "messis", "meto"}, {"guard", "telum", "vinculum"}, {"butcher", "corpus", "bestia"},
				{"liquid", "aqua", "vacuos"}};
		for (int i = 0; i < cores.length; i++)
		{
			String[] core = cores[i];
			// Butcher cores take a guard core as catalyst, all other cores a blank one;
			// legacy_order runs from 42 to 48.
			recipes.put("golem_core_" + core[0], new Entry("CORE" + core[0].toUpperCase(Locale.ROOT),
					"thaumcraft:golem_core_" + core[0], 1, "thaumcraft:golem_core_" + (core[0].equals("butcher") ? "guard" : "blank"), 42 + i,
					Map.of(core[1], 5, core[2], 5)));
		}
		recipes.put("bath_salts", new Entry("BATHSALTS", "thaumcraft:bath_salts", 1, "thaumcraft:salis_mundus", 32,
				Map.of("cognitio", 6, "auram", 6, "ordo", 6, "sano", 6)));
		recipes.put("sanity_soap", new Entry("SANESOAP", "thaumcraft:sanity_soap", 1, "thaumcraft:tallow_block", 33,
				Map.of("cognitio", 16, "alienis", 16, "ordo", 16, "sano", 16)));
		recipes.put("alumentum", new Entry("ALUMENTUM", "thaumcraft:alumentum", 1, "#minecraft:coals", 6,
				Map.of("potentia", 3, "ignis", 3, "perditio", 3)));
		String[] primals = {"aer", "ignis", "aqua", "terra", "ordo", "perditio"};
		String[] shards = {"air", "fire", "water", "earth", "order", "entropy"};
		// primals and shards are aligned by index, and the bound 6 matches both lengths; for i=1
		// (fire shard) the cost is aer, aqua, terra, ordo and perditio at 2 each, with
		// legacy_order 1.
		for (int i = 0; i < 6; i++)
		{
			// a balanced shard costs two of every primal except the catalyst shard's own
			LinkedHashMap<String, Integer> costs = new LinkedHashMap<>();
			// A LinkedHashMap keeps these costs in primal order in the JSON, unlike the Map.of
			// costs elsewhere, whose iteration order is unspecified.
			for (int j = 0; j < 6; j++)
			{
				if (i != j)
				{
					costs.put(primals[j], 2);
				}
			}
			recipes.put("balanced_shard_from_" + shards[i], new Entry("CRUCIBLE", "thaumcraft:balanced_shard", 1,
					"thaumcraft:" + shards[i] + "_shard", i, costs));
		}
		recipes.put("nitor", new Entry("NITOR", "thaumcraft:nitor", 1, "#forge:dusts/glowstone", 7,
				Map.of("potentia", 3, "ignis", 3, "lux", 3)));
		recipes.put("thaumium", new Entry("THAUMIUM", "thaumcraft:thaumium_ingot", 1, "minecraft:iron_ingot", 8,
				Map.of("praecantatio", 4)));
		recipes.put("void_metal", new Entry("VOIDMETAL", "thaumcraft:void_ingot", 1, "thaumcraft:void_seed", 9,
				Map.of("metallum", 8)));
		recipes.put("void_seed", new Entry("VOIDMETAL", "thaumcraft:void_seed", 1, "minecraft:wheat_seeds", 10,
				Map.of("tenebrae", 8, "vacuos", 8, "alienis", 2)));
		recipes.put("tallow", new Entry("TALLOW", "thaumcraft:magic_tallow", 1, "minecraft:rotten_flesh", 11,
				Map.of("praecantatio", 2)));
		// outputs and duplicateCosts are aligned by index; each duplication yields 2 of its
		// catalyst item, with legacy_order 12 to 16.
		String[] outputs = {"gunpowder", "slime_ball", "clay_ball", "glowstone_dust", "ink_sac"};
		List<Map<String, Integer>> duplicateCosts = List.of(Map.of("ignis", 4, "perditio", 4),
				Map.of("aqua", 2, "victus", 2), Map.of("aqua", 1, "terra", 2), Map.of("lux", 3, "sensus", 1),
				Map.of("aqua", 2, "sensus", 2));
		for (int i = 0; i < outputs.length; i++)
		{
			// Glowstone (i=3) accepts any item in the glowstone dust tag instead of the plain
			// item.
			recipes.put("duplicate_" + outputs[i], new Entry("ALCHEMICALDUPLICATION", "minecraft:" + outputs[i], 2,
					i == 3 ? "#forge:dusts/glowstone" : "minecraft:" + outputs[i], 12 + i, duplicateCosts.get(i)));
		}
		recipes.put("cobweb", new Entry("ALCHEMICALMANUFACTURE", "minecraft:cobweb", 1, "minecraft:string", 17,
				Map.of("vinculum", 2, "pannus", 2)));
		recipes.put("mossy_cobblestone", new Entry("ALCHEMICALMANUFACTURE", "minecraft:mossy_cobblestone", 1,
				"minecraft:cobblestone", 18, Map.of("herba", 2, "praecantatio", 1)));
		recipes.put("ice", new Entry("ALCHEMICALMANUFACTURE", "minecraft:ice", 1, "minecraft:snow_block", 19,
				Map.of("ordo", 1, "gelum", 1)));
		recipes.put("cracked_bricks", new Entry("ENTROPICPROCESSING", "minecraft:cracked_stone_bricks", 1,
				"minecraft:stone_bricks", 20, Map.of("perditio", 2)));
		recipes.put("bone_meal", new Entry("ENTROPICPROCESSING", "minecraft:bone_meal", 4, "minecraft:bone", 21,
				Map.of("perditio", 1)));
		// index advances twice per metal, so iron takes 22 and 23, gold 24 and 25, and copper 26
		// and 27.
		int index = 22;
		for (String metal : List.of("iron", "gold", "copper"))
		{
			String research = "PURE" + metal.toUpperCase(Locale.ROOT);
			String result = "thaumcraft:" + metal + "_cluster";
			// Ore yields 2 clusters for 2 metallum and 2 ordo, and the raw-material recipe below
			// yields 1 for 1 of each.
			recipes.put("pure_" + metal, new Entry(research, result, 2, "#forge:ores/" + metal, index++,
					Map.of("metallum", 2, "ordo", 2)));
			recipes.put("pure_" + metal + "_from_raw", new Entry(research, result, 1,
					"#forge:raw_materials/" + metal, index++, Map.of("metallum", 1, "ordo", 1)));
		}
		recipes.put("transmute_iron", new Entry("TRANSIRON", "minecraft:iron_nugget", 3, "#forge:nuggets/iron", 29,
				Map.of("metallum", 2)));
		recipes.put("transmute_gold", new Entry("TRANSGOLD", "minecraft:gold_nugget", 3, "minecraft:gold_nugget", 30,
				Map.of("metallum", 2, "lucrum", 1)));
		recipes.put("transmute_copper", new Entry("TRANSCOPPER", "thaumcraft:copper_nugget", 3,
				"#forge:nuggets/copper", 31, Map.of("metallum", 2, "permutatio", 1)));
		// One future per saved file, so the method can wait on all of them.
		ArrayList<CompletableFuture<?>> writes = new ArrayList<>();
		recipes.forEach((name, recipe) ->
		{
			JsonObject json = new JsonObject();
			json.addProperty("type", "thaumcraft:crucible");
			json.addProperty("research", recipe.research);
			json.addProperty("legacy_order", recipe.order);
			// catalysts starting with '#' refer to item tags
			JsonObject catalyst = new JsonObject();
			// For example #minecraft:coals becomes {"tag":"minecraft:coals"}, while
			// minecraft:bucket becomes {"item":"minecraft:bucket"}.
			catalyst.addProperty(recipe.catalyst.startsWith("#") ? "tag" : "item",
					recipe.catalyst.startsWith("#") ? recipe.catalyst.substring(1) : recipe.catalyst);
			json.add("catalyst", catalyst);
			JsonObject result = new JsonObject();
			result.addProperty("item", recipe.output);
			result.addProperty("count", recipe.count);
			json.add("result", result);
			JsonObject aspects = new JsonObject();
			// Each aspect name becomes a numeric property; for Map.of costs the key order in the
			// JSON follows Map.of's unspecified iteration order.
			recipe.aspects.forEach(aspects::addProperty);
			json.add("aspects", aspects);
			// The file is written to thaumcraft/recipes/crucible/<key>.json under the data-pack
			// root, e.g. alumentum.json for the alumentum entry.
			writes.add(DataProvider.m_253162_(cache, json,
					this.output.m_247566_(PackOutput.Target.DATA_PACK)
							.resolve("thaumcraft/recipes/crucible/" + name + ".json")));
		});
		// The combined future completes once every write has completed, and completes
		// exceptionally if any write does.
		return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
	}

	/**
	 * Fixed label for this provider.
	 */
	@Override
	public String m_6055_()
	{
		return "TC4 crucible recipes";
	}
}
