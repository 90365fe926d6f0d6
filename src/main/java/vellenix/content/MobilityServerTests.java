/*
 * Server game tests for the hover harness, hover girdle and traveller boots, each driving the real
 * item, menu, event-bus and world code and then logging a named pass. HoverFuel stores an energy
 * jar inside the harness stack and spends one essentia point per fixed number of flight ticks.
 * HoverFlight grants and revokes the player's flight permission from the player tick listener,
 * which the tests reach by posting end-phase PlayerTickEvents. Each test builds its own
 * MobilityPlayer and stacks, so no state is shared between tests apart from the level and the
 * event bus.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MobilityServerTests {
    /**
     * Fake server player with a random profile id, so several can exist in one level; it widens
     * two inherited methods so the tests can call them directly.
     */
    private static class MobilityPlayer extends FakePlayer {
        MobilityPlayer(ServerLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "MobilityTest"));
        }

        /**
         * Returns the inherited value that the boot tests compare with 0.05, or with the bootless
         * reading, after changing ground, flight and forward input.
         */
        float airAcceleration() {
            return m_274460_();
        }

        /**
         * Runs the inherited water-state update so the engine sees a water block placed under the
         * player without a full entity tick.
         */
        void updateWater() {
            m_20073_();
        }
    }

    /**
     * Builds a filled essentia jar holding `fuel` points of the ENERGY aspect; the harness fuel
     * count is read back from this amount.
     */
    private static ItemStack jar(int fuel) {
        ItemStack jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
        TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts()
            .add(TCAspects.get(LegacyAspect.ENERGY), fuel));
        return jar;
    }

    /**
     * Harness stack with a jar of `fuel` points already inserted and no charge tag written yet.
     */
    private static ItemStack harness(int fuel) {
        ItemStack stack = new ItemStack(TCItems.HOVER_HARNESS.get());
        HoverFuel.setJar(stack, jar(fuel));
        return stack;
    }

    /**
     * Posts only the END phase, which is where the flight listener does its work; no real entity
     * tick runs, so fields such as tick count stay as the test set them.
     */
    private static void tick(MobilityPlayer player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /**
     * Runs the same fuel sequence twice, first for the harness alone (360 ticks per point) and
     * then with the girdle (288 ticks per point).
     */
    @GameTest(template = "wand_test_empty")
    public static void hoverFuelKeepsLegacyIntervalsAndRemovableJar(GameTestHelper test) {
        for (boolean belt : new boolean[] {false, true}) {
            ItemStack armor = harness(2);
            ItemStack originalJar = HoverFuel.jar(armor);
            // Tags the jar with a filter so the test can later show that the emptied jar is kept,
            // not replaced by a new one.
            originalJar.m_41784_().m_128359_("AspectFilter", "potentia");
            HoverFuel.setJar(armor, originalJar);
            int interval = belt ? 288 : 360;
            // With 2 points, the first `interval` calls only advance the charge counter: each
            // returns true and none may lower the fuel.
            for (int n = 0; n < interval; n++) {
                test.m_246336_(HoverFuel.expend(armor, belt), "Partial charge must not consume the jar's essentia");
            }
            // The next call is the threshold: fuel goes from 2 to 1 and flight continues.
            test.m_246336_(HoverFuel.fuel(armor) == 2 && HoverFuel.expend(armor, belt) && HoverFuel.fuel(armor) == 1,
                "Threshold tick consumes exactly one point");
            for (int n = 0; n < interval; n++) {
                HoverFuel.expend(armor, belt);
            }
            // After another full interval of calls the fuel is used up, and the following call
            // reports no flight with fuel at 0.
            test.m_246336_(!HoverFuel.expend(armor, belt) && HoverFuel.fuel(armor) == 0,
                "Last point stops flight immediately");
            ItemStack empty = HoverFuel.jar(armor);
            test.m_246336_(empty.m_150930_((Item) TCItems.FILLED_ESSENTIA_JAR.get())
                && empty.m_41783_().m_128461_("AspectFilter").equals("potentia"), "Empty jar and its filter survive consumption");
            // Serialises the spent harness to a fresh tag and rebuilds it, checking that the empty
            // jar and a charge of 0 survive the round trip.
            ItemStack restored = ItemStack.m_41712_(armor.m_41739_(new CompoundTag()));
            test.m_246336_(!HoverFuel.jar(restored).m_41619_() && restored.m_41783_().m_128448_("charge") == 0,
                "NBT round trip retains empty jar and charge");
        }
        ItemStack armor = harness(1);
        // Charge is set to 140 before a new 8-point jar goes in, to show that setJar leaves the
        // counter alone.
        armor.m_41784_().m_128376_("charge", (short)140);
        HoverFuel.setJar(armor, jar(8));
        test.m_246336_(armor.m_41783_().m_128448_("charge") == 140
            && !HoverFuel.accepts(new ItemStack(Items.f_42413_)),
            "Replacing fuel does not reset the harness counter or accept arbitrary energy items");
        pass(test, "fuel-intervals");
    }

    @GameTest(template = "wand_test_empty")
    public static void hoverMenuWritesThroughAndLocksItsHost(GameTestHelper test) {
        // The menu is opened on the main hand, so slot 0 is the harness's jar slot and every click
        // must write straight back into `armor`.
        MobilityPlayer player = new MobilityPlayer(test.m_177100_());
        ItemStack armor = harness(5);
        player.m_21008_(InteractionHand.MAIN_HAND, armor);
        HoverHarnessMenu menu = new HoverHarnessMenu(1, player.m_150109_(), InteractionHand.MAIN_HAND);
        // First pickup moves the jar onto the cursor; the harness must already be empty before the
        // menu closes.
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        test.m_246336_(HoverFuel.jar(armor).m_41619_() && HoverFuel.jarFuel(menu.m_142621_()) == 5,
            "Taking a jar removes it from the actual item before close");
        // Clicking again with the jar on the cursor puts it back, and the fuel must read 5 at
        // once.
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        test.m_246336_(HoverFuel.fuel(armor) == 5 && menu.m_142621_().m_41619_(), "Putting the jar back saves immediately");
        // The throw targets the slot index 28 offset by the player's inventory field; the host
        // stack must stay in the hand.
        menu.m_150399_(28 + player.m_150109_().f_35977_, 0, ClickType.THROW, player);
        test.m_246336_(player.m_21205_() == armor, "Host cannot be thrown while its menu is open");
        // Takes the host out of the hand while the menu is still open, then clicks and closes, so
        // any jar snapshot the menu kept cannot be handed out a second time.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        menu.m_6877_(player);
        test.m_246336_(menu.m_142621_().m_41619_() && HoverFuel.fuel(armor) == 5 && !menu.m_6875_(player),
            "Detached host cannot yield a second fuel snapshot");
        pass(test, "container-ownership");
    }

    @GameTest(template = "wand_test_empty")
    public static void hoverFlightValidatesEquipmentFuelAndRestoresPermissions(GameTestHelper test) {
        MobilityPlayer player = new MobilityPlayer(test.m_177100_());
        // With no chest item the request must leave flight off.
        HoverFlight.request(player);
        test.m_246336_(!player.m_150110_().f_35935_, "Unauthorised toggle without armor is refused");
        ItemStack armor = harness(1);
        player.m_8061_(EquipmentSlot.CHEST, armor);
        HoverFlight.request(player);
        test.m_246336_(HoverFlight.active(player) && player.m_150110_().f_35935_ && player.m_150110_().f_35936_,
            "Equipped fuel grants server-owned flight");
        player.m_6853_(false);
        // Start speed 2 while airborne; the expected 10 is 2 × 5, which undoes the game's fivefold
        // slowdown for mining off the ground.
        PlayerEvent.BreakSpeed mining = new PlayerEvent.BreakSpeed(player, Blocks.f_50069_.m_49966_(), 2f, null);
        MinecraftForge.EVENT_BUS.post(mining);
        test.m_246336_(mining.getNewSpeed() == 10f, "Airborne mining compensates the vanilla penalty");
        // A fall distance of 8 must be cleared by the flight tick, and one tick moves the charge
        // from 0 to 1.
        player.f_19789_ = 8f;
        tick(player);
        test.m_246336_(player.f_19789_ == 0f && armor.m_41783_().m_128448_("charge") == 1,
            "Actual tick listener consumes charge and cancels fall accumulation");
        // With 1 point left, setting charge to the 360 threshold makes the next tick spend the
        // last point and end flight.
        armor.m_41784_().m_128376_("charge", (short)360);
        tick(player);
        test.m_246336_(!HoverFlight.active(player) && !player.m_150110_().f_35935_ && !player.m_150110_().f_35936_,
            "Exhaustion revokes both flight and its borrowed permission");
        HoverFlight.request(player);
        test.m_246336_(!HoverFlight.active(player), "Empty jar cannot restart flight");
        HoverFuel.setJar(armor, jar(2));
        HoverFlight.request(player);
        // Taking the harness off during flight must release the permission it granted on the next
        // tick.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        tick(player);
        test.m_246336_(!player.m_150110_().f_35936_, "Removing armor releases flight permissions");
        // Fresh player with flight on and a persistent flag recording that flight was not allowed
        // before, as if a borrowed grant had been saved and reloaded; the tick must revoke it even
        // with no harness worn.
        MobilityPlayer restored = new MobilityPlayer(test.m_177100_());
        restored.m_150110_().f_35936_ = true;
        restored.m_150110_().f_35935_ = true;
        restored.getPersistentData().m_128379_("TC4HoverPreviousMayfly", false);
        tick(restored);
        test.m_246336_(!restored.m_150110_().f_35936_ && !restored.m_150110_().f_35935_,
            "Crash-loaded borrowed permission is revoked even without armor");
        pass(test, "server-flight-authority");
    }

    @GameTest(template = "wand_test_empty")
    public static void mobilityMovementAndRecipesUseActualEngineHooks(GameTestHelper test) {
        MobilityPlayer player = new MobilityPlayer(test.m_177100_());
        ItemStack boots = new ItemStack(TCItems.TRAVELLER_BOOTS.get());
        player.m_8061_(EquipmentSlot.FEET, boots);
        player.m_6853_(false);
        // Airborne with forward input 1, the boots should give an air value of exactly 0.05.
        player.f_20902_ = 1f;
        test.m_246336_(Math.abs(player.airAcceleration() - 0.05f) < 1e-06,
            "Air acceleration accessor uses the migrated traveller rule");
        player.m_20256_(Vec3.f_82478_);
        // Starting from zero velocity, the jump event must leave a vertical speed of 0.275
        // (compared at float precision).
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        test.m_246336_(Math.abs(player.m_20184_().f_82480_ - 0.2750000059604645) < 1e-06,
            "Actual jump event adds the original vertical boost");
        // Fall distance 0.1 must end below zero, so the boots' reduction is not clamped at 0.
        player.f_19789_ = 0.1f;
        TCItems.TRAVELLER_BOOTS.get()
            .onArmorTick(boots, test.m_177100_(), player);
        test.m_246336_(player.f_19789_ < 0f && boots.m_41776_() == 350,
            "Boot fall reduction is not clamped and durability is 350");
        ItemStack armor = harness(2);
        test.m_246336_(armor.m_41776_() == 400
            && TCEnchantments.HASTE.get().m_6081_(armor)
            && !TCItems.HOVER_HARNESS.get().allowHotbarRepair(),
            "Harness durability and enchantment interfaces match the old special armor");
        // Looks up the boots' infusion recipe by id; orElseThrow fails the test if it did not
        // load.
        InfusionRecipe recipe = (InfusionRecipe) test.m_177100_().m_7465_()
            .m_44043_(ResourceLocation.parse("thaumcraft:infusion/traveller_boots")).orElseThrow();
        List<ItemStack> components = List.of(
            new ItemStack(TCItems.shard(ShardType.AIR)), new ItemStack(TCItems.shard(ShardType.AIR)),
            new ItemStack(TCItems.material(MaterialType.FABRIC)), new ItemStack(TCItems.material(MaterialType.FABRIC)),
            new ItemStack(Items.f_42402_), new ItemStack(Items.f_42529_));
        // The components include an item the recipe must accept where a generic fish entry is
        // expected; the predicate `key -> true` grants every research key.
        test.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(
            new ItemStack(Items.f_42463_), components, key -> true),
            test.m_177100_()),
            "Former wildcard raw fish accepts pufferfish in the actual recipe");
        // Same inputs with every research key denied must not match.
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(
            new ItemStack(Items.f_42463_), components, key -> false),
            test.m_177100_()),
            "Recipe still requires research");
        for (String name : new String[] {"hover_harness", "hover_girdle"}) {
            test.m_246336_(test.m_177100_().m_7465_().m_44043_(
                ResourceLocation.parse("thaumcraft:infusion/" + name)).isPresent(),
                "Companion infusion recipe must load");
        }
        pass(test, "movement-and-acquisition");
    }

    @GameTest(template = "wand_test_empty")
    public static void travellerMovementRespectsForwardGroundFlightAndYaw(GameTestHelper test) {
        // Covers every mix of yaw (0, 90), on-ground, ability flight and forward input (-1, 0, 1):
        // 2 × 2 × 2 × 3 = 24 cases.
        MobilityPlayer player = new MobilityPlayer(test.m_177100_());
        ItemStack boots = new ItemStack(TCItems.TRAVELLER_BOOTS.get());
        int cases = 0;
        for (float yaw : new float[] {0f, 90f}) {
            for (boolean ground : new boolean[] {false, true}) {
                for (boolean flying : new boolean[] {false, true}) {
                    for (float forward : new float[] {-1f, 0f, 1f}) {
                        // Reads the bootless air value first, so the boots' value can be compared
                        // with it in the same state.
                        player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
                        player.m_6853_(ground);
                        player.m_150110_().f_35935_ = flying;
                        player.f_20902_ = forward;
                        player.m_146922_(yaw);
                        float vanilla = player.airAcceleration();
                        player.m_8061_(EquipmentSlot.FEET, boots);
                        player.m_20256_(Vec3.f_82478_);
                        player.f_19789_ = 0.1f;
                        TCItems.TRAVELLER_BOOTS.get()
                            .onArmorTick(boots, test.m_177100_(), player);
                        // Ground push needs all three: on ground, not flying and forward > 0. At
                        // yaw 0 the player faces +Z, giving Z = 0.055; at yaw 90 the player faces
                        // -X, giving X = -0.055.
                        boolean accelerate = !flying && forward > 0f && ground;
                        double expectedX = accelerate && yaw == 90f ? -0.055d : 0d;
                        double expectedZ = accelerate && yaw == 0f ? 0.055d : 0d;
                        test.m_246336_(Math.abs(player.m_20184_().f_82479_ - expectedX) < 1e-06
                            && Math.abs(player.m_20184_().f_82481_ - expectedZ) < 1e-06,
                            "Ground acceleration follows yaw only while walking forward without ability flight");
                        // Boots change the air value only when airborne, not flying and moving
                        // forward; in every other case it must equal the bootless reading.
                        float expectedAir = !ground && !flying && forward > 0f ? 0.05f : vanilla;
                        test.m_246336_(Math.abs(player.airAcceleration() - expectedAir) < 1e-06,
                            "Actual air accessor preserves vanilla outside boot acceleration conditions");
                        // Fall distance 0.1 must become -0.05 in all 24 cases, a flat subtraction
                        // of 0.15.
                        test.m_246336_(Math.abs(player.f_19789_ + 0.15f) < 1e-06,
                            "Old fall reduction remains unconditional for positive fall distance, including ability flight");
                        ++cases;
                    }
                }
            }
        }
        test.m_246336_(cases == 24, "Complete movement state matrix");
        pass(test, "traveller-24-movement-boundaries");
    }

    @GameTest(template = "wand_test_empty")
    public static void waterBootsAndEquippedGirdleUseActualWorldAndSlots(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        MobilityPlayer player = new MobilityPlayer(level);
        // Puts the player at the centre of the block column before placing water there, so the
        // water update can detect immersion.
        player.m_7678_(pos.m_123341_() + 0.5d, pos.m_123342_(), pos.m_123343_() + 0.5d, 0f, 0f);
        level.m_46597_(pos, Blocks.f_49990_.m_49966_());
        player.updateWater();
        test.m_246336_(player.m_20069_(), "Real water block sets engine immersion state");
        ItemStack boots = new ItemStack(TCItems.TRAVELLER_BOOTS.get());
        player.m_8061_(EquipmentSlot.FEET, boots);
        player.m_6853_(true);
        player.f_20902_ = 1f;
        player.m_20256_(Vec3.f_82478_);
        TCItems.TRAVELLER_BOOTS.get()
            .onArmorTick(boots, level, player);
        // In water the ground push drops from 0.055 to 0.01375, which is 0.055 / 4.
        test.m_246336_(Math.abs(player.m_20184_().f_82481_ - 0.01375d) < 1e-06,
            "Real water reduces ground acceleration to one quarter");
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
        // Clears the curios inventory before equipping, so only the girdle placed in belt slot 0
        // can be detected.
        curios.reset();
        ItemStack belt = new ItemStack(TCItems.HOVER_GIRDLE.get());
        curios.getStacksHandler("belt").orElseThrow().getStacks().setStackInSlot(0, belt);
        test.m_246336_(HoverFlight.girdle(player), "Actual equipped belt is detected");
        player.f_19789_ = 0.1f;
        CuriosApi.getCurio(belt).resolve().orElseThrow().curioTick(
            new SlotContext("belt", player, 0, false, true));
        // The girdle's curio tick turns fall distance 0.1 into -0.23, a subtraction of 0.33 with
        // no clamp.
        test.m_246336_(Math.abs(player.f_19789_ + 0.23f) < 1e-06,
            "Belt capability preserves unclamped .33 fall subtraction");
        ItemStack armor = harness(2);
        // With the girdle worn the threshold is 288, so one flight tick at charge 288 spends a
        // point (2 to 1) and resets the charge to 0.
        armor.m_41784_().m_128376_("charge", (short)288);
        player.m_8061_(EquipmentSlot.CHEST, armor);
        HoverFlight.request(player);
        tick(player);
        test.m_246336_(HoverFuel.fuel(armor) == 1 && armor.m_41783_().m_128448_("charge") == 0,
            "Real equipped belt selects the 288 threshold through actual flight tick");
        // Removes the harness, ticks so flight is released, then overwrites the placed water
        // block.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        tick(player);
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        pass(test, "water-and-real-belt");
    }

    @GameTest(template = "wand_test_empty")
    public static void outerLandsSuppressesHarnessAndIndependentFlightAtLegacyInterval(GameTestHelper test) {
        // Runs in the outer-lands level taken from the server; a null result fails the test.
        ServerLevel outer = test.m_177100_().m_7654_().m_129880_(TCEldritch.OUTER_LANDS);
        test.m_246336_(outer != null, "Actual outer-lands dimension is loaded");
        MobilityPlayer player = new MobilityPlayer(outer);
        ItemStack armor = harness(2);
        player.m_8061_(EquipmentSlot.CHEST, armor);
        // The restriction is only checked when the tick count reaches 20; at 19, flight must still
        // be on.
        player.f_19797_ = 19;
        HoverFlight.request(player);
        tick(player);
        test.m_246336_(HoverFlight.active(player) && player.m_150110_().f_35935_,
            "Restriction waits for the twentieth tick");
        // Records the charge so the restricted tick can be shown not to spend fuel.
        int charge = armor.m_41783_().m_128448_("charge");
        player.f_19797_ = 20;
        tick(player);
        test.m_246336_(!HoverFlight.active(player) && !player.m_150110_().f_35935_ && !player.m_150110_().f_35936_
            && armor.m_41783_().m_128445_("hover") == 0 && armor.m_41783_().m_128448_("charge") == charge,
            "Restriction revokes borrowed flight and does not spend another fuel tick");
        MobilityPlayer independent = new MobilityPlayer(outer);
        // Player with permission granted some other way and no harness: the restriction must stop
        // flying but leave the permission alone.
        independent.m_150110_().f_35936_ = true;
        independent.m_150110_().f_35935_ = true;
        independent.f_19797_ = 20;
        tick(independent);
        test.m_246336_(!independent.m_150110_().f_35935_ && independent.m_150110_().f_35936_,
            "Legacy rule stops unarmored flight while preserving independently granted permission");
        // Creative and spectator modes must keep flying through the same restricted tick.
        independent.m_143403_(GameType.CREATIVE);
        independent.m_150110_().f_35935_ = true;
        tick(independent);
        test.m_246336_(independent.m_150110_().f_35935_, "Creative flight is exempt");
        independent.m_143403_(GameType.SPECTATOR);
        tick(independent);
        test.m_246336_(independent.m_150110_().f_35935_, "Modern spectator travel remains available");
        pass(test, "outer-lands-flight-restriction");
    }

    /**
     * Logs the test name, then marks the game test as passed.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Mobility system test passed: {}", name);
        test.m_177412_();
    }
}
