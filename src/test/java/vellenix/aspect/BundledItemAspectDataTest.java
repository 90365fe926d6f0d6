package vellenix.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.content.TCItems;
import vellenix.example.DedicatedServerStart;

/** The direct item aspects and legacy item identities the mod ships, as the README's start loads them. */
class BundledItemAspectDataTest {
    @Test
    void anIronIngotHasItsRulesAspectsAndTheThaumometerItsLegacyScanHash() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        ItemStack ingot = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("minecraft:iron_ingot")));
        assertEquals(Map.of(TCAspects.catalog().require("metallum"), 4), ItemAspects.direct(ingot).orElseThrow().view());
        // The legacy identity builds from the shipped recipe aspect inputs; a plain item without subtypes hashes metadata -1.
        assertEquals(1287147729, ItemStackAspects.scanHash(new ItemStack(TCItems.THAUMOMETER.get())).orElseThrow());
        DedicatedServerStart.stop(server);
    }
}
