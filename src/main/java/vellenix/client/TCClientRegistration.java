/*
 * Registers the mod's client side on Forge's mod event bus: a resource pack source, extra models,
 * wrappers for baked models, block and item colour handlers, item properties, menu screens, entity
 * and block entity renderers, reload listeners, key mappings, layer definitions and HUD overlays.
 * Every handler is static, and Forge calls it when its event fires; some events are handled by
 * more than one method here. The model handlers depend on one another across phases: ids added
 * during RegisterAdditional, such as the fast leaf models, are the ones the ModifyBakingResult
 * handler later looks up. Resource loading problems are reported to ResourceLoadingState as
 * failures or warnings rather than thrown.
 */
package vellenix.client;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import vellenix.content.ElementalRingType;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.FiniteFluidBlock;
import vellenix.content.GolemMaterial;
import vellenix.content.ItemMirrorItem;
import vellenix.content.MagicalLeavesBlock;
import vellenix.content.RobeArmorItem;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCEldritch;
import vellenix.content.TCEntities;
import vellenix.content.TCFluids;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.content.TaintedAnimalEntity;
import vellenix.content.TaintedSpawnEggItem;
import vellenix.content.TallowCandleBlock;
import vellenix.content.VoidRobeArmorItem;
import vellenix.research.ResearchStructureDisplay;
import vellenix.resources.AddonResourceRequirements;
import vellenix.resources.ExternalResourcePack;
import vellenix.resources.LegacyLocalizationLoading;
import vellenix.resources.OriginalDownloadBootstrap;
import vellenix.resources.OriginalResourcePack;
import vellenix.resources.OriginalResourceSelection;
import vellenix.resources.OriginalResources;
import vellenix.resources.ResourceLoadingState;

import thaumcraft.api.client.ResearchPageRenderers;
import thaumcraft.api.resources.ExternalResourceConverters;
import thaumcraft.api.resources.PrepareExternalResourcesEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class TCClientRegistration {

  @SubscribeEvent
  public static void dimensions(RegisterDimensionSpecialEffectsEvent event) {
    // Binds OuterLandsEffects to the thaumcraft:outer_lands id, so a dimension that names those
    // effects gets this rendering.
    event.register(ResourceLocation.parse("thaumcraft:outer_lands"), new OuterLandsEffects());
  }

  /**
   * Holds only static handlers, so it is never instantiated.
   */
  private TCClientRegistration() {
  }

  @SubscribeEvent
  public static void packFinders(AddPackFindersEvent event) {
    // Server data packs are also scanned through this event; only the client resource scan gets
    // the pack source.
    if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
    // Runs once per event, before the repository source is added, rather than on each later scan.
    OriginalDownloadBootstrap.beforeResourceFinders();
    // The game directory is resolved once here to an absolute, normalized path and captured by the
    // source lambda. Every scan and error message below builds on it.
    Path game = FMLPaths.GAMEDIR.get().toAbsolutePath().normalize();
    // The source runs on every pack scan, so the screen's Retry, which clears the state and
    // reloads, is answered by a fresh scan.
    event.addRepositorySource(consumer -> {
      // Every failure inside this block is caught and reported instead of thrown, so a bad scan
      // still ends with the legacy discovery below. One exception stops the remaining addons,
      // though, because the loop is inside the try.
      try {
        var mapping = OriginalResources.mappings();
        // The scan returns an automatic choice, which may be null, and a list of error strings.
        // When no choice is made, nothing is remembered and no original pack is added.
        var scan = OriginalResourceSelection.scan(game, mapping);
        // The message names the thaumcraft folder under the game directory and puts each scan
        // error on its own line below it. An empty error list leaves only the folder line.
        if (scan.automatic() == null) ResourceLoadingState.failure("No usable original resources in "
            + game.resolve("thaumcraft") + "\n" + String.join("\n", scan.errors()));
        else {
          // The chosen resources are remembered before the pack is added; the pack factory
          // captures the same scan result.
          OriginalResourceSelection.remember(game, scan.automatic());
          LegacyLocalizationLoading.add(consumer, "thaumcraft_original_resources", "Original resources",
              id -> new OriginalResourcePack(id, scan.automatic(), mapping));
        }
        // Checks the installed addons' resource needs against the game directory. Each missing
        // requirement becomes a separate failure and each warning a separate warning, and only
        // resolved requirements get a pack.
        var addons = AddonResourceRequirements.scan(game, AddonResourceRequirements.installed());
        addons.missing().forEach(ResourceLoadingState::failure);
        addons.warnings().forEach(ResourceLoadingState::warning);
        for (var resolved : addons.resolved()) {
          String owner = resolved.requirement().owner();
          // The callback runs the registered converters for this owner first, then posts
          // PrepareExternalResourcesEvent on the Forge bus. Listeners of that event therefore see
          // the resources after conversion, before the pack is built from the prepared directory.
          var prepared = AddonResourceRequirements.prepare(game, resolved, resources -> {
            ExternalResourceConverters.prepare(owner, resources);
            MinecraftForge.EVENT_BUS.post(new PrepareExternalResourcesEvent(owner, resources));
          });
          // The pack is limited to prepared.allowed() inside the prepared directory and is added
          // under the pack id that prepare returned.
          LegacyLocalizationLoading.add(consumer, prepared.packId(), resolved.requirement().name(),
              id -> new ExternalResourcePack(id, prepared.directory(), prepared.allowed()));
        }
      } catch (IOException | RuntimeException failure) {
        // String.valueOf turns a null exception message into the text "null", so the failure call
        // never receives null.
        ResourceLoadingState.failure(String.valueOf(failure.getMessage()));
      }
      // Outside the try, so legacy localization discovery runs after every scan, even when the
      // original or addon resources failed.
      LegacyLocalizationLoading.discover(game, consumer);
    });
  }

  /**
   * One of four handlers for RegisterAdditional; the models added here can then be fetched from
   * the baked model map.
   */
  @SubscribeEvent
  public static void bookModels(ModelEvent.RegisterAdditional event) {
    // structure display models are loaded under item/<model>
    for (var structure : ResearchStructureDisplay.values()) {
      // Structures without a model are skipped. Each one that has a model is registered under
      // thaumcraft:item/ followed by its model name.
      if (structure.model() != null) {
        event.register(ResourceLocation.parse("thaumcraft:item/" + structure.model()));
      }
    }
  }

  @SubscribeEvent
  public static void villageRenderers(EntityRenderersEvent.RegisterRenderers event) {
    // Swaps the renderers of these two vanilla entity types for the Legacy renderer classes. The
    // other renderer registrations are in renderers below.
    event.registerEntityRenderer(EntityType.f_20492_, LegacyVillagerRenderer::new);
    event.registerEntityRenderer(EntityType.f_20530_, LegacyZombieVillagerRenderer::new);
  }

  @SubscribeEvent
  public static void taintedEggColors(RegisterColorHandlersEvent.Item event) {
    // The cast assumes every item this handler is registered for is a TaintedSpawnEggItem, and the
    // egg picks the colour for each tint index itself.
    event.register((stack, index) ->
            ((TaintedSpawnEggItem) stack.m_41720_()).color(index),
        TCItems.TAINT_HIVE_EGG.get(), TCItems.TAINT_SWARM_EGG.get());
    // One registration per Kind value, the same set the renderers handler loops over when it
    // registers tainted animal renderers.
    for (var kind : TaintedAnimalEntity.Kind.values()) {
      event.register((stack, index) ->
              ((TaintedSpawnEggItem) stack.m_41720_()).color(index),
          TCItems.taintedEgg(kind));
    }
  }

  @SubscribeEvent
  public static void taintSprites(ModelEvent.RegisterAdditional event) {
    // Registers the three overlay frames, sprite_1 to sprite_3, so they are baked and can be
    // fetched even though no block state points at them.
    for (int frame = 1; frame <= 3; frame++) {
      event.register(ResourceLocation.parse("thaumcraft:block/taint_overlay_sprite_" + frame));
    }
  }

  @SubscribeEvent
  public static void eldritchSprites(ModelEvent.RegisterAdditional event) {
    for (String prefix : List.of("es_", "er_")) {
      // The upper bound depends on the prefix. es_ gives indices 2 to 8, seven models, and er_
      // gives 2 to 4, three models, so ten are registered in all.
      for (int match = 2; match <= (prefix.equals("es_") ? 8 : 4); match++) {
        event.register(ResourceLocation.parse("thaumcraft:block/eldritch_texture_" + prefix + match));
      }
    }
  }

  @SubscribeEvent
  public static void taintColors(RegisterColorHandlersEvent.Block event) {
    // averages the biome grass colour over the surrounding 3x3 columns
    event.register((state, level, pos, tintIndex) -> {
      // Reads the world through Minecraft.m_91087_().f_91073_ rather than the level argument. When
      // no world is loaded or pos is null, it returns the fixed GrassColor value instead.
      ClientLevel world = Minecraft.m_91087_().f_91073_;
      if (pos == null || world == null) {
        return GrassColor.m_46415_(0.5, 1.0);
      }
      int red = 0;
      int green = 0;
      int blue = 0;
      // Sums each colour channel over the nine dx, dz offsets from -1 to 1, unpacking red, green
      // and blue from bits 16, 8 and 0 of each tint.
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          int tint = world.m_204166_(pos.m_7918_(dx, 0, dz)).m_203334_()
              .m_47464_(pos.m_123341_(), pos.m_123343_());
          red += (tint >> 16) & 0xFF;
          green += (tint >> 8) & 0xFF;
          blue += tint & 0xFF;
        }
      }
      // Division binds tighter than the shift, so each channel is averaged before packing. Each
      // sum is at most 9 × 255 = 2295, so every average stays within 0 to 255; nine reds of 0x7F
      // sum to 1143 and give 127 back. Integer division drops remainders, so a red sum of 1150
      // also gives 127.
      return (red / 9 << 16) | (green / 9 << 8) | (blue / 9);
    }, TCArcane.TAINT_FIBRES.get());
    // Types 1 to 6 map to the first six ShardType constants through index type - 1. The tint is
    // read once per type and captured, and the plain and deepslate ore of a type share one
    // handler.
    for (int type = 1; type < 7; type++) {
      int tint = ShardType.values()[type - 1].tint();
      // Only tint index 0 takes the shard colour; every other layer gets white, which leaves its
      // texture unchanged.
      event.register((state, level, pos, tintIndex) -> tintIndex == 0 ? tint : 0x00FFFFFF,
          TCArcane.ore(type), TCArcane.deepslateOre(type));
    }
    for (int i = 0; i < 16; i++) {
      // The loop variable changes each pass, so it is copied into an effectively final local for
      // the lambda to capture. Each of the 16 candles reads its own entry of
      // TallowCandleBlock.COLORS.
      int color = i;
      event.register((state, level, pos, tintIndex) ->
              tintIndex == 0 ? TallowCandleBlock.COLORS[color] : 0x00FFFFFF,
          TCArcane.candle(i));
    }
    // Silverwood leaves always get this fixed colour, whatever the biome. The matching item
    // handler below uses the same value.
    event.register((state, level, pos, tintIndex) -> 0x8899AA,
        TCArcane.SILVERWOOD_LEAVES.get());
    // averages the biome foliage colour over the surrounding 3x3 columns
    event.register((state, level, pos, tintIndex) -> {
      ClientLevel world = Minecraft.m_91087_().f_91073_;
      // Unlike the taint fibre handler, this one also returns the fallback when level is null.
      // 0x48B518 is the same value the greatwood leaves item uses.
      if (level == null || pos == null || world == null) {
        return 0x48B518;
      }
      int red = 0;
      int green = 0;
      int blue = 0;
      // Same nine-offset channel averaging as the taint fibre handler, but each tint comes from
      // m_47542_ with no arguments.
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          int tint = world.m_204166_(pos.m_7918_(dx, 0, dz)).m_203334_()
              .m_47542_();
          red += (tint >> 16) & 0xFF;
          green += (tint >> 8) & 0xFF;
          blue += tint & 0xFF;
        }
      }
      return (red / 9 << 16) | (green / 9 << 8) | (blue / 9);
    }, TCArcane.GREATWOOD_LEAVES.get());
    // balanced crystals take a random one of the six shard colours
    for (var type : ShardType.values()) {
      // A non-balanced crystal always returns its own tint. A balanced one draws a new index from
      // 0 to 5 on every call, so its colour can change each time the block is tinted again.
      event.register((state, level, pos, tintIndex) ->
              (type == ShardType.BALANCED
                  ? ShardType.values()[ThreadLocalRandom.current().nextInt(6)]
                  : type).tint(),
          TCArcane.crystal(type));
    }
    // Takes the BiomeColors value when both level and pos are given, and the fixed 0x6D4189
    // otherwise, the same colour the taint item handlers use.
    event.register((state, level, pos, tintIndex) ->
            level != null && pos != null
                ? BiomeColors.m_108793_(level, pos) : 0x6D4189,
        TCArcane.TAINT_SOIL.get());
  }

  @SubscribeEvent
  public static void finiteFluids(ModelEvent.ModifyBakingResult event) {
    // Runs before the specific replacements below: every inventory model in the thaumcraft
    // namespace is wrapped in AnimatedItemExtrusion first. The bone bow and jar label models
    // fetched later are therefore these wrappers, which get wrapped again.
    event.getModels().replaceAll((id, model) ->
        id instanceof ModelResourceLocation resource
            && resource.m_135827_().equals("thaumcraft")
            && resource.m_119448_().equals("inventory")
                ? AnimatedItemExtrusion.wrap(model) : model);
    // Every state of the taint fibre block gets its own TaintFibreModel around its baked model.
    // States with no baked model are left out rather than put in as null.
    for (var state : TCArcane.TAINT_FIBRES.get().m_49965_().m_61056_()) {
      ModelResourceLocation id = BlockModelShaper.m_110895_(state);
      BakedModel base = event.getModels().get(id);
      if (base != null) {
        event.getModels().put(id, new TaintFibreModel(base));
      }
    }
    // The bow wrapper is added only if an inventory model for thaumcraft:bone_bow was baked;
    // otherwise the map is left as it is.
    ModelResourceLocation bowId = new ModelResourceLocation(
        ResourceLocation.parse("thaumcraft:bone_bow"), "inventory");
    BakedModel bowBase = event.getModels().get(bowId);
    if (bowBase != null) {
      event.getModels().put(bowId, new BoneBowModel(bowBase));
    }
    ModelResourceLocation labelId = new ModelResourceLocation(
        ResourceLocation.parse("thaumcraft:jar_label"), "inventory");
    BakedModel labelBase = event.getModels().get(labelId);
    if (labelBase != null) {
      event.getModels().put(labelId, JarLabelRenderer.wrap(labelBase));
    }
    // Five eldritch blocks share EldritchStoneModel. The two booleans mark the rock and the
    // stairs, so the plain stone, the nonspawning stone and the trap get false, false.
    for (Block block : List.of(TCEldritch.STONE.get(), TCEldritch.NONSPAWNING_STONE.get(),
        TCEldritch.ROCK.get(), TCEldritch.STAIRS.get(), TCEldritch.TRAP.get())) {
      for (var state : block.m_49965_().m_61056_()) {
        ModelResourceLocation id = BlockModelShaper.m_110895_(state);
        BakedModel base = event.getModels().get(id);
        if (base != null) {
          event.getModels().put(id, new EldritchStoneModel(base,
              block == TCEldritch.ROCK.get(), block == TCEldritch.STAIRS.get()));
        }
      }
    }
    // Only the one state from m_49966_ of each of the 16 candles is wrapped, not every state the
    // block has.
    for (int i = 0; i < 16; i++) {
      ModelResourceLocation id = BlockModelShaper.m_110895_(
          TCArcane.candle(i).m_49966_());
      BakedModel base = event.getModels().get(id);
      if (base != null) {
        event.getModels().put(id, new TallowCandleModel(base));
      }
    }
    for (var state : TCArcane.WARDED_GLASS.get().m_49965_().m_61056_()) {
      ModelResourceLocation id = BlockModelShaper.m_110895_(state);
      BakedModel base = event.getModels().get(id);
      if (base != null) {
        event.getModels().put(id, new WardedGlassModel(base));
      }
    }
    // Two passes, greatwood then silverwood. Each fetches its _leaves_fast model, which only
    // exists because extraModels registers it.
    for (boolean silverwood : new boolean[]{false, true}) {
      MagicalLeavesBlock block = silverwood
          ? TCArcane.SILVERWOOD_LEAVES.get() : TCArcane.GREATWOOD_LEAVES.get();
      BakedModel baseFast = event.getModels().get(ResourceLocation.parse(
          "thaumcraft:block/" + (silverwood ? "silverwood" : "greatwood") + "_leaves_fast"));
      for (var state : block.m_49965_().m_61056_()) {
        ModelResourceLocation id = BlockModelShaper.m_110895_(state);
        BakedModel base = event.getModels().get(id);
        // If the fast model is missing, no state of that leaf block is wrapped, even when its own
        // model was baked.
        if (base != null && baseFast != null) {
          event.getModels().put(id, new MagicalLeavesModel(base, baseFast));
        }
      }
    }
    // All three finite fluid blocks get the same FiniteFluxModel around every baked state model.
    for (FiniteFluidBlock block : List.of(TCArcane.FLUX_GAS.get(), TCArcane.FLUX_GOO.get(),
        TCArcane.LIQUID_DEATH.get())) {
      for (var state : block.m_49965_().m_61056_()) {
        ModelResourceLocation id = BlockModelShaper.m_110895_(state);
        BakedModel base = event.getModels().get(id);
        if (base != null) {
          event.getModels().put(id, new FiniteFluxModel(base));
        }
      }
    }
  }

  @SubscribeEvent
  public static void keys(RegisterKeyMappingsEvent event) {
    // The two wand key mappings and the hover toggle must be registered here to appear in the
    // controls screen and be read later.
    event.register(WandKeys.CHANGE_FOCUS);
    event.register(WandKeys.CHANGE_AREA);
    event.register(HoverControls.TOGGLE);
  }

  @SubscribeEvent
  public static void extraModels(ModelEvent.RegisterAdditional event) {
    event.register(ResourceLocation.parse("thaumcraft:block/charger_support"));
    event.register(ResourceLocation.parse("thaumcraft:block/greatwood_leaves_fast"));
    event.register(ResourceLocation.parse("thaumcraft:block/silverwood_leaves_fast"));
    event.register(ResourceLocation.parse("thaumcraft:item/pipe_valve_handle"));
    for (String texture : List.of("pipe_1", "pipe_2", "pipe_3", "pipe_filter",
        "pipe_filter_core", "pipe_buffer", "pipe_restrict", "pipe_oneway")) {
      event.register(ResourceLocation.parse("thaumcraft:block/" + texture));
    }
    event.register(ResourceLocation.parse("thaumcraft:item/focus_trade_orn"));
    event.register(ResourceLocation.parse("thaumcraft:item/focus_warding_orn"));
    event.register(ResourceLocation.parse("thaumcraft:item/focus_hellbat_orn"));
    event.register(ResourceLocation.parse("thaumcraft:item/focus_whatever_orn"));
  }

  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    // The only step not passed to enqueueWork; it runs as soon as this handler is called.
    CuriosRendererRegistry.register(TCItems.GOGGLES.get(), GogglesCurioRenderer::new);
    // enqueueWork runs each task on the main thread once the parallel setup phase is done, which
    // is where item property and menu screen registrations are made.
    event.enqueueWork(() -> ItemProperties.register(TCItems.SINISTER_STONE.get(),
        ResourceLocation.parse("thaumcraft:sinister"),
        (stack, level, entity, seed) -> SinisterStoneView.model(stack)));
    event.enqueueWork(() -> ItemProperties.register(TCItems.ITEM_MIRROR.get(),
        ResourceLocation.parse("thaumcraft:linked"),
        (stack, level, entity, seed) ->
            ItemMirrorItem.legacyMetadata(stack) == 1 ? 1.0F : 0.0F));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.HAND_MIRROR_MENU.get(), HandMirrorScreen::new));
    // pull stage from how long the bow has been drawn
    event.enqueueWork(() -> ItemProperties.register(TCItems.BONE_BOW.get(),
        ResourceLocation.parse("thaumcraft:bone_pull"),
        (stack, level, entity, seed) -> {
          // Returns no pull when there is no entity or the entity's m_21211_ stack is a different
          // one from the stack being drawn.
          if (entity == null || entity.m_21211_() != stack) {
            return 0.0F;
          }
          int timeUsed = stack.m_41779_() - entity.m_21212_();
          // Stages by time used: 0 or less gives 0, 1 to 7 gives 1, 8 to 12 gives 2, 13 and over
          // gives 3. For example, 10 ticks used is above 7 but below 13, so stage 2.0.
          return timeUsed >= 13 ? 3.0F : timeUsed > 7 ? 2.0F : timeUsed > 0 ? 1.0F : 0.0F;
        }));
    event.enqueueWork(() -> {
      // Each GolemMaterial item gets the same property function under
      // thaumcraft:golem_configuration.
      for (var type : GolemMaterial.values()) {
        ItemProperties.register(TCItems.golem(type),
            ResourceLocation.parse("thaumcraft:golem_configuration"),
            (stack, level, entity, seed) -> stack.m_41782_()
                ? (stack.m_41783_().m_128441_("advanced") ? 1 : 0)
                    + (stack.m_41783_().m_128441_("core") ? 2 : 0) : 0.0F);
      }
    });
    event.enqueueWork(() -> {
      ItemProperties.register(TCItems.ESSENTIA_MIRROR.get(),
          ResourceLocation.parse("thaumcraft:linked"),
          (stack, level, entity, seed) ->
              EssentiaMirrorItem.legacyMetadata(stack) == 7 ? 1.0F : 0.0F);
    });
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.PECH_MENU.get(), PechScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.GOLEM_MENU.get(), GolemScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.MAGIC_BOX_MENU.get(), MagicBoxScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.TRUNK_MENU.get(), TravelingTrunkScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.THAUMATORIUM_MENU.get(), ThaumatoriumScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.ALCHEMY_FURNACE_MENU.get(), AlchemyFurnaceScreen::new));
    // Both the still and the flowing pure fluid get the same layer below; gas and goo are set one
    // fluid at a time.
    event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer((net.minecraft.world.level.material.Fluid) TCFluids.GAS.get(),
        net.minecraft.client.renderer.RenderType.m_110466_()));
    event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer((net.minecraft.world.level.material.Fluid) TCFluids.GOO.get(),
        net.minecraft.client.renderer.RenderType.m_110466_()));
    event.enqueueWork(() -> {
      ItemBlockRenderTypes.setRenderLayer((net.minecraft.world.level.material.Fluid) TCFluids.PURE.get(),
          net.minecraft.client.renderer.RenderType.m_110466_());
      ItemBlockRenderTypes.setRenderLayer((net.minecraft.world.level.material.Fluid) TCFluids.PURE_FLOWING.get(),
          net.minecraft.client.renderer.RenderType.m_110466_());
    });
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.FOCAL_MENU.get(), FocalManipulatorScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.FOCUS_POUCH_MENU.get(), FocusPouchScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.HOVER_HARNESS_MENU.get(), HoverHarnessScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.ARCANE_BORE_MENU.get(), ArcaneBoreScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.ARCANE_SPA_MENU.get(), ArcaneSpaScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.DECONSTRUCTION_TABLE_MENU.get(), DeconstructionTableScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCArcane.MENU.get(), ArcaneWorkbenchScreen::new));
    event.enqueueWork(() -> MenuScreens.m_96206_(TCTables.RESEARCH_MENU.get(), ResearchTableScreen::new));
  }

  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    // Several entity types share a renderer class: the three cultists, the two brainy zombies, the
    // two fire projectiles, and four item entity types on the vanilla ItemEntityRenderer.
    event.registerEntityRenderer(TCEntities.TAINT_BOTTLE.get(), ThrownItemRenderer::new);
    event.registerEntityRenderer(TCEntities.PRIMAL_ARROW.get(), PrimalArrowRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.LEVITATOR_ENTITY.get(), LevitatorRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ARCANE_LAMP_ENTITY.get(), ArcaneLampRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ARCANE_BORE_BASE_ENTITY.get(), ArcaneBoreBaseRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ARCANE_BORE_ENTITY.get(), ArcaneBoreRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.PORTAL_ENTITY.get(), EldritchPortalRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.CRYSTAL_ENTITY.get(), EldritchCrystalRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.MONUMENT_ENTITY.get(), EldritchMonumentRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.LOCK_ENTITY.get(), EldritchLockRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.CRAB_SPAWNER_ENTITY.get(), EldritchCrabSpawnerRenderer::new);
    event.registerBlockEntityRenderer(TCEldritch.VOID_ENTITY.get(), EldritchVoidRenderer::new);
    event.registerEntityRenderer(TCEntities.CULTIST_PORTAL.get(), CultistPortalRenderer::new);
    // The three taintacle sizes share TaintacleRenderer; only the int and float passed to its
    // constructor differ.
    event.registerEntityRenderer(TCEntities.TAINTACLE.get(), context -> new TaintacleRenderer<>(context, 10, 0.6F));
    event.registerEntityRenderer(TCEntities.TAINTACLE_SMALL.get(), context -> new TaintacleRenderer<>(context, 6, 0.2F));
    event.registerEntityRenderer(TCEntities.TAINTACLE_GIANT.get(), context -> new TaintacleRenderer<>(context, 14, 1.0F));
    event.registerEntityRenderer(TCEntities.CULTIST_KNIGHT.get(), CultistRenderer::new);
    event.registerEntityRenderer(TCEntities.CULTIST_CLERIC.get(), CultistRenderer::new);
    event.registerEntityRenderer(TCEntities.CULTIST_LEADER.get(), CultistRenderer::new);
    event.registerEntityRenderer(TCEntities.INHABITED_ZOMBIE.get(), InhabitedZombieRenderer::new);
    event.registerEntityRenderer(TCEntities.BRAINY_ZOMBIE.get(), BrainyZombieRenderer::new);
    event.registerEntityRenderer(TCEntities.GIANT_BRAINY_ZOMBIE.get(), BrainyZombieRenderer::new);
    event.registerEntityRenderer(TCEntities.WISP.get(), WispRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ESSENTIA_TUBE_ENTITY.get(), EssentiaTubeRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.CRYSTAL_CLUSTER_ENTITY.get(), CrystalClusterRenderer::new);
    event.registerEntityRenderer(TCEntities.ALUMENTUM.get(), AlumentumRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ALEMBIC_ENTITY.get(), AlembicRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.THAUMATORIUM_ENTITY.get(), ThaumatoriumRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ADVANCED_ALCHEMY_ENTITY.get(), AdvancedAlchemyRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ESSENTIA_RESERVOIR_ENTITY.get(), EssentiaReservoirRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ESSENTIA_MIRROR_ENTITY.get(), EssentiaMirrorRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ITEM_MIRROR_ENTITY.get(), ItemMirrorRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.INFUSION_MATRIX_ENTITY.get(), InfusionMatrixRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ESSENTIA_JAR_ENTITY.get(), EssentiaJarRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.BRAIN_JAR_ENTITY.get(), BrainJarRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.INFUSION_PILLAR_ENTITY.get(), InfusionPillarRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ARCANE_PEDESTAL_ENTITY.get(), ArcanePedestalRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.NODE_JAR_ENTITY.get(), NodeJarRenderer::new);
    event.registerEntityRenderer(TCEntities.PRIMAL_ORB.get(), PrimalOrbRenderer::new);
    event.registerEntityRenderer(TCEntities.FALLING_TAINT.get(), FallingTaintRenderer::new);
    event.registerEntityRenderer(TCEntities.TAINT_SPORE.get(), TaintSporeRenderer::new);
    // kind is a fresh variable on each pass, so each factory captures its own Kind, and every
    // tainted animal type gets a renderer bound to the matching kind.
    for (var kind : TaintedAnimalEntity.Kind.values()) {
      event.registerEntityRenderer(TCEntities.taintedAnimal(kind),
          context -> new TaintedAnimalRenderer(context, kind));
    }
    event.registerEntityRenderer(TCEntities.TAINT_HIVE.get(), TaintHiveRenderer::new);
    event.registerEntityRenderer(TCEntities.TAINT_SWARM.get(), TaintSwarmRenderer::new);
    event.registerEntityRenderer(TCEntities.TAINT_SPIDER.get(), TaintSpiderRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.BELLOWS_ENTITY.get(), BellowsRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.HUNGRY_CHEST_ENTITY.get(), HungryChestRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.MANA_POD_ENTITY.get(), ManaPodRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.CRUCIBLE_ENTITY.get(), CrucibleRenderer::new);
    event.registerEntityRenderer(TCEntities.THAUMIC_SLIME.get(), ThaumicSlimeRenderer::new);
    event.registerEntityRenderer(TCEntities.FIRE_BAT.get(), FireBatRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.PORTABLE_HOLE_ENTITY.get(), PortableHoleRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.WARDED_ENTITY.get(), WardedBlockRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ENERGIZED_NODE_ENTITY.get(), EnergizedNodeRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.AURA_NODE_ENTITY.get(), AuraNodeRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.WAND_PEDESTAL_ENTITY.get(), WandPedestalRenderer::new);
    // The stabilizer and the converter share NodeDeviceRenderer, and the vis relay and the
    // workbench charger share VisRelayRenderer.
    event.registerBlockEntityRenderer(TCArcane.NODE_STABILIZER_ENTITY.get(), NodeDeviceRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.NODE_CONVERTER_ENTITY.get(), NodeDeviceRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ETHEREAL_BLOOM_ENTITY.get(), EtherealBloomRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ALCHEMY_CENTRIFUGE_ENTITY.get(), AlchemyCentrifugeRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ESSENTIA_CRYSTALLIZER_ENTITY.get(), EssentiaCrystallizerRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.VIS_RELAY_ENTITY.get(), VisRelayRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.WORKBENCH_CHARGER_ENTITY.get(), VisRelayRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.FOCAL_ENTITY.get(), FocalManipulatorRenderer::new);
    event.registerEntityRenderer(TCEntities.SHOCK_ORB.get(), ElectricOrbRenderer::new);
    event.registerEntityRenderer(TCEntities.FROST_SHARD.get(), FrostShardRenderer::new);
    event.registerEntityRenderer(TCEntities.PECH.get(), PechRenderer::new);
    event.registerEntityRenderer(TCEntities.ELDRITCH_GOLEM.get(), EldritchGolemRenderer::new);
    event.registerEntityRenderer(TCEntities.GOLEM_ORB.get(), GolemOrbRenderer::new);
    event.registerEntityRenderer(TCEntities.ELDRITCH_WARDEN.get(), EldritchWardenRenderer::new);
    event.registerEntityRenderer(TCEntities.ELDRITCH_GUARDIAN.get(), EldritchGuardianRenderer::new);
    event.registerEntityRenderer(TCEntities.ELDRITCH_ORB.get(), EldritchOrbRenderer::new);
    event.registerEntityRenderer(TCEntities.ELDRITCH_CRAB.get(), EldritchCrabRenderer::new);
    event.registerEntityRenderer(TCEntities.MIND_SPIDER.get(), MindSpiderRenderer::new);
    event.registerEntityRenderer(TCEntities.PECH_BLAST.get(), PechBlastRenderer::new);
    event.registerEntityRenderer(TCEntities.EMBER.get(), FireProjectileRenderer::new);
    event.registerEntityRenderer(TCEntities.EXPLOSIVE_ORB.get(), FireProjectileRenderer::new);
    event.registerEntityRenderer(TCEntities.ASPECT_ORB.get(), AspectOrbRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.FLUX_SCRUBBER_ENTITY.get(), FluxScrubberRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.DECONSTRUCTION_TABLE_ENTITY.get(), DeconstructionTableRenderer::new);
    event.registerBlockEntityRenderer(TCArcane.ENTITY.get(), ArcaneWorkbenchRenderer::new);
    event.registerEntityRenderer(TCEntities.SPECIAL_ITEM.get(), ItemEntityRenderer::new);
    event.registerEntityRenderer(TCEntities.GRATE_ITEM.get(), ItemEntityRenderer::new);
    event.registerEntityRenderer(TCEntities.FOLLOWING_ITEM.get(), ItemEntityRenderer::new);
    event.registerEntityRenderer(TCEntities.GOLEM_BOBBER.get(), GolemBobberRenderer::new);
    event.registerEntityRenderer(TCEntities.GOLEM_DART.get(), GolemDartRenderer::new);
    event.registerEntityRenderer(TCEntities.GOLEM.get(), GolemRenderer::new);
    event.registerEntityRenderer(TCEntities.TRAVELING_TRUNK.get(), TravelingTrunkRenderer::new);
    event.registerEntityRenderer(TCEntities.PERMANENT_ITEM.get(), ItemEntityRenderer::new);
    event.registerBlockEntityRenderer(TCTables.TABLE_ENTITY.get(), ResearchTableRenderer::new);
  }

  @SubscribeEvent
  public static void reload(RegisterClientReloadListenersEvent event) {
    // The cast gives each lambda and method reference the one-argument
    // ResourceManagerReloadListener shape. This lambda and the next ignore the resource manager
    // and just call their own reload.
    event.registerReloadListener((ResourceManagerReloadListener) resources -> ResearchPageRenderers.reload());
    event.registerReloadListener((ResourceManagerReloadListener) resources -> HoverHarnessModel.reload());
    event.registerReloadListener((ResourceManagerReloadListener) WarpPostEffects::reload);
    event.registerReloadListener((ResourceManagerReloadListener) RunicHitEffects::reload);
    event.registerReloadListener((ResourceManagerReloadListener) EssentiaTubeRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) AlembicRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) ThaumatoriumRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) EldritchMeshes::reload);
    event.registerReloadListener((ResourceManagerReloadListener) AdvancedAlchemyRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) EssentiaReservoirRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) InfusionPillarRenderer::reload);
    // The thaumometer renderer instance is registered as a listener in its own right, so it needs
    // no cast.
    event.registerReloadListener(ThaumometerRenderer.instance());
    event.registerReloadListener((ResourceManagerReloadListener) FluxScrubberRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) EssentiaCrystallizerRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) VisRelayRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) NodeDeviceRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) FrostShardRenderer::reload);
    event.registerReloadListener((ResourceManagerReloadListener) ConnectedFaces::reload);
  }

  @SubscribeEvent
  public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    // Each layer id is paired with the method that builds its layer definition, which the Pech and
    // FireBat renderers can then look up.
    event.registerLayerDefinition(PechModel.LAYER, PechModel::layer);
    event.registerLayerDefinition(FireBatModel.LAYER, FireBatModel::layer);
  }

  @SubscribeEvent
  public static void overlays(RegisterGuiOverlaysEvent event) {
    // The warp vignette is drawn just below the vanilla portal overlay. The overlays added with
    // registerAboveAll sit over all others, in the order they are added.
    event.registerBelow(VanillaGuiOverlay.PORTAL.id(), "warp_vignette",
        (gui, graphics, partialTick, screenWidth, screenHeight) ->
            WarpVignette.render(graphics, screenWidth, screenHeight));
    event.registerAboveAll("runic_shield",
        (gui, graphics, partialTick, screenWidth, screenHeight) ->
            ClientRunicShield.render(graphics, screenWidth, screenHeight));
    event.registerAboveAll("sanity_checker",
        (gui, graphics, partialTick, screenWidth, screenHeight) ->
            SanityCheckerHud.render(graphics));
    event.registerAboveAll("wand_vis", (gui, graphics, partialTick, screenWidth, screenHeight) ->
        WandHud.render(graphics, screenHeight));
    event.registerAboveAll("hover_fuel", (gui, graphics, partialTick, screenWidth, screenHeight) ->
        HoverControls.render(graphics, screenHeight));
    // The scan feedback overlays are registered by ClientScanFeedback itself against the same
    // event.
    ClientScanFeedback.register(event);
  }

  @SubscribeEvent
  public static void itemColors(RegisterColorHandlersEvent.Item event) {
    // Mirrors the block handler for ores: types 1 to 6 use the first six shard tints. The colour
    // is registered on the item each ore block gives from m_5456_, so dropped and held ores match
    // the placed ones.
    for (int type = 1; type < 7; type++) {
      int tint = ShardType.values()[type - 1].tint();
      event.register((stack, tintIndex) -> tintIndex == 0 ? tint : 0x00FFFFFF,
          TCArcane.ore(type).m_5456_(), TCArcane.deepslateOre(type).m_5456_());
    }
    // The levitator uses two fixed colours, 0xA000 for layer 0 and 0xEECCFF for layer 1; any
    // higher layer is white.
    event.register((stack, tintIndex) ->
            tintIndex == 0 ? 0xA000 : tintIndex == 1 ? 0xEECCFF : 0x00FFFFFF,
        TCItems.LEVITATOR.get());
    for (int i = 0; i < 16; i++) {
      int color = i;
      event.register((stack, tintIndex) ->
              tintIndex == 0 ? TallowCandleBlock.COLORS[color] : 0x00FFFFFF,
          TCItems.candle(i));
    }
    // Each elemental ring is coloured by its type's aspect, the same for every tint index.
    for (var type : ElementalRingType.values()) {
      event.register((stack, tintIndex) -> type.aspect().color(), TCItems.elementalRing(type));
    }
    event.register((stack, tintIndex) -> 0x48B518, TCItems.GREATWOOD_LEAVES.get());
    event.register((stack, tintIndex) -> 0x8899AA, TCItems.SILVERWOOD_LEAVES.get());
    // Only layer 1 of the phial is tinted; it reads its colour from the phial item's tint for this
    // stack.
    event.register((stack, tintIndex) -> tintIndex == 1
        ? TCItems.ESSENTIA_PHIAL.get().tint(stack) : 0x00FFFFFF,
        TCItems.ESSENTIA_PHIAL.get());
    event.register((stack, tintIndex) -> 0x6D4189, TCItems.TAINT_SOIL.get());
    event.register((stack, tintIndex) -> 0x6D4189,
        TCItems.TAINT_FIBRES.get(), TCItems.TAINT_GRASS.get(),
        TCItems.TAINT_PLANT.get(), TCItems.TAINT_SPORE_STALK.get(),
        TCItems.TAINT_SPORE_STALK_MATURE.get());
    // Layer 0 of each robe piece takes its colour from the stack through m_41121_, and the cast
    // assumes each listed item is a RobeArmorItem. The void robe handler below does the same with
    // its own class.
    event.register((stack, tintIndex) ->
            tintIndex == 0 ? ((RobeArmorItem) stack.m_41720_()).m_41121_(stack) : 0x00FFFFFF,
        TCItems.ROBE_CHEST.get(), TCItems.ROBE_LEGS.get(), TCItems.ROBE_BOOTS.get());
    event.register((stack, tintIndex) ->
            tintIndex == 0 ? ((VoidRobeArmorItem) stack.m_41720_()).m_41121_(stack) : 0x00FFFFFF,
        TCItems.VOID_ROBE_HELMET.get(), TCItems.VOID_ROBE_CHEST.get(),
        TCItems.VOID_ROBE_LEGS.get());
    event.register((stack, tintIndex) ->
            TCItems.ESSENCE_CRYSTAL.get().tint(stack),
        TCItems.ESSENCE_CRYSTAL.get());
    event.register((stack, tintIndex) ->
            TCItems.WISP_ESSENCE.get().tint(stack),
        TCItems.WISP_ESSENCE.get());
    event.register((stack, tintIndex) ->
            TCItems.MANA_BEAN.get().tint(stack),
        TCItems.MANA_BEAN.get());
    // Only layer 1 is tinted. A stack that passes m_41782_ uses the int stored under "color" in
    // its tag, and any other stack gets the fixed 0x999999.
    event.register((stack, tintIndex) -> tintIndex != 1 ? 0x00FFFFFF
            : stack.m_41782_() ? stack.m_41783_().m_128451_("color") : 0x999999,
        TCItems.RESEARCH_NOTES.get(), TCItems.UNKNOWN_RESEARCH_NOTES.get(),
        TCItems.DISCOVERY.get());
  }
}
