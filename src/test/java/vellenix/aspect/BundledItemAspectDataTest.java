/*
 * Checks item aspect data the mod ships in two ways. One test starts a dedicated server and reads
 * an iron ingot's direct aspects and the thaumometer's legacy scan hash. The other builds a small
 * RecipeAspectData by hand and asks a LegacyItemIdentity for a hash, with no server at all.
 */
package vellenix.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.TCItems;
import vellenix.example.DedicatedServerStart;

/** The direct item aspects and legacy item identities the mod ships, as the README's start loads them. */
class BundledItemAspectDataTest {
    @Test
    void anIronIngotHasItsRulesAspectsAndTheThaumometerItsLegacyScanHash() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        ItemStack ingot = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("minecraft:iron_ingot")));
        // The direct aspects are compared as a whole map from aspect to amount, so an extra aspect
        // or a different amount fails.
        assertEquals(Map.of(TCAspects.catalog().require("metallum"), 4), ItemAspects.direct(ingot).orElseThrow().view());
        // The legacy identity builds from the shipped recipe aspect inputs; a plain item without subtypes hashes metadata -1.
        assertEquals(1287147729, ItemStackAspects.scanHash(new ItemStack(TCItems.THAUMOMETER.get())).orElseThrow());
        DedicatedServerStart.stop(server);
    }

    @Test
    void aWildcardItemRegisteredOnlyAtMetadataZeroHashesMetadataZero() {
        var key = new RecipeAspectData.Key("Thaumcraft:ItemThaumometer", 0);
        // The item's properties have both flags off and a null last field, and its only
        // registration is at metadata 0 with instrumentum 1.
        var data = new RecipeAspectData(Map.of(key.item(), new RecipeAspectData.ItemProperties(false, false, null)),
                List.of(new RecipeAspectData.Registration(key, Map.of("instrumentum", 1))), List.of());
        // The expected value is the Java String hash of the item id, a colon and 0, so the hash
        // uses the registered metadata here rather than -1. The two empty maps give the identity
        // no other data.
        assertEquals("Thaumcraft:ItemThaumometer:0".hashCode(), new LegacyItemIdentity(Map.of(), Map.of(), data).scanHash(key));
    }
}
