/*
 * Holds the server's current item aspect resolver and keeps it in step with data-pack reloads, tag
 * updates and server shutdown. Reload reads every JSON file under the item_aspects resource path
 * in id order, wraps an ItemAspectResolver in an EditorItemResolver, keeps the authored rules and
 * files, and passes the files to ServerAspectData for capture. inference later rebuilds the
 * resolver from those stored rules plus extra rules, using an empty list if no reload has stored
 * any. Lookups go through directResolver, which throws until a resolver exists. baseSession builds
 * an ItemBaseAspectSession from the resolver and the other aspect data sources and reuses it until
 * one of them changes.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorItemResolver;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.ServerAspectData;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ItemAspects {

    /**
     * Volatile so readers that take no lock, such as directResolver, see the most recently
     * assigned resolver; null before the first reload and after the server stops.
     */
    private static volatile ItemAspectResolver direct;
    private static List<ItemAspectRule> authoredRules = List.of();
    private static Map<ResourceLocation, JsonElement> authoredFiles = Map.of();
    /**
     * Rebuilds the resolver from the authored rules followed by the additional ones. Unlike
     * Reload, it takes editor data from EditorResources.server() instead of loading it from a
     * resource manager.
     */
    public static synchronized void inference(List<ItemAspectRule> additional) {
        ArrayList<ItemAspectRule> rules = new ArrayList<>(authoredRules); rules.addAll(additional);
        direct = new EditorItemResolver(new ItemAspectResolver(rules,
            TCAspects.catalog(),false,InferenceLimits.server(),AspectRegistryTargets.itemTags()),EditorResources.server(),TCAspects.catalog(),
            (id,tag)->ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)).m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));
        // Drops the cached session so the next baseSession call builds one around the new
        // resolver.
        cached=null;
        // Sorted copy of the authored files plus one synthetic entry holding the encoded
        // additional rules, which would replace an authored file with the same id; the combined
        // map is captured under the same item_aspects name Reload uses.
        TreeMap<ResourceLocation,JsonElement> files = new TreeMap<>(authoredFiles);
        files.put(ResourceLocation.parse("thaumcraft:advanced_inference"),ItemAspectJson.encode(additional));
        ServerAspectData.capture("item_aspects",files);
    }
    /**
     * Records the exact input objects a session was built from, so baseSession can tell by
     * reference whether any of them has since been replaced.
     */
    private record SessionCache(LegacyItemIdentity identity,RecipeAspectData recipes,AspectCatalog catalog,ItemAspectResolver direct,
        PotionAspectData potions,RecipeAspectData crafting,ItemBaseAspectSession session){}
    private static SessionCache cached;

    @SubscribeEvent
    public static synchronized void tagsUpdated(TagsUpdatedEvent event) {
        // Tag membership may have changed, so the cached session and the resolver's tag cache are
        // discarded, and ItemStackAspects is told as well.
        cached = null;
        if (direct != null) direct.clearTagCache();
        ItemStackAspects.tagsUpdated();
    }

    private ItemAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        direct = null;
        cached = null;
        EditorResources.clear();
    }

    public static ItemAspectResolver directResolver() {
        ItemAspectResolver current = direct;
        // Callers before the first reload, or after stopped, get this exception instead of a null
        // resolver.
        if (current == null) throw new IllegalStateException("Item aspect data has not loaded");
        return current;
    }

    public static Optional<AspectAmounts> direct(ItemStack stack) {
        // Empty stacks and items with no registry key resolve to nothing; otherwise tags are
        // tested on the stack itself and the stack's m_41783_() value goes to the resolver.
        if (stack.m_41619_()) return Optional.empty();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return Optional.empty();
        return directResolver().resolve(id.toString(),
            tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag))),stack.m_41783_());
    }

    /**
     * Gathers all six inputs fresh on each call and compares them with == against the cache. For
     * example, after a reload assigns a new resolver, directResolver returns a different object,
     * the check fails, and a new session with empty caches replaces the old one.
     */
    public static synchronized ItemBaseAspectSession baseSession() {
        LegacyItemIdentity identity=LegacyItemMappings.identity();
        RecipeAspectData recipes=RecipeAspects.data();
        AspectCatalog catalog=TCAspects.catalog();
        ItemAspectResolver resolver=directResolver();
        PotionAspectData potions=PotionAspects.data();
        RecipeAspectData crafting=RuntimeCraftingAspects.data();
        // Reuse the session while none of its inputs have been replaced
        if(cached!=null&&cached.identity()==identity&&cached.recipes()==recipes&&cached.catalog()==catalog&&cached.direct()==resolver&&cached.potions()==potions&&cached.crafting()==crafting)return cached.session();
        // Tag tests here look the item up in the registry by id rather than testing a stack, and
        // PotionAspects::decorate is the object modifier handed to the session's recipe engines.
        ItemBaseAspectSession session=new ItemBaseAspectSession(identity,recipes,catalog,resolver,
            (id,tag)->ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)).m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))),PotionAspects::decorate,crafting);
        cached=new SessionCache(identity,recipes,catalog,resolver,potions,crafting,session);
        return session;
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(),"item_aspects"); }
        /**
         * Files are sorted by id before decoding, so the rule list keeps the same order on every
         * reload whatever order the map iterates in.
         */
        protected void apply(Map<ResourceLocation,JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            ArrayList<ItemAspectRule> rules = new ArrayList<>();
            files.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(entry -> rules.addAll(ItemAspectJson.decodeKnown(entry.getValue(),TCAspects.catalog(),AspectRegistryTargets::item)));
            direct = new EditorItemResolver(new ItemAspectResolver(rules,
                TCAspects.catalog(),false,InferenceLimits.server(),AspectRegistryTargets.itemTags()),EditorResources.load(manager),TCAspects.catalog(),
                (id,tag)->ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)).m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));
            // Immutable snapshots that inference later combines with its extra rules.
            authoredRules=List.copyOf(rules);
            authoredFiles=Map.copyOf(files);
            ServerAspectData.capture("item_aspects",files);
            VelleNix.LOGGER.info("Loaded {} direct item aspect rules for {} items", direct.ruleCount(), direct.itemCount());
        }
    }
}
