/*
 * Generates JSON that links each modern item id to one legacy item id and metadata, plus groups
 * and a spawn egg table, all read from a baseline directory. definition() runs every legacy
 * vanilla id and metadata through the datafixer, groups the results by the modern id they produce,
 * adds hand-written entries, and picks one candidate per modern id. Spawn egg metadata is resolved
 * through LegacyEntityDefinitions rules to an entity and then to its egg item. A collision that
 * has not been accepted, an unresolved entity or a wrong count throws, so no partial table is
 * produced.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.entity.EntityAspectRule;

/** Maps legacy item identities to modern items using the vanilla datafixer. */
public class LegacyItemMappingProvider implements DataProvider {

    private final PackOutput output;

    public LegacyItemMappingProvider(PackOutput output) {
        this.output = output;
    }

    /**
     * Passes the built JSON, the cache and the vanilla.json path under the data pack output to
     * DataProvider.m_253162_. An IOException from reading the baseline files becomes a failed
     * future.
     */
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            return DataProvider.m_253162_(cache, definition(),
                    output.m_247566_(PackOutput.Target.DATA_PACK)
                            .resolve("thaumcraft/legacy_item_mappings/vanilla.json"));
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    public static JsonObject definition() throws IOException {
        // The baseline directory comes only from the vellenix.legacyBaseline system property;
        // Path.of fails on a null string, so the property must be set before running data
        // generation.
        var directory = Path.of(System.getProperty("vellenix.legacyBaseline"));
        var definitions = JsonParser.parseString(
                Files.readString(directory.resolve("item-definitions.json"))).getAsJsonArray();
        // Keyed by modern id, so the TreeMap keeps "items" sorted by that id whatever the input
        // order.
        var candidates = new TreeMap<String, List<Candidate>>();
        for (var value : definitions) {
            var definition = value.getAsJsonObject();
            var oldId = definition.get("item").getAsString();
            // Potions and spawn eggs are skipped here, and eggs get their own table below.
            if (!oldId.startsWith("minecraft:")
                    || oldId.equals("minecraft:potion")
                    || oldId.equals("minecraft:spawn_egg")) continue;
            int count = variantCount(oldId, definition.get("has_subtypes").getAsBoolean());
            // Tries each metadata from 0 to variantCount minus 1. Each one becomes a stack tag
            // with id, Count 1 and Damage set to the metadata, which is updated from 99 to the
            // version taken from SharedConstants.
            for (int metadata = 0; metadata < count; metadata++) {
                var oldStack = new CompoundTag();
                oldStack.m_128359_("id", oldId);
                oldStack.m_128344_("Count", (byte) 1);
                oldStack.m_128376_("Damage", (short) metadata);
                var fixed = DataFixers.m_14512_().update(
                        References.f_16782_, new Dynamic<Tag>(NbtOps.f_128958_, oldStack),
                        99, SharedConstants.m_183709_().m_183476_().m_193006_());
                var newId = fixed.get("id").asString("");
                var id = ResourceLocation.m_135820_(newId);
                // Air results, null ResourceLocations and ids missing from the registry are
                // dropped. Several legacy stacks can reach the same modern id.
                if (id != null && !newId.equals("minecraft:air")
                        && ForgeRegistries.ITEMS.containsKey(id)) {
                    candidates.computeIfAbsent(newId, ignored -> new ArrayList<>())
                            .add(new Candidate(oldId, metadata));
                }
            }
        }
        // Iron nugget maps to Thaumcraft's legacy nugget item.
        candidates.put("minecraft:iron_nugget", List.of(
                new Candidate("Thaumcraft:ItemNugget", 0)));
        // Bark-covered wood maps to log/log2 with metadata 12 and up.
        var woods = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak");
        // The first four woods map to minecraft:log and the rest to minecraft:log2, at 12 plus the
        // wood's index within its block. So birch (i = 2) gives log 14, acacia gives log2 12 and
        // dark_oak gives log2 13. put replaces any candidates the datafixer found for these ids.
        for (int i = 0; i < woods.size(); i++) {
            candidates.put("minecraft:" + woods.get(i) + "_wood",
                    List.of(new Candidate(i < 4 ? "minecraft:log" : "minecraft:log2",
                            12 + (i < 4 ? i : i - 4))));
        }

        var items = new JsonArray();
        for (var entry : candidates.entrySet()) {
            // A candidate whose legacy id equals the modern id sorts first, because false orders
            // before true, then lower metadata, then the legacy id. So a matching id at metadata 3
            // beats a different id at metadata 0.
            var ordered = entry.getValue().stream()
                    .sorted(Comparator.comparing(
                            (Candidate c) -> !c.item.equals(entry.getKey()))
                            .thenComparingInt(Candidate::metadata)
                            .thenComparing(Candidate::item))
                    .toList();
            var selected = ordered.get(0);
            // One legacy id at several metadata values is accepted. Two distinct legacy ids for
            // one modern id throw, unless the modern id is minecraft:dead_bush and the selected
            // candidate is minecraft:deadbush.
            if (ordered.stream().map(Candidate::item).distinct().count() > 1) {
                if (!entry.getKey().equals("minecraft:dead_bush")
                        || !selected.item.equals("minecraft:deadbush")) {
                    throw new IllegalStateException("Unreviewed legacy item collision: "
                            + entry.getKey() + " " + ordered);
                }
                // Only the dead bush collision is accepted.
                VelleNix.LOGGER.info("Legacy item mapping collision {} -> {}; candidates {}",
                        entry.getKey(), selected, ordered);
            }
            var row = new JsonObject();
            row.addProperty("item", entry.getKey());
            row.addProperty("legacy_item", selected.item);
            row.addProperty("metadata", selected.metadata);
            items.add(row);
        }
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("items", items);
        root.add("groups", JsonParser.parseString(
                Files.readString(directory.resolve("grouped-object-tags.json"))));
        var spawnEggs = new JsonArray();
        var generatedEggs = new HashSet<String>();
        for (var value : JsonParser.parseString(
                Files.readString(directory.resolve("vanilla-spawn-eggs.json"))).getAsJsonArray()) {
            int metadata = value.getAsJsonObject().get("metadata").getAsInt();
            var legacyEntity = value.getAsJsonObject().get("entity").getAsString();
            // Collects the distinct entities of unqualified rules with this legacy name. A name
            // without an override below must have exactly one.
            var entityCandidates = LegacyEntityDefinitions.rules().stream()
                    .filter(rule -> rule.legacyName().equals(legacyEntity) && rule.qualifier().isEmpty())
                    .map(EntityAspectRule::entity).distinct().toList();
            // The three listed names get fixed targets, and the next check still requires each
            // target to be among the candidates.
            var entity = switch (legacyEntity) {
                case "EntityHorse" -> "minecraft:horse";
                case "Zombie" -> "minecraft:zombie";
                case "Ozelot" -> "minecraft:ocelot";
                default -> entityCandidates.size() == 1 ? entityCandidates.get(0) : null;
            };
            if (entity == null || !entityCandidates.contains(entity)) {
                throw new IllegalStateException("Unreviewed old egg entity mapping "
                        + legacyEntity + " " + entityCandidates);
            }
            var type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(entity));
            var egg = SpawnEggItem.m_43213_(type);
            if (egg == null) throw new IllegalStateException("No actual modern egg for " + entity);
            var id = ForgeRegistries.ITEMS.getKey(egg).toString();
            // Two metadata values that resolve to the same egg item throw.
            if (!generatedEggs.add(id)) {
                throw new IllegalStateException("Duplicate spawn egg " + metadata + " -> " + id);
            }
            var row = new JsonObject();
            row.addProperty("item", id);
            row.addProperty("metadata", metadata);
            spawnEggs.add(row);
        }
        // Any egg count other than 24 fails generation.
        if (spawnEggs.size() != 24) {
            throw new IllegalStateException("Legacy baseline should have 24 vanilla spawn eggs");
        }
        root.add("spawn_eggs", spawnEggs);
        VelleNix.LOGGER.info("Generated {} modern legacy item aliases", items.size());
        return root;
    }

    /**
     * Returns how many metadata values to try: 1 when the item has no subtypes, otherwise the
     * listed count, or 16 for an unlisted id. For example, ("minecraft:anvil", true) gives 3.
     * Callers pass only ids that start with "minecraft:", and the prefix is cut off before the
     * switch.
     */
    static int variantCount(String id, boolean subtypes) {
        if (!subtypes) return 1;
        return switch (id.substring("minecraft:".length())) {
            case "yellow_flower", "filled_map" -> 1;
            case "sand", "cobblestone_wall", "coal", "golden_apple", "cooked_fished" -> 2;
            case "dirt", "sandstone", "tallgrass", "anvil" -> 3;
            case "stonebrick", "fish" -> 4;
            case "skull", "quartz_block" -> 5;
            case "planks", "sapling", "monster_egg", "wooden_slab", "double_wooden_slab", "double_plant" -> 6;
            case "red_flower" -> 9;
            default -> 16;
        };
    }

    /**
     * A legacy id with its metadata. Its generated toString appears in collision messages and
     * logs.
     */
    private record Candidate(String item, int metadata) {}

    @Override
    public String m_6055_() {
        return "TC4 legacy vanilla item identity mapping";
    }
}
