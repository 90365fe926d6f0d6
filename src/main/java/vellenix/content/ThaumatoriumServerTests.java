/*
 * Forge game tests that check the Thaumatorium from two sides. Three tests drive
 * `ThaumatoriumProcess` directly through a scripted `Host` that records each aspect drawn and each
 * completion. The other two build the real blocks in a test structure and tick the block entity
 * against datapack recipes, a chest and an alembic. Tick counts in each test are multiples of
 * five, so every loop covers exactly one processing pass per five ticks.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ThaumatoriumServerTests {
    private ThaumatoriumServerTests() {}

    /**
     * Recipe costs ignis 1 and aer 2. Tick 5 finds the recipe but the output is full. Ticks 10, 15
     * and 20 each draw one unit, in tag order: aer, aer, ignis. Tick 25 finds nothing short, so it
     * consumes one catalyst and credits the selecting player.
     */
    @GameTest(template = "wand_test_empty")
    public static void selectionBackpressureAspectOrderAndCompletion(GameTestHelper test) {
        Host host = new Host();
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        CrucibleRecipe recipe = recipe("controller_test", Map.of("ignis", 1, "aer", 2));
        host.recipes.put(recipe.m_6423_(), recipe);
        host.input = new ItemStack(Items.f_42416_, 2);
        // With no active recipe, `add` hands back the whole amount offered.
        test.m_246336_(process.add(TCAspects.catalog().require("aer"), 1, host) == 1,
                "Unsolicited essentia before a recipe must be rejected safely");
        test.m_246336_(process.toggle(recipe, "first-player", host),
                "The first recipe must fit an unupgraded controller");
        host.outputFits = false;
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(host.drawn.isEmpty(),
                "A full output inventory must prevent essentia acquisition");
        host.outputFits = true;
        for (int i = 0; i < 15; i++) process.tick(host);
        test.m_246336_(host.drawn.equals(List.of("aer", "aer", "ignis")) && host.completed == 0,
                "Five-tick acquisition must follow sorted aspect names, taking only one unit per pass");
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(host.completed == 1 && host.input.m_41613_() == 1
                && process.stored().isEmpty() && host.author.equals("first-player"),
                "The following pass consumes one catalyst, clears stored essentia and credits the selecting player");
        // Once the host reports power, ten more ticks add no entries to `drawn`.
        host.power = true;
        for (int i = 0; i < 10; i++) process.tick(host);
        test.m_246336_(host.drawn.size() == 3, "Redstone must pause automatic recipe processing");
        test.m_177412_();
    }

    /**
     * With limit 3, selections are [a, b]; dropping to 1 leaves ids [a] but costs [a, b] and
     * authors [A, B]. Adding c and then removing a leaves ids [c] with costs [b, c] and authors
     * [B, C]. Index 0 therefore requests ignis, which recipe c does not need, so `add` stores
     * nothing.
     */
    @GameTest(template = "wand_test_empty")
    public static void removedUpgradeRetainsLegacyCacheUntilReload(GameTestHelper test) {
        Host host = new Host();
        host.limit = 3;
        CrucibleRecipe a = recipe("cache_a", Map.of("aer", 1));
        CrucibleRecipe b = recipe("cache_b", Map.of("ignis", 1));
        CrucibleRecipe c = recipe("cache_c", Map.of("terra", 1));
        for (CrucibleRecipe recipe : List.of(a, b, c)) host.recipes.put(recipe.m_6423_(), recipe);
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        process.refreshLimit(host);
        process.toggle(a, "A", host);
        process.toggle(b, "B", host);
        host.limit = 1;
        process.refreshLimit(host);
        test.m_246336_(process.selected().equals(List.of(a.m_6423_())),
                "Removing upgrades truncates recipe selections from the tail");
        // Only one selection fits now, so toggling a new recipe returns false and leaves the lists
        // unchanged.
        test.m_246336_(!process.toggle(c, "C", host),
                "A forged over-capacity menu action must be rejected");
        host.limit = 3;
        process.refreshLimit(host);
        process.toggle(c, "C", host);
        process.toggle(a, "A", host);
        host.input = new ItemStack(Items.f_42416_);
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(process.suction().tag().equals("ignis") && process.stored().isEmpty(),
                "The legacy stale cache requests B's aspect while the actual recipe C rejects it");

        CompoundTag saved = new CompoundTag();
        process.save(saved);
        ThaumatoriumProcess restored = new ThaumatoriumProcess();
        // `load` keeps ids [c] and the author at the same index, B; on the first tick the
        // `reconcile` flag rebuilds costs from recipe c.
        restored.load(saved);
        host.drawn.clear();
        for (int i = 0; i < 5; i++) restored.tick(host);
        test.m_246336_(restored.suction().tag().equals("terra")
                        && restored.stored().amount(TCAspects.catalog().require("terra")) == 1,
                "Reload reconstructs costs from recipe ids, ending the legacy in-memory mismatch");
        // The second pass finds terra satisfied and completes, crediting the author at index 0, B.
        for (int i = 0; i < 5; i++) restored.tick(host);
        test.m_246336_(host.author.equals("B"),
                "Legacy author-list misalignment remains associated with the surviving selected index");
        test.m_177412_();
    }

    /**
     * Replacing a recipe object under the same id makes `reconcile` rebuild costs to ignis 2. The
     * aer already stored does not count toward them; two further passes draw ignis, and the third
     * completes and clears everything, including the aer.
     */
    @GameTest(template = "wand_test_empty")
    public static void recipeReloadCannotSpendObsoleteCosts(GameTestHelper test) {
        Host host = new Host();
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        CrucibleRecipe before = recipe("reload_cost", Map.of("aer", 1));
        host.recipes.put(before.m_6423_(), before);
        host.input = new ItemStack(Items.f_42416_, 2);
        process.toggle(before, "author", host);
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(process.stored().amount(TCAspects.catalog().require("aer")) == 1,
                "The first recipe has acquired its complete old cost");

        CrucibleRecipe replacement = recipe("reload_cost", Map.of("ignis", 2));
        host.recipes.put(replacement.m_6423_(), replacement);
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(host.completed == 0 && host.input.m_41613_() == 2
                        && process.stored().amount(TCAspects.catalog().require("ignis")) == 1,
                "Replacing a recipe must invalidate old costs before the next processing pass");
        for (int i = 0; i < 10; i++) process.tick(host);
        test.m_246336_(host.completed == 1 && host.input.m_41613_() == 1
                        && process.stored().isEmpty(),
                "Only the full replacement cost allows completion; old surplus follows the legacy clear rule");
        // With the id gone from the host, a single tick's reconciliation drops the selection and
        // clears suction, without waiting for a processing pass.
        host.recipes.clear();
        process.tick(host);
        test.m_246336_(process.selected().isEmpty() && process.suction() == null,
                "Removed datapack recipes must clear selection and suction");
        test.m_177412_();
    }

    /**
     * Places a crucible with two alchemical constructs above it, grants the fake player the
     * research and clicks the upper construct with a wand. It then checks the linked halves, wand
     * vis, the shared inventory, the matrix upgrade and the single drop when the machine is
     * broken.
     */
    @GameTest(template = "wand_test_empty")
    public static void wandBuildSharedInventoryAndSingleDropOnDismantle(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos lower = test.m_177449_(new BlockPos(3, 2, 3));
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 18);
        level.m_7731_(lower, TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 18);
        level.m_7731_(lower.m_7494_(), TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 18);
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(),
                player.m_217043_()::m_188503_, k -> k.rememberResearch("THAUMATORIUM"));
        ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.SILVERWOOD,
                WandParts.Cap.GOLD, false, true);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(lower.m_7494_()), Direction.EAST,
                        lower.m_7494_(), false));
        test.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, context).m_19077_(),
                "Clicking the upper construct must form the machine");
        ThaumatoriumBlockEntity core = (ThaumatoriumBlockEntity) level.m_7702_(lower);
        ThaumatoriumBlockEntity top = (ThaumatoriumBlockEntity) level.m_7702_(lower.m_7494_());
        test.m_246336_(top.controller() == core && core.facing() == Direction.EAST,
                "Both halves must resolve the same oriented controller");
        // The expected vis values are the wand's remaining charge after formation.
        test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("ignis")) == 8500
                        && TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aqua")) == 7000,
                "Formation charges the original fire and water costs");

        // Items inserted through the upper half must arrive in slot 0 of the lower entity, showing
        // that the two halves share one inventory.
        IItemHandler upperInventory = top.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
                .orElseThrow(IllegalStateException::new);
        test.m_246336_(upperInventory.insertItem(0, new ItemStack(Items.f_42416_, 7), false).m_41619_()
                        && core.m_8020_(0).m_41613_() == 7,
                "Automation through the upper half must fill the lower shared slot");
        // The process limit is checked right after placing the matrix, without any ticks.
        level.m_7731_(lower.m_122024_(), TCArcane.MNEMONIC_MATRIX.get().m_49966_()
                .m_61124_(MnemonicMatrixBlock.FACING, Direction.EAST), 3);
        test.m_246336_(core.process().limit() == 3,
                "A rear mnemonic matrix adds two immediately available selections");

        // Breaking the upper half must turn the lower block back into a construct and drop the
        // seven catalysts once, counted over all item entities within two blocks.
        level.m_46961_(lower.m_7494_(), false);
        test.m_246336_(level.m_8055_(lower).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()),
                "Missing upper half restores the lower construct");
        int dropped = level.m_45976_(ItemEntity.class, new AABB(lower).m_82400_(2.0)).stream()
                .map(ItemEntity::m_32055_)
                .filter(stack -> stack.m_150930_(Items.f_42416_))
                .mapToInt(ItemStack::m_41613_).sum();
        test.m_246336_(dropped == 7,
                "Dismantling both linked halves must drop the seven catalysts exactly once");
        test.m_177412_();
    }

    /**
     * Builds a heated, formed machine with a filled chest in front and an alembic holding four
     * praecantatio next to the upper half, then selects the datapack thaumium recipe. While the
     * chest is full, five ticks leave both the alembic and the catalyst untouched. After one slot
     * is emptied, 25 ticks must drain the alembic and deliver one ingot.
     */
    @GameTest(template = "wand_test_empty")
    public static void upperInletWaitsForChestSpaceThenProducesThaumium(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos lower = test.m_177449_(new BlockPos(3, 2, 3));
        level.m_7731_(lower.m_6625_(2), TCArcane.NITOR.get().m_49966_(), 18);
        level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 18);
        var state = TCArcane.THAUMATORIUM.get().m_49966_()
                .m_61124_(ThaumatoriumBlock.FACING, Direction.EAST);
        level.m_7731_(lower, state, 18);
        level.m_7731_(lower.m_7494_(), state.m_61124_(ThaumatoriumBlock.UPPER, true), 18);
        ThaumatoriumBlockEntity core = (ThaumatoriumBlockEntity) level.m_7702_(lower);
        level.m_7731_(lower.m_122029_(), Blocks.f_50087_.m_49966_(), 18);
        var chest = (ChestBlockEntity) level.m_7702_(lower.m_122029_());
        // Every chest slot gets a full stack, so `outputFits` reports no room until slot 0 is
        // emptied.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            chest.m_6836_(slot, new ItemStack(Items.f_41905_, 64));
        }
        BlockPos source = lower.m_7494_().m_122012_();
        level.m_7731_(source, TCArcane.ALEMBIC.get().m_49966_(), 18);
        AlembicBlockEntity alembic = (AlembicBlockEntity) level.m_7702_(source);
        alembic.addToContainer(TCAspects.catalog().require("praecantatio"), 4);
        core.m_6836_(0, new ItemStack(Items.f_42416_, 2));
        CrucibleRecipe recipe = core.recipe(new ResourceLocation("thaumcraft", "crucible/thaumium"))
                .orElseThrow();
        test.m_246336_(core.process().toggle(recipe, "", core),
                "The real datapack recipe must be selectable");
        for (int i = 0; i < 5; i++) core.tick();
        test.m_246336_(alembic.amount() == 4 && core.m_8020_(0).m_41613_() == 2,
                "Full output storage pauses both source drain and catalyst use");
        chest.m_6836_(0, ItemStack.f_41583_);
        for (int i = 0; i < 25; i++) core.tick();
        test.m_246336_(alembic.amount() == 0 && core.m_8020_(0).m_41613_() == 1
                        && chest.m_8020_(0).m_150930_(TCItems.material(MaterialType.THAUMIUM))
                        && chest.m_8020_(0).m_41613_() == 1,
                "Upper-half source intake must produce one real thaumium ingot in the forward chest");
        test.m_177412_();
    }

    /**
     * Builds a recipe through the real serializer with the given id and aspect costs, a fixed
     * catalyst and a fixed result.
     */
    private static CrucibleRecipe recipe(String id, Map<String, Integer> costs) {
        JsonObject json = new JsonObject();
        json.addProperty("research", "THAUMATORIUM");
        JsonObject input = new JsonObject();
        input.addProperty("item", "minecraft:iron_ingot");
        json.add("catalyst", input);
        JsonObject output = new JsonObject();
        output.addProperty("item", "minecraft:gold_ingot");
        json.add("result", output);
        JsonObject aspects = new JsonObject();
        costs.forEach(aspects::addProperty);
        json.add("aspects", aspects);
        return new CrucibleRecipe.Serializer().m_6729_(new ResourceLocation("thaumcraft", id), json);
    }

    /**
     * Scripted host: heat is always on, and each `draw` returns one unit and records the aspect
     * tag. `changed` does nothing, so tests read results from the process getters and these
     * fields.
     */
    private static class Host implements ThaumatoriumProcess.Host {
        final LinkedHashMap<ResourceLocation, CrucibleRecipe> recipes = new LinkedHashMap<>();
        final ArrayList<String> drawn = new ArrayList<>();
        ItemStack input = ItemStack.f_41583_;
        int limit = 1, completed;
        boolean power, outputFits = true;
        String author = "";

        public Optional<CrucibleRecipe> recipe(ResourceLocation id) {
            return Optional.ofNullable(recipes.get(id));
        }
        public ItemStack input() { return input; }
        /**
         * Shrinks the shared input stack in place, which is how tests observe catalyst use through
         * `input.m_41613_()`.
         */
        public void consumeInput() { input.m_41774_(1); }
        public boolean heated() { return true; }
        public boolean powered() { return power; }
        public int recipeLimit() { return limit; }
        public boolean outputFits(CrucibleRecipe recipe) { return outputFits; }
        public int draw(Aspect aspect) { drawn.add(aspect.tag()); return 1; }
        public void complete(CrucibleRecipe recipe, String playerName) {
            completed++;
            author = playerName;
        }
        public void changed() {}
    }
}
