/*
 * Writes two bonus-aspect tables, vanilla_equipment.json and thaumcraft_equipment.json, under
 * thaumcraft/item_bonus_aspects in the data pack. Each file is the encoding of an empty list, and
 * the returned future joins both writes.
 */
package vellenix.data;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.aspect.item.ItemAspectJson;

public class EquipmentAspectProvider implements DataProvider {
    private final PackOutput output;

    public EquipmentAspectProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        Path directory = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/item_bonus_aspects");
        // Both files encode the same empty list, so each one carries no bonus entries.
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, ItemAspectJson.encode(List.of()), directory.resolve("vanilla_equipment.json")),
                DataProvider.m_253162_(cache, ItemAspectJson.encode(List.of()), directory.resolve("thaumcraft_equipment.json"))
        );
    }

    @Override
    public String m_6055_() {
        return "TC4 retired equipment bonus tables";
    }
}
