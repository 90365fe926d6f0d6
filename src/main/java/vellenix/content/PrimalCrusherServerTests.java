/*
 * Server game tests for the primal crusher, run under the "thaumcraft" namespace with template
 * names used unprefixed. They check loot conversion of older ores against Silk Touch and plain
 * tools, the eight-block area harvest into following item entities, and how the area plane treats
 * protection, unbreakable and ineffective blocks. They also cover durability and self-repair, the
 * tier and harvest rules, and the infusion recipe with its research gate. Each test builds a fake
 * player through `player()`, which looks straight down at the target so the crusher's ray records
 * the top face. Each test ends by calling `pass()`.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PrimalCrusherServerTests {
    @GameTest(template = "wand_test_empty")
    public static void primalCrusherLegacyMiningLoot(GameTestHelper test) {
        // Converts relative template coordinates to absolute ones, so every test works inside its
        // own structure.
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = player(test, pos);
        player.m_143403_(GameType.SURVIVAL);
        Block cinnabar = ForgeRegistries.BLOCKS.getValue(
                ResourceLocation.parse("thaumcraft:cinnabar_ore"));
        List<Block> ores = List.of(Blocks.f_49996_, Blocks.f_49995_, cinnabar);
        List<ClusterType> clusters = List.of(ClusterType.IRON, ClusterType.GOLD, ClusterType.CINNABAR);
        // The same checks run for the crusher and the elemental pickaxe, because the loot
        // conversion is expected for both tools.
        for (Item item : List.of(TCItems.PRIMAL_CRUSHER.get(), TCItems.ELEMENTAL_PICKAXE.get())) {
            ItemStack tool = new ItemStack(item);
            // Level 20 of enchantment f_44987_ is applied before each ore is mined; every ore must
            // then drop one stack of its matching cluster.
            tool.m_41663_(Enchantments.f_44987_, 20);
            for (int index = 0; index < ores.size(); index++) {
                BlockState state = ores.get(index).m_49966_();
                // The entity argument is null and the fake player is passed as the breaker, so
                // only the tool and its enchantments decide the loot.
                List<ItemStack> drops = Block.m_49874_(state, level, pos, null, player, tool);
                test.m_246336_(drops.size() == 1
                                && drops.get(0).m_150930_(TCItems.cluster(clusters.get(index)))
                                && drops.get(0).m_41613_() >= 1,
                        "Both TC tools convert old ore through registered global loot modifier: "
                                + state);
            }
            // The Silk Touch enchantment is added to the already enchanted stack; the message
            // expects the intact ore back instead of a cluster.
            tool.m_41663_(Enchantments.f_44985_, 1);
            List<ItemStack> silk = Block.m_49874_(Blocks.f_49996_.m_49966_(), level, pos, null,
                    player, tool);
            test.m_246336_(silk.size() == 1 && silk.get(0).m_150930_(Items.f_41834_),
                    "Silk Touch preserves the intact ore");
            // A new, unenchanted stack so the sampling loop sees the plain outcomes.
            ItemStack fresh = new ItemStack(item);
            boolean ore = false;
            boolean cluster = false;
            // Each of the 128 draws must give exactly one item, either raw iron or an iron
            // cluster; the two flags record whether each outcome appeared at least once.
            for (int sample = 0; sample < 128; sample++) {
                List<ItemStack> drops = Block.m_49874_(Blocks.f_49996_.m_49966_(), level, pos,
                        null, player, fresh);
                test.m_246336_(drops.size() == 1 && drops.get(0).m_41613_() == 1,
                        "Old iron ore produces exactly one result");
                ore |= drops.get(0).m_150930_(Items.f_151050_);
                cluster |= drops.get(0).m_150930_(TCItems.cluster(ClusterType.IRON));
                test.m_246336_(drops.get(0).m_150930_(Items.f_151050_)
                                || drops.get(0).m_150930_(TCItems.cluster(ClusterType.IRON)),
                        "Unconverted ore yields raw iron");
            }
            test.m_246336_(ore && cluster,
                    "Ordinary fortune-zero mining reaches both legacy outcomes");
        }
        // Control case: a vanilla tool on the same old ore must still give raw iron.
        List<ItemStack> ordinary = Block.m_49874_(Blocks.f_49996_.m_49966_(), level, pos, null,
                player, new ItemStack(Items.f_42390_));
        test.m_246336_(ordinary.size() == 1 && ordinary.get(0).m_150930_(Items.f_151050_),
                "Ordinary Minecraft tools retain modern drops");
        // Uses the crusher held in the main hand on the newer ore block f_152468_; raw iron shows
        // that conversion does not reach it.
        List<ItemStack> modern = Block.m_49874_(Blocks.f_152468_.m_49966_(), level, pos, null,
                player, player.m_21205_());
        test.m_246336_(modern.size() == 1 && modern.get(0).m_150930_(Items.f_151050_),
                "New-version ore is not silently added to old-content conversion");
        pass(test, "legacy-native-clusters-registered-loot-silk-modern-boundaries");
    }

    @GameTest(template = "wand_test_empty")
    public static void primalCrusherNativeClusterAreaHarvest(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = player(test, pos);
        player.m_143403_(GameType.SURVIVAL);
        // LinkedHashMap keeps every original state so the finally block can restore the template
        // even when an assertion throws.
        LinkedHashMap<BlockPos, BlockState> previous = new LinkedHashMap<>();
        // Face UP with yaw 0 gives the same nine positions that m_6813_ later derives from the ray
        // hit, centre included, all filled with old iron ore.
        for (BlockPos target : ElementalShovelLayout.plane(pos, Direction.UP, 0, 0)) {
            previous.put(target, level.m_8055_(target));
            level.m_7731_(target, Blocks.f_49996_.m_49966_(), 3);
        }
        try {
            ItemStack tool = player.m_21205_();
            tool.m_41663_(Enchantments.f_44987_, 20);
            // Must run while the centre is still solid, so the ray hits its top face and the
            // crusher records UP.
            TCItems.PRIMAL_CRUSHER.get()
                    .onBlockStartBreak(tool, pos, player);
            // The centre is cleared first, as the break itself would, so the area call only
            // harvests the eight neighbours.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            TCItems.PRIMAL_CRUSHER.get().m_6813_(tool, level,
                    Blocks.f_49996_.m_49966_(), pos, player);
            // Only following item entities within 4 blocks are counted; ordinary item entities
            // appear only in the failure message.
            List<FollowingItemEntity> following = level.m_45976_(FollowingItemEntity.class,
                    new AABB(pos).m_82400_(4));
            // Expects exactly 8 drops, each an iron cluster stack of 1 to 21. The failure text
            // also lists unbroken neighbours and any ordinary item entities to show where items
            // went.
            test.m_246336_(following.size() == 8 && following.stream().allMatch(
                            drop -> drop.m_32055_().m_150930_(TCItems.cluster(ClusterType.IRON))
                                    && drop.m_32055_().m_41613_() >= 1
                                    && drop.m_32055_().m_41613_() <= 21),
                    "Actual eight-neighbor harvest carries converted clusters into following items: "
                            + "following=" + following.stream().map(e -> e.m_32055_().toString())
                            .toList() + ", remaining=" + previous.keySet().stream()
                            .filter(p -> !p.equals(pos) && !level.m_46859_(p))
                            .map(p -> p + "=" + level.m_8055_(p)).toList() + ", ordinary="
                            + level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(4))
                            .stream().map(e -> e.m_6095_() + ":" + e.m_32055_()).toList());
            // Removes the drops so they cannot affect later checks or tests.
            following.forEach(Entity::m_146870_);
        } finally {
            previous.forEach((target, state) -> level.m_7731_(target, state, 3));
        }
        pass(test, "native-cluster-area-harvest");
    }

    private static FakePlayer player(GameTestHelper test, BlockPos pos) {
        // A random UUID gives each call a distinct profile.
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "CrusherTest"));
        // Placed three blocks above the block centre with pitch 90, so the 10-block ray goes
        // straight down and hits the top face of pos.
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 3, pos.m_123343_() + 0.5);
        player.m_146926_(90);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.PRIMAL_CRUSHER.get()));
        return player;
    }

    @GameTest(template = "wand_test_empty")
    public static void primalCrusherPlaneProtectionAndDurability(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Centre y is 4 so the plane sits one block higher than in the other tests.
        BlockPos center = test.m_177449_(new BlockPos(3, 4, 3));
        FakePlayer player = player(test, center);
        ItemStack tool = player.m_21205_();
        PrimalCrusherItem crusher = TCItems.PRIMAL_CRUSHER.get();
        for (BlockPos pos : ElementalShovelLayout.plane(center, Direction.UP, 0, 0)) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
        // East of centre gets f_50752_ and west gets f_49999_; the assertions expect them to stay
        // as the unbreakable and the ineffective blocks.
        level.m_7731_(center.m_122029_(), Blocks.f_50752_.m_49966_(), 3);
        level.m_7731_(center.m_122024_(), Blocks.f_49999_.m_49966_(), 3);
        crusher.onBlockStartBreak(tool, center, player);
        level.m_7731_(center, Blocks.f_50016_.m_49966_(), 3);
        BlockPos protectedPos = center.m_122012_();
        // Cancels the break event only for protectedPos in this level, so only that block's
        // harvest is refused.
        Consumer<BlockEvent.BreakEvent> reject = event -> {
            if (event.getLevel() == level && event.getPos().equals(protectedPos)) {
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.addListener(reject);
        try {
            crusher.m_6813_(tool, level, Blocks.f_50069_.m_49966_(), center, player);
        } finally {
            // Unregistering in finally keeps the listener from cancelling breaks in later tests
            // even if the call throws.
            MinecraftForge.EVENT_BUS.unregister(reject);
        }
        test.m_246336_(level.m_8055_(center.m_122029_()).m_60713_(Blocks.f_50752_)
                        && level.m_8055_(center.m_122024_()).m_60713_(Blocks.f_49999_)
                        && level.m_8055_(protectedPos).m_60713_(Blocks.f_50069_),
                "Unbreakable, ineffective and protected blocks remain intact");
        // Eight neighbours minus the two skipped blocks gives 6 points of damage; the protected
        // block is charged before its harvest is refused.
        test.m_246336_(tool.m_41773_() == 6,
                "Eligible neighbors cost durability before protected harvest rejection; center has no extra cost");
        List<FollowingItemEntity> drops = level.m_45976_(FollowingItemEntity.class,
                new AABB(center).m_82400_(4));
        // Six charged targets minus the refused one leaves five stone items, all of which must
        // have a following target.
        test.m_246336_(drops.stream().mapToInt(item -> item.m_32055_().m_41613_()).sum() == 5
                        && drops.stream().allMatch(FollowingItemEntity::hasFollowingTarget),
                "Five successful stone drops follow player without duplication");
        drops.forEach(Entity::m_146870_);
        // With sneaking on, the same call takes the single-block path: damage goes from 6 to 7 and
        // protectedPos keeps its stone.
        player.m_20260_(true);
        crusher.m_6813_(tool, level, Blocks.f_50069_.m_49966_(), center, player);
        test.m_246336_(tool.m_41773_() == 7 && level.m_8055_(protectedPos).m_60713_(Blocks.f_50069_),
                "Sneaking uses one-block tool wear without area harvesting");
        // Starts from damage 20 with tick count 20; one inventory tick in slot 8, unselected, must
        // bring it to 19.
        tool.m_41721_(20);
        player.f_19797_ = 20;
        crusher.m_6883_(tool, level, player, 8, false);
        test.m_246336_(tool.m_41773_() == 19 && crusher.warp(tool, player) == 2,
                "Unselected inventory tool self-repairs and supplies two warp");
        pass(test, "plane-protection-durability-repair");
    }

    @GameTest(template = "wand_test_empty")
    public static void primalCrusherRecipeAndHarvestRules(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        PrimalCrusherItem crusher = TCItems.PRIMAL_CRUSHER.get();
        ItemStack tool = new ItemStack(crusher);
        // Checks the tier values through the stack: 500 from m_41776_ and the primal charm
        // accepted by m_6832_.
        test.m_246336_(tool.m_41776_() == 500
                        && crusher.m_6832_(tool, new ItemStack(TCItems.PRIMAL_CHARM.get())),
                "Durability and primal charm repair material match old tool");
        // Harvest rule: f_50080_ and f_50058_ allowed, f_49999_ and f_50092_ refused.
        test.m_246336_(crusher.m_8096_(Blocks.f_50080_.m_49966_())
                        && crusher.m_8096_(Blocks.f_50058_.m_49966_())
                        && !crusher.m_8096_(Blocks.f_49999_.m_49966_())
                        && !crusher.m_8096_(Blocks.f_50092_.m_49966_()),
                "Broad harvest rule excludes wood and plants but allows glass and obsidian");
        test.m_246336_(tool.m_41735_(Blocks.f_50080_.m_49966_())
                        && tool.m_41735_(Blocks.f_50058_.m_49966_())
                        && !tool.m_41735_(Blocks.f_49999_.m_49966_()),
                "Forge stack-aware harvest entry uses the same broad rule");
        // Speed 8 for f_50493_ and stone, but 1 for f_50058_, which m_8096_ nevertheless allows.
        test.m_246336_(crusher.m_8102_(tool, Blocks.f_50493_.m_49966_()) == 8
                        && crusher.m_8102_(tool, Blocks.f_50069_.m_49966_()) == 8
                        && crusher.m_8102_(tool, Blocks.f_50058_.m_49966_()) == 1,
                "Harvest eligibility and fast mining remain distinct");
        ArrayList<ItemStack> ingredients = new ArrayList<>();
        // Six ingredient ids, with the charm listed twice; each damageable one gets damage 40 to
        // check that worn tools are still accepted.
        for (String path : List.of("primal_charm", "void_pickaxe", "void_shovel", "primal_charm",
                "elemental_pickaxe", "elemental_shovel")) {
            ItemStack ingredient = new ItemStack(ForgeRegistries.ITEMS.getValue(
                    ResourceLocation.parse("thaumcraft:" + path)));
            if (ingredient.m_41763_()) {
                ingredient.m_41721_(40);
            }
            ingredients.add(ingredient);
        }
        ItemStack center = new ItemStack(TCItems.PRIMORDIAL_PEARL.get());
        // The predicate grants only the "PRIMALCRUSHER" key, standing in for the player's
        // research.
        InfusionRecipe.Input input = new InfusionRecipe.Input(center, ingredients,
                key -> key.equals("PRIMALCRUSHER"));
        // orElseThrow fails the test with an exception if no recipe matches this input.
        InfusionRecipe recipe = InfusionRecipe.find(level, input).orElseThrow();
        test.m_246336_(recipe.m_6423_().m_135815_().endsWith("primal_crusher")
                        && recipe.m_5874_(input, level.m_9598_()).m_150930_(crusher),
                "Worn component tools are accepted by the actual infusion recipe");
        // Same centre and ingredients, but with a predicate that grants nothing, so the match must
        // fail.
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, ingredients, key -> false), level),
                "Research is required");
        pass(test, "recipe-and-harvest-rules");
    }

    /**
     * Logs the test name, then calls m_177412_ on the helper; every test calls this as its last
     * step.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Primal crusher test passed: {}", name);
        test.m_177412_();
    }
}
