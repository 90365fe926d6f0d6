/*
 * Runs server game tests for golems, the traveling trunk and the hungry chest. Each test builds
 * its scene in the empty "wand_test_empty" template and calls goal, menu and NBT save/load methods
 * directly. It then checks that items, essentia and fluid sources are neither lost nor duplicated.
 * Two helpers build a centered fake player and a configured golem homed at the test block with
 * owner "GolemBatch". Goals are driven by hand in the order can-use check, start, tick and stop,
 * so the results depend on that order. Each passing test ends in pass, which logs its name and
 * marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;

/**
 * The template name is used as written, with no class-name prefix, and the tests are registered
 * under the "thaumcraft" namespace.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class GolemSystemServerTests {
    /**
     * The UUID is derived from the name alone, so two calls with the same name give the same
     * identity; "GolemBatch" therefore matches the owner string that the golem helper sets.
     */
    private static FakePlayer player(GameTestHelper test, BlockPos pos, String name) {
        var profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        var player = new FakePlayer(test.m_177100_(), profile);
        // The player is placed at the block's horizontal center (x + 0.5, z + 0.5) at the block's
        // own height, which is the same spot the golem helper uses.
        player.m_6034_(pos.m_123341_() + .5D, pos.m_123342_(), pos.m_123343_() + .5D);
        return player;
    }

    /**
     * Builds a ready golem: a configuration for the material with the given core, its home at pos
     * facing up, and owner "GolemBatch".
     */
    private static GolemEntity golem(GameTestHelper test, BlockPos pos, GolemMaterial material, GolemCoreType core) {
        var golem = TCEntities.GOLEM.get().m_20615_(test.m_177100_());
        golem.m_7678_(pos.m_123341_() + .5D, pos.m_123342_(), pos.m_123343_() + .5D, 0F, 0F);
        var configuration = new GolemConfiguration(material, true);
        configuration.installCore(core);
        golem.state().configure(configuration);
        golem.state().home(pos, Direction.UP);
        golem.state().owner("GolemBatch");
        // refreshConfiguration runs after configure, home and owner so that the golem entity picks
        // up the new configuration before its health is set.
        golem.refreshConfiguration();
        // Health is set after the refresh so that the value read as the maximum is the one in
        // force after refreshConfiguration.
        golem.m_21153_(golem.m_21233_());
        return golem;
    }

    @GameTest(template = "wand_test_empty")
    public static void golemConfigurationPersistenceAndMenus(GameTestHelper test) {
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var player = player(test, pos, "GolemBatch");
        for (var material : GolemMaterial.values()) {
            for (var core : GolemCoreType.values()) {
                var golem = golem(test, pos, material, core);
                // Each golem has upgrade 2, filter toggle mask 0x7, two carried diamonds and a
                // ghost sample of three items in slot 0 with color 11, so cargo and filter data
                // carry different counts.
                golem.configuration().installUpgrade(2);
                golem.refreshConfiguration();
                golem.configuration().toggle(0x7, true);
                golem.carried(new ItemStack(Items.f_42415_, 2));
                golem.filters().sample(0, new ItemStack(Items.f_42413_, 3));
                golem.filters().color(0, 11);
                // Health is set to one below the maximum so that a restore falling back to a
                // default or capped value would fail the health check below.
                golem.m_21153_(golem.m_21233_() - 1F);
                var data = new CompoundTag();
                golem.m_20240_(data);
                // A fresh entity is loaded from the saved tag; every check compares it with the
                // original golem rather than with constants.
                var restored = TCEntities.GOLEM.get().m_20615_(test.m_177100_());
                restored.m_20258_(data);
                test.m_246336_(restored.configuration().material() == material
                        && restored.configuration().core() == core, "Material and core survive entity NBT");
                test.m_246336_(restored.m_21223_() == golem.m_21223_(), "Material health is not truncated by default attributes");
                test.m_246336_(restored.carried().m_41613_() == 2
                        && restored.filters().sample(0).m_41613_() == 3
                        && restored.filters().color(0) == 11,
                        "Cargo and ghost configuration remain separate");
                test.m_246336_(restored.configuration().toggle(0x7), "Filter toggles persist");
            }
        }

        var golem = golem(test, pos, GolemMaterial.THAUMIUM, GolemCoreType.FILL);
        // The menu is built over the player's inventory and a THAUMIUM FILL golem, and it is
        // installed as the player's open menu before the clicks are made.
        var menu = new GolemMenu(TCArcane.GOLEM_MENU.get(), 1, player.m_150109_(), golem);
        player.f_36096_ = menu;
        // With eight diamonds on the cursor, a pickup click on slot 0 copies them as a ghost
        // sample of 8 and the cursor still holds 8.
        menu.m_142503_(new ItemStack(Items.f_42415_, 8));
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        test.m_246336_(menu.m_142621_().m_41613_() == 8 && golem.filters().sample(0).m_41613_() == 8,
                "Placing a ghost sample consumes no real diamonds");
        // With an empty cursor, the same click lowers the ghost count from 8 to 7 and puts nothing
        // on the cursor.
        menu.m_142503_(ItemStack.f_41583_);
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        test.m_246336_(menu.m_142621_().m_41619_() && golem.filters().sample(0).m_41613_() == 7,
                "Ghost decrement cannot extract items");
        // A quick-move click clears the ghost slot entirely, and both the sample and the cursor
        // end up empty.
        menu.m_150399_(0, 0, ClickType.QUICK_MOVE, player);
        test.m_246336_(golem.filters().sample(0).m_41619_() && menu.m_142621_().m_41619_(),
                "Ghost shift-clear creates no items");
        menu.m_6877_(player);
        // Closing the menu must leave the golem's work flag on.
        test.m_246336_(golem.workEnabled(), "Closing configuration resumes work");
        pass(test, "configuration-persistence-ghost-menu");
    }

    @GameTest(template = "wand_test_empty")
    public static void golemGatherAndDepositConservation(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos.m_7495_(), TCArcane.HUNGRY_CHEST.get().m_49966_(), 3);
        var chest = (HungryChestBlockEntity) level.m_7702_(pos.m_7495_());
        var golem = golem(test, pos, GolemMaterial.WOOD, GolemCoreType.GATHER);
        var drop = new ItemEntity(level, pos.m_123341_() + .5D, pos.m_123342_(), pos.m_123343_() + .5D,
                new ItemStack(Items.f_42415_, 9));
        // The drop is prepared before it is added to the level, so the gather goal can select it
        // at once.
        drop.m_32061_();
        level.m_7967_(drop);
        var gather = new GolemGatherGoal(golem);
        test.m_246336_(gather.m_8036_(), "Gather selects nearby real drop");
        // One start, one tick and a stop are enough to finish a pickup. The wood carry limit of 4
        // leaves 9 − 4 = 5 diamonds in the drop.
        gather.m_8056_();
        gather.m_8037_();
        gather.m_8041_();
        test.m_246336_(golem.carried().m_41613_() == 4 && drop.m_32055_().m_41613_() == 5,
                "Wood carry limit conserves remaining drops");
        // The deposit goal is only started and stopped, with no ticks. The check expects the 4
        // carried diamonds in chest slot 0 at that point, giving 4 + 5 = 9.
        var deposit = new GolemHomePlaceGoal(golem);
        test.m_246336_(deposit.m_8036_(), "Home accepts physical cargo");
        deposit.m_8056_();
        deposit.m_8041_();
        test.m_246336_(golem.carried().m_41619_() && chest.m_8020_(0).m_41613_() == 4
                && drop.m_32055_().m_41613_() == 5, "Deposit conserves all nine diamonds");
        // The leftover drop is discarded so that it does not stay in the test area.
        drop.m_146870_();
        pass(test, "gather-deposit-conservation");
    }

    @GameTest(template = "wand_test_empty")
    public static void travelingTrunkProtectionAndPortableInventory(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var owner = player(test, pos, "TrunkOwner");
        var stranger = player(test, pos, "TrunkStranger");
        var trunk = TCEntities.TRAVELING_TRUNK.get().m_20615_(level);
        trunk.m_7678_(pos.m_123341_() + .5D, pos.m_123342_(), pos.m_123343_() + .5D, 0F, 0F);
        trunk.ownerName("TrunkOwner");
        // Upgrade 3 is the one the messages call the water upgrade: only the owner may open the
        // trunk, and a 10-point hit must leave health at 75.
        trunk.upgrade(3);
        test.m_246336_(trunk.mayOpen(owner) && !trunk.mayOpen(stranger), "Water upgrade protects owner access");
        test.m_246336_(!trunk.m_6469_(level.m_269111_().m_269264_(), 10F) && trunk.m_21223_() == 75F,
                "Water trunk ignores damage");
        // Health is lowered to 70 so that feeding shows as a rise. One item from the stranger's
        // stack of two brings it to 74, so one feed is worth 4 health.
        trunk.m_21153_(70F);
        stranger.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42410_, 2));
        trunk.m_6071_(stranger, InteractionHand.MAIN_HAND);
        test.m_246336_(trunk.m_21223_() == 74F && stranger.m_21205_().m_41613_() == 1,
                "Stranger may feed before owner check");
        trunk.upgrade(4);
        // Slot 35 is the last slot of a fourth nine-slot row (slots 27–35). After the reload,
        // rows() still reports 3, yet the 17 diamonds there must survive.
        trunk.inventory.m_6836_(35, new ItemStack(Items.f_42415_, 17));
        trunk.inventory.m_6836_(0, new ItemStack(Items.f_42413_, 6));
        var data = new CompoundTag();
        trunk.m_20240_(data);
        var restored = TCEntities.TRAVELING_TRUNK.get().m_20615_(level);
        restored.m_20258_(data);
        test.m_246336_(restored.inventory.m_8020_(35).m_41613_() == 17 && restored.rows() == 3,
                "Hidden fourth storage row survives NBT without earth upgrade");
        level.m_7967_(trunk);
        // The owner's left click with the bell turns the trunk into one trunk item. Its
        // "inventory" list of compound tags (type 10) is loaded into the restored trunk to show
        // that nothing was left behind.
        TCItems.GOLEM_BELL.get().onLeftClickEntity(new ItemStack(TCItems.GOLEM_BELL.get()), owner, trunk);
        var drops = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3D));
        var item = drops.stream().filter(entity -> entity.m_32055_().m_150930_(TCItems.TRAVELING_TRUNK.get()))
                .findFirst().orElseThrow();
        restored.loadInventory(item.m_32055_().m_41783_().m_128437_("inventory", 10));
        // drops.size() == 1 means that within 3 blocks of pos there is only the packed trunk item
        // and no loose copies of its contents.
        test.m_246336_(trunk.m_213877_() && restored.inventory.m_8020_(35).m_41613_() == 17
                && drops.size() == 1, "Order recovery packages all inventory without loose duplicate drops");
        item.m_146870_();
        pass(test, "trunk-protection-portable-inventory");
    }

    @GameTest(template = "wand_test_empty")
    public static void hungryChestPartialPickupAndPersistence(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos, TCArcane.HUNGRY_CHEST.get().m_49966_(), 3);
        var chest = (HungryChestBlockEntity) level.m_7702_(pos);
        // All 27 slots get 64 items; slot 26 is then replaced with 62 diamonds, so exactly 2 more
        // diamonds fit.
        for (var slot = 0; slot < 27; ++slot) {
            chest.m_6836_(slot, new ItemStack(Items.f_42594_, 64));
        }
        chest.m_6836_(26, new ItemStack(Items.f_42415_, 62));
        // The drop is spawned 0.95 above the chest block's base and passed straight to the block's
        // entity-contact handler, so no physics tick is needed.
        var drop = new ItemEntity(level, pos.m_123341_() + .5D, pos.m_123342_() + .95D,
                pos.m_123343_() + .5D, new ItemStack(Items.f_42415_, 5));
        level.m_7967_(drop);
        TCArcane.HUNGRY_CHEST.get().m_7892_(chest.m_58900_(), level, pos, drop);
        // 5 offered − 2 accepted = 3, which must remain in the drop while slot 26 reaches 64.
        test.m_246336_(chest.m_8020_(26).m_41613_() == 64 && drop.m_32055_().m_41613_() == 3,
                "Partial pickup neither loses nor duplicates excess");
        // A new block entity is loaded from the chest's saved tag, so the persistence check does
        // not depend on the chest still being in the level.
        var restored = new HungryChestBlockEntity(pos, chest.m_58900_());
        restored.m_142466_(chest.m_187482_());
        test.m_246336_(restored.m_8020_(26).m_41613_() == 64 && restored.m_6643_() == 27,
                "Chest inventory persists");
        test.m_246336_(TCArcane.HUNGRY_CHEST.get().m_6782_(chest.m_58900_(), level, pos) == 15,
                "Full chest drives full comparator output");
        // After the block event with arguments 2, 2 and a single tick, the check expects the lid
        // at exactly 0.1 with a previous value of 0.2. The floats are compared exactly, so any
        // change to the lid step size breaks this check.
        chest.m_7531_(2, 2);
        HungryChestBlockEntity.tick(level, pos, chest.m_58900_(), chest);
        test.m_246336_(chest.previousLid == .2F && chest.lid == .1F, "Eating event animates and then closes lid");
        drop.m_146870_();
        pass(test, "hungry-chest-partial-pickup-persistence");
    }

    @GameTest(template = "wand_test_empty")
    public static void advancedGolemInfusionPreservesPortableState(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        for (var material : GolemMaterial.values()) {
            // The item id is built from the lower-cased constant name, for example WOOD gives
            // thaumcraft:golem_wood, and the recipe id must end with that id plus "_advanced".
            var id = "golem_" + material.name().toLowerCase(Locale.ROOT);
            var item = ForgeRegistries.ITEMS
                    .getValue(ResourceLocation.parse("thaumcraft:" + id));
            var input = new ItemStack(item);
            // The custom name is set before the tag is read, so the expected copy made later
            // contains whatever the naming call wrote into the tag.
            input.m_41714_(Component.m_237113_("Configured golem"));
            var tag = input.m_41784_();
            // The tag holds core GATHER, one upgrade of type 2, a deco string, one marker and an
            // inventory with a seven-count sample in slot 0.
            tag.m_128344_("core", (byte) GolemCoreType.GATHER.ordinal());
            tag.m_128382_("upgrades", new byte[]{2});
            tag.m_128359_("deco", "HG");
            var markers = new ListTag();
            markers.add(new GolemMarker(pos, level.m_46472_().m_135782_(), Direction.NORTH, (byte) 3).save());
            tag.m_128365_("markers", markers);
            var inventory = new ListTag();
            var sample = new ItemStack(Items.f_42413_, 7).m_41739_(new CompoundTag());
            sample.m_128344_("Slot", (byte) 0);
            inventory.add(sample);
            tag.m_128365_("Inventory", inventory);

            var ingredients = List.of(new ItemStack(Items.f_42451_), new ItemStack(Items.f_42525_),
                    new ItemStack(Items.f_42403_), new ItemStack(TCItems.ESSENTIA_JAR.get()),
                    new ItemStack(TCItems.ZOMBIE_BRAIN.get()));
            // This input's research check accepts only "ADVANCEDGOLEM". The second input below
            // accepts nothing, so the same recipe must not match it.
            var allowed = new InfusionRecipe.Input(input, ingredients, key -> key.equals("ADVANCEDGOLEM"));
            var recipe = InfusionRecipe.find(level, allowed).orElseThrow();
            test.m_246336_(recipe.m_6423_().m_135815_().endsWith(id + "_advanced"),
                    "Every material selects its advanced infusion");
            test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(input, ingredients, key -> false), level),
                    "Advanced infusion requires research");
            var result = recipe.m_5874_(allowed, level.m_9598_());
            // The expected tag is a copy of the input tag with only "advanced" set to 1. Whole-tag
            // equality plus the absence of "advanced" on the input proves that the result is a
            // patched copy.
            var expected = tag.m_6426_();
            expected.m_128344_("advanced", (byte) 1);
            test.m_246336_(result.m_150930_(item) && result.m_41783_().equals(expected)
                            && !input.m_41783_().m_128441_("advanced"),
                    "Infusion patches a copy without losing portable state or mutating input");
            var entity = TCEntities.GOLEM.get().m_20615_(level);
            // Restores the infused stack onto a fresh entity as placing it would, with home pos
            // facing up and owner "GolemBatch".
            GolemPlacerItem.restore(entity, result, material, pos, Direction.UP, "GolemBatch");
            test.m_246336_(entity.configuration().advanced()
                            && entity.configuration().core() == GolemCoreType.GATHER
                            && entity.configuration().upgrades(2) == 1,
                    "Placing the infused golem restores core and upgrade");
            test.m_246336_(entity.m_7755_().getString().equals("Configured golem")
                            && entity.markers().save().size() == 1
                            && entity.filters().sample(0).m_41613_() == 7,
                    "Name, marker and ghost sample survive infusion and placement");
        }
        pass(test, "advanced-infusion-portable-state");
    }

    /**
     * Logs the test name and reports success; every test calls this as its last step.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Golem system test passed: {}", name);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void golemEssentiaTransferAndPriority(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        for (var jarPos : List.of(pos.m_7495_(), pos.m_122029_(), pos.m_122030_(2))) {
            level.m_7731_(jarPos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
        }
        var source = (EssentiaJarBlockEntity) level.m_7702_(pos.m_7495_());
        var preferred = (EssentiaJarBlockEntity) level.m_7702_(pos.m_122029_());
        var marked = (EssentiaJarBlockEntity) level.m_7702_(pos.m_122030_(2));
        var air = TCAspects.catalog().require("aer");
        // The source holds 12 aer. The preferred jar is given the "aer" filter label and 60 aer,
        // and the marked jar stays empty.
        source.addToContainer(air, 12);
        var label = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
        label.m_41784_().m_128359_("AspectFilter", "aer");
        preferred.readItem(label);
        preferred.addToContainer(air, 60);

        var golem = golem(test, pos, GolemMaterial.WOOD, GolemCoreType.ESSENTIA);
        // The only marker points at the empty third jar, with byte -1. Target search must still
        // choose the labeled partial jar over it.
        golem.markers().replace(List.of(new GolemMarker(pos.m_122030_(2),
                level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
        var gather = new GolemEssentiaGatherGoal(golem);
        test.m_246336_(gather.m_8036_(), "Essentia core finds its home jar");
        gather.m_8056_();
        // The wood golem takes 4 aer, leaving 12 − 4 = 8 in the source.
        test.m_246336_(golem.essentiaAmount() == 4 && source.amount() == 8,
                "Gather respects material capacity and source conservation");
        test.m_246336_(pos.m_122029_().equals(GolemEssentiaTargets.find(golem)),
                "Connected labeled partial jar precedes marked empty jar");
        var empty = new GolemEssentiaEmptyGoal(golem);
        test.m_246336_(empty.m_8036_(), "Nearby preferred jar is reachable for deposit");
        // Deposit: 60 + 4 = 64 in the preferred jar, the golem holds nothing and has no aspect,
        // and the marked jar is untouched.
        empty.m_8056_();
        test.m_246336_(golem.essentiaAmount() == 0 && golem.essentia() == null
                        && preferred.amount() == 64 && marked.amount() == 0,
                "Deposit fills preferred jar without duplicating essentia");
        pass(test, "essentia-transfer-priority");
    }

    @GameTest(template = "wand_test_empty")
    public static void golemHarvestAndStalePumpSources(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
        // Age 7 is the maximum for a crop block, so the wheat counts as mature.
        var crop = Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7);
        level.m_7731_(pos, crop, 3);
        var golem = golem(test, pos, GolemMaterial.WOOD, GolemCoreType.HARVEST);
        // Upgrade 4 is what the harvest message calls "Order". A seed item is dropped at the
        // crop's position before the goal runs.
        golem.configuration().installUpgrade(4);
        golem.refreshConfiguration();
        var seed = new ItemEntity(level, pos.m_123341_() + .5D, pos.m_123342_(),
                pos.m_123343_() + .5D, new ItemStack(Items.f_42404_));
        level.m_7967_(seed);

        var harvest = new GolemHarvestGoal(golem);
        var found = false;
        // The can-use check is retried up to 200 times, stopping at the first success.
        for (var scan = 0; scan < 200 && !found; ++scan) {
            found = harvest.m_8036_();
        }
        test.m_246336_(found, "Harvest scan locates mature wheat");
        harvest.m_8056_();
        // Eleven ticks are given before stopping; the crop must then be wheat again at age 0.
        for (var tick = 0; tick < 11; ++tick) harvest.m_8037_();
        harvest.m_8041_();
        var harvested = level.m_8055_(pos);
        test.m_246336_(harvested.m_60713_(Blocks.f_50092_)
                && harvested.m_61143_(CropBlock.f_52244_) == 0, "Order harvest replants wheat at age zero");

        var first = pos.m_7918_(0, 2, 0);
        var second = first.m_122029_();
        // Two fluid source blocks are placed side by side two blocks above the crop, with flag 2.
        level.m_7731_(first, Blocks.f_49990_.m_49966_(), 2);
        level.m_7731_(second, Blocks.f_49990_.m_49966_(), 2);
        var queue = new GolemPumpQueue();
        var fluid = Fluids.f_76193_;
        // From the first source, the queue with range 4 must return the neighbouring, farther
        // source before the start block.
        test.m_246336_(second.equals(queue.next(level, first, fluid, 4F)), "Pump visits farther source first");
        test.m_246336_(GolemLiquidSources.takeSource(level, second, fluid)
                && level.m_6425_(second).m_76178_(), "Pumping removes the actual fluid source");
        // takeSource succeeds only while a real source block exists, so a second call on the same
        // spot fails. After both are taken, the queue returns null even if the coordinates are
        // still queued.
        test.m_246336_(!GolemLiquidSources.takeSource(level, second, fluid),
                "A consumed source cannot yield a second bucket");
        test.m_246336_(GolemLiquidSources.takeSource(level, first, fluid), "Remaining source can be pumped once");
        test.m_246336_(queue.next(level, first, fluid, 4F) == null,
                "Queued duplicate coordinates cannot pump fluid after both sources disappear");
        pass(test, "harvest-replant-stale-pump");
    }

    @GameTest(template = "wand_test_empty")
    public static void golemUseCoreEmptyHandAndGuardRules(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var target = pos.m_122029_();
        level.m_7731_(target.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        // A floor lever stands on a support block at the marked target, so that using it needs no
        // held item.
        level.m_7731_(target, Blocks.f_50164_.m_49966_().m_61124_(LeverBlock.f_53179_, AttachFace.FLOOR),
                3);
        var golem = golem(test, pos, GolemMaterial.WOOD, GolemCoreType.USE);
        golem.markers().replace(List.of(new GolemMarker(target, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
        var use = new GolemUseItemGoal(golem);
        golem.f_19797_ = 10;
        // The golem has no home inventory here, so the goal must start and complete with empty
        // cargo, and the lever ends up powered.
        test.m_246336_(use.m_8036_(), "Use core can interact empty-handed without a home inventory");
        use.m_8056_();
        use.m_8037_();
        test.m_246336_(level.m_8055_(target).m_61143_(LeverBlock.f_54622_) && golem.carried().m_41619_(),
                "Empty-hand lever interaction completes without cargo dereference failure");

        var guard = golem(test, pos, GolemMaterial.WOOD, GolemCoreType.GUARD);
        var cow = EntityType.f_20557_.m_20615_(level);
        // Both mobs are placed at the first golem's position, which is the same block the guard
        // stands on.
        cow.m_146884_(golem.m_20182_());
        var creeper = EntityType.f_20558_.m_20615_(level);
        creeper.m_146884_(golem.m_20182_());
        var player = player(test, pos, "GolemBatch");
        test.m_246336_(!GolemCombatTargets.valid(guard, cow) && !GolemCombatTargets.valid(guard, creeper),
                "Unupgraded guard excludes animals and creepers");
        // Upgrade 4 enables animals and creepers as targets, but the player named "GolemBatch"
        // (the owner) stays invalid. Toggle 4 then turns creepers off again.
        guard.configuration().installUpgrade(4);
        test.m_246336_(GolemCombatTargets.valid(guard, cow) && GolemCombatTargets.valid(guard, creeper)
                && !GolemCombatTargets.valid(guard, player), "Order enables optional target classes while still protecting owner");
        guard.configuration().toggle(4, true);
        test.m_246336_(!GolemCombatTargets.valid(guard, creeper), "Creeper toggle suppresses target");

        var tag = new CompoundTag();
        tag.m_128344_("GolemType", (byte) GolemMaterial.THAUMIUM.ordinal());
        tag.m_128379_("advanced", true);
        // The old array {-1, 2, 3} includes an empty entry -1. Displayed slot 1 must read -1 while
        // upgrade type 2 still counts exactly once.
        tag.m_128382_("upgrades", new byte[]{-1, 2, 3});
        var gap = GolemConfiguration.load(tag);
        test.m_246336_(gap.displayedUpgrade(1) == -1 && gap.upgrades(2) == 1,
                "Legacy empty-slot watcher expansion does not alter real upgrade statistics");
        pass(test, "use-core-guard-rules-upgrade-gap");
    }
}
