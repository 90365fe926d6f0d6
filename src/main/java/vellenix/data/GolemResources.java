/*
 * Generates the golem-related block models, blockstates, loot tables and a forge item tag, and
 * separately exposes a fixed table of golem item identities. The data-provider entry method builds
 * each JSON tree in memory, pairs it with a path under the resource pack's thaumcraft folder or
 * the data pack root, hands each pair to DataProvider.m_253162_ with the shared cache, and joins
 * the futures. identities() is static and needs no instance.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.GolemCoreType;
import vellenix.content.GolemMaterial;

public class GolemResources implements DataProvider {
	private final PackOutput output;

	public GolemResources(PackOutput output) {
		this.output = output;
	}

	/**
	 * One golem item entry: path is the item id path, legacy the label shared by its group,
	 * metadata its index in that group, and texture the texture name, which differs from path only
	 * for decorations, the bell and the trunk.
	 */
	public record Identity(String path, String legacy, int metadata, String texture) {
	}

	/**
	 * Entries come out in a fixed order: materials, core types, blank core, upgrades, decorations,
	 * bell, trunk; List.copyOf makes the result unmodifiable. Materials and cores take their enum
	 * ordinal as metadata, so reordering those constants renumbers them.
	 */
	public static List<Identity> identities() {
		var result = new ArrayList<Identity>();
		for (var material : GolemMaterial.values()) {
			var path = "golem_" + material.name().toLowerCase(java.util.Locale.ROOT);
			result.add(new Identity(path, "ItemGolemPlacer", material.ordinal(), path));
		}
		for (var core : GolemCoreType.values()) {
			var path = "golem_core_" + core.name().toLowerCase(java.util.Locale.ROOT);
			result.add(new Identity(path, "ItemGolemCore", core.ordinal(), path));
		}
		// The blank core takes metadata 100 rather than an ordinal.
		result.add(new Identity("golem_core_blank", "ItemGolemCore", 100, "golem_core_blank"));
		var upgrades = new String[] { "air", "earth", "fire", "water", "order", "entropy" };
		var decorations = new String[] { "hat", "glasses", "bowtie", "fez", "dart", "visor", "armor", "mace" };
		for (var i = 0; i < upgrades.length; i++)
			result.add(new Identity("golem_upgrade_" + upgrades[i], "ItemGolemUpgrade", i,
					"golem_upgrade_" + upgrades[i]));
		// Decoration textures are golemdeco plus the name, except index 0: hat gives
		// golemdecotophat, while glasses at index 1 gives golemdecoglasses.
		for (var i = 0; i < decorations.length; i++)
			result.add(new Identity("golem_decoration_" + decorations[i], "ItemGolemDecoration", i,
					"golemdeco" + (i == 0 ? "tophat" : decorations[i])));
		result.add(new Identity("golem_bell", "GolemBell", 0, "ironbell"));
		result.add(new Identity("traveling_trunk", "TrunkSpawner", 0, "blank"));
		return List.copyOf(result);
	}

	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		// Asset paths sit under the resource pack's thaumcraft folder; data paths start at the
		// data pack root and name their namespace, thaumcraft or forge, themselves.
		var assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
		var data = output.m_247566_(PackOutput.Target.DATA_PACK);
		var horizontal = new JsonObject();
		horizontal.addProperty("parent", "minecraft:block/cube_all");
		var textures = new JsonObject();
		textures.addProperty("all", "thaumcraft:block/thaumiumblock");
		horizontal.add("textures", textures);

		var storage = new JsonObject();
		storage.addProperty("replace", false);
		var values = new JsonArray();
		values.add("thaumcraft:thaumium_block");
		storage.add("values", values);
		var fetter = UtilityDeviceResources.model("golem_stone_side", "golem_stone_top", "arcane_stone");
		var active = UtilityDeviceResources.model("golem_stone_side", "golem_stone_top_active", "arcane_stone");
		var cube = new JsonArray();
		cube.add(UtilityDeviceResources.cube(0, 0, 0, 16, 16, 16, "side", "top", "bottom", -1));
		fetter.add("elements", cube);
		// The active model gets a deep copy because Gson adds elements by reference, so a shared
		// array would carry any later edit of one model into the other.
		active.add("elements", cube.deepCopy());
		var chest = new JsonObject();
		var chestTextures = new JsonObject();
		chestTextures.addProperty("particle", "thaumcraft:blocks/woodplain");
		chest.add("textures", chestTextures);
		// allOf completes once every write finishes and completes exceptionally if any fails; each
		// write targets its own file.
		return CompletableFuture.allOf(
				DataProvider.m_253162_(cache, chest,
						assets.resolve("models/block/hungry_chest.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.states(
						java.util.Map.of("", "hungry_chest")),
						assets.resolve("blockstates/hungry_chest.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.loot("hungry_chest"),
						data.resolve("thaumcraft/loot_tables/blocks/hungry_chest.json")),
				DataProvider.m_253162_(cache, fetter, assets.resolve("models/block/golem_fetter.json")),
				DataProvider.m_253162_(cache, active, assets.resolve("models/block/golem_fetter_active.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.states(
						java.util.Map.of("powered=false", "golem_fetter", "powered=true", "golem_fetter_active")),
						assets.resolve("blockstates/golem_fetter.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.loot("golem_fetter"),
						data.resolve("thaumcraft/loot_tables/blocks/golem_fetter.json")),
				DataProvider.m_253162_(cache, horizontal, assets.resolve("models/block/thaumium_block.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.states(
						java.util.Map.of("", "thaumium_block")),
						assets.resolve("blockstates/thaumium_block.json")),
				DataProvider.m_253162_(cache, UtilityDeviceResources.loot("thaumium_block"),
						data.resolve("thaumcraft/loot_tables/blocks/thaumium_block.json")),
				DataProvider.m_253162_(cache, storage, data.resolve("forge/tags/items/storage_blocks/thaumium.json")));
	}

	@Override
	public String m_6055_() {
		return "TC4 golem resources";
	}
}
