/*
 * Caches the recipe views for each research page and throws the whole cache away whenever the
 * level, recipes or tags change, or on logout.
 */
package vellenix.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.research.LiveBookRecipes;
import vellenix.research.ResearchPage;

/** Resolves research recipes against the current client recipe and tag snapshots. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientLiveBookRecipes {
  /**
   * Keyed by page; each entry is computed once, at the first request after the last clear.
   */
  private static final Map<ResearchPage, List<LiveBookRecipes.View>> CACHE = new HashMap<>();

  private static ClientLevel world;

  public static List<LiveBookRecipes.View> get(ResearchPage page) {
    var level = Minecraft.m_91087_().f_91073_;
    // A different level object, null included, invalidates every cached view before the lookup.
    if (world != level) {
      CACHE.clear();
      world = level;
    }
    // With no level, the result is an empty list and nothing is cached.
    return level == null ? List.of() : CACHE.computeIfAbsent(page, p -> LiveBookRecipes.resolve(level, p));
  }

  @SubscribeEvent
  public static void recipes(RecipesUpdatedEvent event) {
    CACHE.clear();
  }

  @SubscribeEvent
  public static void tags(TagsUpdatedEvent event) {
    // Clears on every tag update, whatever its cause.
    CACHE.clear();
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    CACHE.clear();
    world = null;
  }
}
