/*
 * Server game tests for the void robe armor and the robe dyeing and washing flow. Each static test
 * method takes its level from the helper, builds a fresh fake player and item stacks, and drives
 * the real item, recipe and cauldron code. Every check is a boolean condition with a failure
 * message, and the method ends by calling pass. Several tests repeat one setup: a stub container
 * menu behind a crafting grid, recipes fetched from the level's recipe manager, and a cauldron
 * placed at relative position 2,2,2 that the robe is used on through onItemUseFirst. No state is
 * shared between tests.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.ArmorDyeRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the tests under the thaumcraft namespace; turning the template prefix off lets the
 * plain template name wand_test_empty be used as written.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VoidRobeServerTests {
    /**
     * Fake player used by every test; each instance gets a random UUID, so players built in
     * separate tests never share a profile identity.
     */
    private static class RobePlayer extends net.minecraftforge.common.util.FakePlayer {
        RobePlayer(ServerLevel level) { super(level, new GameProfile(UUID.randomUUID(), "VoidRobeTest")); }
        // Exposes the protected armor absorption step for direct damage checks.
        float armorStage(net.minecraft.world.damagesource.DamageSource source, float amount) {
            return this.m_21161_(source, amount);
        }
    }

    /**
     * Checks the armor absorption step on a hood, robe and leggings set against three damage
     * sources, then with a fortress helmet swapped in, and finally checks each piece's fixed
     * numeric property.
     */
    @GameTest(template = "wand_test_empty")
    public static void voidRobesUseMagicProtectionWithoutFortressSetBonuses(GameTestHelper test) {
        RobePlayer player = new RobePlayer(test.m_177100_());
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(TCItems.VOID_ROBE_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(TCItems.VOID_ROBE_CHEST.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(TCItems.VOID_ROBE_LEGS.get()));
        // Float results are compared within 0.0001 rather than with ==, because the absorption
        // arithmetic is done in floats.
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269325_(), 10f) - 3.6f) < 0.0001,
                "Void robes have no fortress set multiplier");
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269425_(), 10f) - 5.428571f) < 0.0001,
                "Magic uses the special armor priority");
        // For this third source the 10 points must come back unchanged, so no robe piece may
        // absorb it.
        test.m_246336_(player.armorStage(player.m_269291_().m_269549_(), 10f) == 10f,
                "Void robes have no fortress fire override for bypass damage");
        // Only the head slot changes, leaving one fortress piece beside two robe pieces; the
        // result must stay at the full robe value of 3.6.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(TCItems.FORTRESS_HELMET.get()));
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269325_(), 10f) - 3.6f) < 0.0001,
                "Mixed robe pieces cannot increase the fortress set count");
        test.m_246336_(TCItems.VOID_ROBE_HELMET.get().m_41462_() == 110
                && TCItems.VOID_ROBE_CHEST.get().m_41462_() == 160
                && TCItems.VOID_ROBE_LEGS.get().m_41462_() == 150,
                "Use actual ConfigItems VOID material, not unused VOIDFORTRESS");
        pass(test, "mixed-special-armor");
    }

    /**
     * Covers self repair on worn and carried robes, the tick gate on repair, the warp total and
     * the vis discount total of a full set, and which piece reveals nodes.
     */
    @GameTest(template = "wand_test_empty")
    public static void voidRobeRepairAndGearInterfacesFollowWornAndCarriedRules(GameTestHelper test) {
        RobePlayer player = new RobePlayer(test.m_177100_());
        ItemStack helmet = new ItemStack(TCItems.VOID_ROBE_HELMET.get());
        helmet.m_41721_(12);
        ItemStack chest = new ItemStack(TCItems.VOID_ROBE_CHEST.get());
        ItemStack legs = new ItemStack(TCItems.VOID_ROBE_LEGS.get());
        player.m_8061_(EquipmentSlot.HEAD, helmet);
        player.m_8061_(EquipmentSlot.CHEST, chest);
        player.m_8061_(EquipmentSlot.LEGS, legs);
        // Two player updates run first, then the helmet is set back to 12, so the assertion at 87
        // counts only the inventory tick and armor tick called explicitly below.
        player.m_9240_(); player.m_9240_(); helmet.m_41721_(12);
        // A tick count of 20 is a repair tick; the check at 91 and 92 shows that 21 is not.
        player.f_19797_ = 20; helmet.m_41666_(test.m_177100_(), player, 39, false);
        // The worn helmet gets both an inventory tick and an armor tick, yet must drop only from
        // 12 to 11, so one of the two paths must skip worn armor.
        TCItems.VOID_ROBE_HELMET.get().onArmorTick(helmet, test.m_177100_(), player);
        test.m_246336_(helmet.m_41773_() == 11, "Equipped armor receives one repair, not two inventory passes");
        ItemStack carried = new ItemStack(TCItems.VOID_ROBE_CHEST.get());
        // A carried robe that is not worn repairs through the inventory tick alone, going from 8
        // to 7.
        carried.m_41721_(8); carried.m_41666_(test.m_177100_(), player, 8, false);
        test.m_246336_(carried.m_41773_() == 7, "Carried robes also repair");
        // The same stack at tick 21 must stay at 7, proving repair is gated on the tick count and
        // not applied on every call.
        player.f_19797_ = 21; carried.m_41666_(test.m_177100_(), player, 8, false);
        test.m_246336_(carried.m_41773_() == 7, "Repair is limited to each twentieth entity tick");
        test.m_246336_(WarpingGear.equipped(player) == 6, "Full set contributes six equipment warp");
        int discount = 0;
        // Sums the vis discount of each stack returned by the player's armor slot list whose item
        // is vis discount gear, passing null as the third argument; the three robe pieces must add
        // up to 15.
        for (ItemStack stack : player.m_6168_())
            if (stack.m_41720_() instanceof VisDiscountGear gear) discount += gear.visDiscount(stack, player, null);
        test.m_246336_(discount == 15 && TCItems.VOID_ROBE_HELMET.get().showNodes(helmet, player)
                && !TCItems.VOID_ROBE_CHEST.get().showNodes(chest, player),
                "All pieces discount vis, only the hood reveals");
        pass(test, "repair-and-gear");
    }

    /**
     * Runs one robe through the dye recipe registered under the vanilla armor_dye id, washes it in
     * a level 2 cauldron, then matches the void hood infusion with and without research and with a
     * damaged center.
     */
    @GameTest(template = "wand_test_empty")
    public static void voidRobeDyeWashAndInfusionPreserveLegacyInputs(GameTestHelper test) {
        RobePlayer player = new RobePlayer(test.m_177100_());
        ItemStack robe = new ItemStack(TCItems.VOID_ROBE_CHEST.get());
        // Damage 19 and a Runic tag of 4 are set so the asserts after dyeing and washing can
        // confirm that neither step touches them.
        robe.m_41721_(19); robe.m_41784_().m_128405_("Runic", 4);
        // The crafting grid needs an owning menu, so this stub overrides only the two abstract
        // methods: it never moves stacks and always stays valid.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return true; }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 2, 2);
        grid.m_6836_(0, robe); grid.m_6836_(1, new ItemStack(Items.f_42497_));
        // Fetching by the vanilla armor_dye id and casting to RobeDyeRecipe fails with an
        // exception unless that id is served by the robe recipe; orElseThrow fails if the id is
        // missing.
        RobeDyeRecipe dye = (RobeDyeRecipe)test.m_177100_().m_7465_()
                .m_44043_(ResourceLocation.parse("minecraft:armor_dye")).orElseThrow();
        test.m_246336_(dye.m_5818_(grid, test.m_177100_()), "Void robes must enter legacy robe dyeing");
        // The result is built from the grid with the level's registry access, and the asserts
        // compare it against the robe's state before dyeing.
        ItemStack colored = dye.m_5874_(grid, test.m_177100_().m_9598_());
        test.m_246336_(TCItems.VOID_ROBE_CHEST.get().m_41121_(colored) == 0x8C3960
                && colored.m_41773_() == 19 && colored.m_41783_().m_128451_("Runic") == 4,
                "Old palette and mandatory base color preserve armor state");
        // The relative position is turned into an absolute one, and a layered cauldron with level
        // 2 is placed there so one wash can be seen as a drop to 1.
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        test.m_177100_().m_7731_(pos, Blocks.f_152476_.m_49966_()
                .m_61124_(LayeredCauldronBlock.f_153514_, 2), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, colored);
        // The hit points at the center of the cauldron block, on its top face, with the robe held
        // in the main hand.
        TCItems.VOID_ROBE_CHEST.get().onItemUseFirst(colored, new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), net.minecraft.core.Direction.UP, pos, false)));
        test.m_246336_(TCItems.VOID_ROBE_CHEST.get().m_41121_(colored) == 0x6A3880
                && test.m_177100_().m_8055_(pos).m_61143_(LayeredCauldronBlock.f_153514_) == 1
                && colored.m_41773_() == 19, "Wash consumes one water level and only clears color");
        // Infusion input is the center stack, the ordered component list, and a research
        // predicate; key -> true grants every research key and key -> false grants none.
        InfusionRecipe recipe = (InfusionRecipe)test.m_177100_().m_7465_()
                .m_44043_(ResourceLocation.parse("thaumcraft:infusion/void_robe_helmet")).orElseThrow();
        ItemStack center = new ItemStack(TCItems.voidArmor(VoidEquipment.Armor.HELMET));
        List<ItemStack> parts = List.of(new ItemStack(TCItems.GOGGLES.get()),
                new ItemStack(TCItems.material(MaterialType.FABRIC)),
                new ItemStack(TCItems.material(MaterialType.FABRIC)),
                new ItemStack(TCItems.material(MaterialType.SALIS_MUNDUS)),
                new ItemStack(TCItems.material(MaterialType.FABRIC)),
                new ItemStack(TCItems.material(MaterialType.FABRIC)));
        test.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(center, parts, key -> true),
                test.m_177100_()), "Actual hood recipe must match its legacy components");
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, parts, key -> false),
                test.m_177100_()), "Hood infusion is research gated");
        // Giving the center one point of damage must make the same components fail, so the center
        // is matched on damage as well.
        center.m_41721_(1);
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, parts, key -> true),
                test.m_177100_()), "Base crafting input is not a damage wildcard");
        pass(test, "dye-wash-and-infusion");
    }

    /**
     * Runs every robe piece through all sixteen dyes plus four alias items via the loaded crafting
     * lookup, then washes each piece at every water level, dyed and undyed, and checks that two
     * non-water blocks leave it unchanged.
     */
    @GameTest(template = "wand_test_empty")
    public static void loadedRobeDyeAndWashCoverAllPiecesAndLegacyAliases(GameTestHelper test) {
        RobePlayer player = new RobePlayer(test.m_177100_());
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player p, int slot) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player p) { return true; } };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        // Expected colors are indexed by dye id from 0 to 15; the alias items reuse entries from
        // this same table.
        int[] expected = {0xB49BBF, 0xAC615F, 0x8E42AC, 0x6868AC, 0xB2975F, 0x94A661, 0xB9609B, 0x5B4266,
                0x81688C, 0x5B5B8C, 0x743B99, 0x4E4299, 0x734862, 0x7F6F6D, 0x8C3960, 0x41284C};
        Item[] pieces = {TCItems.ROBE_CHEST.get(), TCItems.ROBE_LEGS.get(), TCItems.ROBE_BOOTS.get(),
                TCItems.VOID_ROBE_HELMET.get(), TCItems.VOID_ROBE_CHEST.get(), TCItems.VOID_ROBE_LEGS.get()};
        Item[] aliases = {Items.f_42499_, Items.f_42532_, Items.f_42534_, Items.f_42533_};
        // Alias i is checked against expected[aliasColors[i]]; for example, loop index 17 uses the
        // second alias and expects expected[15].
        int[] aliasColors = {0, 15, 11, 12};
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        for (Item item : pieces) {
            ItemStack robe = new ItemStack(item); robe.m_41721_(7);
            robe.m_41784_().m_128405_("Runic", 4); robe.m_41714_(Component.m_237113_("Retained robe name"));
            ItemStack original = robe.m_41777_();
            DyeableLeatherItem dyeable = (DyeableLeatherItem)item;
            for (int index = 0; index < 20; ++index) {
                // The grid is cleared each pass, the same robe instance goes into the center slot
                // 4, and the dye goes into the corner slot 8.
                grid.m_6211_(); grid.m_6836_(4, robe);
                grid.m_6836_(8, new ItemStack(index < 16 ? DyeItem.m_41082_(DyeColor.m_41053_(index)) : aliases[index - 16]));
                // Uses the general crafting-type lookup instead of fetching by id, so this checks
                // which recipe the loaded manager actually picks for the grid.
                CraftingRecipe recipe = test.m_177100_().m_7465_()
                        .m_44015_(RecipeType.f_44107_, grid, test.m_177100_()).orElseThrow();
                test.m_246336_(recipe instanceof RobeDyeRecipe, "Loaded crafting lookup must select robe dye serializer");
                ItemStack result = recipe.m_5874_(grid, test.m_177100_().m_9598_());
                test.m_246336_(dyeable.m_41121_(result) == expected[index < 16 ? index : aliasColors[index - 16]],
                        "Legacy colour mismatch: " + item + " dye " + index);
                test.m_246336_(result.m_41773_() == 7 && result.m_41783_().m_128451_("Runic") == 4
                        && result.m_41786_().equals(robe.m_41786_()),
                        "Dye preserves unrelated NBT");
                // The grid holds the robe itself, not a copy, so matching it against the earlier
                // copy proves that assembling the result did not change its input.
                test.m_246336_(ItemStack.m_41728_(robe, original), "Crafting must not mutate source");
            }
            // The robe and the last alias from index 19 are still in slots 4 and 8; adding a
            // second robe in slot 0 must leave the lookup empty.
            grid.m_6836_(0, new ItemStack(item));
            test.m_246336_(test.m_177100_().m_7465_()
                    .m_44015_(RecipeType.f_44107_, grid, test.m_177100_()).isEmpty(), "Two robes must not craft");
            // Three water levels times undyed and dyed gives six washes for each piece.
            for (int level = 1; level <= 3; ++level) for (boolean colored : new boolean[] {false, true}) {
                ItemStack washed = original.m_41777_();
                // The dyed variant gets a foreign color first, so the wash is seen to reset it;
                // the undyed variant checks that washing still uses water.
                if (colored) dyeable.m_41115_(washed, 0x123456);
                test.m_177100_().m_7731_(pos, Blocks.f_152476_.m_49966_()
                        .m_61124_(LayeredCauldronBlock.f_153514_, level), 3);
                player.m_21008_(InteractionHand.MAIN_HAND, washed);
                InteractionResult result = item.onItemUseFirst(washed, new UseOnContext(player,
                        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos),
                        net.minecraft.core.Direction.UP, pos, false)));
                var state = test.m_177100_().m_8055_(pos);
                // At level 1 the block must become the plain cauldron, the first block in the list
                // at 201; at levels 2 and 3 the level must drop by exactly one.
                test.m_246336_(result.m_19077_() && (level == 1 ? state.m_60713_(Blocks.f_50256_)
                        : state.m_61143_(LayeredCauldronBlock.f_153514_) == level - 1),
                        "Wash consumes exactly one water level, even undyed");
                // The color must read back as the base value, and because the original was never
                // dyed, the washed stack must match it in every other respect.
                test.m_246336_(dyeable.m_41121_(washed) == 0x6A3880 && ItemStack.m_41728_(washed, original),
                        "Wash only removes color");
            }
            // Each of the two blocks gets a dyed robe; the use must return PASS and leave the
            // stack equal to its copy taken beforehand.
            for (net.minecraft.world.level.block.Block block : List.of(Blocks.f_50256_, Blocks.f_152477_)) {
                ItemStack untouched = original.m_41777_(); dyeable.m_41115_(untouched, 0x123456);
                ItemStack before = untouched.m_41777_(); test.m_177100_().m_7731_(pos, block.m_49966_(), 3);
                player.m_21008_(InteractionHand.MAIN_HAND, untouched);
                test.m_246336_(item.onItemUseFirst(untouched, new UseOnContext(player,
                        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos),
                        net.minecraft.core.Direction.UP, pos, false))) == InteractionResult.PASS
                        && ItemStack.m_41728_(untouched, before), "Non-water cauldrons do not wash");
            }
        }
        // The name records the counts: 6 pieces times 20 dyes gives 120 dye checks, and 6 pieces
        // times 8 cauldron uses gives 48 wash checks.
        pass(test, "loaded-dye-120-and-wash-48");
    }

    /**
     * Redyes a pre-colored robe with three stacked dyes at every grid rotation, takes the result
     * through a real result slot, then checks a full grid, rejected grids, and that vanilla
     * leather matches the vanilla recipe.
     */
    @GameTest(template = "wand_test_empty")
    public static void robeRedyeConsumesIngredientsAndKeepsVanillaLeather(GameTestHelper test) {
        RobePlayer player = new RobePlayer(test.m_177100_());
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(net.minecraft.world.entity.player.Player p, int slot) {
                return ItemStack.f_41583_;
            }

            @Override public boolean m_6875_(net.minecraft.world.entity.player.Player p) { return true; } };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        RobeDyeRecipe recipe = (RobeDyeRecipe)test.m_177100_().m_7465_()
                .m_44043_(ResourceLocation.parse("minecraft:armor_dye")).orElseThrow();
        for (ArmorItem item : List.of(TCItems.ROBE_CHEST.get(), TCItems.ROBE_LEGS.get(),
                TCItems.ROBE_BOOTS.get(), TCItems.VOID_ROBE_HELMET.get(),
                TCItems.VOID_ROBE_CHEST.get(), TCItems.VOID_ROBE_LEGS.get())) {
            ItemStack robe = new ItemStack(item); DyeableLeatherItem dyeable = (DyeableLeatherItem)item;
            // Each robe starts with a foreign color, damage 9 and Runic 3, so the mix must include
            // the existing color and keep the other data.
            dyeable.m_41115_(robe, 0x123456); robe.m_41721_(9);
            robe.m_41784_().m_128405_("Runic", 3); ItemStack original = robe.m_41777_();
            // The offset rotates the four stacks across the grid modulo 9; for example, offset 7
            // puts the robe in slot 7 and the dyes in slots 8, 0 and 1.
            for (int offset = 0; offset < 9; ++offset) {
                grid.m_6211_(); grid.m_6836_(offset, robe.m_41777_());
                // Dye stacks of 5, 4 and 3 make the one-item consumption visible as counts of 4, 3
                // and 2.
                grid.m_6836_((offset + 1) % 9, new ItemStack(Items.f_42497_, 5));
                grid.m_6836_((offset + 2) % 9, new ItemStack(Items.f_42535_, 4));
                grid.m_6836_((offset + 3) % 9, new ItemStack(Items.f_42498_, 3));
                test.m_246336_(recipe.m_5818_(grid, test.m_177100_()), "Multidye is shapeless");
                ItemStack output = recipe.m_5874_(grid, test.m_177100_().m_9598_());
                test.m_246336_(dyeable.m_41121_(output) == 0x816E78 && output.m_41773_() == 9
                        && output.m_41783_().m_128451_("Runic") == 3 && output.m_41613_() == 1,
                        "Existing colour participates in three-dye mixture and preserves NBT");
                // The grid holds a copy, so this compares the outer robe against its earlier copy
                // to confirm nothing aliased it.
                test.m_246336_(ItemStack.m_41728_(robe, original), "Preview must not mutate robe");
                ResultContainer resultInventory = new ResultContainer();
                resultInventory.m_6836_(0, output.m_41777_());
                // A vanilla result slot over the grid and a result container holding a copy of the
                // output; taking one item and firing the take callback runs the normal ingredient
                // consumption.
                net.minecraft.world.inventory.ResultSlot slot = new net.minecraft.world.inventory.ResultSlot(player, grid, resultInventory, 0, 0, 0);
                ItemStack taken = slot.m_6201_(1);
                slot.m_142406_(player, taken);
                test.m_246336_(grid.m_8020_(offset).m_41619_()
                        && grid.m_8020_((offset + 1) % 9).m_41613_() == 4
                        && grid.m_8020_((offset + 2) % 9).m_41613_() == 3
                        && grid.m_8020_((offset + 3) % 9).m_41613_() == 2,
                        "Actual vanilla result-slot callback consumes one of each occupied ingredient");
                test.m_246336_(ItemStack.m_41728_(taken, output), "Taking result preserves assembled output");
            }
            // The center takes the robe instance itself and all eight other slots get a single dye
            // each, filling the 3x3 grid.
            grid.m_6211_(); grid.m_6836_(4, robe);
            for (int i = 0; i < 9; ++i) if (i != 4) grid.m_6836_(i, new ItemStack(Items.f_42497_));
            test.m_246336_(dyeable.m_41121_(recipe.m_5874_(grid, test.m_177100_().m_9598_())) == 0x913538,
                    "Full grid supports eight dyes");
            grid.m_6211_(); grid.m_6836_(0, robe); test.m_246336_(!recipe.m_5818_(grid, test.m_177100_()),
                    "Robe alone cannot craft");
            // The robe stays in slot 0 and an item the recipe does not accept goes into slot 1,
            // which must fail to match.
            grid.m_6836_(1, new ItemStack(Items.f_42329_)); test.m_246336_(!recipe.m_5818_(grid, test.m_177100_()),
                    "Non-dye ingredient rejected");
        }
        // Vanilla armor dye recipe built directly under a test id, used as the reference output
        // for ordinary leather.
        ArmorDyeRecipe vanilla = new ArmorDyeRecipe(ResourceLocation.parse("thaumcraft:test_vanilla_dye"),
                net.minecraft.world.item.crafting.CraftingBookCategory.MISC);
        // Four leather items, each tried plain and pre-colored, for 8 comparisons in all.
        for (Item item : List.of(Items.f_42407_, Items.f_42408_, Items.f_42462_, Items.f_42463_))
            for (boolean colored : new boolean[] {false, true}) {
                grid.m_6211_(); ItemStack leather = new ItemStack(item); leather.m_41721_(8);
                if (colored) ((DyeableLeatherItem)item).m_41115_(leather, 0x123456);
                grid.m_6836_(0, leather); grid.m_6836_(1, new ItemStack(Items.f_42494_)); grid.m_6836_(8, new ItemStack(Items.f_42497_));
                test.m_246336_(recipe.m_5818_(grid, test.m_177100_()) && ItemStack.m_41728_(
                        recipe.m_5874_(grid, test.m_177100_().m_9598_()),
                        vanilla.m_5874_(grid, test.m_177100_().m_9598_())),
                        "Ordinary leather keeps current vanilla mixing");
                // Swapping slot 1 for an alias item must make the robe recipe reject leather, even
                // though the same item dyes robes in the test above.
                grid.m_6836_(1, new ItemStack(Items.f_42534_));
                test.m_246336_(!recipe.m_5818_(grid, test.m_177100_()), "Legacy raw-dye aliases only apply to TC4 robes");
            }
        pass(test, "redye-54-result-slots-full-grid-and-leather-8");
    }

    /**
     * Logs the test's short name, then finishes the test as passed through the helper; every test
     * calls it as its last step.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Void robe system test passed: {}", name);
        test.m_177412_();
    }
}
