/*
 * Builds JSON for custom damage types and for additions to existing damage-type tags, then hands
 * each object and its data-pack path to DataProvider.m_253162_. The returned future completes once
 * all of those futures complete. Several tag arrays are created early and extended later in the
 * method. Gson keeps them by reference inside their parent objects, so an entry counts only if it
 * is added before its parent's m_253162_ call.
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

public class FocusDamageProvider implements DataProvider {
	private final PackOutput output;
	public FocusDamageProvider(PackOutput output) {
		this.output = output;
	}

	/**
	 * The ember, tentacle, taint, bypasses_armor and is_fire objects are passed to m_253162_ only
	 * in the final return. This lets the tag arrays pick up every entry appended further down.
	 */
	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		var ember = new JsonObject();
		ember.addProperty("message_id", "fireball");
		ember.addProperty("scaling", "never");
		ember.addProperty("exhaustion", 0.1);
		ember.addProperty("effects", "burning");
		// "replace": false merges these values into the existing tag. The array starts with ember
		// and gains fire_arrow below.
		var isFire = new JsonObject();
		isFire.addProperty("replace", false);
		var fire = new JsonArray();
		fire.add("thaumcraft:ember");
		isFire.add("values", fire);
		// From here on, the name output means this Path, not the field. The field is still reached
		// through this.output.
		Path output = this.output.m_247566_(PackOutput.Target.DATA_PACK);
		var taint = new JsonObject();
		taint.addProperty("message_id", "taint");
		taint.addProperty("scaling", "never");
		taint.addProperty("exhaustion", 0.3);
		var tentacle = new JsonObject();
		tentacle.addProperty("message_id", "tentacle");
		tentacle.addProperty("scaling", "when_caused_by_living_non_player");
		tentacle.addProperty("exhaustion", 0.1);
		// bypasses starts with taint. Dissolve, air_arrow and order_arrow are appended later, so
		// four entries end up in the tag.
		var bypassesArmor = new JsonObject();
		bypassesArmor.addProperty("replace", false);
		var bypasses = new JsonArray();
		bypasses.add("thaumcraft:taint");
		bypassesArmor.add("values", bypasses);
		var futures = new ArrayList<CompletableFuture<?>>();
		var orb = new JsonObject();
		orb.addProperty("message_id", "indirectMagic");
		orb.addProperty("scaling", "never");
		// Exhaustion is written as 0 here, while the other types use 0.1 or 0.3.
		orb.addProperty("exhaustion", 0);
		futures.add(DataProvider.m_253162_(cache, orb, output.resolve("thaumcraft/damage_type/eldritch_orb.json")));
		var dissolve = new JsonObject();
		dissolve.addProperty("message_id", "dissolve");
		dissolve.addProperty("scaling", "never");
		dissolve.addProperty("exhaustion", 0.3);
		bypasses.add("thaumcraft:dissolve");
		futures.add(DataProvider.m_253162_(cache, dissolve, output.resolve("thaumcraft/damage_type/dissolve.json")));
		// For element "fire", the message_id becomes "firearrow" (no underscore) and the file
		// becomes fire_arrow.json.
		for (var element: List.of("air", "fire", "order")) {
			var arrow = new JsonObject();
			arrow.addProperty("message_id", element + "arrow");
			arrow.addProperty("scaling", "never");
			arrow.addProperty("exhaustion", 0.1);
			futures.add(DataProvider.m_253162_(cache, arrow, output.resolve("thaumcraft/damage_type/" + element + "_arrow.json")));
		}
		// Of the three arrows, fire is tagged as fire damage, while air and order bypass armor.
		fire.add("thaumcraft:fire_arrow");
		bypasses.add("thaumcraft:air_arrow");
		bypasses.add("thaumcraft:order_arrow");
		var projectiles = new JsonObject();
		projectiles.addProperty("replace", false);
		var projectilesValues = new JsonArray();
		projectilesValues.add("thaumcraft:eldritch_orb");
		// This list must match the loop above, or the tag would name damage types that were never
		// generated.
		for (var element: List.of("air", "fire", "order")) {
			projectilesValues.add("thaumcraft:" + element + "_arrow");
		}
		projectiles.add("values", projectilesValues);
		futures.add(DataProvider.m_253162_(cache, projectiles, output.resolve("minecraft/tags/damage_type/is_projectile.json")));
		var witchResistant = new JsonObject();
		witchResistant.addProperty("replace", false);
		// eldritch_orb is added after the array is attached. It is still written, because the save
		// call follows.
		var magic = new JsonArray();
		magic.add("thaumcraft:air_arrow");
		magic.add("thaumcraft:order_arrow");
		witchResistant.add("values", magic);
		magic.add("thaumcraft:eldritch_orb");
		futures.add(DataProvider.m_253162_(cache, witchResistant, output.resolve("minecraft/tags/damage_type/witch_resistant_to.json")));
		return CompletableFuture.allOf(DataProvider.m_253162_(cache, ember, output.resolve("thaumcraft/damage_type/ember.json")),
			CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)),
			DataProvider.m_253162_(cache, tentacle, output.resolve("thaumcraft/damage_type/tentacle.json")),
			DataProvider.m_253162_(cache, taint, output.resolve("thaumcraft/damage_type/taint.json")),
			DataProvider.m_253162_(cache, bypassesArmor, output.resolve("minecraft/tags/damage_type/bypasses_armor.json")),
			DataProvider.m_253162_(cache, isFire, output.resolve("minecraft/tags/damage_type/is_fire.json")));
	}

	/**
	 * Returns the label for this provider.
	 */
	@Override
	public String m_6055_() {
		return "TC4 focus damage types";
	}
}
