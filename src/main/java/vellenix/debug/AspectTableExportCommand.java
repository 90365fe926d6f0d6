/*
 * Builds a one-shot export of the aspect tables under the world folder and checks along the way
 * that server-side resolution and a client-style evaluator agree. The server snapshot is first
 * pushed through the same frame encode/receive path used for sync, and the rebuilt data backs
 * clientEvaluator. Items, one NBT witness per loaded selector, and every block state are then
 * walked in sorted registry order, with each row added to table.json and to a CSV. Any
 * disagreement throws, so the five files are written only when every check has passed.
 */
package vellenix.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemNbtPredicate;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;

public class AspectTableExportCommand {
    /**
     * Registers export_aspect_table <name>. Any exception from export is logged, reported to the
     * sender and turned into command result 0 instead of escaping the dispatcher.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("export_aspect_table").then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(command -> {
                    try {
                        return export(command.getSource(), StringArgumentType.getString(command, "name"));
                    } catch (Exception error) {
                        VelleNix.LOGGER.error("Aspect export failed", error);
                        command.getSource().m_81352_(Component.m_237113_("Aspect export failed: " + error.getMessage()));
                        return 0;
                    }
                }));
    }

    /**
     * Sorts items whose aspects depend on stack data into a reason string, and the first matching
     * test wins. Null means the item is treated as simple. The result feeds the complex and
     * excluded_reason fields and the status column of items.csv.
     */
    public static String complex(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof PotionItem || item == Items.f_42738_) {
            return "potion";
        }
        if (item instanceof SpawnEggItem) {
            return "entity_variant";
        }
        if (item instanceof CastingWandItem) {
            return "wand_parts";
        }
        if (item instanceof StoredAspectItem) {
            return "stored_aspects";
        }
        if (item instanceof ItemMirrorItem || item instanceof EssentiaMirrorItem || item instanceof SinisterStoneItem) {
            return "linked_metadata";
        }
        return item == Items.f_42573_ || item == Items.f_42690_
                || item == Items.f_42688_ || item == Items.f_42689_
                ? "nbt_variant" : null;
    }

    /**
     * Turns amounts into a JSON object keyed by aspect tag. Null yields an empty object, so an
     * absent result and an empty one compare equal in the parity checks below.
     */
    private static JsonObject values(AspectAmounts values) {
        JsonObject row = new JsonObject();
        if (values != null) {
            values.view().forEach((aspect, amount) -> row.addProperty(aspect.tag(), amount));
        }
        return row;
    }

    public static int export(CommandSourceStack source, String name) throws IOException {
        // Allows only letters, digits, underscore and hyphen, 1 to 64 characters, so the name
        // stays a single path segment under aspect-exports. For example, run-1 passes, while a/b
        // or .. is rejected.
        if (!name.matches("[A-Za-z0-9_-]{1,64}")) {
            throw new IllegalArgumentException("Use a simple export name");
        }
        Path root = source.m_81377_().m_129843_(LevelResource.f_78182_)
                .resolve("aspect-exports").resolve(name);
        // Existing exports are never overwritten. The directory is created before any check runs,
        // so an export that throws later leaves it in place and the same name is refused on the
        // next run.
        if (Files.exists(root)) {
            throw new IllegalArgumentException("Export exists: " + root);
        }
        Files.createDirectories(root);
        JsonObject document = new JsonObject();
        document.addProperty("format", 1);
        document.addProperty("created", Instant.now().toString());
        AspectDataSet clientData = ServerAspectData.snapshot();
        // Round-trips the snapshot through the sync encoding so clientEvaluator sees exactly the
        // data rebuilt from the frames.
        List<byte[]> frames = AspectDataTransfer.encode(clientData.files());
        AspectDataTransfer.Receiver receiver = new AspectDataTransfer.Receiver();
        java.util.Map<String, String> transferred = null;
        // accept yields a value only when it completes a map, and orElse keeps the last completed
        // one. If no frame completes it, transferred stays null and the equality check below
        // fails.
        for (int index = 0; index < frames.size(); index++) {
            transferred = receiver.accept(index, frames.size(), frames.get(index)).orElse(transferred);
        }
        if (!clientData.files().equals(transferred)) {
            throw new IllegalStateException("Aspect snapshot transfer mismatch");
        }
        // The tag callback looks the item up by id in the Forge item registry and tests it against
        // ItemTags.create for the given tag id.
        var clientEvaluator = new AspectCalculationData(new AspectDataSet(transferred), TCAspects.catalog(),
                (item, tag) -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(item))
                        .m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));

        JsonObject mods = new JsonObject();
        ModList.get().getMods().forEach(mod -> mods.addProperty(mod.getModId(), mod.getVersion().toString()));
        document.add("mods", mods);

        JsonArray items = new JsonArray();
        StringBuilder itemCsv = new StringBuilder("id,status,aspects\n");
        // Sorted ids keep the row order stable between exports of the same registry.
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()) {
            ItemStack baseStack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            String reason = complex(baseStack);
            row.addProperty("complex", reason != null);
            if (reason != null) {
                row.addProperty("excluded_reason", reason);
            }
            row.addProperty("class", baseStack.m_41720_().getClass().getName());
            // Both counts come from directResolver only. Equipment rules are not counted here,
            // although the NBT pass below draws on both resolvers.
            row.addProperty("direct_rule_count", ItemAspects.directResolver().rules(id.toString()).size());
            row.addProperty("nbt_rule_count", ItemAspects.directResolver().rules(id.toString()).stream()
                    .filter(rule -> !rule.nbt().isEmpty()).count());
            // Stacks flagged by m_41619_ skip resolution and count as undefined, which gives an
            // empty aspects object.
            var serverAspects = baseStack.m_41619_() ? java.util.Optional.<AspectAmounts>empty()
                    : ItemStackAspects.resolve(baseStack);
            var clientAspects = baseStack.m_41619_() ? java.util.Optional.<AspectAmounts>empty()
                    : ItemStackAspects.resolve(baseStack, clientEvaluator);
            // Server resolution and the client evaluator must yield the same tag-to-amount object,
            // and the first differing item id aborts the whole export.
            if (!values(serverAspects.orElse(null)).equals(values(clientAspects.orElse(null)))) {
                throw new IllegalStateException("Client/server aspect mismatch: " + id);
            }
            row.add("aspects", values(serverAspects.orElse(null)));
            // The defined flag separates an item with no aspect result from one whose result is
            // empty, which the aspects object alone cannot show.
            row.addProperty("defined", serverAspects.isPresent());
            row.add("base", values(ItemAspects.baseSession().base(id.toString()).orElse(null)));
            items.add(row);
            // The CSV keeps the aspects JSON inside one quoted field because the JSON contains
            // commas.
            itemCsv.append(id).append(',').append(reason == null ? "simple" : reason).append(',')
                    .append(csv(row.get("aspects").toString())).append('\n');
        }
        document.add("items", items);

        JsonArray nbtRows = new JsonArray();
        StringBuilder nbtCsv = new StringBuilder("id,selector,witness_snbt,aspects\n");
        // Two caches are checked: the one backed by ItemAspectAccess.SERVER is compared with the
        // server result, and the one backed by clientEvaluator with the client result.
        ItemAspectCache clientCache = new ItemAspectCache(ItemAspectAccess.SERVER);
        ItemAspectCache cache = new ItemAspectCache(clientEvaluator);
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()) {
            // The LinkedHashSet drops selectors that ItemNbtPredicate equality treats as
            // duplicates across direct and equipment rules, while keeping first-seen order. Each
            // remaining selector yields one witness row.
            java.util.LinkedHashSet<ItemNbtPredicate> predicates = new java.util.LinkedHashSet<>();
            ItemAspects.directResolver().rules(id.toString()).forEach(rule -> {
                if (!rule.nbt().isEmpty()) {
                    predicates.add(rule.nbt());
                }
            });
            ItemStackAspects.equipmentResolver().rules(id.toString()).forEach(rule -> {
                if (!rule.nbt().isEmpty()) {
                    predicates.add(rule.nbt());
                }
            });
            for (ItemNbtPredicate predicate : predicates) {
                // A fresh stack per selector keeps witnesses from leaking into each other.
                // predicate.example() supplies the NBT that the row later reports as witness_snbt.
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
                stack.m_41751_(predicate.example());
                var serverResult = ItemStackAspects.resolve(stack).orElse(null);
                var clientResult = ItemStackAspects.resolve(stack, clientEvaluator).orElse(null);
                if (!values(serverResult).equals(values(clientResult))) {
                    throw new IllegalStateException("Client/server NBT aspect mismatch: " + id + " "
                            + predicate.canonical());
                }
                // Cached lookups must match direct resolution for the same witness, so a cache
                // entry cannot drift from the uncached result.
                if (!values(serverResult).equals(values(clientCache.resolve(stack).amounts()))
                        || !values(clientResult).equals(values(cache.resolve(stack).amounts()))) {
                    throw new IllegalStateException("NBT cache mismatch: " + id + " " + predicate.canonical());
                }
                var serverKey = ItemAspectCache.key(stack, clientEvaluator);
                var serverScanHash = ItemStackAspects.scanHash(stack, clientEvaluator);
                // A copy gets an extra string key, omniverse_export_unrelated, which the checks
                // below expect to leave selector identity unchanged.
                ItemStack noiseOnly = stack.m_41777_();
                noiseOnly.m_41784_().m_128359_("omniverse_export_unrelated", "ignored");
                // By operator precedence, this flag is set for StoredAspectItem or for a subclass
                // of CastingWandItem. A plain CastingWandItem does not count. The flag is recorded
                // as full_nbt_callback_cache.
                boolean fullNbtCallback = stack.m_41720_() instanceof StoredAspectItem
                        || stack.m_41720_() instanceof CastingWandItem
                        && stack.m_41720_().getClass() != CastingWandItem.class;
                // The cache-key comparison is skipped when fullNbtCallback is set. The scan-hash
                // comparison still applies to every witness, because && binds tighter than ||.
                if (!fullNbtCallback && !serverKey.equals(ItemAspectCache.key(noiseOnly, clientEvaluator))
                        || !serverScanHash.equals(ItemStackAspects.scanHash(noiseOnly, clientEvaluator))) {
                    throw new IllegalStateException("Unrelated NBT changed selector identity: " + id);
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", id.toString());
                row.add("nbt", predicate.json());
                row.addProperty("witness_snbt", stack.m_41783_().toString());
                row.addProperty("full_nbt_callback_cache", fullNbtCallback);
                row.add("aspects", values(serverResult));
                nbtRows.add(row);
                nbtCsv.append(id).append(',').append(csv(predicate.canonical())).append(',')
                        .append(csv(stack.m_41783_().toString())).append(',')
                        .append(csv(values(serverResult).toString())).append('\n');
            }
        }
        document.add("nbt_variants", nbtRows);
        // These true flags are reached only after every parity check has passed, since any
        // mismatch throws first.
        document.addProperty("nbt_cache_parity", true);
        document.addProperty("nbt_variant_scope",
                "One concrete witness per loaded NBT selector; arbitrary NBT and overlapping-selector combinations are not exhaustively enumerated.");

        JsonArray blocks = new JsonArray();
        StringBuilder blockCsv = new StringBuilder("id,state,item,source,aspects\n");
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys().stream().sorted().toList()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            Item item = block.m_5456_();
            // Each block row names the item returned by m_5456_, using its item registry key.
            String itemId = ForgeRegistries.ITEMS.getKey(item).toString();
            row.addProperty("item", itemId);
            JsonArray states = new JsonArray();
            for (BlockState state : block.m_49965_().m_61056_()) {
                JsonObject value = new JsonObject();
                JsonObject properties = new JsonObject();
                BlockScanTargets.properties(state).forEach(properties::addProperty);
                value.add("properties", properties);
                var target = BlockScanTargets.target(state);
                // Source precedence runs in this order: an explicit block definition wins, then a
                // scan mapping target, then the block's item when it is not Items.f_41852_, and
                // otherwise empty. The aspects chosen below follow the same order.
                String mode = target.isPresent()
                        ? "mapping" : item != Items.f_41852_ ? "item" : "empty";
                var directAspects = BlockAspects.resolve(state);
                if (directAspects.isPresent()) {
                    mode = "explicit";
                }
                // Unlike the item checks, this compares Optionals. An explicit definition with no
                // amounts therefore still differs from a missing definition on the client side.
                if (!directAspects.map(AspectTableExportCommand::values).equals(clientEvaluator.blockAspects().resolve(
                        id.toString(), BlockScanTargets.properties(state)).map(AspectTableExportCommand::values))) {
                    throw new IllegalStateException("Client/server block definition mismatch: " + state);
                }
                // The item fallback resolves a default stack of the block's item and uses empty
                // amounts when that item has no definition.
                AspectAmounts aspects = directAspects.orElseGet(() -> target.isPresent()
                        ? BlockScanTargets.aspects(target.get())
                        : item != Items.f_41852_
                                ? ItemStackAspects.resolve(new ItemStack(item)).orElseGet(AspectAmounts::new)
                                : new AspectAmounts());
                value.addProperty("source", mode);
                value.add("aspects", values(aspects));
                states.add(value);
                // Writes one CSV line per block state, with the property map stored as quoted
                // JSON.
                blockCsv.append(id).append(',').append(csv(properties.toString())).append(',')
                        .append(itemId).append(',').append(mode).append(',')
                        .append(csv(value.get("aspects").toString())).append('\n');
            }
            row.add("states", states);
            blocks.add(row);
        }
        document.add("blocks", blocks);
        document.addProperty("block_scope",
                "All registered states; static scan mappings/item fallback. Live node/container/custom world callbacks are not materialized.");
        document.addProperty("client_evaluator_parity", true);
        // Records how many sync frames the snapshot needed for the round trip.
        document.addProperty("sync_frames", frames.size());

        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
        Files.writeString(root.resolve("table.json"), gson.toJson(document), StandardCharsets.UTF_8);
        Files.writeString(root.resolve("items.csv"), itemCsv, StandardCharsets.UTF_8);
        Files.writeString(root.resolve("blocks.csv"), blockCsv, StandardCharsets.UTF_8);
        Files.writeString(root.resolve("nbt-variants.csv"), nbtCsv, StandardCharsets.UTF_8);
        // resources.json comes from a fresh snapshot call rather than from the snapshot already
        // transferred.
        Files.writeString(root.resolve("resources.json"),
                gson.toJson(ServerAspectData.snapshot().files()), StandardCharsets.UTF_8);
        // The number of item rows is returned as the command result.
        source.m_288197_(() -> Component.m_237113_("ASPECT_EXPORT_OK " + items.size() + " items, "
                + blocks.size() + " blocks: " + root.toAbsolutePath()), false);
        return items.size();
    }

    /**
     * Quotes a CSV field and doubles any embedded quotes, so a"b becomes "a""b".
     */
    private static String csv(String value) {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
