/*
 * Registers the legacy biome source codec and two TerraBlender regions, one for
 * TCBiomes.MAGICAL_FOREST and one for TCBiomes.TAINTED_LAND. register must be given the bus that
 * fires FMLCommonSetupEvent, because the regions are added to TerraBlender during that setup.
 * starting later overwrites both weights from TCConfig.SERVER before the server starts.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;

import vellenix.config.TCConfig;

import terrablender.api.Regions;

public class NaturalBiomePlacement {
    private static final DeferredRegister<Codec<? extends BiomeSource>> SOURCES = DeferredRegister.create(Registries.f_256826_, "thaumcraft");
    /**
     * The built-in weights 5 and 2 hold only until starting replaces them with the configured
     * values.
     */
    private static final ThaumcraftBiomeRegion FOREST = new ThaumcraftBiomeRegion(TCBiomes.MAGICAL_FOREST, 5);
    private static final ThaumcraftBiomeRegion TAINT = new ThaumcraftBiomeRegion(TCBiomes.TAINTED_LAND, 2);

    static {
        // Saves using the legacy source decode straight to their wrapped delegate.
        SOURCES.register("legacy_natural", () -> BiomeSource.f_47888_.fieldOf("delegate").codec());
    }

    private NaturalBiomePlacement() {
    }

    public static void register(IEventBus bus) {
        SOURCES.register(bus);
        bus.addListener(NaturalBiomePlacement::setup);
    }

    private static void setup(FMLCommonSetupEvent event) {
        // Queued work runs on the main thread rather than during parallel mod setup, so both
        // regions are registered there.
        event.enqueueWork(() -> {
            Regions.register(FOREST);
            Regions.register(TAINT);
        });
    }

    public static void starting(ServerAboutToStartEvent event) {
        FOREST.configureWeight(TCConfig.SERVER.magicalForestBiomeWeight.get());
        TAINT.configureWeight(TCConfig.SERVER.taintBiomeWeight.get());
        // getWeight reports the value after configureWeight, which the tests show is clamped, so
        // Integer.MAX_VALUE is logged as 10000.
        LogUtils.getLogger().info("TC4 TerraBlender forest-family regions: forestWeight={}, taintWeight={}",
                FOREST.getWeight(), TAINT.getWeight());
    }
}
