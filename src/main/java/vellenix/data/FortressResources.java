/*
 * Keeps string tables describing armor and mobility items, and generates resources from them.
 * Running it produces a forge is_magic damage-type tag and one item model per table row. For each
 * row, column 0 names the model file, column 2 the base texture, and column 3, when present, a
 * second texture layer. The other columns are not read by this class.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class FortressResources implements DataProvider {
	/**
	 * Three-column rows, so their models get a single texture layer.
	 */
	public static final String[][] IDENTITIES = {
		{"fortress_helmet", "ItemHelmetFortress", "thaumiumfortresshelm"},
		{"fortress_chestplate", "ItemChestplateFortress", "thaumiumfortresschest"},
		{"fortress_leggings", "ItemLeggingsFortress", "thaumiumfortresslegs"}
	};
	/**
	 * Column 3 becomes layer1. For example, the chestplate gets voidrobechest under
	 * voidrobechestover.
	 */
	public static final String[][] VOID_IDENTITIES = {
		{"void_robe_helmet", "ItemHelmetVoidFortress", "voidrobehelm", "blank", "ItemHelmetVoidRobe"},
		{"void_robe_chestplate", "ItemChestplateVoidFortress", "voidrobechest", "voidrobechestover", "ItemChestplateVoidRobe"},
		{"void_robe_leggings", "ItemLeggingsVoidFortress", "voidrobelegs", "voidrobelegsover", "ItemLeggingsVoidRobe"}
	};
	public static final String[][] MOBILITY_IDENTITIES = {
		{"hover_harness", "HoverHarness", "hoverharness"},
		{"hover_girdle", "ItemGirdleHover", "hovergirdle"},
		{"traveller_boots", "BootsTraveller", "bootstraveler"}
	};

	/**
	 * Concatenates the rows in table order: fortress, then void, then mobility. It returns an
	 * unmodifiable list holding the same row arrays, not copies.
	 */
	public static List<String[]> all() {
		return Stream.of(IDENTITIES, VOID_IDENTITIES, MOBILITY_IDENTITIES).flatMap(Arrays::stream).toList();
	}

	private final PackOutput output;

	public FortressResources(PackOutput output) {
		this.output = output;
	}

	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		var futures = new ArrayList<CompletableFuture<?>>();
		var magic = new JsonObject();
		var values = new JsonArray();
		// The tag names the taint and eldritch_orb damage types that FocusDamageProvider
		// generates.
		for (var value: new String[] {"minecraft:magic", "minecraft:indirect_magic", "minecraft:thorns", "thaumcraft:taint", "thaumcraft:eldritch_orb"}) {
			values.add(value);
		}
		magic.add("values", values);
		futures.add(DataProvider.m_253162_(cache, magic, output.m_247566_(PackOutput.Target.DATA_PACK).resolve("forge/tags/damage_type/is_magic.json")));
		for (var item: all()) {
			var model = new JsonObject();
			model.addProperty("parent", "minecraft:item/generated");
			var textures = new JsonObject();
			textures.addProperty("layer0", "thaumcraft:item/" + item[2]);
			model.add("textures", textures);
			// Only rows longer than three entries get a second layer. So void_robe_leggings uses
			// voidrobelegs and voidrobelegsover, while traveller_boots uses only bootstraveler.
			if (item.length > 3) {
				textures.addProperty("layer1", "thaumcraft:item/" + item[3]);
			}
			// Models go to the resource-pack output, unlike the tag, which goes to the data pack.
			futures.add(DataProvider.m_253162_(cache, model, output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft/models/item/" + item[0] + ".json")));
		}
		// Completes once the tag and every model future complete.
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
	}

	@Override
	public String m_6055_() {
		return "TC4 fortress armor models";
	}
}
