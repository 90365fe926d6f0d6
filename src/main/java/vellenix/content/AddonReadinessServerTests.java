/*
 * Runs server-side game tests that register addon-style extensions against the mod's public hooks
 * and check that native systems honour them. The hooks are vis endpoints, custom focus pouches,
 * golem crop rules and conditional research prerequisites. Other tests cover hungry-node pull,
 * enchantment aspects, maze boss persistence and research-book authorization. Each test builds its
 * fixtures in the helper's level, asserts with a message and then marks success. Registrations
 * into global registries are guarded by static flags so a rerun in the same server does not
 * register the same id twice.
 */
package vellenix.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinitions;
import vellenix.research.ServerResearchBook;

import thaumcraft.api.golems.GolemCropRegistry;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchPrerequisites;
import thaumcraft.api.visnet.VisEndpoint;
import thaumcraft.api.wands.FocusStorageRegistry;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AddonReadinessServerTests {
    /**
     * Set after the first registration of the focus pouch provider, so later runs reuse the
     * registry entry instead of registering the same id again.
     */
    private static boolean storageRegistered;
    private static boolean cropRegistered;
    private static boolean researchRegistered;

    /**
     * All ids registered by these tests share one namespace, so they cannot collide with real
     * content keys.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.parse("readiness_test:" + path); }

    /**
     * A fresh random UUID per call means each test gets its own knowledge and inventory state,
     * with nothing carried over from earlier runs.
     */
    private static FakePlayer player(GameTestHelper test) {
        return new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "ReadinessTest"));
    }

    /**
     * Builds a tree of two endpoints sharing one host, a native relay and a distant endpoint. It
     * checks draining, invalidation, removal and reconnection. With range 8, the far endpoint at
     * offset 12 cannot reach the source directly, so the relay at offset 6 must bridge it.
     */
    @GameTest(template = "wand_test_empty") public static void readinessForeignVisEndpointsShareNativeNetwork(GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(2, 3, 2));
        Aspect air = TCAspects.catalog().require("aer");
        // Stand-in for an addon-provided vis endpoint identified by host position and face
        class Part implements VisEndpoint {
            /**
             * Each part starts with 80 vis; the drain checks below count down from this shared
             * pool.
             */
            final Key key; final boolean source; int remaining = 80; boolean alive = true; VisEndpoint parent;
            /**
             * The key combines host position and face id, so two parts on one block stay distinct
             * as long as their faces differ.
             */
            Part(BlockPos host, String face, boolean source) { key = new Key(host, id(face)); this.source = source; }
            @Override public Level level() { return level; }
            @Override public Key key() { return key; }
            @Override public boolean valid() { return alive; }
            @Override public int range() { return 8; }
            @Override public boolean source() { return source; }
            /**
             * Returns at most what is left, e.g. remaining 50 and requested 80 gives 50 and leaves
             * 0; it never goes negative.
             */
            @Override public int drain(Aspect a, int requested) { int n = Math.min(remaining, requested); remaining -= n; return n; }
            @Override public void parentChanged(VisEndpoint p) { parent = p; }
        }
        Part source = new Part(pos, "north", true); Part sameHost = new Part(pos, "south", false);
        Part far = new Part(pos.m_122030_(12), "west", false); BlockPos relayPos = pos.m_122030_(6);
        level.m_7731_(relayPos, TCArcane.VIS_RELAY.get().m_49966_(), 2);
        VisRelayBlockEntity relay = (VisRelayBlockEntity) level.m_7702_(relayPos);
        try {
            // Order matters here. The relay must tick after the source exists so it adopts that
            // root, and the far part must register after that so the relay is already a valid
            // parent within its range.
            VisNetwork.register(source); VisNetwork.register(sameHost); relay.tickNetwork(); VisNetwork.register(far);
            test.m_246336_(sameHost.parent == source && relay.networkRoot() == source && far.parent == relay, "Face IDs coexist; native and foreign relays form one tree");
            test.m_246336_(relay.m_5995_().m_128441_("Parent") && relay.m_58900_().m_61143_(VisRelayBlock.CONNECTED), "Foreign parents synchronize native connection state");
            // The drain point at offset 18 is within range 8 of the far part only, so the 30 units
            // must travel far, then relay, then source, leaving 80 - 30 = 50.
            test.m_246336_(VisNetwork.drain(level, pos.m_122030_(18), air, 30) == 30 && source.remaining == 50, "Normal consumers drain through a foreign relay and native bridge");
            source.alive = false;
            // The source is marked invalid but still registered. A result of 0 shows that
            // consumption checks validity on every call rather than waiting for cleanup.
            test.m_246336_(VisNetwork.consume(far, air, 100) == 0, "Host invalidation rejects stale source before periodic cleanup");
            VisNetwork.unregister(source);
            test.m_246336_(far.parent == null && relay.networkParent() == null && sameHost.parent == null, "Removal invalidates every descendant immediately");
            // Repeats the original registration order after the source is revived. The expected 50
            // on the next line comes from the 50 left in the source, not the 80 requested, so
            // accounting survived the unregister.
            source.alive = true; VisNetwork.register(source); relay.refreshNetwork(); relay.tickNetwork(); VisNetwork.register(far);
            test.m_246336_(VisNetwork.consume(far, air, 80) == 50, "Reconnect retains source accounting");
        } finally {
            // Unregisters in reverse order and removes the relay block, so a failed assertion does
            // not leave endpoints in the global network for later tests.
            VisNetwork.unregister(far); VisNetwork.unregister(sameHost); VisNetwork.unregister(source);
            level.m_7471_(relayPos, false);
        }
        test.m_177412_();
    }

    /**
     * Registers a pouch with 117 slots, indices 0 to 116, backed by the item's tag under keys
     * focus_0 to focus_116. It checks that focus selection swaps through it.
     */
    @GameTest(template = "wand_test_empty") public static void readinessCustomFocusStorageRoundTrip(GameTestHelper test) {
        if (!storageRegistered) {
            // The provider returns null for any other item, so only this one item type is treated
            // as the custom storage.
            FocusStorageRegistry.register(id("large_pouch"), s -> !s.m_150930_(Items.f_151058_) ? null : new FocusStorageRegistry.Storage() {
                @Override public int slots() { return 117; }
                @Override public ItemStack get(int slot) { return ItemStack.m_41712_(s.m_41784_().m_128469_("focus_" + slot)); }
                @Override public void set(int slot, ItemStack stack) { s.m_41784_().m_128365_("focus_" + slot, stack.m_41739_(new CompoundTag())); }
            });
            storageRegistered = true;
        }
        FakePlayer p = player(test); ItemStack bag = new ItemStack(Items.f_151058_);
        FocusStorageRegistry.Storage storage = FocusStorageRegistry.find(bag).orElseThrow();
        // The fire focus goes in the last valid slot, 116, to show that selection scans the full
        // provider range and not just a fixed size.
        ItemStack fire = new ItemStack(TCItems.FIRE_FOCUS.get()); storage.set(116, fire);
        ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
        WandFocusItem.attach(wand, new ItemStack(TCItems.FROST_FOCUS.get()));
        p.m_150109_().f_35974_.set(0, wand); p.m_150109_().f_35974_.set(1, bag); p.m_150109_().f_35977_ = 0;
        String key = TCItems.FIRE_FOCUS.get().sortingKey(fire);
        test.m_246336_(FocusSelection.available(p).foci().containsKey(key), "Selection enumerates slot 116");
        FocusSelection.change(p, InteractionHand.MAIN_HAND, key);
        // The frost focus was on the wand, so swapping must put it into the first free slot, 0,
        // while clearing slot 116 exactly once.
        test.m_246336_(WandFocusItem.attached(wand).m_150930_(TCItems.FIRE_FOCUS.get()) && storage.get(116).m_41619_() && storage.get(0).m_150930_(TCItems.FROST_FOCUS.get()), "Incoming focus removed exactly once and old focus returned to custom bag");
        FocusSelection.change(p, InteractionHand.MAIN_HAND, "REMOVE");
        // Slot 0 now holds the frost focus, so the removed fire focus is expected in the next free
        // slot, 1.
        test.m_246336_(WandFocusItem.attached(wand).m_41619_() && storage.get(1).m_150930_(TCItems.FIRE_FOCUS.get()), "Removal returns focus through the same provider");
        test.m_177412_();
    }

    /**
     * Venting a tube with a null and then a real aspect must not throw. The same position is then
     * reused for a hungry node holding 20 aer.
     */
    @GameTest(template = "wand_test_empty") public static void readinessTubeVentAndHungryCreative(GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(2, 3, 2));
        level.m_7731_(pos, TCArcane.ESSENTIA_TUBE.get().m_49966_(), 2);
        EssentiaTubeBlockEntity tube = (EssentiaTubeBlockEntity) level.m_7702_(pos);
        tube.vent(null); tube.vent(TCAspects.catalog().require("aer"));
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 2);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(pos);
        node.configure(new AspectAmounts().add(TCAspects.catalog().require("aer"), 20), AuraNodeType.HUNGRY, null, "readiness", false);
        // The creative player is given a known velocity of (0.2, 0.1, 0) so any pull from the node
        // would show up as a change.
        FakePlayer creative = player(test); creative.m_143403_(GameType.CREATIVE); creative.m_6034_(pos.m_123341_() + 3.5, pos.m_123342_() + .5, pos.m_123343_() + .5); level.m_8834_(creative); creative.m_20334_(.2,.1,0);
        // The item starts at rest, so its x velocity after ticking comes only from the node's
        // pull.
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 5.5, pos.m_123342_() + .5, pos.m_123343_() + .5, new ItemStack(Items.f_42329_)); level.m_7967_(item); item.m_20334_(0,0,0);
        try {
            for (int i = 0; i < 5; i++) node.tick();
            test.m_246336_(creative.m_20184_().equals(new Vec3(.2,.1,0)), "Creative players receive no hungry-node acceleration");
            // Expected x velocity is -0.75 × (2/3)² = -0.75 × 0.4444 ≈ -0.3333. It is compared
            // within 1e-6 to allow for floating-point error.
            test.m_246336_(Math.abs(item.m_20184_().f_82479_ - (-0.75 * Math.pow(0.6666666666666667, 2))) < 1.0E-6, "Nonplayer pull preserves the legacy per-tick formula");
        } finally { creative.m_146870_(); item.m_146870_(); level.m_7471_(pos, false); }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty") public static void readinessCropAndModernEnchantment(GameTestHelper test) {
        // Registers a rule matching one block type that is always mature. Harvest breaks the block
        // and, only when the context asks for replanting, places a fresh default state.
        if (!cropRegistered) {
            GolemCropRegistry.register(id("crop"), 10, new GolemCropRegistry.Rule() {
                @Override public boolean matches(BlockState s) { return s.m_60713_(Blocks.f_50036_); }
                @Override public boolean mature(ServerLevel l, BlockPos p, BlockState s) { return true; }
                @Override public boolean harvest(GolemCropRegistry.Context c) { return c.breakBlock(c.pos(), false) && (!c.replant() || c.place(c.pos(), Blocks.f_50036_.m_49966_())); }
            });
            cropRegistered = true;
        }
        // The block below is placed first so the crop has ground to sit on.
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(2, 3, 2)); level.m_7731_(pos.m_7495_(), Blocks.f_49992_.m_49966_(), 2); level.m_7731_(pos, Blocks.f_50036_.m_49966_(), 2);
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level); golem.m_20219_(pos.m_252807_());
        test.m_246336_(GolemCropHarvest.mature(level, pos), "Native harvest scanner recognizes a registered crop");
        // The position must be empty after harvest, so in this path the registered rule breaks the
        // crop without replanting it.
        GolemCropHarvest.harvest(golem, pos, level.m_8055_(pos)); test.m_246336_(level.m_46859_(pos), "Registered crop action is executed by the native harvester");
        // The stack is resolved before and after adding a level-3 enchantment. The expected magic
        // amount is the larger of 3 and the base amount, e.g. a base of 0 gives 3.
        ItemStack sword = new ItemStack(Items.f_42388_); AspectAmounts before = ItemStackAspects.resolve(sword).orElseThrow(); sword.m_41663_(Enchantments.f_220304_, 3); AspectAmounts after = ItemStackAspects.resolve(sword).orElseThrow();
        test.m_246336_(after.amount(TCAspects.catalog().require("praecantatio")) == Math.max(3, before.amount(TCAspects.catalog().require("praecantatio"))), "Modern enchantments contribute general magic through the common stack resolver");
        level.m_7471_(pos.m_7495_(), false); test.m_177412_();
    }

    /**
     * Reserves an 11×11 maze at (200, 200) with seed 42 and assigns boss 3 before any layout
     * exists. It then saves and reloads twice to show that the choice survives both publishing and
     * a reload.
     */
    @GameTest(template = "wand_test_empty") public static void readinessBossReservationPersistsBeforeActivation(GameTestHelper test) {
        EldritchMazeSavedData data = new EldritchMazeSavedData();
        EldritchMazeLayout layout = EldritchMazeLayout.generate(11, 11, 42L);
        test.m_246336_(data.reserve(new EldritchMazeSavedData.Reservation(200, 200, 11, 11, 42L)), "Reserve maze");
        data.assignBoss(200, 200, 3);
        // Serializing to a new tag and loading back simulates a world reload while the reservation
        // is still pending.
        EldritchMazeSavedData pending = EldritchMazeSavedData.load(data.m_7176_(new CompoundTag()));
        test.m_246336_(pending.publish(200, 200, layout), "Plan publishes after reservation reload");
        EldritchMazeSavedData restored = EldritchMazeSavedData.load(pending.m_7176_(new CompoundTag()));
        test.m_246336_(restored.bossAt(200, 200) == 3, "Selected boss survives reservation, layout generation and world reload");
        Registry<Structure> registry = test.m_177100_().m_9598_().m_175515_(Registries.f_256944_);
        // Each of the four obelisk structure ids must be present in the level's structure
        // registry.
        for (String name : List.of("golem", "warden", "crimson", "taint")) test.m_246336_(registry.m_7804_(ResourceLocation.parse("thaumcraft:eldritch_obelisk_" + name)), "Named vanilla locate target exists: " + name);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty") public static void readinessCreativeBookAuthorization(GameTestHelper test) {
        FakePlayer p = player(test); p.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42517_)); p.m_150109_().f_35977_ = 0;
        KnowledgeSavedData data = KnowledgeSavedData.get(test.m_177100_().m_7654_());
        // The book accepts only the held item type and uses zeroed settings. Each request carries
        // a token and a sequence number, and these checks rely on the sequence numbers.
        ServerResearchBook book = new ServerResearchBook(p, InteractionHand.MAIN_HAND, s -> s.m_150930_(Items.f_42517_), s -> false, data, () -> new ServerResearchBook.Settings(0,false,false));
        // Sequence 0 in survival with the creative flag set must be denied even though the token
        // is valid.
        p.m_143403_(GameType.SURVIVAL); test.m_246336_(book.request(p, book.token(), 0L, "HUNGRYCHEST", true) instanceof ServerResearchBook.Denied, "Survival cannot forge creative intent");
        // Sequence 1 must be used here; the same request in creative mode becomes a purchase.
        p.m_143403_(GameType.CREATIVE); test.m_246336_(book.request(p, book.token(), 1L, "HUNGRYCHEST", true) instanceof ServerResearchBook.Purchase, "Creative intent uses valid book authorization");
        PlayerKnowledge knowledge = data.snapshot(p.m_20148_()).orElseThrow(); test.m_246336_(knowledge.researchMarkers().contains("HUNGRYCHEST") && ResearchCatalogs.rules().prerequisites(knowledge, "HUNGRYCHEST"), "Completion and all prerequisites committed");
        // Reusing sequence 1, even for a different key, must be denied, so each sequence number is
        // accepted only once.
        test.m_246336_(book.request(p, book.token(), 1L, "ELDRITCHMINOR", true) instanceof ServerResearchBook.Denied, "Sequence replay rejected"); book.close(); test.m_177412_();
    }

    /**
     * Registers one disabled research entry, a parent link that applies only when that entry is
     * enabled, and a gate whose parents are every enabled entry under the test prefix. It checks
     * the materialized and decoded catalog.
     */
    @GameTest(template = "wand_test_empty") public static void readinessConditionalResearchSnapshot(GameTestHelper test) {
        if (!researchRegistered) {
            ResearchCategories.registerEnablement("readiness:fire", () -> false);
            ResearchPrerequisites.conditional(id("conditional"), "readiness:crop", "readiness:fire", () -> false);
            ResearchPrerequisites.allEnabled(id("all"), "readiness:kami", entry -> entry.key().startsWith("readiness:"));
            researchRegistered = true;
        }
        JsonObject root = new JsonObject(); JsonArray cats = new JsonArray(); JsonObject category = new JsonObject();
        category.addProperty("key", "readiness"); category.addProperty("icon", "test:icon.png"); category.addProperty("background", "test:background.png");
        JsonArray research = new JsonArray(); JsonArray pages = new JsonArray();
        // Five entries are built with empty pages. Crop lists fire as a parent and after_kami
        // lists kami, giving the disabled and descendant cases to check.
        for (String key : List.of("fire", "crop", "new_research", "kami", "after_kami")) {
            JsonObject entry = new JsonObject(); entry.addProperty("key", "readiness:" + key); entry.addProperty("category", "readiness");
            entry.addProperty("displayColumn", 0); entry.addProperty("displayRow", 0); entry.addProperty("pageCount", 0);
            JsonArray parents = new JsonArray(); if (key.equals("crop")) parents.add("readiness:fire"); if (key.equals("after_kami")) parents.add("readiness:kami"); entry.add("parents", parents);
            research.add(entry); JsonObject p = new JsonObject(); p.addProperty("key", "readiness:" + key); p.add("pages", new JsonArray()); pages.add(p);
        }
        category.add("research", research); cats.add(category); root.add("categories", cats); root.add("pages", pages); root.add("recipes", new JsonArray());
        // Materializing resolves the dynamic prerequisites into plain JSON before decoding, which
        // is why the same object can be decoded again on the client side.
        JsonObject materialized = ResearchPrerequisites.materialize(root); ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.decode(materialized);
        test.m_246336_(snapshot.catalog().require("readiness:crop").parents().isEmpty(), "Disabled optional parent removed");
        // Kami's gate must pick up crop and new_research. It must leave out fire, which is
        // disabled, and after_kami, which depends on kami itself.
        List<String> parents = snapshot.catalog().require("readiness:kami").parents(); test.m_246336_(parents.containsAll(List.of("readiness:crop", "readiness:new_research")) && !parents.contains("readiness:fire") && !parents.contains("readiness:after_kami"), "Dynamic gate includes newly loaded research, excludes disabled research and descendants");
        test.m_246336_(materialized.getAsJsonArray("disabledResearch").toString().contains("readiness:fire"), "Server enablement is carried in the synchronized snapshot");
        // A deep copy is decoded so the comparison checks that the materialized JSON alone
        // reproduces the same parent list.
        test.m_246336_(ResearchDefinitions.decode(materialized.deepCopy()).catalog().require("readiness:kami").parents().equals(parents), "Decoded client snapshot preserves exact effective prerequisite list");
        test.m_177412_();
    }
}
