/*
 * Keeps the server's entity aspect state and answers aspect lookups for live entities. Two reload
 * listeners load authored rules and contributions from data packs, and inference swaps in
 * generated rules. Each of these rebuilds one resolver from the current static lists under the
 * class lock, and readers reach it through resolver(), which throws until a first load. resolve
 * and legacyName turn a live entity into EntityFacts, with players and editor definitions handled
 * outside the rule data. Each load or inference also hands its file set to
 * ServerAspectData.capture, and a server stop clears all of the state.
 */
package vellenix.aspect.entity;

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
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.GolemConfiguration;
import vellenix.content.GolemEntity;
import vellenix.content.PechEntity;
import vellenix.content.WispEntity;

/**
 * Server-side holder of the entity aspect data: the resolver built from the entity_aspects and
 * entity_aspect_contributions files plus the rules added by advanced inference.
 */
public class EntityAspects {
    /**
     * Volatile so resolver() can read it without the lock, while reload, inference and stop
     * replace it.
     */
    private static volatile EntityAspectResolver resolver;
    /**
     * These lists are written only under the class lock (stopped, inference and the reload apply),
     * and rebuild is called only from there, so it always reads a consistent set.
     */
    private static List<EntityAspectRule> authoredRules = List.of();
    /**
     * Keeps the raw entity_aspects JSON so that inference can publish it again with the inferred
     * rules added.
     */
    private static Map<ResourceLocation, JsonElement> authoredFiles = Map.of();
    private static List<EntityAspectRule> inferredRules = List.of();
    private static List<EntityAspectContributions.Entry> contributions = List.of();

    private EntityAspects() {}

    /**
     * Contributions are registered first, so the rule reload builds on the contributions of the
     * same reload.
     */
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload("entity_aspect_contributions"));
        event.addListener(new Reload("entity_aspects"));
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        // With resolver null, resolver() throws again until the next reload.
        resolver = null;
        authoredRules = List.of();
        authoredFiles = Map.of();
        inferredRules = List.of();
        contributions = List.of();
    }

    /**
     * Rebuilds from the authored rules plus the inferred ones, so each call replaces the previous
     * inferred set instead of stacking onto it.
     */
    public static synchronized void inference(List<EntityAspectRule> additional) {
        inferredRules = List.copyOf(additional);
        rebuild();
        // The published set is the authored files plus one file id that holds the encoded inferred
        // rules; the TreeMap keeps the same id order the reload uses.
        TreeMap<ResourceLocation, JsonElement> files = new TreeMap<>(authoredFiles);
        files.put(ResourceLocation.parse("thaumcraft:advanced_inference"), EntityAspectJson.encode(additional));
        ServerAspectData.capture("entity_aspects", files);
    }

    private static void rebuild() {
        // Inferred rules come after authored ones, so at equal specificity an inferred rule for
        // the same entity wins in EntityAspectResolver.rule.
        ArrayList<EntityAspectRule> rules = new ArrayList<>(authoredRules);
        rules.addAll(inferredRules);
        resolver = new EntityAspectResolver(rules, TCAspects.catalog(), new EntityAspectContributions(contributions, TCAspects.catalog()));
    }

    public static EntityAspectResolver resolver() {
        // Reading the volatile field once into a local means a stop that runs after the null check
        // cannot turn the returned value into null.
        EntityAspectResolver current = resolver;
        if (current == null) throw new IllegalStateException("Entity aspect data has not loaded");
        return current;
    }

    /**
     * Players are a fixed 4 humanus. An editor definition replaces the aspects but keeps the scan
     * identity; an entity with no rule then takes its registry name as identity.
     */
    public static Optional<EntityAspectResolver.Result> resolve(Entity entity) {
        String id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        // Players skip the rule data; their identity is "modern:entity:" plus the registry id, and
        // withIdentity derives scanHash from it.
        Optional<EntityAspectResolver.Result> result = entity instanceof Player
                ? Optional.of(withIdentity(new AspectAmounts().add(TCAspects.catalog().require("humanus"), 4), "modern:entity:" + id))
                : resolver().resolve(facts(entity));
        // Edits apply to players as well, replacing the fixed humanus while keeping their modern
        // identity.
        Optional<AspectAmounts> edited = EditorResources.entity(entity.m_6095_());
        if (edited.isEmpty()) return result;
        return Optional.of(result.map(value -> new EntityAspectResolver.Result(edited.get(), value.legacyIdentity(), value.scanHash()))
                .orElseGet(() -> withIdentity(edited.get(), "modern:entity:" + id)));
    }

    private static EntityAspectResolver.Result withIdentity(AspectAmounts aspects, String identity) {
        // scanHash is String.hashCode of the identity, the same derivation EntityAspectResolver
        // uses.
        return new EntityAspectResolver.Result(aspects, identity, identity.hashCode());
    }

    /**
     * The legacy entity name research triggers are written against; players have none.
     */
    public static Optional<String> legacyName(Entity entity) {
        if (entity instanceof Player) return Optional.empty();
        return resolver().rule(facts(entity)).map(EntityAspectRule::legacyName);
    }

    private static EntityFacts facts(Entity entity) {
        // An empty wisp tag counts as no type, so it adds no "Type" suffix to the identity and no
        // type contribution.
        String type = entity instanceof WispEntity wisp && !wisp.aspectTag().isEmpty() ? wisp.aspectTag() : null;
        // Any entity that is neither a pech nor a boat gets variant 0.
        int variant = entity instanceof PechEntity pech ? pech.profession()
                : entity instanceof Boat boat ? boat.m_28554_().ordinal() : 0;
        String material = null;
        // A custom material id takes precedence over the built-in material name; these are the two
        // forms checkGolemMaterial accepts.
        if (entity instanceof GolemEntity golem) {
            GolemConfiguration configuration = golem.configuration();
            material = configuration.customMaterial() != null ? configuration.customMaterial().toString()
                    : configuration.material().name();
        }
        Creeper creeper = entity instanceof Creeper value ? value : null;
        // Flashing needs m_32310_ above 0 and powered needs m_7090_, and only a creeper can have
        // either; child is always false for an entity that is not a LivingEntity.
        return new EntityFacts(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString(), type,
                entity instanceof LivingEntity living && living.m_6162_(), entity instanceof ZombieVillager,
                creeper != null && creeper.m_32310_() > 0, creeper != null && creeper.m_7090_(),
                entity instanceof LivingEntity, variant, material);
    }

    /**
     * Files are read in id order; rules and contributions for unregistered entities are dropped.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        /**
         * Picks which branch apply takes: "entity_aspects" loads rules, any other directory loads
         * contributions.
         */
        private final String directory;

        Reload(String directory) {
            super(new Gson(), directory);
            this.directory = directory;
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Sorting by id fixes the order of files, so at equal specificity a rule from a later
            // id overrides an earlier one.
            TreeMap<ResourceLocation, JsonElement> sorted = new TreeMap<>(files);
            synchronized (EntityAspects.class) {
                if (directory.equals("entity_aspects")) {
                    ArrayList<EntityAspectRule> rules = new ArrayList<>();
                    // If any file fails to decode, the exception leaves authoredRules, the other
                    // lists and the resolver as they were.
                    sorted.values().forEach(json -> EntityAspectJson.decode(json).stream()
                            .filter(rule -> AspectRegistryTargets.entity(rule.entity())).forEach(rules::add));
                    authoredRules = List.copyOf(rules);
                    authoredFiles = Map.copyOf(sorted);
                    // Inferred rules are dropped here, so after a reload inference has to run
                    // again to bring them back.
                    inferredRules = List.of();
                } else {
                    ArrayList<EntityAspectContributions.Entry> entries = new ArrayList<>();
                    // Each contributions file must be a JSON object. A throw here happens before
                    // contributions is replaced, so the previous entries stay in use.
                    sorted.values().forEach(json -> entries.addAll(EntityAspectContributions.decode(json.getAsJsonObject(), AspectRegistryTargets::entity)));
                    contributions = List.copyOf(entries);
                }
                // The resolver is rebuilt after either directory loads, so each listener's result
                // takes effect at once.
                rebuild();
                VelleNix.LOGGER.info("Loaded {} entity aspect rules and {} contributions", authoredRules.size(), contributions.size());
            }
            // Capture runs outside the lock with the sorted map, and only after the load above
            // succeeded.
            ServerAspectData.capture(directory, sorted);
        }
    }
}
