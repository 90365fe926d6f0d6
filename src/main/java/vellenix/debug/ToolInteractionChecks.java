/*
 * Runs a one-shot regression of tool behaviour with a fake player at a fixed position, returning 1
 * on pass and 0 on failure or an unavailable position. It checks harvest and mining-speed values,
 * then applies tools to blocks through their use-on method and asserts the resulting block and
 * durability damage. The same sequence of axe and shovel checks runs both while standing and while
 * sneaking. require throws IllegalStateException, which run catches and reports; the finally block
 * always resets both positions and the inventory.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import vellenix.content.ThaumiumToolType;
import vellenix.content.VoidEquipment;

class ToolInteractionChecks {
    private ToolInteractionChecks() {}

    /**
     * The guard needs three level checks on pos and the block above, plus no Player within a box
     * grown by 16 around pos. Otherwise it reports and returns 0 without touching the world.
     */
    static int run(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        BlockPos pos = new BlockPos(8, 104, 8);
        if (!level.m_46805_(pos) || !level.m_46859_(pos)
                || !level.m_46859_(pos.m_7494_())
                || !level.m_45976_(Player.class, new AABB(pos).m_82400_(16.0)).isEmpty()) {
            source.m_81352_(Component.m_237113_("tools: isolated air fixture unavailable"));
            return 0;
        }
        // A new FakePlayer with a fixed profile is built per run; it is never added to the level's
        // player list.
        FakePlayer player = new FakePlayer(level, new GameProfile(
                UUID.fromString("06a20f02-c75d-4350-8dca-f585687db384"), "TC4ToolProbe"));
        player.m_150110_().f_35937_ = false;
        try {
            ItemStack pick = new ItemStack(vellenix.content.TCItems.tool(ThaumiumToolType.PICKAXE));
            require(pick.m_41735_(Blocks.f_50080_.m_49966_()), "Tier 3 failed obsidian harvest");
            require(!pick.m_41735_(Blocks.f_49999_.m_49966_()), "Pick accepted axe target");
            require(pick.m_41691_(Blocks.f_50069_.m_49966_()) == 7.0F, "Pick mining speed");
            ItemStack hoe = new ItemStack(vellenix.content.TCItems.tool(ThaumiumToolType.HOE));
            require(hoe.m_41691_(Blocks.f_50335_.m_49966_()) == 1.0F, "Modern hoe mining boost leaked");
            require(!hoe.m_41735_(Blocks.f_220855_.m_49966_()), "Modern hoe harvest leaked");

            // One hoe stack serves all four blocks, so damage accumulates. Each pass must add
            // exactly 1 and produce the same block.
            player.m_21008_(InteractionHand.MAIN_HAND, hoe);
            for (Block block : new Block[]{Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50546_,
                    Blocks.f_50599_}) {
                level.m_7731_(pos, block.m_49966_(), 3);
                int damage = hoe.m_41773_();
                require(use(player, pos, Direction.UP).m_19077_()
                                && level.m_8055_(pos).m_60713_(Blocks.f_50093_)
                                && hoe.m_41773_() == damage + 1,
                        "Old dirt variant till/debit: " + block);
            }
            level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
            // Captured before the underside attempt, so the obstructed check also proves the
            // underside attempt cost nothing.
            int damage = hoe.m_41773_();
            require(!use(player, pos, Direction.DOWN).m_19077_(), "Underside till accepted");
            level.m_7731_(pos.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
            require(!use(player, pos, Direction.UP).m_19077_()
                            && hoe.m_41773_() == damage,
                    "Obstructed till consumed durability");
            // Clears the obstruction so later checks start with free space above.
            level.m_7471_(pos.m_7494_(), false);

            // The same axe, shovel and elemental sequence runs twice, without and with sneaking.
            for (boolean sneaking : new boolean[]{false, true}) {
                player.m_20260_(sneaking);
                for (Item item : new Item[]{vellenix.content.TCItems.tool(ThaumiumToolType.AXE),
                        vellenix.content.TCItems.voidTool(VoidEquipment.Tool.AXE)}) {
                    // transforms uses a fresh stack each call, so damage 1 means exactly one debit
                    // per success.
                    transforms(player, pos, item, Blocks.f_49999_, Blocks.f_50010_);
                    transforms(player, pos, item, Blocks.f_152503_, Blocks.f_152504_);
                    transforms(player, pos, item, Blocks.f_152571_, Blocks.f_152504_);
                }
                for (Item item : new Item[]{vellenix.content.TCItems.tool(ThaumiumToolType.SHOVEL),
                        vellenix.content.TCItems.voidTool(VoidEquipment.Tool.SHOVEL),
                        vellenix.content.TCItems.PRIMAL_CRUSHER.get()}) {
                    for (Block block : new Block[]{Blocks.f_50440_, Blocks.f_50493_,
                            Blocks.f_50546_, Blocks.f_50599_, Blocks.f_50195_, Blocks.f_152549_}) {
                        transforms(player, pos, item, block, Blocks.f_152481_);
                    }
                    // This stack is reused for the campfire, underside and obstructed checks.
                    // Damage must stay at 1 after the first success, showing rejected uses do not
                    // debit.
                    ItemStack stack = new ItemStack(item);
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    level.m_7731_(pos, Blocks.f_50683_.m_49966_(), 3);
                    require(use(player, pos, Direction.UP).m_19077_()
                                    && !level.m_8055_(pos).m_61143_(CampfireBlock.f_51227_)
                                    && stack.m_41773_() == 1,
                            "Campfire douse/debit: " + item);
                    level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 3);
                    require(!use(player, pos, Direction.DOWN).m_19077_(),
                            "Underside flatten accepted: " + item);
                    level.m_7731_(pos.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
                    require(!use(player, pos, Direction.UP).m_19077_()
                                    && stack.m_41773_() == 1,
                            "Obstructed flatten/debit: " + item);
                    // Clears the obstruction again so the next item's transforms have space above.
                    level.m_7471_(pos.m_7494_(), false);
                }
                // For elemental tools, the use result is ignored. The tool must leave the block
                // state exactly as set and take no damage, and it must not report either Forge
                // tool action.
                for (Item item : new Item[]{vellenix.content.TCItems.ELEMENTAL_AXE.get(),
                        vellenix.content.TCItems.ELEMENTAL_SHOVEL.get()}) {
                    ItemStack stack = new ItemStack(item);
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    for (Block block : new Block[]{Blocks.f_49999_, Blocks.f_152503_,
                            Blocks.f_152571_, Blocks.f_50440_, Blocks.f_50683_}) {
                        level.m_7731_(pos, block.m_49966_(), 3);
                        use(player, pos, Direction.UP);
                        require(level.m_8055_(pos).equals(block.m_49966_())
                                        && stack.m_41773_() == 0,
                                "Custom tool performed vanilla action: " + item);
                    }
                    require(!stack.canPerformAction(net.minecraftforge.common.ToolActions.AXE_STRIP)
                                    && !stack.canPerformAction(net.minecraftforge.common.ToolActions.SHOVEL_FLATTEN),
                            "Custom tool advertises vanilla action: " + item);
                }
            }
            source.m_288197_(() -> Component.m_237113_("tools PASS: tier/mining/hoe regression; "
                    + "thaumium/void axe strip/scrape/wax; thaumium/void/crusher path/douse/debit/"
                    + "rejections; custom elemental exclusions; ordinary and Shift; no real player/client test"), false);
            return 1;
        } catch (RuntimeException failure) {
            vellenix.VelleNix.LOGGER.error("Tool interaction regression failed", failure);
            source.m_81352_(Component.m_237113_("tools FAILED: " + failure.getMessage()));
            return 0;
        } finally {
            // Runs on pass, failure and any uncaught exception, resetting both positions the same
            // way as the obstruction removals and emptying the fake player's inventory.
            level.m_7471_(pos.m_7494_(), false);
            level.m_7471_(pos, false);
            player.m_150109_().m_6211_();
        }
    }

    /**
     * Sets the before block, uses a fresh stack on its top face and requires success, the after
     * block and damage of exactly 1.
     */
    private static void transforms(FakePlayer player, BlockPos pos, Item item, Block before, Block after) {
        ItemStack stack = new ItemStack(item);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.m_9236_().m_7731_(pos, before.m_49966_(), 3);
        require(use(player, pos, Direction.UP).m_19077_()
                        && player.m_9236_().m_8055_(pos).m_60713_(after)
                        && stack.m_41773_() == 1,
                "Transform/debit: " + item + " / " + before);
    }

    /**
     * Always uses the main hand and calls the held item's use-on method directly, with a hit
     * result on the given face of pos.
     */
    private static InteractionResult use(FakePlayer player, BlockPos pos, Direction face) {
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
        return player.m_21205_().m_41720_().m_6225_(context);
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
