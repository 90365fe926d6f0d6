/*
 * Checks wand and focus definitions once common setup runs, inside enqueued work, stopping with an
 * IllegalArgumentException on bad rod or cap data. Rod and cap items must be registered, must not
 * be air, and must be distinct across both enums together, and a rod with a regeneration aspect
 * needs a primal one. Every focus upgrade aspect also goes through the catalog's require. The
 * definitions fingerprint is taken only after all these checks pass.
 */
package vellenix.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.content.FocusUpgrade;
import vellenix.content.WandParts;
import vellenix.network.AddonDefinitionsPacket;

public class AddonDefinitionValidation {
    public static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            AspectCatalog catalog = TCAspects.catalog();
            HashSet<String> items = new HashSet<>();
            for (WandParts.Rod r : WandParts.Rod.values()) validateItem(r.item, items);
            for (WandParts.Cap c : WandParts.Cap.values()) validateItem(c.item, items);
            for (WandParts.Rod r : WandParts.Rod.values()) if (r.regenerates != null
                    && !catalog.require(r.regenerates).isPrimal()) throw new IllegalArgumentException(
                    "Rod regeneration requires a primal aspect: " + r.tag);
            for (FocusUpgrade u : FocusUpgrade.values()) u.aspects.forEach(catalog::require);
            AddonDefinitionsPacket.fingerprintNow();
        });
    }
    /**
     * Null items are skipped. The shared set means a cap reusing a rod's item, or two rods with
     * one item, fails as ambiguous.
     */
    private static void validateItem(String item, Set<String> seen) {
        if (item == null) return;
        if (!ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse(item))
                || item.equals("minecraft:air") || !seen.add(item))
            throw new IllegalArgumentException("Unknown or ambiguous wand ingredient " + item);
    }
}
