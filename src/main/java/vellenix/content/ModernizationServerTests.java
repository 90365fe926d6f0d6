/*
 * Server-side game tests for the mod's updated content. They check every loot table file of the
 * mod's namespace and the bag tables, which hand each focus projectile leaves from, equipment
 * attributes, repair tags and the aspect catalogue, structure registration, and head-curio sight
 * along with the armour toughness bonus under the branch-features config switch. Each test sets up
 * its own fake players, stacks or loot parameters and finishes the test itself once its assertions
 * pass. The last test changes the shared server config flag and puts the saved value back in a
 * finally block, so later tests see the original setting.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectDefinitions;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ModernizationServerTests {

    /**
     * Lists every loot table JSON in the mod's namespace, turns each file path into a table id and
     * checks that the server has that id loaded as something other than the empty table.
     */
    @GameTest(template = "wand_test_empty")
    public static void everyNativeLootTableLoads(GameTestHelper test) {
        MinecraftServer server = test.m_177100_().m_7654_();
        int checked = 0;
        for (ResourceLocation file : server.m_177941_().m_214159_("loot_tables", id ->
                id.m_135827_().equals("thaumcraft") && id.m_135815_().endsWith(".json")).keySet()) {
            String path = file.m_135815_();
            ResourceLocation table = ResourceLocation.parse("thaumcraft:" + path.substring("loot_tables/".length(),
                    path.length() - ".json".length()));
            test.m_246336_(server.m_278653_().m_278676_(table) != LootTable.f_79105_,
                    "Native loot table parsed and loaded: " + table);
            checked++;
        }
        // The lower bound of 70 catches a resource listing that finds little or nothing, which
        // would otherwise pass with zero checks.
        test.m_246336_(checked > 70, "Full native loot inventory was checked");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void focusProjectilesRespectCastingHand(GameTestHelper test) {
        // Covers both main-arm settings, four yaws and both hands, for 16 combinations per
        // projectile type.
        for (HumanoidArm right : HumanoidArm.values()) {
            // The fake player overrides only its main arm, so the arm on which a hand sits can be
            // chosen for each pass.
            FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "LaunchHand")) {
                @Override public HumanoidArm m_5737_() { return right; }
            };
            player.m_6034_(10, 80, 10);
            for (int yaw : new int[] {0, 90, 180, 270}) for (InteractionHand hand : InteractionHand.values()) {
                player.m_146922_(yaw);
                List<ThrowableProjectile> projectiles = List.of(
                        new EmberEntity(test.m_177100_(), player, 0, 1, 0, 20),
                        new ExplosiveOrbEntity(test.m_177100_(), player, 1, false),
                        new FrostShardEntity(test.m_177100_(), player, 1, 3, 0, false, false),
                        new ShockOrbEntity(test.m_177100_(), player, 4, 5),
                        new PrimalOrbEntity(test.m_177100_(), player, false),
                        new PechBlastEntity(test.m_177100_(), player, 0, 0, false));
                // The main hand sits on the main arm and the off hand on the opposite arm; for
                // example, a left-arm player using the off hand casts from the right.
                boolean rightHand = (hand == InteractionHand.MAIN_HAND ? right : right.m_20828_()) == HumanoidArm.RIGHT;
                int adjust = rightHand ? 1 : -1;
                for (ThrowableProjectile projectile : projectiles) {
                    // Velocity is recorded before the call, so the later check proves that
                    // fromHand moves only the position.
                    Vec3 delta = projectile.m_20184_();
                    FocusProjectiles.fromHand(projectile, player, hand);
                    double yawRadians = Math.toRadians(yaw);
                    // The expected offset is 0.16 blocks across from the player's position (10,
                    // 80, 10). For yaw 0 and the right hand, X is 10 - 1 x 0.16 = 9.84 and Z stays
                    // 10; for yaw 90, X stays 10 and Z is 9.84. Height is not checked.
                    double origin = 0.16 * adjust;
                    double expectedX = 10.0 - Math.cos(yawRadians) * origin;
                    double expectedZ = 10.0 - Math.sin(yawRadians) * origin;
                    // A tolerance of 1e-5 absorbs floating-point error from cos and sin.
                    test.m_246336_(Math.abs(projectile.m_20185_() - expectedX) < 1.0E-5
                            && Math.abs(projectile.m_20189_() - expectedZ) < 1.0E-5,
                            "All six projectile families launch from the selected arm");
                    test.m_246336_(delta.equals(projectile.m_20184_()), "Hand mirroring preserves spread and speed");
                }
            }
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void modernEquipmentAttributesAndRepairTags(GameTestHelper test) {
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        // Reads the attribute modifiers the goggles give in the head slot.
        var headAttributes = goggles.m_41638_(EquipmentSlot.HEAD);
        Collection<AttributeModifier> costs =
                headAttributes.get(TCAttributes.VIS_COST.get());
        // A negative modifier amount lowers vis cost, which is the benefit the goggles give.
        test.m_246336_(costs.stream().anyMatch(modifier -> modifier.m_22218_() < 0),
                "Goggles expose real beneficial cost attribute");
        // Armor discounts only apply when worn in the armor slot.
        test.m_246336_(goggles.m_41638_(EquipmentSlot.OFFHAND).get(TCAttributes.VIS_COST.get()).isEmpty(),
                "Held armor does not apply armor discount");

        ItemStack sword = new ItemStack(TCItems.tool(ThaumiumToolType.SWORD));
        // Repair eligibility comes from item tag membership, not from a check on the item class.
        test.m_246336_(sword.m_204117_(LegacyRepairEnchantment.REPAIRABLE), "Repair eligibility is tagged");
        // Use animation NONE and a use duration of 0 mean a right click does not start blocking.
        test.m_246336_(sword.m_41780_() == UseAnim.NONE && sword.m_41779_() == 0, "Ordinary swords no longer block");
        // Comparing counts means every definition in the bundled JSON set must appear in the
        // runtime catalogue.
        test.m_246336_(TCAspects.catalog().all().size() == AspectDefinitions.bundled().all().size(),
                "Every JSON aspect is registered");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void nativeBagTablesAndStructureRegistry(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Loot origin is the centre of relative block (3,3,3) in the test structure.
        Vec3 origin = test.m_177449_(new BlockPos(3, 3, 3)).m_252807_();
        LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, origin)
                .m_287235_(LootContextParamSets.f_81411_);
        for (LootBagItem.Kind kind : LootBagItem.Kind.values()) {
            var table = level.m_7654_().m_278653_().m_278676_(ResourceLocation.parse("thaumcraft:bags/" + kind.path));
            test.m_246336_(table != LootTable.f_79105_, "Bag has registered loot table");
            // Rolls each bag table with seeds 1 to 16, so the draw count is tested over sixteen
            // fixed random streams, and each roll must give 8 to 12 stacks inclusive.
            for (int seed = 0; seed < 16; seed++) {
                var rolled = table.m_287214_(params, seed + 1);
                test.m_246336_(rolled.size() >= 8 && rolled.size() <= 12, "Native bag returns eight to twelve draws");
            }
        }
        // Looks up the structure registry in the level's registry access, so it holds entries from
        // data packs.
        Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
        // Each of the four ids must be registered, which is what a locate lookup by id needs.
        for (String name : List.of("sinister_dungeon", "hilltop_stones", "obsidian_totem", "eldritch_obelisk")) {
            test.m_246336_(structures.m_7804_(ResourceLocation.parse("thaumcraft:" + name)), "Structure is available to locate: " + name);
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void headCurioAndBranchArmorAttributes(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "HeadCurio"));
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).resolve()
                .orElseThrow();
        // Resets the Curios inventory before use so slots from defaults or earlier state are set
        // up fresh.
        inventory.reset();
        // The head slot comes from a validation data pack; without it the test stops with the
        // given error.
        ICurioStacksHandler head = inventory.getStacksHandler("head")
                .orElseThrow(() -> new AssertionError("Install validation head-slot datapack"));
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        head.getStacks().setStackInSlot(0, goggles);
        player.m_9240_();
        // Goggles in the working head slot must give both kinds of sight, nodes (true) and
        // information (false).
        test.m_246336_(RevealingGear.visible(player, true) && RevealingGear.visible(player, false),
                "Functional head slot reveals nodes and information");
        // A vis cost of exactly 1 means no modifier applies, because only the armour head slot
        // gives the discount.
        test.m_246336_(player.m_21133_(TCAttributes.VIS_COST.get()) == 1,
                "Head curio gives no vis discount");

        // Cosmetic Curios are ordinary containers but do not enter getStacks() and therefore cannot grant sight.
        head.getStacks().setStackInSlot(0, ItemStack.f_41583_);
        // With the working slot emptied, goggles only in the cosmetic slot must not give sight.
        head.getCosmeticStacks().setStackInSlot(0, goggles);
        player.m_9240_();
        test.m_246336_(!RevealingGear.visible(player, true), "Cosmetic slot does not grant functional sight");

        // The switch is shared server config, so its value is saved here and restored in finally
        // even if an assertion throws.
        boolean originalBranchState = TCConfig.SERVER.branchFeatures.get();
        try {
            for (Item item : ForgeRegistries.ITEMS) {
                // Expected toughness bonus with branch features on: fortress armour 3, void armour
                // and void robes 2, cultist leader pieces 1; every other item gets 0 and is
                // skipped.
                double bonus = item instanceof FortressArmorItem ? 3
                        : item instanceof VoidArmorItem || item instanceof VoidRobeArmorItem ? 2
                        : (item instanceof vellenix.content.CultistArmorItem cultist
                        && cultist.definition().style == vellenix.content.CultistEquipment.Style.LEADER ? 1 : 0);
                if (bonus == 0) continue;
                ItemStack stack = new ItemStack(item);
                // The item's own armour slot is read so the modifiers come from the slot where the
                // piece is worn.
                EquipmentSlot slot = ((ArmorItem) item).m_40402_();
                TCConfig.SERVER.branchFeatures.set(false);
                // Adds up all toughness modifiers with the switch off; the same sum with it on
                // must be larger by exactly the bonus.
                double anchor = stack.m_41638_(slot).get(Attributes.f_22285_).stream()
                        .mapToDouble(AttributeModifier::m_22218_).sum();
                TCConfig.SERVER.branchFeatures.set(true);
                double branch = stack.m_41638_(slot).get(Attributes.f_22285_).stream()
                        .mapToDouble(AttributeModifier::m_22218_).sum();
                test.m_246336_(Math.abs(branch - anchor - bonus) < 1.0E-6, "Branch toughness increment for " + item);
            }

            // Switching branch features off must also remove sight from goggles that are already equipped.
            head.getStacks().setStackInSlot(0, goggles);
            TCConfig.SERVER.branchFeatures.set(false);
            test.m_246336_(!RevealingGear.visible(player, true), "Global off switch disables already equipped curio sight");
        } finally {
            TCConfig.SERVER.branchFeatures.set(originalBranchState);
        }
        test.m_177412_();
    }
}
