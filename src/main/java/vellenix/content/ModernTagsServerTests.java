/*
 * Game tests, registered under the "thaumcraft" holder, check that golems, mining, crucible
 * recipes, tools and world generation accept blocks, items and data from vanilla and from other
 * loaded mods through their tags. Each test uses the "wand_test_empty" template and builds its
 * fixture around a position made from template coordinates (2, 2, 2). It then calls the real
 * harvest, mining, recipe or goal code and asserts on the result with a message. Most tests run
 * synchronously and end with one completion call on the helper. The door test instead drives its
 * goal from a per-tick callback and checks the outcome in a closing callback. Blocks and items are
 * resolved by namespaced id through the Forge registries, so ids from farmersdelight,
 * mysticalagriculture, witchinggadgets and thaumichorizons must be registered at run time.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ModernTagsServerTests {
    /**
     * Resolves a namespaced id such as "farmersdelight:cabbages" through the Forge block registry;
     * callers cast the result to CropBlock or place its default state directly.
     */
    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(id));
    }

    /**
     * Asserts through the helper that the given mod id is loaded, with a message naming the mod,
     * so the crop test checks its two dependencies before using their blocks.
     */
    private static void checkMod(GameTestHelper t, String id) {
        t.m_246336_(ModList.get().isLoaded(id), "Required real compatibility mod loaded: " + id);
    }

    /**
     * Each listed crop goes through a fixed cycle: at its first state it must not count as mature,
     * at the state for its maximum age it must, and after harvest the same block must remain at a
     * lower age. Tomato vines, rice with panicles and budding tomatoes are then checked for what
     * harvesting keeps.
     */
    @GameTest(template = "wand_test_empty")
    public static void modernCropMaturityAndRealHarvest(GameTestHelper t) {
        checkMod(t, "farmersdelight");
        checkMod(t, "mysticalagriculture");
        ServerLevel level = t.m_177100_();
        BlockPos pos = t.m_177449_(new BlockPos(2, 2, 2));
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_146884_(Vec3.m_82512_(pos));
        // The harvest core and the upgrade are installed before any GolemCropHarvest.harvest call,
        // which receives this golem as the harvester.
        golem.configuration().installCore(GolemCoreType.HARVEST);
        golem.configuration().installUpgrade(4);

        String[] crops = {
                "minecraft:beetroots",
                "farmersdelight:cabbages",
                "farmersdelight:onions",
                "mysticalagriculture:inferium_crop"
        };
        for (String id : crops) {
            CropBlock crop = (CropBlock) block(id);
            // Soil goes under the crop position on every pass, so each crop in the list starts on
            // the same ground whatever the previous harvest did.
            level.m_46597_(pos.m_7495_(), net.minecraft.world.level.block.Blocks.f_50093_.m_49966_());
            level.m_46597_(pos, crop.m_49966_());
            t.m_246336_(!GolemCropHarvest.mature(level, pos), "Do not harvest young " + id);
            level.m_46597_(pos, crop.m_52289_(crop.m_7419_()));
            t.m_246336_(GolemCropHarvest.mature(level, pos), "Native max age for " + id);
            // One of the crop's own items is dropped just above the crop before harvesting. The
            // check after harvest needs the same crop block back, no longer at maximum age.
            ItemStack seed = new ItemStack(crop.m_5456_());
            t.m_246336_(!seed.m_41619_(), "Actual crop seed exists " + id);
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + .5, pos.m_123342_() + .2, pos.m_123343_() + .5, seed));
            GolemCropHarvest.harvest(golem, pos, level.m_8055_(pos));
            t.m_246336_(level.m_8055_(pos).m_60713_(crop) && !crop.m_52307_(level.m_8055_(pos)),
                    "Replanted with native seed placement " + id);
            // Removes every ItemEntity in a box built around the crop position, so drops from one
            // crop are gone before the next crop is set up.
            level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(6))
                    .forEach(Entity::m_146870_);
        }

        // Tomatoes are harvested at full age on the existing soil. Passing requires the block to
        // still be tomatoes below maximum age, so harvesting keeps the plant in place.
        CropBlock tomatoes = (CropBlock) block("farmersdelight:tomatoes");
        level.m_46597_(pos, tomatoes.m_52289_(tomatoes.m_7419_()));
        GolemCropHarvest.harvest(golem, pos, level.m_8055_(pos));
        t.m_246336_(level.m_8055_(pos).m_60713_(tomatoes) && !tomatoes.m_52307_(level.m_8055_(pos)),
                "Tomato native use preserves vine");

        Block rice = block("farmersdelight:rice");
        CropBlock panicles = (CropBlock) block("farmersdelight:rice_panicles");
        // Rice fixture, top down: mature panicles at pos, the rice base one block below, and a
        // ground block two below. The base must be able to survive there and must not itself count
        // as mature.
        level.m_46597_(pos.m_6625_(2), net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
        level.m_7731_(pos.m_7495_(), rice.m_49966_(), 2);
        level.m_7731_(pos, panicles.m_52289_(panicles.m_7419_()), 2);
        t.m_246336_(level.m_8055_(pos.m_7495_()).m_60710_(level, pos.m_7495_()),
                "Rice planted over valid submerged soil");
        t.m_246336_(!GolemCropHarvest.mature(level, pos.m_7495_()), "Rice base not harvested");
        GolemCropHarvest.harvest(golem, pos, level.m_8055_(pos));
        t.m_246336_(level.m_8055_(pos.m_7495_()).m_60713_(rice),
                "Rice base survives harvest");

        // Budding tomatoes at their highest age are still not a harvestable vine.
        BlockState budding = block("farmersdelight:budding_tomatoes").m_49966_();
        // Sets the integer property named "age" to the largest value it allows, e.g. an age range
        // of 0..3 gives 3. The raw Property cast is needed because a wildcard-typed property
        // cannot be passed to the generic setter.
        for (net.minecraft.world.level.block.state.properties.Property<?> p : budding.m_61147_()) {
            if (p instanceof net.minecraft.world.level.block.state.properties.IntegerProperty age
                    && age.m_61708_().equals("age")) {
                budding = budding.m_61124_((net.minecraft.world.level.block.state.properties.Property) age,
                        Collections.max(age.m_6908_()));
            }
        }
        t.m_246336_(!ModernCropHarvest.mature(budding),
                "Budding tomato must grow into vine before harvesting");
        golem.m_146870_();
        t.m_177412_();
    }

    /**
     * For iron, gold and copper, both the stone and the deepslate ore are broken twelve times by a
     * fake player with a level-3 enchanted tool. Every vanilla drop run through
     * SpecialMining.apply must become that metal's cluster with the same count. The crucible
     * recipes for ore and raw input and a Silk Touch pickaxe are then checked.
     */
    @GameTest(template = "wand_test_empty")
    public static void nativeClustersUseActualFortuneDropsAndRecipes(GameTestHelper t) {
        ServerLevel level = t.m_177100_();
        BlockPos pos = t.m_177449_(new BlockPos(2, 2, 2));
        FakePlayer worker = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ClusterTest"));
        ItemStack tool = new ItemStack(net.minecraft.world.item.Items.f_42390_);
        tool.m_41663_(Enchantments.f_44987_, 3);
        for (String metal : List.of("iron", "gold", "copper")) {
            Item cluster = TCItems.cluster(ClusterType.valueOf(metal.toUpperCase(Locale.ROOT)));
            for (String prefix : List.of("", "deepslate_")) {
                Block ore = block("minecraft:" + prefix + metal + "_ore");
                // Repeating the break lets the randomly rolled drop count vary, so the count rule
                // is compared against more than one value.
                for (int attempt = 0; attempt < 12; attempt++) {
                    for (ItemStack drop : Block.m_49874_(ore.m_49966_(), level, pos, null, worker, tool)) {
                        // A fresh RandomSource seeded with 7 is made for each drop, so whatever
                        // SpecialMining draws from it is the same on every attempt and only the
                        // drop count changes.
                        ItemStack result = SpecialMining.apply(drop, 20, RandomSource.m_216335_(7L));
                        t.m_246336_(result.m_150930_(cluster) && result.m_41613_() == drop.m_41613_(),
                                "Cluster retains exact vanilla fortune count " + metal);
                    }
                }
            }

            // Each metal has two recipes. For iron, "thaumcraft:crucible/pure_iron" must accept
            // deepslate iron ore and output 2, charging 2 metallum and 2 ordo;
            // "pure_iron_from_raw" must accept raw iron and output 1, charging 1 of each.
            // orElseThrow fails the test when a recipe id is absent.
            for (boolean raw : List.of(false, true)) {
                CrucibleRecipe recipe = (CrucibleRecipe) level.m_7465_()
                        .m_44043_(ResourceLocation.parse("thaumcraft:crucible/pure_" + metal + (raw ? "_from_raw" : "")))
                        .orElseThrow();
                ItemStack input = new ItemStack(ForgeRegistries.ITEMS.getValue(
                        ResourceLocation.parse("minecraft:" + (raw ? "raw_" + metal : "deepslate_" + metal + "_ore"))));
                t.m_246336_(recipe.catalystMatches(input), "Ore/raw tag input " + metal);
                int count = raw ? 1 : 2;
                t.m_246336_(recipe.m_8043_(level.m_9598_()).m_41613_() == count, "Cluster output multiplier");
                t.m_246336_(recipe.costs().amount(TCAspects.catalog().require("metallum")) == count
                        && recipe.costs().amount(TCAspects.catalog().require("ordo")) == count, "Matching essentia fee");
            }
        }

        ItemStack pick = new ItemStack(TCItems.ELEMENTAL_PICKAXE.get());
        pick.m_41663_(Enchantments.f_44985_, 1);
        // With Silk Touch the intact ore must always drop as itself, never as a cluster.
        for (int attempt = 0; attempt < 15; attempt++) {
            List<ItemStack> drops = Block.m_49874_(
                    net.minecraft.world.level.block.Blocks.f_152468_.m_49966_(),
                    level, pos, null, worker, pick);
            t.m_246336_(drops.size() == 1
                            && drops.get(0).m_150930_(net.minecraft.world.item.Items.f_150964_),
                    "Silk Touch never converts intact ore");
        }
        t.m_177412_();
    }

    /**
     * Builds a walled lane along z. Every position with y = -1, y = 2 or x ≠ 0 gets one block
     * state. The cells at x = 0, y 0 to 1 get the other, leaving a one-wide, two-high lane that is
     * the only way to z + 6. A two-part door facing south sits across the lane at z + 3, and the
     * route planner must find a path that reaches the target.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 300)
    public static void golemRoutesThroughIronDoor(GameTestHelper t) {
        ServerLevel level = t.m_177100_();
        BlockPos start = t.m_177449_(new BlockPos(2, 2, 2));
        for (int z = -1; z <= 8; z++) for (int x = -1; x <= 1; x++) for (int y = -1; y <= 2; y++)
            level.m_46597_(start.m_7918_(x, y, z), y == -1 || y == 2 || x != 0
                    ? net.minecraft.world.level.block.Blocks.f_50069_.m_49966_()
                    : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());

        BlockPos door = start.m_7918_(0, 0, 3);
        BlockState state = net.minecraft.world.level.block.Blocks.f_50166_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        level.m_7731_(door, state, 2);
        level.m_7731_(door.m_7494_(),
                state.m_61124_(DoorBlock.f_52730_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
                2);

        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_146884_(net.minecraft.world.phys.Vec3.m_82539_(start));
        level.m_7967_(golem);
        GolemOpenDoorGoal goal = new GolemOpenDoorGoal(golem);
        golem.m_6853_(true);
        Path path = golem.m_21573_().m_7864_(start.m_7918_(0, 0, 6), 0);
        t.m_246336_(path != null && path.m_77403_(), "Tagged iron door accepted by route planner");
        golem.m_21573_().m_26536_(path, .6);

        // Single-element arrays carry the goal's running and opened flags across ticks, because a
        // lambda may only capture effectively final locals.
        boolean[] running = new boolean[1];
        boolean[] opened = new boolean[1];
        // Drives the door goal by hand each tick. It starts once when the start check passes and
        // then ticks while running. It stops as soon as the continue check fails, which clears
        // running so a later tick can start it again.
        t.m_177423_(() -> {
            if (!running[0] && goal.m_8036_()) {
                goal.m_8056_();
                running[0] = true;
                opened[0] = true;
            }
            if (running[0]) {
                goal.m_8037_();
                if (!goal.m_8045_()) {
                    goal.m_8041_();
                    running[0] = false;
                }
            }
        });
        // The golem must have triggered the goal and stand more than 1.5 blocks past the door,
        // e.g. beyond start z + 4.5. Then any running goal is stopped and the golem discarded.
        t.m_177361_(() -> {
            t.m_246336_(opened[0] && golem.m_20189_() > door.m_123343_() + 1.5,
                    "Golem opens and crosses actual iron doorway");
            if (running[0]) goal.m_8041_();
            golem.m_146870_();
        });
    }

    /** Checks every block tagged as a log for mana bean support and chainsaw reach, then the lumber goal. */
    @GameTest(template = "wand_test_empty")
    public static void modernLogsForLumberBeansAndChainsaw(GameTestHelper t) throws Exception {
        ServerLevel level = t.m_177100_();
        BlockPos pos = t.m_177449_(new BlockPos(2, 2, 2));
        // Runs the fillbiome command on the single block at pos through the server's command
        // source. The next assertion confirms the biome profile there reports magical before the
        // bean checks.
        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_(), "fillbiome " +
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " +
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() +
                " thaumcraft:magical_forest");
        t.m_246336_(LegacyBiomeProfiles.get(level.m_204166_(pos)).magical(), "Magical-biome bean fixture");

        // getMethod finds only a public method, and invoking it with a null receiver requires
        // furthest to be static. A missing class or method throws, and the test's throws clause
        // passes that on.
        Method method = Class.forName("emtmodern.item.StreamChainsaw")
                .getMethod("furthest", Level.class, BlockPos.class);
        int checked = 0;
        // For every registered block whose default state is in the tag, a copy goes at pos offset
        // by one, which must support a mana pod at pos. A second copy goes at offset 3, and
        // furthest from the first must return the second. Both cells are cleared afterwards, so
        // the next block starts from empty space.
        for (Block b : ForgeRegistries.BLOCKS) {
            if (!b.m_49966_().m_204336_(BlockTags.f_13106_)) continue;
            level.m_7731_(pos.m_7494_(), b.m_49966_(), 2);
            t.m_246336_(TCArcane.MANA_POD.get().m_49966_().m_60710_(level, pos),
                    "Mana bean support " + ForgeRegistries.BLOCKS.getKey(b));
            level.m_7731_(pos.m_6630_(3), b.m_49966_(), 2);
            t.m_246336_(method.invoke(null, level, pos.m_7494_()).equals(pos.m_6630_(3)),
                    "Chainsaw accepts tagged log " + ForgeRegistries.BLOCKS.getKey(b));
            level.m_7471_(pos.m_7494_(), false);
            level.m_7471_(pos.m_6630_(3), false);
            checked++;
        }
        t.m_246336_(checked >= 20, "All loaded logs exercised");

        // The golem gets a home at pos facing down and a lumber core, with two copies of one log
        // state placed two blocks apart. The start check is polled up to 512 times, stopping at
        // the first success, and the goal is then ticked up to 120 times until the upper log's
        // cell is empty.
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_146884_(Vec3.m_82512_(pos));
        golem.state().home(pos, Direction.DOWN);
        golem.configuration().installCore(GolemCoreType.LUMBER);
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_271170_.m_49966_(), 2);
        level.m_7731_(pos.m_6630_(2), net.minecraft.world.level.block.Blocks.f_271170_.m_49966_(), 2);
        GolemLumberGoal goal = new GolemLumberGoal(golem);
        boolean found = false;
        for (int n = 0; n < 512 && !found; n++) found = goal.m_8036_();
        t.m_246336_(found, "Lumber goal selects cherry logs");
        goal.m_8056_();
        for (int n = 0; n < 120 && !level.m_46859_(pos.m_6630_(2)); n++) goal.m_8037_();
        t.m_246336_(level.m_46859_(pos.m_6630_(2)), "Lumber goal actually chops the furthest cherry log");
        goal.m_8041_();
        golem.m_146870_();
        t.m_177412_();
    }

    /**
     * The Witching Gadgets nickel recipes are matched against one item for ore input and another
     * for raw input. A predicate returning true for any key is passed to the match, and each
     * recipe must output 2 or 1 with an equal ordo fee.
     */
    @GameTest(template = "wand_test_empty")
    public static void addonClusterRecipesAndModernInfusionTags(GameTestHelper t) throws Exception {
        ServerLevel level = t.m_177100_();
        for (boolean raw : List.of(false, true)) {
            CrucibleRecipe r = (CrucibleRecipe) level.m_7465_()
                    .m_44043_(ResourceLocation.parse("witchinggadgets:cluster_nickel"
                            + (raw ? "_from_raw" : ""))).orElseThrow();
            ItemStack stack = new ItemStack(raw
                    ? net.minecraft.world.item.Items.f_42484_
                    : net.minecraft.world.item.Items.f_42010_);
            int n = raw ? 1 : 2;
            t.m_246336_(r.m_5818_(new CrucibleRecipe.Input(
                            stack, r.costs(), k -> true), level),
                    "WG ore/raw matching");
            t.m_246336_(r.m_8043_(level.m_9598_()).m_41613_() == n
                            && r.costs().amount(TCAspects.catalog().require("ordo")) == n,
                    "WG output and fees");
        }

        // A stack of 9 of the raw-input item, run through SpecialMining.apply, must come back as
        // nickel clusters with all 9 kept.
        ItemStack converted = SpecialMining.apply(
                new ItemStack(net.minecraft.world.item.Items.f_42484_, 9),
                20, RandomSource.m_216335_(2L));
        t.m_246336_(converted.m_150930_(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("witchinggadgets:nickel_cluster")))
                        && converted.m_41613_() == 9,
                "Third-party raw metal tag retains count");

        // Reads three vat infusion files as JSON from the server's resources. The skin infusion
        // must list "minecraft:small_flowers" and the other two "forge:raw_fishes". The tagged
        // ingredient, parsed as an Ingredient, must accept one sample item, and found stays false
        // if no ingredient carries that tag. try-with-resources closes the reader.
        for (String path : List.of("self_photosynthetic_skin", "self_amphibious", "seawolf")) {
            Resource resource = level.m_7654_().m_177941_().m_213713_(
                    ResourceLocation.parse("thaumichorizons:vat_infusions/" + path + ".json"))
                    .orElseThrow();
            try (BufferedReader reader = resource.m_215508_()) {
                JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
                String tag = path.equals("self_photosynthetic_skin")
                        ? "minecraft:small_flowers" : "forge:raw_fishes";
                boolean found = false;
                for (JsonElement ingredient : data.getAsJsonArray("ingredients")) {
                    JsonObject obj = ingredient.getAsJsonObject();
                    if (obj.has("tag") && obj.get("tag").getAsString().equals(tag)) {
                        Ingredient accepted = Ingredient.m_43917_(obj);
                        t.m_246336_(accepted.test(new ItemStack(
                                        path.equals("self_photosynthetic_skin")
                                                ? net.minecraft.world.item.Items.f_41939_
                                                : net.minecraft.world.item.Items.f_42528_)),
                                "Modern infusion tag accepts expanded material");
                        found = true;
                    }
                }
                t.m_246336_(found, "Modern tag present " + path);
            }
        }
        t.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void largeOakReplacesModernLeaves(GameTestHelper t) {
        ServerLevel level = t.m_177100_();
        BlockPos pos = t.m_177449_(new BlockPos(2, 2, 2));
        level.m_46597_(pos.m_7495_(), net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
        // Fills a 13 × 13 × 24 box, 4056 cells from pos upward, with one leaf state whose boolean
        // leaves property is set to true. Growing with seed 3 must succeed and must put the trunk
        // block at pos.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = 0; y < 24; y++)
            level.m_7731_(pos.m_7918_(x, y, z), net.minecraft.world.level.block.Blocks.f_271115_.m_49966_()
                    .m_61124_(LeavesBlock.f_54419_, true), 2);
        t.m_246336_(new ForestOakGrowth().grow(level, pos, RandomSource.m_216335_(3L)),
                "Large oak grows through tagged modern leaves");
        t.m_246336_(level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_49999_),
                "Actual trunk replaces cherry canopy");
        t.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void modernBonemealAndOpenableTags(GameTestHelper t) {
        ServerLevel level = t.m_177100_();
        BlockPos pos = t.m_177449_(new BlockPos(2, 2, 2));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "HoeTest"));
        ItemStack hoe = new ItemStack(TCItems.ELEMENTAL_HOE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hoe);
        level.m_46597_(pos.m_7495_(), net.minecraft.world.level.block.Blocks.f_50093_.m_49966_());
        level.m_46597_(pos, net.minecraft.world.level.block.Blocks.f_50444_.m_49966_());
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        // Uses the hoe on the crop at most 16 times, stopping once the crop reaches its maximum
        // age; the assertion after the loop requires that age to be reached.
        for (int n = 0; n < 16 && !((CropBlock) net.minecraft.world.level.block.Blocks.f_50444_)
                .m_52307_(level.m_8055_(pos)); n++) {
            hoe.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
        t.m_246336_(((CropBlock) net.minecraft.world.level.block.Blocks.f_50444_)
                        .m_52307_(level.m_8055_(pos)),
                "Hoe applies bonemeal beyond legacy crop whitelist");

        int doors = 0;
        // Every registered DoorBlock whose default state is in the tag must be usable for golem
        // door navigation, and at least ten such doors must be found.
        for (Block b : ForgeRegistries.BLOCKS) {
            BlockState s = b.m_49966_();
            if (s.m_204336_(BlockTags.f_13103_) && b instanceof DoorBlock) {
                t.m_246336_(GolemDoorNavigation.usable(s), "Tagged door " + ForgeRegistries.BLOCKS.getKey(b));
                doors++;
            }
        }
        t.m_246336_(doors >= 10, "Modern doors enumerated");

        // Builds a damage-type tag key for "forge:is_magic" and requires the damage source taken
        // from the level's damage sources to carry that tag.
        TagKey<DamageType> magic = TagKey.m_203882_(Registries.f_268580_,
                ResourceLocation.parse("forge:is_magic"));
        t.m_246336_(level.m_269111_().m_269425_().m_269533_(magic),
                "Public magic damage tag includes vanilla magic");
        t.m_177412_();
    }
}
