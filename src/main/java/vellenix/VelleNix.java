/*
 * Bootstraps the mod. Forge's loader builds the annotated class once and hands its loading context
 * to the constructor, which attaches every subsystem to one of two event buses. Content that
 * registers things is passed the mod event bus through static register calls. Gameplay, world,
 * reload and lifecycle handlers go on the global Forge bus as method references. Several
 * subsystems pair a per-tick listener with server stopping or stopped listeners there, and the
 * class keeps no state beyond its two static constants.
 */
package vellenix;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.config.TCConfig;
import vellenix.content.AlumentumItem;
import vellenix.content.ChampionMobs;
import vellenix.content.ChunkRegeneration;
import vellenix.content.CrimsonBanner;
import vellenix.content.EerieSpawning;
import vellenix.content.EldritchMazeRuntime;
import vellenix.content.EldritchPortalTravel;
import vellenix.content.EldritchRingStructure;
import vellenix.content.EldritchSurfaceGeneration;
import vellenix.content.ElementalMiningLoot;
import vellenix.content.FireBatSpawning;
import vellenix.content.FluxSpills;
import vellenix.content.GolemFishingLoot;
import vellenix.content.InventoryLoot;
import vellenix.content.LegacyChestTables;
import vellenix.content.LegacyContainerLoot;
import vellenix.content.LegacyLootTemplates;
import vellenix.content.LegacyOreCount;
import vellenix.content.LegacySwordBlocking;
import vellenix.content.LegacyVillageStructures;
import vellenix.content.ManaPodCount;
import vellenix.content.ModernLoot;
import vellenix.content.NaturalAuraQueue;
import vellenix.content.NaturalBiomePlacement;
import vellenix.content.PechSpawning;
import vellenix.content.PechTrades;
import vellenix.content.PortableBlockAvailable;
import vellenix.content.PortableBlockLoot;
import vellenix.content.SurfaceRuinStructure;
import vellenix.content.TCArcane;
import vellenix.content.TCAttributes;
import vellenix.content.TCCleansing;
import vellenix.content.TCCreativeTabs;
import vellenix.content.TCEffects;
import vellenix.content.TCEldritch;
import vellenix.content.TCEnchantments;
import vellenix.content.TCEntities;
import vellenix.content.TCFluids;
import vellenix.content.TCItems;
import vellenix.content.TCSounds;
import vellenix.content.TCTables;
import vellenix.content.TCVillagers;
import vellenix.content.TCWorldFeatures;
import vellenix.content.TaintacleSpawning;
import vellenix.content.TempleAura;
import vellenix.content.TempleAuraMigration;
import vellenix.content.TravelingTrunkFollowers;
import vellenix.content.VillageWorkstations;
import vellenix.content.VillagerTradeData;
import vellenix.content.WardedBlocksBreakable;
import vellenix.data.AddonDefinitionValidation;
import vellenix.data.TCDataGeneration;
import vellenix.debug.ResearchTableEnvironmentChecks;
import vellenix.debug.ScanSessionDebugCommands;
import vellenix.debug.TCDebugCommands;
import vellenix.debug.ThaumometerDebugCommands;
import vellenix.network.AddonDefinitionsPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSync;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchTableAccess;
import vellenix.research.ThaumometerLens;
import vellenix.research.ThaumometerUse;

/**
 * Forge finds and builds this class by the value in this annotation, so it must match the mod id
 * declared in the mod metadata.
 */
@Mod(VelleNix.MOD_ID)
public class VelleNix {
    /**
     * A compile-time constant, which the annotation above requires; changing it changes the id
     * Forge matches against the metadata.
     */
    public static final String MOD_ID = "thaumcraft";
    /**
     * Shared static logger, reachable as VelleNix.LOGGER from any class; LogUtils names it after
     * the class that calls getLogger.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once while the mod is being built, before registry and setup events are posted on the
     * mod bus, so any listener attached later than this would miss them.
     */
    public VelleNix(FMLJavaModLoadingContext context) {
        // The mod bus carries loading-phase events for this mod only; runtime game events arrive
        // on MinecraftForge.EVENT_BUS instead, and a handler put on the wrong bus is simply never
        // called.
        IEventBus modBus = context.getModEventBus();
        // Each register call gets the same mod bus and the calls run in the order written, so a
        // class that needs another's registrations while it is being set up must come after it
        // here.
        TCAspects.register(modBus);
        TCAttributes.register(modBus);
        TCItems.register(modBus);
        ElementalMiningLoot.register(modBus);
        LegacyOreCount.register(modBus);
        ManaPodCount.register(modBus);
        PortableBlockLoot.register(modBus);
        WardedBlocksBreakable.register(modBus);
        LegacyContainerLoot.register(modBus);
        ModernLoot.register(modBus);
        CrimsonBanner.register(modBus);
        SurfaceRuinStructure.register(modBus);
        InventoryLoot.register(modBus);
        PortableBlockAvailable.register(modBus);
        TCEffects.register(modBus);
        TCEnchantments.register(modBus);
        TCEntities.register(modBus);
        TCVillagers.register(modBus);
        // First of the global-bus listeners. addListener works out the event type from the single
        // parameter of the referenced static method, so each of these methods must take exactly
        // one event argument.
        MinecraftForge.EVENT_BUS.addListener(VillagerTradeData::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(VillagerTradeData::trades);
        MinecraftForge.EVENT_BUS.addListener(VillageWorkstations::tick);
        LegacyVillageStructures.register(modBus);
        EldritchRingStructure.register(modBus);
        TCCreativeTabs.register(modBus);
        TCTables.register(modBus);
        TCArcane.register(modBus);
        TCEldritch.register(modBus);
        ChampionMobs.register(modBus);
        TCWorldFeatures.register(modBus);
        NaturalBiomePlacement.register(modBus);
        // NaturalBiomePlacement is wired to both buses: the register call above takes the mod bus,
        // and this listener goes on the global bus.
        MinecraftForge.EVENT_BUS.addListener(NaturalBiomePlacement::starting);
        TCFluids.register(modBus);
        TCCleansing.register(modBus);
        TCSounds.register(modBus);
        // Config takes the whole loading context rather than the bus, because Forge registers
        // configs through the context.
        TCConfig.register(context);
        ResearchTableAccess.register();
        // Data generation, network setup, addon validation and the Alumentum setup are handled on
        // the mod bus, so they run during loading, before any world exists.
        modBus.addListener(TCDataGeneration::gather);
        modBus.addListener(TCNetwork::setup);
        modBus.addListener(AddonDefinitionValidation::setup);
        // Addon definition syncing listens on the global bus, unlike the validation step just
        // above, which is on the mod bus.
        MinecraftForge.EVENT_BUS.addListener(AddonDefinitionsPacket::sync);
        modBus.addListener(AlumentumItem::setup);
        MinecraftForge.EVENT_BUS.addListener(TCDebugCommands::register);
        MinecraftForge.EVENT_BUS.addListener(FluxSpills::tick);
        // LOWEST priority makes this hurt handler run after every other listener for that event at
        // a higher priority, so it sees the damage as those listeners left it. Registered this way
        // it does not receive events that an earlier listener has cancelled. Every other listener
        // here uses the default NORMAL priority.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LegacySwordBlocking::hurt);
        MinecraftForge.EVENT_BUS.addListener(ResearchTableEnvironmentChecks::tick);
        MinecraftForge.EVENT_BUS.addListener(ResearchTableEnvironmentChecks::stopping);
        MinecraftForge.EVENT_BUS.addListener(ScanSessionDebugCommands::tick);
        MinecraftForge.EVENT_BUS.addListener(ScanSessionDebugCommands::stopping);
        MinecraftForge.EVENT_BUS.addListener(ScanSessionDebugCommands::stopped);
        // KnowledgeSync and ResearchBookSessions below register the same shape of listeners:
        // player login or logout, respawn, dimension change, a tick handler and server stopped.
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::login);
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::respawn);
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::dimension);
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::logout);
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::tick);
        MinecraftForge.EVENT_BUS.addListener(KnowledgeSync::stopped);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::tick);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::logout);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::respawn);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::dimension);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::death);
        MinecraftForge.EVENT_BUS.addListener(ResearchBookSessions::stopped);
        // ThaumometerUse, ThaumometerLens and the Thaumometer debug commands each pair a tick
        // listener with logout or stopping listeners and a stopped listener.
        MinecraftForge.EVENT_BUS.addListener(ThaumometerUse::endTick);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerUse::logout);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerUse::stopped);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerLens::tick);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerLens::logout);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerLens::stopped);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerDebugCommands::tick);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerDebugCommands::stopping);
        MinecraftForge.EVENT_BUS.addListener(ThaumometerDebugCommands::stopped);
        // Aspect and mapping data classes each register a reload hook alongside a stopped
        // listener, one pair per class.
        MinecraftForge.EVENT_BUS.addListener(EntityAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(EntityAspects::stopped);
        MinecraftForge.EVENT_BUS.addListener(ItemAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(ItemAspects::stopped);
        MinecraftForge.EVENT_BUS.addListener(RecipeAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(RecipeAspects::stopped);
        MinecraftForge.EVENT_BUS.addListener(LegacyItemMappings::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(LegacyItemMappings::stopped);
        // PechTrades and GolemFishingLoot register only a reload handler, with no stopped listener
        // here.
        MinecraftForge.EVENT_BUS.addListener(PechTrades::reload);
        MinecraftForge.EVENT_BUS.addListener(GolemFishingLoot::reload);
        MinecraftForge.EVENT_BUS.addListener(TravelingTrunkFollowers::dimension);
        MinecraftForge.EVENT_BUS.addListener(TravelingTrunkFollowers::login);
        MinecraftForge.EVENT_BUS.addListener(TravelingTrunkFollowers::respawn);
        MinecraftForge.EVENT_BUS.addListener(TravelingTrunkFollowers::stopped);
        // The four spawning handlers all receive the potential-spawns event independently at the
        // same default priority; none can block another from seeing it unless it cancels the
        // event.
        MinecraftForge.EVENT_BUS.addListener(EerieSpawning::potentialSpawns);
        MinecraftForge.EVENT_BUS.addListener(FireBatSpawning::potentialSpawns);
        MinecraftForge.EVENT_BUS.addListener(PechSpawning::potentialSpawns);
        MinecraftForge.EVENT_BUS.addListener(TaintacleSpawning::potentialSpawns);
        // EldritchPortalTravel gets only a stopped listener here, while EldritchMazeRuntime also
        // gets a tick listener.
        MinecraftForge.EVENT_BUS.addListener(EldritchMazeRuntime::tick);
        MinecraftForge.EVENT_BUS.addListener(EldritchMazeRuntime::stopped);
        MinecraftForge.EVENT_BUS.addListener(EldritchPortalTravel::stopped);
        MinecraftForge.EVENT_BUS.addListener(TempleAuraMigration::tick);
        MinecraftForge.EVENT_BUS.addListener(TempleAuraMigration::stopped);
        // TempleAura also reacts to chunk loads, alongside its tick listener and the server
        // stopping and stopped listeners.
        MinecraftForge.EVENT_BUS.addListener(TempleAura::chunkLoaded);
        MinecraftForge.EVENT_BUS.addListener(TempleAura::tick);
        MinecraftForge.EVENT_BUS.addListener(TempleAura::stopping);
        MinecraftForge.EVENT_BUS.addListener(TempleAura::stopped);
        // ChunkRegeneration is the only subsystem here hooked to both chunk load and chunk save,
        // plus tick, stopping and stopped.
        MinecraftForge.EVENT_BUS.addListener(ChunkRegeneration::load);
        MinecraftForge.EVENT_BUS.addListener(ChunkRegeneration::save);
        MinecraftForge.EVENT_BUS.addListener(ChunkRegeneration::tick);
        MinecraftForge.EVENT_BUS.addListener(ChunkRegeneration::stopping);
        MinecraftForge.EVENT_BUS.addListener(ChunkRegeneration::stopped);
        MinecraftForge.EVENT_BUS.addListener(NaturalAuraQueue::tick);
        MinecraftForge.EVENT_BUS.addListener(NaturalAuraQueue::stopping);
        MinecraftForge.EVENT_BUS.addListener(NaturalAuraQueue::stopped);
        MinecraftForge.EVENT_BUS.addListener(EldritchSurfaceGeneration::tick);
        MinecraftForge.EVENT_BUS.addListener(EldritchSurfaceGeneration::stopping);
        MinecraftForge.EVENT_BUS.addListener(EldritchSurfaceGeneration::stopped);
        MinecraftForge.EVENT_BUS.addListener(LegacyChestTables::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(LegacyChestTables::stopped);
        // LegacyLootTemplates registers only a stopped listener; no reload hook for it is added in
        // this constructor.
        MinecraftForge.EVENT_BUS.addListener(LegacyLootTemplates::stopped);
        MinecraftForge.EVENT_BUS.addListener(ItemStackAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(ItemStackAspects::stopped);
        MinecraftForge.EVENT_BUS.addListener(PotionAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(PotionAspects::stopped);
        // BlockScanTargets' reload hook is registered before BlockAspects', but its stopped
        // listener is registered after BlockAspects' stopped listener.
        MinecraftForge.EVENT_BUS.addListener(BlockScanTargets::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(BlockAspects::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(BlockAspects::stopped);
        MinecraftForge.EVENT_BUS.addListener(BlockScanTargets::stopped);
        MinecraftForge.EVENT_BUS.addListener(ResearchCatalogs::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(ResearchCatalogs::stopped);
        // Logged only after every registration above has returned; if any register call throws,
        // this line is skipped and mod construction fails.
        LOGGER.info("VelleNix development runtime initialized; legacy baseline 4.2.3.5");
    }
}
