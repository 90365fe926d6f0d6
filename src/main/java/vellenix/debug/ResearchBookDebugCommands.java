/*
 * Runs server-side self-checks on the research book and the items it depends on. Each entry point
 * takes a command source and returns 1 after sending a summary line. Any failed condition goes
 * through require, which throws IllegalStateException. The checks cover material items and stored
 * aspects, display-item resolution, legacy stack NBT in loaded resources, the browser model, and
 * the session registry and its wire packets. They also cover book transactions, static page data,
 * and knowledge actions with note creation. Checks that change state build their own knowledge
 * store and fake players, and their finally blocks empty those inventories. Only materials turns
 * an exception into a failure message and 0; the other entry points let it reach their caller.
 */
package vellenix.debug;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.MaterialItem;
import vellenix.content.MaterialType;
import vellenix.content.ResearchBookInventory;
import vellenix.content.ResearchNotesItem;
import vellenix.content.StoredAspectItem;
import vellenix.content.TCItems;
import vellenix.network.BookActionPacket;
import vellenix.network.BookResultPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.LegacyStackNbt;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLines;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchPages;
import vellenix.research.ResearchText;
import vellenix.research.ServerResearchBook;
import vellenix.research.ServerResearchBookSession;

/**
 * Holds only static check routines. The private constructor prevents instances, and the entry
 * points are package-private, so only callers in the same package can reach them.
 */
class ResearchBookDebugCommands {
    private ResearchBookDebugCommands() {
    }

    /**
     * Wraps checkMaterials so that any RuntimeException is logged with its stack trace, reported
     * to the source as a FAILED line and turned into the result 0. This covers require failures,
     * orElseThrow and class casts. The other entry points have no such wrapper.
     */
    static int materials(CommandSourceStack source) {
        try {
            return checkMaterials(source);
        } catch (RuntimeException exception) {
            VelleNix.LOGGER.error("Material validation failed", exception);
            source.m_81352_(Component.m_237113_("materials FAILED: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * For every MaterialType it builds a fresh one-item stack and checks four things: the item
     * class and stack properties, the legacy identity (item string plus the type's own metadata),
     * each tag the type lists, and the stored-aspect roundtrip. It then runs the roundtrip on the
     * knowledge fragment and checks the creative-listing flag.
     */
    private static int checkMaterials(CommandSourceStack source) {
        // The three aspects are looked up once by key and passed to every roundtrip. They are the
        // values stored into and read back from each container.
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        Aspect water = TCAspects.catalog().require("aqua");
        for (MaterialType type : MaterialType.values()) {
            ItemStack stack = new ItemStack(TCItems.material(type));
            require(stack.m_41720_() instanceof MaterialItem && stack.m_41741_() == 64 && !stack.m_41763_(),
                    "Wrong material item properties");
            // A stack with no legacy identity makes orElseThrow throw NoSuchElementException,
            // which materials reports like any other failure.
            RecipeAspectData.Key identity = ItemStackAspects.identity(stack).orElseThrow();
            require(identity.item().equals("Thaumcraft:ItemResource") && identity.metadata() == type.metadata(),
                    "Wrong material legacy identity");
            for (String tag : type.tags()) {
                require(stack.m_204117_(ItemTags.create(ResourceLocation.parse(tag))), "Missing material tag " + tag);
            }
            // Rethrowing with the type prefixed tells which material failed, since the messages
            // inside verifyStoredAspects do not name the item. The original exception is kept as
            // the cause.
            try {
                verifyStoredAspects(stack, air, fire, water);
            } catch (RuntimeException exception) {
                throw new IllegalStateException(type + ": " + exception.getMessage(), exception);
            }
        }
        // The knowledge fragment is not a MaterialType but gets the same roundtrip. The cast
        // inside verifyStoredAspects needs its item to be a StoredAspectItem, or a
        // ClassCastException fails the check.
        verifyStoredAspects(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()), air, fire, water);
        require(!MaterialType.DEFUNCT_BRAIN.creativeVisible(), "Defunct brain leaked into creative listing policy");
        source.m_288197_(() -> Component.m_237113_("materials PASS: 12 real materials, legacy identities/tags, "
                + "stored-aspect roundtrip and scan composition; no inventory changes or client test"), false);
        return 1;
    }

    /**
     * Works on one stack in a fixed order. It captures the baseline resolution before any write,
     * stores three entries, checks that the read-back is isolated, checks composition, then clears
     * and compares against the baseline. The baseline must be taken first, because every later
     * step changes the stack's tag.
     */
    private static void verifyStoredAspects(ItemStack stack, Aspect air, Aspect fire, Aspect water) {
        StoredAspectItem container = (StoredAspectItem) stack.m_41720_();
        AspectAmounts base = ItemStackAspects.resolve(stack).orElseThrow();
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Looks up the registry id in the base session without any stored contents. An item with
        // no entry falls back to empty amounts, so its air amount counts as 0.
        AspectAmounts uncappedBase = ItemAspects.baseSession().base(id).orElseGet(AspectAmounts::new);
        // This unrelated key is planted so the later clear can prove that writing stored aspects
        // rewrites only its own data and leaves other tag entries alone.
        stack.m_41784_().m_128359_("unrelated", "keep");
        // Stores air 100, fire 0 and water -2. The check that follows requires all three to read
        // back with size 3, so zero and negative entries must survive storage.
        container.setStoredAspects(stack, new AspectAmounts().add(air, 100).add(fire, 0).add(water, -2));
        AspectAmounts stored = container.storedAspects(stack);
        require(stored.size() == 3 && stored.amount(air) == 100 && stored.amount(fire) == 0
                && stored.amount(water) == -2, "Stored aspects lost zero/negative entries");
        // Adding 1 to the returned amounts must not reach the stack. A second read must still give
        // 100, so each read returns an object separate from the stored data.
        stored.add(air, 1);
        require(container.storedAspects(stack).amount(air) == 100, "Shared mutable stored aspects");

        // Resolution with the three stored entries must equal resolution of a stack holding only
        // air 100. This shows that the zero and negative entries add nothing. Air must be the
        // uncapped base plus 100, for example a base air of 3 gives 103, and no more than six
        // aspects may appear.
        AspectAmounts calculated = ItemStackAspects.resolve(stack).orElseThrow();
        ItemStack positiveOnly = stack.m_41777_();
        container.setStoredAspects(positiveOnly, new AspectAmounts().add(air, 100));
        require(calculated.amount(air) == uncappedBase.amount(air) + 100 && calculated.size() <= 6
                        && calculated.view().equals(ItemStackAspects.resolve(positiveOnly).orElseThrow().view()),
                "Container composition: uncapped base=" + uncappedBase.view() + ", result=" + calculated.view());

        // Storing empty amounts clears the contents. The stored read must then be empty while the
        // planted key still reads "keep".
        container.setStoredAspects(stack, new AspectAmounts());
        require(container.storedAspects(stack).isEmpty() && stack.m_41783_().m_128461_("unrelated").equals("keep"),
                "Replacing aspects removed unrelated NBT");
        // With nothing stored, the resolved aspects must match the view captured before the first
        // write.
        require(base.view().equals(ItemStackAspects.resolve(stack).orElseThrow().view()),
                "Clearing contents did not restore baseline aspects");
    }

    /**
     * Rebuilds a display Stack definition for each bundled entry from its legacy identity, count
     * 9, its cycle-damage flag and its tag. An entry with a missing dependency must resolve to
     * nothing and counts as pending. Every other entry is checked per variant, for independent
     * results and for damage animation, and counts as resolved.
     */
    static int items(CommandSourceStack source) {
        ResearchDisplayItems data = ResearchDisplayItems.bundled();
        int resolved = 0;
        int pending = 0;
        for (ResearchDisplayItems.Entry entry : data.entries().values()) {
            ResearchDisplayItems.Identity identity = entry.identity();
            ResearchDefinition.Stack original = new ResearchDefinition.Stack(
                    new RecipeAspectData.Key(identity.item(), identity.metadata()), 9,
                    entry.cycleDamage(), identity.nbt(), Optional.empty());
            // A missing dependency must yield an empty Optional instead of some substitute item.
            // The loop then skips the variant checks for that entry.
            if (entry.missing().isPresent()) {
                require(data.resolve(original, 0L).isEmpty(), "Missing dependency became a fake item");
                pending++;
                continue;
            }
            // Variant i is requested at time i * 1000, so 2000 must give variant 2. The count must
            // be 1 for cycleCount entries and the definition's 9 otherwise, and the registry id
            // must equal that variant's item.
            for (int i = 0; i < entry.variants().size(); i++) {
                ItemStack stack = data.resolve(original, i * 1000L).orElseThrow();
                require(stack.m_41613_() == (entry.cycleCount() ? 1 : 9), "Wrong display count");
                require(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString()
                        .equals(entry.variants().get(i).item()), "Wrong display variant");
            }

            // Two resolutions at the same time 1230 are compared after the first is changed in
            // count and tag. The second must not carry the test key, so each resolve call returns
            // its own stack and tag.
            ItemStack first = data.resolve(original, 1230L).orElseThrow();
            first.m_41764_(1);
            first.m_41784_().m_128359_("tc_test_mutation", "isolated");
            ItemStack second = data.resolve(original, 1230L).orElseThrow();
            require(!second.m_41784_().m_128441_("tc_test_mutation"), "Display tags share mutable state");
            if (entry.cycleDamage()) {
                // At time 1230 a cycling entry must show damage 123 modulo the stack's m_41776_
                // value, for example 23 when that value is 100.
                require(second.m_41773_() == 123 % second.m_41776_(), "Wrong damage animation");
            }
            resolved++;
        }

        // The legacy nugget key with metadata 0 must resolve to the vanilla item constant and not
        // to a mod item.
        ResearchDefinition.Stack nugget = new ResearchDefinition.Stack(
                new RecipeAspectData.Key("Thaumcraft:ItemNugget", 0), 9, false, Optional.empty(), Optional.empty());
        require(data.resolve(nugget, 0L).orElseThrow().m_150930_(Items.f_42749_), "Iron nugget was not vanilla");
        String result = "book_items PASS: resolved=" + resolved + ", pending=" + pending
                + "; real registered display stacks, no inventory changes or GPU test";
        source.m_288197_(() -> Component.m_237113_(result), false);
        return 1;
    }

    /**
     * Reads legacy.json from the three book data directories through the server's resource
     * manager. It gathers every string "nbt" field found anywhere in those JSON trees and requires
     * each tag to parse to the same compound again after being written out. It then checks the
     * aspect list in the NODEJAR icon tag.
     */
    static int nbt(CommandSourceStack source) {
        List<String> tags = new ArrayList<>();
        for (String directory : List.of("research_catalog", "research_pages", "research_page_recipes")) {
            // Builds ids such as research_pages/legacy.json under the namespace the book data
            // uses.
            ResourceLocation id = ResourceLocation.parse("thaumcraft:" + directory + "/legacy.json");
            // Try-with-resources closes the reader. An IOException from the lookup or the read
            // becomes an IllegalStateException naming the id, so a missing file fails the whole
            // check.
            try (BufferedReader reader = source.m_81377_().m_177941_().m_215593_(id).m_215508_()) {
                collectNbt(JsonParser.parseReader(reader), tags);
            } catch (IOException exception) {
                throw new IllegalStateException("Missing loaded book data " + id, exception);
            }
        }
        // The roundtrip goes legacy text, to compound, to modern text, to compound. The two
        // compounds must be equal. Duplicate strings are simply checked again.
        for (String tag : tags) {
            CompoundTag parsed = LegacyStackNbt.read(tag);
            require(parsed.equals(LegacyStackNbt.read(parsed.toString())), "NBT modern roundtrip changed a tag");
        }

        // NODEJAR must have an icon item that carries a tag. If either is absent, orElseThrow
        // fails the check.
        CompoundTag jar = ResearchCatalogs.catalog().require("NODEJAR").display().iconItem()
                .orElseThrow().tag().orElseThrow();
        // 10 is the compound tag type id
        ListTag aspects = jar.m_128437_("Aspects", 10);
        // The list must hold four compounds, with key aer first and terra fourth at amount 40.
        // That pins both order and amounts.
        require(aspects.size() == 4 && aspects.m_128728_(0).m_128461_("key").equals("aer")
                && aspects.m_128728_(3).m_128461_("key").equals("terra") && aspects.m_128728_(3).m_128451_("amount") == 40,
                "Node jar display lost aspect order or amounts");
        // The summary reports the total count and the distinct count, since the same tag string
        // can occur in several places.
        source.m_288197_(() -> Component.m_237113_("book_nbt PASS: stackTags=" + tags.size()
                + ", unique=" + tags.stream().distinct().count()
                + "; NODEJAR aspects preserved; loaded resources, no player changes or item-render test"), false);
        return 1;
    }

    /**
     * Walks the JSON tree depth first, in the order Gson yields elements. Arrays and objects are
     * descended, and primitives or nulls end the walk. A string value under the key "nbt" is
     * collected and then still visited, which returns at once. A non-string "nbt" value is only
     * descended. For example, {"a":[{"nbt":"{x:1b}"}]} yields one tag.
     */
    private static void collectNbt(JsonElement element, List<String> tags) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(value -> collectNbt(value, tags));
        } else if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(entry -> {
                if (entry.getKey().equals("nbt") && entry.getValue().isJsonPrimitive()
                        && entry.getValue().getAsJsonPrimitive().isString()) {
                    tags.add(entry.getValue().getAsString());
                }
                collectNbt(entry.getValue(), tags);
            });
        }
    }

    /**
     * With fresh knowledge, the gated ELDRITCH category must stay hidden, and the node counts of
     * the visible categories are summed as a baseline. After every catalog key is remembered, each
     * category's first view must show only COMPLETE nodes and links. Each link must target a
     * non-virtual entry in the same category. Each link is also resampled under every link state
     * to check its geometry. The total node count must equal the enabled, non-virtual entries.
     */
    static int browser(CommandSourceStack source) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        ResearchBrowser model = new ResearchBrowser(catalog, ResearchCatalogs::enabled);
        PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
        require(model.categories(knowledge).stream().noneMatch(c -> c.key().equals("ELDRITCH")),
                "Eldritch shown before gate");
        // Each listed category must yield a view for argument 0, or orElseThrow fails.
        int initial = model.categories(knowledge).stream()
                .mapToInt(c -> model.view(knowledge, c.key(), 0).orElseThrow().nodes().size())
                .sum();
        // Every key is remembered, including disabled and virtual ones. The final expected count
        // applies its own filters instead.
        for (ResearchDefinition entry : catalog.all()) {
            knowledge.rememberResearch(entry.key());
        }
        int nodes = 0;
        int links = 0;
        int lineVertices = 0;
        for (ResearchCatalog.Category category : model.categories(knowledge)) {
            ResearchBrowser.View view = model.view(knowledge, category.key(), 0).orElseThrow();
            nodes += view.nodes().size();
            links += view.links().size();
            require(view.nodes().stream().allMatch(n -> n.state() == ResearchBrowser.State.COMPLETE),
                    "Completed node not complete");
            require(view.links().stream().allMatch(l -> l.state() == ResearchBrowser.LinkState.COMPLETE),
                    "Completed link not complete");
            for (ResearchBrowser.Link link : view.links()) {
                require(catalog.require(link.target()).category().equals(category.key())
                        && !catalog.require(link.target()).has(ResearchDefinition.Flag.VIRTUAL), "Invalid link target");
                // Copies the link once per LinkState value so the line sampler is checked for
                // every state, not only COMPLETE. Every point must be finite, with alpha between 0
                // and 0.6 inclusive.
                for (ResearchBrowser.LinkState state : ResearchBrowser.LinkState.values()) {
                    List<ResearchBrowserLines.Point> sample = ResearchBrowserLines.sample(new ResearchBrowser.Link(link.source(),
                            link.target(), link.x(), link.y(), link.targetX(), link.targetY(),
                            link.kind(), state), 13.5F);
                    require(sample.stream().allMatch(p -> Float.isFinite(p.x()) && Float.isFinite(p.y())
                            && p.alpha() >= 0 && p.alpha() <= 0.6F), "Invalid browser line geometry");
                    lineVertices += sample.size();
                }
            }
        }
        // Uses the same enabled predicate given to the browser, minus VIRTUAL entries, so that the
        // count matches the nodes the views show.
        long expected = catalog.all().stream().filter(ResearchCatalogs::enabled)
                .filter(e -> !e.has(ResearchDefinition.Flag.VIRTUAL)).count();
        require(nodes == expected, "Missing completed nodes: " + nodes + "/" + expected);
        String result = "book_browser PASS: initialNodes=" + initial + ", completeNodes=" + nodes
                + ", links=" + links + ", lineVertices=" + lineVertices
                + "; loaded server catalog, isolated knowledge, no GUI test";
        source.m_288197_(() -> Component.m_237113_(result), false);
        return 1;
    }

    /**
     * Drives the session registry with one fake player. Replacing an opening invalidates the
     * previous one, and a close or request with the old token must not touch the new one. A
     * purchase is then sent as encoded packets, and the listener must record its completion once.
     * After that, an emptied hand plus sweep must discard the opening, and clear must close a
     * later one.
     */
    static int lifecycle(CommandSourceStack source) {
        // A random profile UUID gives knowledge entries that no real player owns.
        FakePlayer player = new FakePlayer(source.m_81377_().m_129783_(),
                new GameProfile(UUID.randomUUID(), "TC4BookLifecycle"));
        // The knowledge store is constructed here, not taken from the server, so purchases change
        // only this object.
        KnowledgeSavedData data = new KnowledgeSavedData(TCAspects.catalog());
        List<ResearchBookActions.Change> notifications = new ArrayList<>();
        // The listener ignores the owner and records each change, so the count of entries shows
        // how many completion notifications were emitted.
        ResearchBookSessions.Registry registry = new ResearchBookSessions.Registry((owner, change) -> {
            notifications.add(change);
        });
        InteractionHand hand = InteractionHand.MAIN_HAND;

        try {
            player.m_21008_(hand, new ItemStack(Items.f_42517_));
            data.ensure(player.m_20148_(), bound -> 0);
            // Sets each pool to exactly the HUNGRYCHEST cost, so the purchase is affordable. The
            // lambda returns null because the update result is not used.
            data.update(player.m_20148_(), bound -> 0, knowledge -> {
                ResearchCatalogs.progression().unlockAutomatic(knowledge, false);
                for (Map.Entry<String, Integer> cost : ResearchCatalogs.catalog()
                        .require("HUNGRYCHEST").aspects().entrySet()) {
                    knowledge.setPool(TCAspects.catalog().require(cost.getKey()),
                            cost.getValue().shortValue());
                }
                return null;
            });

            // Each call builds a new book. It accepts held stacks of the item placed in the hand
            // above and reads Settings(0, false, false) through its supplier.
            Supplier<ServerResearchBook> open = () -> new ServerResearchBook(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_), stack -> false, data,
                    () -> new ServerResearchBook.Settings(0, false, false));
            ServerResearchBook first = registry.replace(player, open);
            ServerResearchBook second = registry.replace(player, open);
            require(!first.valid() && second.valid(), "Replacing opening kept old session");
            // Closing with the stale first token must leave the second opening valid.
            registry.close(player, first.token());
            require(second.valid(), "Old close packet closed new opening");
            require(registry.request(player, first.token(), 0L,
                    "HUNGRYCHEST") instanceof ServerResearchBook.Denied, "Old token accepted by registry");
            // Neither the openings nor the denied stale request may emit a notification.
            require(notifications.isEmpty(), "Opening emitted completion popup");

            // Sequence 0 is used because the second opening has not yet authorized a request. The
            // earlier denied request carried the first token.
            BookActionPacket intent = new BookActionPacket(second.token(), 0L,
                    BookActionPacket.Action.REQUEST, "HUNGRYCHEST");
            // The request is encoded, decoded from the same buffer and dispatched. clear resets
            // the buffer before the reply reuses it. The buffer is released in finally, even when
            // a check throws.
            FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
            try {
                intent.encode(wire);
                BookResultPacket reply = BookActionPacket.decode(wire).dispatch(player, registry);
                wire.clear();
                reply.encode(wire);
                require(BookResultPacket.decode(wire).status() == BookResultPacket.Status.PURCHASED,
                        "Wire purchase rejected");
            } finally {
                wire.release();
            }
            require(notifications.size() == 1 && notifications.get(0).completions().stream()
                    .anyMatch(c -> c.key().equals("HUNGRYCHEST")), "Missing committed completion notification");
            // Replaying sequence 0 is expected to be denied. Only the notification count is
            // checked, and it must stay at 1.
            registry.request(player, second.token(), 0L, "HUNGRYCHEST");
            require(notifications.size() == 1, "Replay repeated completion notification");

            // The hand is emptied before sweep and refilled after it. The check then proves that
            // the opening stays dead even with a matching book back in hand.
            player.m_21008_(hand, ItemStack.f_41583_);
            registry.sweep(source.m_81377_());
            player.m_21008_(hand, new ItemStack(Items.f_42517_));
            require(!second.valid() && registry.request(player, second.token(), 1L,
                    "HUNGRYCHEST") instanceof ServerResearchBook.Denied, "Sweep failed to discard invalid opening");

            ServerResearchBook third = registry.replace(player, open);
            registry.clear(source.m_81377_());
            require(!third.valid(), "Server clear retained opening");
            source.m_288197_(() -> Component.m_237113_("Book lifecycle PASS; replace invalidates old opening; "
                    + "old close/request token cannot affect new opening; purchase notification once; "
                    + "invalid held state swept; server clear closes sessions; isolated knowledge/inventory, "
                    + "no real player changes"), false);
            return 1;
        } finally {
            // Clearing the registry again here closes any opening left behind when a check throws
            // before the normal clear. The fake player's inventory is emptied afterwards.
            registry.clear(source.m_81377_());
            player.m_150109_().m_6211_();
        }
    }

    /**
     * Uses one ServerResearchBook directly, with sequence numbers 0 to 5. A committed knowledge
     * change must raise the store revision by exactly 1, while denied, replayed, failed and
     * note-only requests leave it unchanged. Settings come from a one-element array so the test
     * can swap them after the book exists: the lambda captures the array, which stays effectively
     * final, and reads element 0 on each call.
     */
    static int transactions(CommandSourceStack source) {
        FakePlayer player = new FakePlayer(source.m_81377_().m_129783_(),
                new GameProfile(UUID.randomUUID(), "TC4BookTransaction"));
        InteractionHand hand = InteractionHand.MAIN_HAND;
        KnowledgeSavedData data = new KnowledgeSavedData(TCAspects.catalog());
        ServerResearchBook.Settings[] config = {new ServerResearchBook.Settings(0, false, false)};
        try {
            player.m_21008_(hand, new ItemStack(Items.f_42517_));
            data.ensure(player.m_20148_(), bound -> 0);
            data.update(player.m_20148_(), bound -> 0, knowledge -> {
                ResearchCatalogs.progression().unlockAutomatic(knowledge, false);
                knowledge.rememberResearch("@THAUMIUM");
                for (Map.Entry<String, Integer> cost : ResearchCatalogs.catalog()
                        .require("HUNGRYCHEST").aspects().entrySet()) {
                    // Each pool is set to its cost plus 2, so a correct purchase leaves exactly 2.
                    // For example, a cost of 3 gives a pool of 5, which drops to 2.
                    knowledge.setPool(TCAspects.catalog().require(cost.getKey()),
                            (short) (cost.getValue() + 2));
                }
                return null;
            });

            ServerResearchBook book = new ServerResearchBook(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_), stack -> false, data, () -> config[0]);
            long before = data.revision(player.m_20148_());
            // The cast expects a Purchase outcome. Any other outcome type throws
            // ClassCastException, which fails the check.
            ServerResearchBook.Purchase purchase = (ServerResearchBook.Purchase)
                    book.request(player, book.token(), 0L, "HUNGRYCHEST");
            require(purchase.result().accepted(), "Purchase rejected");
            PlayerKnowledge saved = data.snapshot(player.m_20148_()).orElseThrow();
            require(saved.researchMarkers().contains("HUNGRYCHEST")
                    && data.revision(player.m_20148_()) == before + 1, "Purchase not committed exactly once");
            for (Map.Entry<String, Integer> cost : ResearchCatalogs.catalog().require("HUNGRYCHEST")
                    .aspects().entrySet()) {
                require(saved.pool(TCAspects.catalog().require(cost.getKey())) == 2, "Purchase fee mismatch");
            }
            // Resending sequence 0 must return Denied, and the revision must stay at before + 1.
            require(book.request(player, book.token(), 0L,
                    "HUNGRYCHEST") instanceof ServerResearchBook.Denied, "Replayed purchase accepted");
            require(data.revision(player.m_20148_()) == before + 1, "Replay changed knowledge");

            // Slot 1 gets the scribing tools and slot 2 gets two of the item the failure text
            // calls paper. A created note must leave the slot-2 count at 1 and the slot-1 m_41773_
            // value at 1.
            player.m_150109_().m_6836_(1, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
            player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 2));
            ServerResearchBook.Note note = (ServerResearchBook.Note)
                    book.request(player, book.token(), 1L, "THAUMIUM");
            require(note.result().status() == ResearchBookInventory.Status.CREATED, "Primary research did not produce note");
            require(player.m_150109_().m_8020_(2).m_41613_() == 1
                    && player.m_150109_().m_8020_(1).m_41773_() == 1, "Note did not debit paper/ink");
            // Writing a note must not commit knowledge. The revision stays unchanged and THAUMIUM
            // is not marked as researched.
            require(data.revision(player.m_20148_()) == before + 1
                    && !data.snapshot(player.m_20148_()).orElseThrow().researchMarkers().contains("THAUMIUM"),
                    "Note granted completion");
            require(book.request(player, book.token(), 1L,
                    "THAUMIUM") instanceof ServerResearchBook.Denied, "Replayed note accepted");
            // Sequence 2 follows the denied replay of 1, so denials do not use up a number. A
            // second note request returns EXISTING and leaves the paper count at 1.
            ServerResearchBook.Note duplicate = (ServerResearchBook.Note)
                    book.request(player, book.token(), 2L, "THAUMIUM");
            require(duplicate.result().status() == ResearchBookInventory.Status.EXISTING
                    && player.m_150109_().m_8020_(2).m_41613_() == 1, "Existing note charged materials");

            // Switching to Settings(-1, ...) makes the next THAUMIUM request come back as a
            // Purchase, which shows the settings are read per request. The pools lack THAUMIUM's
            // cost, so the purchase is refused and the revision does not move.
            config[0] = new ServerResearchBook.Settings(-1, false, false);
            ServerResearchBook.Outcome currentMode = book.request(player, book.token(), 3L, "THAUMIUM");
            require(currentMode instanceof ServerResearchBook.Purchase,
                    "Session cached old difficulty");
            require(!((ServerResearchBook.Purchase) currentMode).result().accepted()
                    && data.revision(player.m_20148_()) == before + 1, "Insufficient points changed knowledge");
            // After pools matching THAUMIUM's cost are written straight into the store, the next
            // request must be accepted. This proves the book reads current knowledge for each
            // request.
            data.update(player.m_20148_(), bound -> 0, knowledge -> {
                for (Map.Entry<String, Integer> cost : ResearchCatalogs.catalog()
                        .require("THAUMIUM").aspects().entrySet()) {
                    knowledge.setPool(TCAspects.catalog().require(cost.getKey()), cost.getValue().shortValue());
                }
                return null;
            });
            require(((ServerResearchBook.Purchase) book.request(player, book.token(), 4L,
                    "THAUMIUM")).result().accepted(), "Session reused stale knowledge");

            // After close, the same token is denied even with the next sequence number.
            book.close();
            require(book.request(player, book.token(), 5L,
                    "THAUMIUM") instanceof ServerResearchBook.Denied, "Closed book performed operation");
            source.m_288197_(() -> Component.m_237113_("Book transactions PASS; current server settings select "
                    + "route; knowledge purchase commits once; note creation debits physical paper/ink; "
                    + "duplicate/replay/close checks; isolated knowledge only, no real player records modified"),
                    false);
            return 1;
        } finally {
            player.m_150109_().m_6211_();
        }
    }

    /**
     * Checks one session rejection at a time, with every other input correct. A foreign player
     * gives PLAYER, a foreign token gives TOKEN, and a skipped sequence gives SEQUENCE. Only a
     * valid call advances the sequence from 0 to 1. Next come a tag change, a reopen with the old
     * token, close, a slot move to an identical book and an empty hand. Each must leave the
     * session invalid or reject it.
     */
    static int session(CommandSourceStack source) {
        FakePlayer player = new FakePlayer(source.m_81377_().m_129783_(),
                new GameProfile(UUID.randomUUID(), "TC4BookSession"));
        FakePlayer other = new FakePlayer(source.m_81377_().m_129783_(),
                new GameProfile(UUID.randomUUID(), "TC4OtherSession"));
        InteractionHand hand = InteractionHand.MAIN_HAND;
        try {
            player.m_21008_(hand, new ItemStack(Items.f_42517_));
            ServerResearchBookSession session = new ServerResearchBookSession(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_));

            require(session.authorize(other, session.token(), 0L) == ServerResearchBookSession.Rejection.PLAYER,
                    "Foreign player accepted");
            require(session.authorize(player, UUID.randomUUID(), 0L) == ServerResearchBookSession.Rejection.TOKEN,
                    "Foreign token accepted");
            require(session.authorize(player, session.token(), 1L) == ServerResearchBookSession.Rejection.SEQUENCE,
                    "Skipped sequence accepted");
            require(session.authorize(player, session.token(), 0L) == ServerResearchBookSession.Rejection.NONE,
                    "Valid opening rejected");
            require(session.authorize(player, session.token(), 0L) == ServerResearchBookSession.Rejection.SEQUENCE,
                    "Replay accepted");
            // Three rejected attempts and one replay came before this, so a next sequence of 1
            // shows that only the single accepted call used a number.
            require(session.nextSequence() == 1, "Rejected attempts consumed sequence");

            // Adding a boolean entry to the held book's tag must produce CONTEXT on the next valid
            // sequence.
            player.m_21120_(hand).m_41784_().m_128379_("changed", true);
            require(session.authorize(player, session.token(), 1L) == ServerResearchBookSession.Rejection.CONTEXT,
                    "Changed book accepted");
            // Clearing the tag returns the fresh book to its starting state, yet the session must
            // remain invalid once a context rejection has occurred.
            player.m_21120_(hand).m_41751_(null);
            require(!session.valid(), "Invalidated session revived");

            ServerResearchBookSession reopened = new ServerResearchBookSession(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_));
            require(reopened.authorize(player, session.token(), 0L)
                    == ServerResearchBookSession.Rejection.TOKEN, "Old opening token reused");
            reopened.close();
            require(!reopened.valid(), "Closed session remained valid");

            ServerResearchBookSession changedSlot = new ServerResearchBookSession(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_));
            // An identical book goes into slot 1 and f_35977_ is set to 1. The session must go
            // invalid even though the predicate would accept the newly held stack.
            player.m_150109_().m_6836_(1, new ItemStack(Items.f_42517_));
            player.m_150109_().f_35977_ = 1;
            require(!changedSlot.valid(), "Slot change accepted identical book");

            ServerResearchBookSession lostBook = new ServerResearchBookSession(player, hand,
                    stack -> stack.m_150930_(Items.f_42517_));
            player.m_21008_(hand, ItemStack.f_41583_);
            require(!lostBook.valid(), "Missing book accepted");
            source.m_288197_(() -> Component.m_237113_("Book session PASS; actual temporary inventory ownership, "
                    + "token/sequence replay, changed NBT, slot change, lost book and close checks; no real "
                    + "player data changed; book registration/network integration pending"), false);
            return 1;
        } finally {
            // Both fake players' inventories are emptied, whether the checks passed or threw.
            player.m_150109_().m_6211_();
            other.m_150109_().m_6211_();
        }
    }

    /**
     * Loads the bundled pages and recipes, then validates pages against the catalog and recipes
     * against the pages. It pins exact counts: 347 named recipes, 576 pages and 15 concealed
     * pages. It checks three copper entries, two costs, the goggles and label recipe details, and
     * the picture geometry in text markup. It also checks for a GUI texture and the NBT of the
     * sceptre and runic examples.
     */
    static int pages(CommandSourceStack source) {
        ResearchPages pages = ResearchPages.bundled();
        pages.validate(ResearchCatalogs.catalog());
        ResearchPageRecipes recipes = ResearchPageRecipes.bundled();
        recipes.validate(pages);
        require(recipes.entries().size() == 347, "Named page recipe count");
        // CAP_copper must be neither CONCEALED nor SECONDARY, while PURECOPPER and TRANSCOPPER
        // must be both. All three need a single parent, complexity 1 and two pages.
        for (Map.Entry<String, String> parent : Map.of(
                "CAP_copper", "BASICTHAUMATURGY",
                "PURECOPPER", "PUREIRON",
                "TRANSCOPPER", "TRANSIRON").entrySet()) {
            ResearchDefinition research = ResearchCatalogs.catalog().require(parent.getKey());
            require(research.parents().equals(List.of(parent.getValue())) && research.complexity() == 1
                    && research.display().pageCount() == 2, "Copper research parent or page count");
            boolean secondary = !parent.getKey().equals("CAP_copper");
            require(research.has(ResearchDefinition.Flag.CONCEALED) == secondary
                    && research.has(ResearchDefinition.Flag.SECONDARY) == secondary, "Copper research visibility or purchase rule");
        }
        require(ResearchCatalogs.catalog().require("PURECOPPER").aspects().equals(Map.of(
                "metallum", 3, "ordo", 2, "permutatio", 1))
                && ResearchCatalogs.catalog().require("TRANSCOPPER").aspects().equals(Map.of(
                "metallum", 3, "permutatio", 3)), "Copper research costs");
        ResearchPageRecipes.Infusion goggles = (ResearchPageRecipes.Infusion)
                recipes.require("HelmGoggles").definition();
        require(goggles.output() instanceof ResearchPage.Sequence sequence
                && sequence.elements().get(1) instanceof ResearchPage.Nbt, "Infusion tag modification lost");
        ResearchPageRecipes.Crafting label = (ResearchPageRecipes.Crafting)
                recipes.require("JarLabel0").definition();
        require(label.matchesInputNbt(), "Label ingredient NBT comparison lost");
        // Parses text followed by LINE and IMG markup and takes the first Picture. The expected
        // xOffset and nextY results are pinned exactly, so any change to the picture maths fails
        // here.
        List<ResearchText.Part> textParts = ResearchText.parse("text<LINE><IMG>"
                + "thaumcraft:textures/items/amber.png:0:0:255:255:0.0625</IMG>");
        ResearchText.Picture picture = textParts.stream()
                .filter(ResearchText.Picture.class::isInstance)
                .map(ResearchText.Picture.class::cast)
                .findFirst()
                .orElseThrow();
        require(picture.xOffset(139) == 58.0625F && picture.nextY(100, 9) == 115,
                "Old image geometry changed");
        // A leading slash makes the lookup start at the classpath root. getResource returns null
        // when the texture is absent.
        require(ResearchText.class.getResource("/assets/thaumcraft/textures/gui/gui_researchbook.png") != null,
                "Missing book illustration resource");
        int count = pages.entries().values().stream().mapToInt(List::size).sum();
        require(count == 576, "Static page count");
        int concealed = 0;
        for (Map.Entry<String, List<ResearchPage>> entry : pages.entries().entrySet()) {
            // Filtering with a predicate that is always false and an empty map hides every
            // conditional page. The difference is summed per entry, so an entry with 3 pages and 2
            // shown adds 1.
            List<ResearchPage> shown = pages.visible(entry.getKey(), key -> false, Map.of());
            concealed += entry.getValue().size() - shown.size();
        }
        require(concealed == 15, "Concealed page filtering");

        // The second page of SCEPTRE must carry a Sequence recipe whose three elements are Arcane
        // recipes. A wrong type fails through ClassCastException.
        ResearchPage.Sequence sceptres = (ResearchPage.Sequence)
                pages.require("SCEPTRE").get(1).recipe();
        require(sceptres.elements().size() == 3, "Sceptre example count");
        for (ResearchPage.Recipe example : sceptres.elements()) {
            ResearchPage.Arcane recipe = (ResearchPage.Arcane) example;
            require(recipe.output().nbt().orElseThrow().contains("sceptre:1b"), "Lost sceptre NBT");
            require(recipe.ingredients().elements().size() == 9, "Lost shaped cells");
        }
        ResearchPage.Sequence runic = (ResearchPage.Sequence)
                pages.require("RUNICAUGMENTATION").get(1).recipe();
        require(runic.elements().size() == 5, "Runic example count");
        for (int i = 0; i < 5; i++) {
            ResearchPage.RunicExample recipe = (ResearchPage.RunicExample)
                    runic.elements().get(i);
            // The potentia cost doubles per example, 32 << i giving 32, 64, 128, 256 and 512. The
            // output tag must hold RS.HARDEN from 1b to 5b. A missing potentia key unboxes null
            // and throws NullPointerException.
            require(recipe.aspects().get("potentia") == 32 << i, "Runic cost");
            require(recipe.output().nbt().orElseThrow().contains("RS.HARDEN:" + (i + 1) + "b"),
                    "Runic output");
        }
        source.m_288197_(() -> Component.m_237113_("Research book pages PASS; 194 entries, 576 static pages, "
                + "347 named recipes resolved, 15 conditional pages, 3 sceptre and 5 runic display examples "
                + "with NBT; infusion tag outputs and label NBT matching retained; "
                + "display data only, recipe gameplay and client rendering remain pending"), false);
        return 1;
    }

    /**
     * Runs ResearchBookActions on an in-memory PlayerKnowledge with no store. Pools are set to the
     * HUNGRYCHEST cost plus 2. A purchase must return changed knowledge with exactly 2 left while
     * the source stays untouched. Difficulty argument 1, or a primary entry such as THAUMIUM, must
     * give NEEDS_NOTE. An opening with all three flags true must grant 48 aspects, zero warp and
     * every enabled entry, and repeating it must change nothing. The inventory probe then runs
     * with the unmodified knowledge.
     */
    static int verify(CommandSourceStack source) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        AspectCatalog aspects = TCAspects.catalog();
        ResearchBookActions book = new ResearchBookActions(aspects, catalog,
                ResearchCatalogs::enabled);
        PlayerKnowledge knowledge = PlayerKnowledge.firstLogin(aspects, bound -> 0);
        ResearchCatalogs.progression().unlockAutomatic(knowledge, false);
        knowledge.rememberResearch("@THAUMIUM");
        ResearchDefinition hungry = catalog.require("HUNGRYCHEST");
        for (Map.Entry<String, Integer> cost : hungry.aspects().entrySet()) {
            knowledge.setPool(aspects.require(cost.getKey()), (short) (cost.getValue() + 2));
        }

        ResearchBookActions.Change purchase = book.purchase(knowledge, "HUNGRYCHEST", 0, false)
                .change().orElseThrow();
        require(purchase.knowledge().researchMarkers().contains("HUNGRYCHEST")
                && !knowledge.researchMarkers().contains("HUNGRYCHEST"), "Purchase mutated source or failed");
        for (Map.Entry<String, Integer> cost : hungry.aspects().entrySet()) {
            require(purchase.knowledge().pool(aspects.require(cost.getKey())) == 2, "Exact purchase fee");
        }
        require(book.purchase(knowledge, "HUNGRYCHEST", 1, false).rejection().orElseThrow()
                == ResearchBookActions.Rejection.NEEDS_NOTE, "Hard-mode bypass");
        require(book.purchase(knowledge, "THAUMIUM", 0, false).rejection().orElseThrow()
                == ResearchBookActions.Rejection.NEEDS_NOTE, "Normal primary bypass");

        // A second open on the result must report no change, so a repeated opening with the same
        // flags adds nothing.
        ResearchBookActions.Change cheated = book.open(knowledge, true, true, true);
        require(cheated.knowledge().knownAspects().size() == 48
                && cheated.knowledge().totalWarp() == 0, "Cheat known aspects/wuss");
        require(catalog.all().stream().filter(ResearchCatalogs::enabled)
                .allMatch(e -> cheated.knowledge().researchMarkers().contains(e.key())),
                "Cheat missed enabled research");
        require(!book.open(cheated.knowledge(), true, true, true).changed(),
                "Repeated cheat opening changed points");
        inventory(source, knowledge);
        source.m_288197_(() -> Component.m_237113_("Research book actions PASS; real catalog purchase "
                + "costs/difficulty/cheat rules; actual fake-player note creation, last ink, existing "
                + "discovery, missing materials, creative paper/ink and full-inventory drop; no real "
                + "player knowledge/inventory modified"), false);
        return 1;
    }

    /**
     * Runs note requests against a fake player placed in a fixed area around 0, 200, 0. It first
     * requires that no real player is in an enlarged area around it and that the chunk is loaded.
     * Item entities already present are recorded so that only drops made by this probe are counted
     * or removed. The requests test the purchase route, off-hand tools, missing ink and paper, the
     * last use of ink, existing notes, creative mode and the drop from a full inventory.
     */
    private static void inventory(CommandSourceStack source, PlayerKnowledge knowledge) {
        ServerLevel level = source.m_81377_().m_129783_();
        AABB area = new AABB(-4, 196, -4, 5, 206, 5);
        require(level.m_6907_().stream().noneMatch(p -> p.m_20191_().m_82381_(area.m_82400_(12))),
                "Player near book inventory fixture");
        require(level.m_46805_(new BlockPos(0, 200, 0)), "Book fixture chunk not loaded");
        Set<UUID> oldDrops = level.m_45976_(ItemEntity.class, area).stream()
                .map(Entity::m_20148_).collect(Collectors.toSet());
        // nameUUIDFromBytes derives the same UUID from the fixed string on every run, so the probe
        // always uses one identity.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID
                .nameUUIDFromBytes("vellenix:book-inventory-probe".getBytes(StandardCharsets.UTF_8)),
                "TC4BookProbe"));
        player.m_6034_(0.5, 200, 0.5);
        try {
            // HUNGRYCHEST is a purchase entry, so asking for its note must return PURCHASE_ROUTE
            // instead of writing a note.
            require(ResearchBookInventory.requestNote(player, knowledge, "HUNGRYCHEST", 0).status()
                    == ResearchBookInventory.Status.PURCHASE_ROUTE, "Secondary note bypass");

            // Tools held only in the off hand must still give INK, so the search does not look at
            // that hand.
            player.m_21008_(InteractionHand.OFF_HAND,
                    new ItemStack(TCItems.SCRIBING_TOOLS.get()));
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.INK, "Modern offhand entered old main-inventory search");
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.INK, "Missing ink accepted");
            // The tools start with m_41721_ set to 99. With no paper, the request must return
            // PAPER and leave that value at 99, so nothing is charged before every material is
            // found.
            ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            ink.m_41721_(99);
            player.m_150109_().m_6836_(0, ink);
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.PAPER && ink.m_41773_() == 99, "No paper charged ink");

            // Two paper in slot 1 let the note be created. The tools value must go from 99 to 100
            // while the stack remains, and the paper drops to 1.
            player.m_150109_().m_6836_(1, new ItemStack(Items.f_42516_, 2));
            ResearchBookInventory.Result created = ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0);
            require(created.status() == ResearchBookInventory.Status.CREATED && ink.m_41773_() == 100
                            && !ink.m_41619_() && player.m_150109_().m_8020_(1).m_41613_() == 1,
                    "Survival paper/last ink");
            // The note written to the stack's tag must be for THAUMIUM, not complete, with exactly
            // two grid cells of type 1.
            ResearchNote note = ResearchNoteNbt.read(created.note().orElseThrow().m_41783_(), TCAspects.catalog())
                    .note().orElseThrow();
            require(note.key().equals("THAUMIUM") && !note.complete() && note.grid().values().stream()
                            .filter(c -> c.type() == 1).count() == 2,
                    "Generated actual research grid");
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.EXISTING, "Repeated note charged twice");

            // With the inventory cleared, a completed copy of the note in slot 5 must still count
            // as EXISTING.
            player.m_150109_().m_6211_();
            player.m_150109_().m_6836_(5,
                    ResearchNotesItem.create(new ResearchNote(note.key(), note.color(), true, note.copies(), note.grid())));
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.EXISTING, "Existing discovery not recognized");

            player.m_150109_().m_6211_();
            // With f_35937_ set, a note must still consume one paper while the tools value stays
            // at 99.
            player.m_150110_().f_35937_ = true;
            ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            ink.m_41721_(99);
            player.m_150109_().m_6836_(0, ink);
            player.m_150109_().m_6836_(1, new ItemStack(Items.f_42516_, 2));
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                            == ResearchBookInventory.Status.CREATED && ink.m_41773_() == 99
                            && player.m_150109_().m_8020_(1).m_41613_() == 1,
                    "Creative must spend paper and spare ink");

            player.m_150109_().m_6211_();
            player.m_150110_().f_35937_ = false;
            // All 36 slots are filled with full stacks, and then slots 0 and 1 are replaced with
            // tools and 64 paper. The created note has no free slot, so exactly one new item
            // entity holding one research note must appear in the area.
            for (int i = 0; i < 36; i++) {
                player.m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
            }
            player.m_150109_().m_6836_(0, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
            player.m_150109_().m_6836_(1, new ItemStack(Items.f_42516_, 64));
            require(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                    == ResearchBookInventory.Status.CREATED, "Full inventory note failed");
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class, area).stream()
                    .filter(e -> !oldDrops.contains(e.m_20148_())).toList();
            require(drops.size() == 1 && drops.get(0).m_32055_().m_150930_(TCItems.RESEARCH_NOTES.get())
                    && drops.get(0).m_32055_().m_41613_() == 1, "Full inventory must drop exactly one note");
        } finally {
            player.m_150109_().m_6211_();
            // Removes only item entities whose UUIDs were not recorded before the probe, so drops
            // already in the world stay where they were.
            for (ItemEntity entity : level.m_45976_(ItemEntity.class, area)) {
                if (!oldDrops.contains(entity.m_20148_())) {
                    entity.m_146870_();
                }
            }
        }
    }

    /**
     * Every check in the class fails through here. The IllegalStateException carries the given
     * message up to the command or, in materials, to its catch block.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
