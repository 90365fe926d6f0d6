/*
 * Registers the world-generation Feature types under the "thaumcraft" namespace through a single
 * DeferredRegister. Each field queues a supplier that builds one feature instance when the
 * registry event runs. Most entries use a constructor reference. The tree entries all share
 * MagicalTreeFeature and differ only by the Kind passed in. register(bus) has to be called on the
 * mod event bus before any handle's get() returns a value.
 */
package vellenix.content;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCWorldFeatures
{
    /**
     * Typed as Feature<?> so that features with different configuration types can share one
     * register; each field keeps its concrete subclass in its own RegistryObject type.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "thaumcraft");

    /**
     * Registry names here are the ids that world-generation data must reference, and they do not
     * always follow the field names.
     */
    public static final RegistryObject<ForestDecorationFeature> FOREST_DECORATION = FEATURES.register("forest_decoration",
            ForestDecorationFeature::new);
    public static final RegistryObject<ForestOresFeature> FOREST_ORES = FEATURES.register("forest_ores",
            ForestOresFeature::new);
    /**
     * Field VEGETATION is registered as "legacy_vegetation", so data files refer to it by that
     * string.
     */
    public static final RegistryObject<LegacyVegetationFeature> VEGETATION = FEATURES.register("legacy_vegetation",
            LegacyVegetationFeature::new);
    public static final RegistryObject<ForestVegetationFeature> FOREST_VEGETATION = FEATURES.register("forest_vegetation",
            ForestVegetationFeature::new);
    public static final RegistryObject<ForestSedimentsFeature> FOREST_SEDIMENTS = FEATURES.register("forest_sediments",
            ForestSedimentsFeature::new);
    public static final RegistryObject<ForestSpringsFeature> FOREST_SPRINGS = FEATURES.register("forest_springs",
            ForestSpringsFeature::new);
    public static final RegistryObject<ManaPodFeature> MANA_POD = FEATURES.register("mana_pod",
            ManaPodFeature::new);
    public static final RegistryObject<ForestUnderstoryFeature> FOREST_UNDERSTORY = FEATURES.register("forest_understory",
            ForestUnderstoryFeature::new);
    public static final RegistryObject<ForestMossFeature> FOREST_MOSS = FEATURES.register("forest_moss",
            ForestMossFeature::new);
    public static final RegistryObject<ForestMushroomFeature> FOREST_MUSHROOM = FEATURES.register("forest_mushroom",
            ForestMushroomFeature::new);
    public static final RegistryObject<ForestFlowersFeature> FOREST_FLOWERS = FEATURES.register("forest_flowers",
            ForestFlowersFeature::new);
    public static final RegistryObject<ForestLilyFeature> FOREST_LILY = FEATURES.register("forest_lily",
            ForestLilyFeature::new);
    public static final RegistryObject<ForestReedsFeature> FOREST_REEDS = FEATURES.register("forest_reeds",
            ForestReedsFeature::new);
    public static final RegistryObject<ForestPumpkinFeature> FOREST_PUMPKIN = FEATURES.register("forest_pumpkin",
            ForestPumpkinFeature::new);
    public static final RegistryObject<ForestSmallMushroomsFeature> FOREST_SMALL_MUSHROOMS =
            FEATURES.register("forest_small_mushrooms", ForestSmallMushroomsFeature::new);
    /**
     * A single class serves seven registrations. The Kind fixed at construction is the only
     * difference between them, so each registry entry keeps its own MagicalTreeFeature instance.
     */
    public static final RegistryObject<MagicalTreeFeature> FOREST_TREE = FEATURES.register("forest_tree",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.FOREST_TREE));
    public static final RegistryObject<MagicalTreeFeature> FOREST_OAK = FEATURES.register("forest_oak",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.FOREST_OAK));
    /**
     * GREATWOOD is registered as "greatwood_plain", while the plain name "greatwood" belongs to
     * NATURAL_GREATWOOD below. Swapping these strings would change which Kind existing data gets.
     */
    public static final RegistryObject<MagicalTreeFeature> GREATWOOD = FEATURES.register("greatwood_plain",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.GREATWOOD));
    public static final RegistryObject<MagicalTreeFeature> NATURAL_GREATWOOD = FEATURES.register("greatwood",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.NATURAL_GREATWOOD));
    public static final RegistryObject<MagicalTreeFeature> SPIDER_GREATWOOD = FEATURES.register("greatwood_spider",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.SPIDER_GREATWOOD));
    public static final RegistryObject<MagicalTreeFeature> SILVERWOOD = FEATURES.register("silverwood",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.SILVERWOOD));
    public static final RegistryObject<MagicalTreeFeature> FOREST_SILVERWOOD = FEATURES.register("forest_silverwood",
            () -> new MagicalTreeFeature(MagicalTreeFeature.Kind.FOREST_SILVERWOOD));
    /**
     * Like the entries above, this only queues a supplier, so the constructor does not run at
     * class load.
     */
    public static final RegistryObject<EldritchRingFeature> ELDRITCH_RING = FEATURES.register("eldritch_ring",
            EldritchRingFeature::new);
    public static final RegistryObject<ObsidianTotemFeature> OBSIDIAN_TOTEM = FEATURES.register("obsidian_totem",
            ObsidianTotemFeature::new);
    public static final RegistryObject<NaturalAuraFeature> NATURAL_AURA = FEATURES.register("natural_aura",
            NaturalAuraFeature::new);
    public static final RegistryObject<TaintDecorationFeature> TAINT_DECORATION = FEATURES.register("taint_decoration",
            TaintDecorationFeature::new);

    /**
     * No instances are made; the class only holds static handles.
     */
    private TCWorldFeatures()
    {
    }

    public static void register(IEventBus bus)
    {
        // Must run once on the mod event bus before the registry event fires; a second
        // registration or a late one is rejected by DeferredRegister.
        FEATURES.register(bus);
    }
}
