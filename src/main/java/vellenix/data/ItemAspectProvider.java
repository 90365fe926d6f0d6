/*
 * Writes one data pack file, thaumcraft/item_aspects/vanilla_direct.json, holding
 * LegacyItemDefinitions.rules() as encoded by ItemAspectJson.encode(), through
 * DataProvider.m_253162_ with the run's cache.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.aspect.item.ItemAspectJson;

public class ItemAspectProvider implements DataProvider {
	private final PackOutput output;

	public ItemAspectProvider(PackOutput output) {
		this.output = output;
	}

	@Override
	public CompletableFuture<?> m_213708_(CachedOutput cache) {
		return DataProvider.m_253162_(cache, ItemAspectJson.encode(LegacyItemDefinitions.rules()),
				output.m_247566_(PackOutput.Target.DATA_PACK)
						.resolve("thaumcraft/item_aspects/vanilla_direct.json"));
	}

	@Override
	public String m_6055_() {
		return "TC4 direct vanilla item aspect mappings";
	}
}
