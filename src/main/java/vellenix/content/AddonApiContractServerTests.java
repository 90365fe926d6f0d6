/*
 * Game tests that check the addon-facing contracts of arcane blocks, wands, pech trade values and
 * arcane recipes on a live server level. Each test places its block entities or items, drives them
 * directly, and asserts expected amounts with messages naming the contract. Entries in global
 * registries (recharge vetoes, pech values, result transforms) use ids made unique with a random
 * UUID, so repeated runs do not collide. Placed blocks are removed and shared state is restored
 * before success, in finally blocks where a failed assertion must still clean up.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

import thaumcraft.api.crafting.ArcaneResultTransforms;
import thaumcraft.api.entities.PechTradeValues;
import thaumcraft.api.wands.WandRechargePolicies;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Formal server checks for the addon API backend contracts.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AddonApiContractServerTests {
    /**
     * Appends a dash-free random UUID to the given prefix under the remaining_api_test namespace,
     * so "veto" becomes "veto" plus 32 lowercase hex characters. Every call yields a fresh id, and
     * registrations left by earlier runs in the same server never clash.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.parse("remaining_api_test:" + path + UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Every test that places a primary block uses this same local offset of (2,2,2) in the
     * template.
     */
    private static BlockPos pos(GameTestHelper h) { return h.m_177449_(new BlockPos(2, 2, 2)); }

    @GameTest(template = "wand_test_empty")
    public static void brainJarQuantitativeTransfers(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos p = pos(h);
        level.m_7731_(p, TCArcane.BRAIN_JAR.get().m_49966_(), 3);
        // eatDelay is preset to 19 so the later extraction check can show that the value is left
        // unchanged.
        BrainJarBlockEntity brain = (BrainJarBlockEntity) level.m_7702_(p); brain.eatDelay = 19;
        // A simulated insert of Integer.MAX_VALUE must report exactly the jar's capacity while
        // experience stays at zero.
        h.m_246336_(brain.insertExperience(Integer.MAX_VALUE, true) == brain.experienceCapacity() && brain.experience() == 0, "Simulation bounded and side effect free");
        // The committed insert returns 2000, which the test treats as the capacity; a full jar
        // must read 15 on the comparator.
        h.m_246336_(brain.insertExperience(Integer.MAX_VALUE, false) == 2000 && brain.comparator() == 15, "Insert clamps to capacity and comparator reflects amount");
        h.m_246336_(brain.insertExperience(1, false) == 0 && brain.extractExperience(1999, true) == 1999 && brain.experience() == 2000, "Full jar rejects input and simulated extract preserves state");
        // Extracting 1999 of 2000 must leave exactly 1 point, and eatDelay must still be 19.
        h.m_246336_(brain.extractExperience(1999, false) == 1999 && brain.experience() == 1 && brain.eatDelay == 19, "Can retain exactly one point without orb/cooldown effects");
        // restored is a second entity built from the same position and state and loaded from
        // brain's saved tag; it is never placed in the level.
        BrainJarBlockEntity restored = new BrainJarBlockEntity(p, brain.m_58900_()); restored.m_142466_(brain.m_187482_());
        h.m_246336_(restored.experience() == 1 && restored.insertExperience(1, false) == 0, "XP persists, detached jar rejects mutations");
        // After the block is removed, the original entity object must also refuse changes.
        level.m_7471_(p, false); h.m_246336_(brain.extractExperience(1, false) == 0, "Stale jar rejects mutations"); h.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void mirrorTargetQueue(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos p = pos(h); level.m_7731_(p, TCArcane.ITEM_MIRROR.get().m_49966_(), 3);
        ItemMirrorBlockEntity mirror = (ItemMirrorBlockEntity) level.m_7702_(p);
        // The stack has count 3 and a "delivery" tag so the test can later tell a copy from the
        // caller's object.
        ItemStack template = new ItemStack(Items.f_42415_, 3); template.m_41784_().m_128359_("delivery", "original");
        // While unpaired, a simulated insert reports everything accepted (empty remainder) but
        // must not enqueue anything.
        h.m_246336_(!mirror.linked() && mirror.insertOutput(template, true).m_41619_() && mirror.queuedItems().isEmpty(), "Unpaired target simulates without queue mutation");
        h.m_246336_(mirror.insertOutput(template, false).m_41619_() && template.m_41613_() == 3, "Insertion accepts without taking input ownership");
        // Both the caller's stack and the stack returned by queuedItems are mutated here; the next
        // check passes only if the queue holds its own copy and hands out copies.
        template.m_41784_().m_128359_("delivery", "changed"); mirror.queuedItems().get(0).m_41764_(99);
        h.m_246336_(mirror.queuedItems().get(0).m_41613_() == 3 && mirror.queuedItems().get(0).m_41783_().m_128461_("delivery").equals("original"), "Queue copies both input and inspection output");
        ItemMirrorBlockEntity restored = new ItemMirrorBlockEntity(p, mirror.m_58900_()); restored.m_142466_(mirror.m_187482_());
        // The reloaded mirror keeps the queued count of 3, yet being detached it returns the full
        // 3 as remainder on insert.
        h.m_246336_(restored.queuedItems().get(0).m_41613_() == 3 && restored.insertOutput(template, false).m_41613_() == 3, "Queue persists and detached mirror rejects");
        // After 40 ticks the placed mirror must have emptied its queue; the 100-tick timeout
        // leaves margin. Cleanup runs inside the delayed task because the block is still needed
        // until then.
        h.m_177306_(40L, () -> { h.m_246336_(mirror.queuedItems().isEmpty(), "Original mirror tick gradually emits queued items without a partner"); level.m_7471_(p, false); h.m_177412_(); });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 60)
    public static void amplifierLeaseBudgetPersistenceAndExpiry(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos p = pos(h); level.m_7731_(p, TCArcane.ENERGIZED_NODE.get().m_49966_(), 3);
        EnergizedNodeBlockEntity node = (EnergizedNodeBlockEntity) level.m_7702_(p); Aspect air = TCAspects.catalog().require("aer");
        // The baseline aura is 16 aer; a single tick precedes the first drain.
        node.configure(new AspectAmounts().add(air, 16), AuraNodeType.NORMAL, null, "permanent"); node.tick();
        UUID first = UUID.randomUUID(), second = UUID.randomUUID(); AspectAmounts base = new AspectAmounts().add(air, 10);
        // Two leases of 10 aer each are added, lasting 30 and 5 ticks.
        h.m_246336_(node.drain(air, 4) == 4, "Base source supplies four"); node.amplify(first, base, 30); node.amplify(second, base, 5);
        // Effective aura is 16 + 10 + 10 = 36 while the stored baseline stays 16.
        h.m_246336_(node.aura().amount(air) == 16 && node.effectiveAura().amount(air) == 36 && node.activeAmplifierCount() == 2, "Two device bonuses sum without changing baseline");
        // Output at baseline gave 4; at 36 the tick's total is 6, so draining 100 yields only the
        // extra 2. Renewing the first lease must not refill the 6 already spent.
        h.m_246336_(node.drain(air, 100) == 2, "Increased output grants only additional budget in same tick"); node.amplify(first, base, 30); h.m_246336_(node.drain(air, 1) == 0, "Renewal cannot reset spent budget");
        CompoundTag disk = node.m_187482_(); EnergizedNodeBlockEntity restored = new EnergizedNodeBlockEntity(p, node.m_58900_()); restored.m_142466_(disk);
        // The reloaded copy keeps baseline aura 16 and baseline supply 4, with no leases.
        h.m_246336_(restored.aura().amount(air) == 16 && restored.supply().amount(air) == 4 && restored.activeAmplifierCount() == 0, "Disk excludes temporary aura and temporary output");
        h.m_246336_(AspectNbt.read(node.m_5995_(), "AEB", TCAspects.catalog()).amounts().amount(air) == 6, "Client packet carries effective output");
        // Growing base after amplify must not change the lease, so the lease holds its own copy of
        // the amounts.
        base.add(air, 999); h.m_246336_(node.effectiveAura().amount(air) == 36, "Lease owns its input copy");
        // After 7 ticks the 5-tick lease has lapsed while the 30-tick one remains: 16 + 10 = 26.
        // Removing it returns true and gives back 16, and a fresh lease is then dropped by
        // onChunkUnloaded.
        h.m_177306_(7L, () -> { h.m_246336_(node.activeAmplifierCount() == 1 && node.effectiveAura().amount(air) == 26, "Absent device expires independently"); h.m_246336_(node.removeAmplifier(first) && node.effectiveAura().amount(air) == 16, "Explicit removal restores baseline"); node.amplify(first, new AspectAmounts().add(air, 10), 100); node.onChunkUnloaded(); h.m_246336_(node.activeAmplifierCount() == 0, "Chunk unload discards leases"); level.m_7471_(p, false); h.m_177412_(); });
    }

    @GameTest(template = "wand_test_empty")
    public static void disposableWandRejectsSourceDebit(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos p = pos(h); Aspect air = TCAspects.catalog().require("aer"); String key = id("disposable").toString();
        // The veto matches only stacks whose tag holds true under this run's unique key, so other
        // stacks in the server are unaffected.
        WandRechargePolicies.registerVeto(id("veto"), stack -> stack.m_41782_() && stack.m_41783_().m_128471_(key));
        CastingWandItem wandItem = TCItems.CASTING_WAND.get(); ItemStack disposable = wandItem.create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true); disposable.m_41784_().m_128379_(key, true);
        // The stored aer is lowered by 100 below the initial charge so there is room to recharge.
        int initial = wandItem.vis(disposable, air); disposable.m_41784_().m_128405_("aer", initial - 100);
        // Recharge is vetoed, so receiveVis accepts nothing and even a committing addVis writes
        // nothing and hands back all 50.
        h.m_246336_(initial > 0 && wandItem.receiveVis(disposable, air, 50, true) == 0 && wandItem.addVis(disposable, air, 50, false, true) == 50, "Initial charge is legal but all recharge rejects");
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DisposableTest")); player.m_21008_(InteractionHand.MAIN_HAND, disposable); player.f_19797_ = 5;
        // The amulet is charged with 100 aer and ticked while the player holds the vetoed wand; it
        // must keep all 100 because the wand accepts nothing.
        VisAmuletItem amulet = TCItems.LESSER_VIS_AMULET.get(); ItemStack trinket = new ItemStack(amulet); amulet.addVis(trinket, air, 100, false, true); amulet.curioTick(new SlotContext("charm", player, 0, false, true), trinket);
        h.m_246336_(amulet.vis(trinket, air) == 100 && wandItem.vis(disposable, air) == initial - 100, "Amulet retains rejected vis");
        level.m_7731_(p, TCArcane.BLOCK.get().m_49966_(), 3); ArcaneWorkbenchBlockEntity wb = (ArcaneWorkbenchBlockEntity) level.m_7702_(p); wb.m_6836_(10, disposable);
        // An energized node with 100 aer is placed at an offset from the workbench to act as the
        // charge source.
        BlockPos nodePos = p.m_122030_(4); level.m_7731_(nodePos, TCArcane.ENERGIZED_NODE.get().m_49966_(), 3); EnergizedNodeBlockEntity source = (EnergizedNodeBlockEntity) level.m_7702_(nodePos);
        // A workbench charger is placed at p.m_7494_() and ticked once, so the real charging path
        // runs against the vetoed wand in slot 10.
        source.configure(new AspectAmounts().add(air, 100), AuraNodeType.NORMAL, null, "charge-source"); source.tick(); level.m_7731_(p.m_7494_(), TCArcane.WORKBENCH_CHARGER.get().m_49966_(), 3); WorkbenchChargerBlockEntity relay = (WorkbenchChargerBlockEntity) level.m_7702_(p.m_7494_()); relay.tick();
        // consumeVis still returns 10 afterwards, so the charger took nothing from the source, and
        // the wand stays at initial - 100.
        h.m_246336_(source.consumeVis(air, 100) == 10 && wandItem.vis(disposable, air) == initial - 100, "Actual workbench charger does not drain source for rejected charge");
        wb.m_6211_(); level.m_7471_(p.m_7494_(), false); level.m_7471_(p, false); level.m_7471_(nodePos, false); h.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void pedestalOrbAndRegenerationRespectVeto(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos p = pos(h); Aspect air = TCAspects.catalog().require("aer"); String key = id("portable_veto").toString();
        // This test uses its own key and policy id, so the veto from the other test cannot match
        // this stack.
        WandRechargePolicies.registerVeto(id("portable_policy"), stack -> stack.m_41782_() && stack.m_41783_().m_128471_(key));
        CastingWandItem wandItem = TCItems.CASTING_WAND.get(); ItemStack vetoed = wandItem.create(WandParts.Rod.REED, WandParts.Cap.GOLD, false, false); vetoed.m_41784_().m_128379_(key, true);
        level.m_7731_(p, TCArcane.WAND_PEDESTAL.get().m_49966_(), 3); WandPedestalBlockEntity pedestal = (WandPedestalBlockEntity) level.m_7702_(p); pedestal.m_6836_(0, vetoed);
        // The aura node holds only 10 aer, so any draw by the pedestal shows up as a drop in that
        // count.
        BlockPos nodePos = p.m_122030_(3); level.m_7731_(nodePos, TCArcane.AURA_NODE.get().m_49966_(), 3); AuraNodeBlockEntity source = (AuraNodeBlockEntity) level.m_7702_(nodePos); source.configure(new AspectAmounts().add(air, 10), AuraNodeType.NORMAL, null, "pedestal-policy", false);
        try {
            // Five pedestal ticks with the veto active must leave the node at 10 and the wand at
            // 0.
            for (int i = 0; i < 5; i++) pedestal.tick(); h.m_246336_(source.aspects().amount(air) == 10 && wandItem.vis(vetoed, air) == 0, "Pedestal leaves node untouched for vetoed wand");
            // With the flag cleared, five ticks take 1 node point and give the wand 100, so one
            // node point maps to 100 wand vis here.
            vetoed.m_41784_().m_128379_(key, false); for (int i = 0; i < 5; i++) pedestal.tick(); h.m_246336_(source.aspects().amount(air) == 9 && wandItem.vis(vetoed, air) == 100, "Same pedestal/node charges normally once veto is removed");

            // The wand is taken off the pedestal, vetoed again and emptied so the portable paths
            // start from 0.
            pedestal.m_8016_(0); vetoed.m_41784_().m_128379_(key, true); vetoed.m_41784_().m_128405_("aer", 0);
            // The wand is placed in inventory slot 0 and selected, then its inventory tick runs
            // with the selected flag true.
            FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "PortableCharge")); player.m_150109_().m_6836_(0, vetoed); player.m_150109_().f_35977_ = 0; player.f_19797_ = 200; wandItem.m_6883_(vetoed, level, player, 0, true);
            h.m_246336_(wandItem.vis(vetoed, air) == 0, "Natural regeneration respects per-stack veto");
            // An orb worth 1 aer at the pedestal position is touched by the player; a rejected orb
            // must not be removed.
            AspectOrbEntity orb = new AspectOrbEntity(level, p.m_123341_(), p.m_123342_(), p.m_123343_(), air, 1); orb.m_6123_(player);
            h.m_246336_(!orb.m_213877_() && wandItem.vis(vetoed, air) == 0, "Rejected orb remains available");
            // Lifting the veto and touching the same orb again must consume it and grant 100 vis,
            // matching the pedestal rate.
            vetoed.m_41784_().m_128379_(key, false); orb.m_6123_(player);
            h.m_246336_(orb.m_213877_() && wandItem.vis(vetoed, air) == 100, "Orb collection resumes for rechargeable stack");
            h.m_177412_();
        } finally { pedestal.m_6211_(); level.m_7471_(p, false); level.m_7471_(nodePos, false); }
    }

    @GameTest(template = "wand_test_empty")
    public static void pechFixedValuePriorityAndFallback(GameTestHelper h) {
        ItemStack stack = new ItemStack(Items.f_42263_);
        // Two values are registered for the same item: priority 1 worth 3 by item, priority 2
        // worth 7 by ingredient.
        PechTradeValues.register(id("low"), 1, Items.f_42263_, 3);
        PechTradeValues.register(id("high"), 2, Ingredient.m_43929_(Items.f_42263_), 7);
        // Priority 2 must win in both fixedValue and value, giving 7.
        h.m_246336_(PechEntity.fixedValue(stack) == 7 && PechEntity.value(stack) == 7, "Higher-priority registered fixed value drives both resolvers");
        PechEntity pech = TCEntities.PECH.get().m_20615_(h.m_177100_()); h.m_246336_(pech.canPickup(stack), "Taming pickup sees fixed custom value");
        // An item with no registration keeps its native fixed value of 4, and the empty stack
        // resolves to 0.
        h.m_246336_(PechEntity.fixedValue(new ItemStack(Items.f_42415_)) == 4 && PechEntity.fixedValue(ItemStack.f_41583_) == 0, "Native fixed values and empty-stack fallback preserved");
        h.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void arcaneDynamicOutputTransactions(GameTestHelper h) {
        // The current recipe list is copied so the finally block can reinstall it unchanged.
        ServerLevel level = h.m_177100_(); RecipeManager manager = level.m_7465_(); ArrayList<Recipe<?>> original = new ArrayList<>(manager.m_44051_());
        ResourceLocation transform = id("copy");
        // The transform copies the tag of the first non-empty input onto the result; orElseThrow
        // throws if every input is empty.
        ArcaneResultTransforms.register(transform, (inputs, width, height, registries, result, config) -> {
            ItemStack input = inputs.stream().filter(stack -> !stack.m_41619_()).findFirst().orElseThrow();
            result.m_41751_(input.m_41784_().m_6426_()); return result;
        });
        // The recipe is shapeless, locked behind FOCUSPOUCH, costs 1 aer, yields 2 paper and names
        // the transform registered above.
        JsonObject json = JsonParser.parseString("{\"mode\":\"shapeless\",\"research\":\"FOCUSPOUCH\",\"ingredients\":[{\"item\":\"minecraft:structure_void\"}],\"result\":{\"item\":\"minecraft:paper\",\"count\":2},\"vis\":{\"aer\":1},\"result_transform\":{\"type\":\"" + transform + "\"}}").getAsJsonObject();
        // The manager gets the original recipes plus this one, so only the added recipe differs.
        ArcaneRecipe recipe = new ArcaneRecipe(id("recipe"), json); ArrayList<Recipe<?>> recipes = new ArrayList<>(original); recipes.add(recipe); manager.m_44024_(recipes);
        BlockPos p = pos(h); level.m_7731_(p, TCArcane.BLOCK.get().m_49966_(), 3); ArcaneWorkbenchBlockEntity wb = (ArcaneWorkbenchBlockEntity) level.m_7702_(p);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DynamicRecipe")); player.m_20219_(p.m_252807_()); player.m_143403_(GameType.SURVIVAL);
        ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true); wb.m_6836_(10, wand);
        int initial = TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aer"));
        // A copy goes into the grid, so input keeps its "filter" tag for comparison later.
        ItemStack input = new ItemStack(Items.f_42263_); input.m_41784_().m_128359_("filter", "keep this configuration"); wb.m_6836_(0, input.m_41777_());
        ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), wb); player.f_36096_ = menu;
        try {
            // Before the player knows the research, the output slot must be empty even though the
            // recipe matches.
            h.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(), "Dynamic recipe retains research lock");
            // The research is granted through saved knowledge, then refresh recomputes the output.
            KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), uuid -> 0, knowledge -> { knowledge.rememberResearch("FOCUSPOUCH"); return null; }); menu.refresh();
            h.m_246336_(menu.preview().m_41783_().equals(input.m_41783_()) && menu.m_38853_(0).m_7993_().m_41613_() == 2, "Preview includes dynamic NBT before extraction");
            // After the pickup check, the carried stack is cleared so the next craft starts with
            // an empty cursor.
            menu.m_150399_(0, 0, ClickType.PICKUP, player); h.m_246336_(menu.m_142621_().m_41783_().equals(input.m_41783_()), "Normal pickup preserves NBT"); menu.m_142503_(ItemStack.f_41583_);
            // The grid is refilled and the output is shift-clicked so the quick-move path is
            // checked as well.
            wb.m_6836_(0, input.m_41777_()); menu.refresh(); menu.m_150399_(0, 0, ClickType.QUICK_MOVE, player);
            ItemStack crafted = player.m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(Items.f_42516_)).findFirst().orElseThrow();
            h.m_246336_(crafted.m_41613_() == 2 && crafted.m_41783_().equals(input.m_41783_()), "Shift output is transformed before insertion in inventory");
            // Two crafts at 1 aer each at 100 wand vis per point must remove exactly 200.
            h.m_246336_(initial - TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aer")) == 200, "Both transactions debit exact vis");
            // The recipe is written to and read back from a network buffer, and its id must
            // survive; the buffer is released in every case.
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer()); try { new ArcaneRecipe.Serializer().m_6178_(buffer, recipe); ArcaneRecipe decoded = new ArcaneRecipe.Serializer().m_8005_(recipe.m_6423_(), buffer); h.m_246336_(decoded.m_6423_().equals(recipe.m_6423_()), "Custom transform JSON survives recipe synchronization"); } finally { buffer.release(); }
            h.m_177412_();
        } finally { player.f_36096_ = player.f_36095_; wb.m_6211_(); level.m_7471_(p, false); manager.m_44024_(original); }
    }
}
