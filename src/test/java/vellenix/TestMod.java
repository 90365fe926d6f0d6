package vellenix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.NewRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;
import vellenix.aspect.TCAspects;
import vellenix.network.TCNetwork;

/** Loads the mod as the host does (construction, registries in the game's order, the network's setup), once per JVM; no server, no data. */
public final class TestMod {
    private static final List<String> ORDER = Stream.of(("sound_event fluid mob_effect block enchantment entity_type item potion"
            + " particle_type block_entity_type menu recipe_type recipe_serializer attribute villager_profession point_of_interest_type"
            + " loot_pool_entry_type loot_function_type loot_condition_type loot_number_provider_type worldgen/feature"
            + " worldgen/structure_piece worldgen/structure_type worldgen/biome_source banner_pattern creative_mode_tab").split(" "))
            .map(name -> "minecraft:" + name).toList();

    private TestMod() {}

    public static synchronized void load() {
        // The registries and the channel are shared by the whole JVM: what another load already filled is kept.
        if (TCAspects.REGISTRY.get().isEmpty()) {
            IEventBus modBus = BusBuilder.builder().build();
            new VelleNix(new FMLJavaModLoadingContext(modBus));
            NewRegistryEvent created = new NewRegistryEvent();
            modBus.post(created);
            created.fill();
            List<ForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistry.all());
            registries.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> ORDER.contains(name(r)) ? ORDER.indexOf(name(r)) : ORDER.size())
                    .thenComparing(TestMod::name));
            for (ForgeRegistry<?> registry : registries) modBus.post(new RegisterEvent(registry.getRegistryKey()));
        }
        if (TCNetwork.CHANNEL.registrations().isEmpty()) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            TCNetwork.setup(setup);
            setup.runEnqueuedWork();
        }
    }

    private static String name(ForgeRegistry<?> registry) { return registry.getRegistryName().toString(); }
}
