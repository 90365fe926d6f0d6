/*
 * Runs a debug check in two stages: a synchronous stage in verify, then a watch over 100 real
 * server ticks driven by the END-phase tick handler. verify walls in a fixed box of blocks and
 * generates a waterlogged aura node holding 37 aqua. It then tests bucket pickup and
 * re-waterlogging, puts water above the node and fills a hungry chest with 4 items. It also runs
 * label, shard-aspect, session, jar and packet checks. On success it stores a Pending record,
 * which the tick handler checks at tick 4 and tick 100. restore() ends a run by emptying the chest
 * and replaying the snapshots, and it runs on pass, on failure and at server shutdown. The static
 * pending field blocks overlapping runs, while lastData and lastSession carry across runs to spot
 * recipe reloads.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemBaseAspectSession;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.config.TCConfig;
import vellenix.content.AuraNodeBlock;
import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.AuraNodeGeneration;
import vellenix.content.AuraNodeType;
import vellenix.content.EssentiaJarBlockEntity;
import vellenix.content.GolemItemTransfer;
import vellenix.content.HungryChestBlockEntity;
import vellenix.content.JarLabelItem;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.network.InfusionRiskReply;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class WaterloggedNodeAndChestChecks {
    /**
     * Holds everything the tick stage needs; start is the server tick count when the synchronous
     * stage passed.
     */
    private record Pending(ServerLevel level, List<BlockSnapshot> backups, BlockPos node, BlockPos chest, int start) {
    }

    /**
     * Non-null while a run is being watched; while it is set, verify refuses to start another run.
     */
    private static Pending pending;
    /**
     * Latches true on any watched tick where the chest lid is above 0; verify resets it.
     */
    private static boolean sawChestOpen;
    /**
     * Stay set across runs and are cleared only on server stop, so the next run can compare its
     * recipe data and session against the last ones.
     */
    private static RecipeAspectData lastData;
    private static ItemBaseAspectSession lastSession;

    /**
     * Returns 1 when the synchronous checks pass and the watch is armed, 0 when a run is already
     * active or a check fails.
     */
    public static int verify(CommandSourceStack source) {
        if (pending != null) {
            source.m_81352_(Component.m_237113_("0919_1 check already running"));
            return 0;
        }
        var level = source.m_81372_();
        var node = new BlockPos(348, 202, 348);
        var chest = node.m_122030_(3);
        var positions = new ArrayList<BlockPos>();
        // The box spans x -2..5, y -1..2 and z -2..2 around the node, which is 8*4*5 = 160
        // positions, each snapshotted before any change.
        for (var pos : BlockPos.m_121940_(node.m_7918_(-2, -1, -2), node.m_7918_(5, 2, 2))) positions.add(pos.m_7949_());
        var backups = positions.stream().map(pos -> BlockSnapshot.create(level.m_46472_(), level, pos)).toList();
        // branchFeatures is forced on only for the synchronous stage; the finally block restores
        // the old value before the tick stage runs.
        var previousBranch = TCConfig.SERVER.branchFeatures.get();
        try {
            TCConfig.SERVER.branchFeatures.set(true);
            for (var pos : positions) {
                // Wall cells are the floor layer, the x ends and the z sides; the top layer, y+2,
                // has no wall and stays open, and every other cell is set to air.
                var wall = pos.m_123342_() == node.m_123342_() - 1 ||
                        pos.m_123341_() == node.m_123341_() - 2 || pos.m_123341_() == node.m_123341_() + 5 || Math.abs(pos.m_123343_() - node.m_123343_()) == 2;
                level.m_7731_(pos, wall ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
            }
            var water = new AspectAmounts().add(TCAspects.catalog().require("aqua"), 37);
            level.m_7731_(node, Blocks.f_49990_.m_49966_(), 3);
            require(AuraNodeGeneration.place(level, node, new AuraNodeGeneration.Result(water, AuraNodeType.NORMAL, null)), "Underwater generation rejected");
            var state = level.m_8055_(node);
            var entity = (AuraNodeBlockEntity) level.m_7702_(node);
            require(state.m_61143_(AuraNodeBlock.WATERLOGGED) && state.m_60819_().m_76170_(), "Missing contained water source");
            var bucket = TCArcane.AURA_NODE.get().m_142598_(level, node, state);
            // The same block entity must survive the pickup, which proves the node was not
            // destroyed or replaced.
            require(bucket.m_150930_(Items.f_42447_) && level.m_7702_(node) == entity && !level.m_8055_(node).m_61143_(AuraNodeBlock.WATERLOGGED), "Bucket destroyed or replaced node");
            require(TCArcane.AURA_NODE.get().m_7361_(level, node, level.m_8055_(node), Fluids.f_76193_.m_76068_(false)), "Cannot waterlog existing node");
            require(level.m_7702_(node) == entity && entity.aspects().amount(TCAspects.catalog().require("aqua")) == 37, "Waterlogging lost node NBT");
            // Empties the node again so the real water placed above it has to flow in during the
            // tick stage.
            TCArcane.AURA_NODE.get().m_142598_(level, node, level.m_8055_(node));
            level.m_7731_(node.m_7494_(), Blocks.f_49990_.m_49966_(), 3);
            level.m_7731_(chest, TCArcane.HUNGRY_CHEST.get().m_49966_(), 3);
            var hungry = (HungryChestBlockEntity) level.m_7702_(chest);
            // Inserts 4 items through the golem transfer path; an empty remainder and 4 items in
            // slot 0 mean the whole stack went in.
            var insertion = GolemItemTransfer.insert(new InvWrapper(hungry), new ItemStack(Items.f_42416_, 4), true);
            require(insertion.m_41619_() && hungry.m_8020_(0).m_41613_() == 4, "Automation insertion failed");
            labels(level);
            var balanced = ItemStackAspects.resolve(new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("thaumcraft:balanced_shard")))).orElseThrow();
            require(balanced.size() == 8, "Balanced shard still truncated: " + balanced.view());
            var firstSession = ItemAspects.baseSession();
            // Two calls in a row must return the identical session object.
            require(firstSession == ItemAspects.baseSession(), "Item queries rebuild their session");
            var data = RecipeAspects.data();
            // Only when the recipe data object changed since the last run must the session differ;
            // on the first run there is nothing to compare.
            if (lastData != null && lastData != data) require(firstSession != lastSession, "Reload retained stale calculation session");
            lastData = data;
            lastSession = firstSession;
            var pearl = new ItemStack(Items.f_42584_);
            var start = System.nanoTime();
            // Only timed and logged; no limit is enforced on the result.
            for (int index = 0; index < 1_000; index++) ItemStackAspects.resolve(pearl).orElseThrow();
            VelleNix.LOGGER.info("0919_1 aspect query sample: 1000 repeated pearl resolutions in {} ms", (System.nanoTime() - start) / 1_000_000.0);
            var jar = new EssentiaJarBlockEntity(BlockPos.f_121853_, TCArcane.ESSENTIA_JAR.get().m_49966_());
            require(jar.renderExtendedTube(), "Jar tube extension missing");
            var buffer = new FriendlyByteBuf(Unpooled.buffer());
            // The buffer is released even when decoding or the check throws.
            try {
                new InfusionRiskReply(node, null, true).encode(buffer);
                var reply = InfusionRiskReply.decode(buffer);
                require(reply.repeat() && reply.risk() == null, "Repeat hint packet lost");
            } finally {
                buffer.release();
            }
            sawChestOpen = false;
            // Set last, so a failure in any earlier step never leaves a half-built run for the
            // tick handler.
            pending = new Pending(level, backups, node, chest, level.m_7654_().m_129921_());
            source.m_288197_(() -> Component.m_237113_("0919_1 synchronous checks passed; observing real fluid and chest ticks for 100 ticks."), false);
            return 1;
        } catch (RuntimeException e) {
            // The chest is handled before the snapshots are replayed, the same order restore()
            // uses.
            if (level.m_7702_(chest) instanceof HungryChestBlockEntity entity) entity.m_6211_();
            backups.forEach(backup -> backup.restore(true, false));
            source.m_81352_(Component.m_237113_("0919_1 FAILED: " + e));
            VelleNix.LOGGER.error("0919_1 FAILED", e);
            return 0;
        } finally {
            TCConfig.SERVER.branchFeatures.set(previousBranch);
        }
    }

    /**
     * Checks label marking on a fake player holding 4 labels: in creative it tests a single mark,
     * a bulk mark, a changed slot and an unknown aspect; in survival it tests an undiscovered
     * aspect and a non-label item.
     */
    private static void labels(ServerLevel level) {
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "LabelAudit"));
        player.m_143403_(GameType.CREATIVE);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.JAR_LABEL.get(), 4));
        var slot = player.m_150109_().f_35977_;
        require(JarLabelItem.mark(player, InteractionHand.MAIN_HAND, slot, "aqua", false), "Single label rejected");
        require(player.m_21205_().m_41613_() == 3, "Single action changed whole stack");
        int marked = 0;
        int total = 0;
        for (var stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof JarLabelItem label) {
                total += stack.m_41613_();
                if (label.storedAspects(stack).contains(TCAspects.catalog().require("aqua"))) marked += stack.m_41613_();
            }
        }
        // Exactly one of the four labels carries aqua after the single mark; any other count means
        // labels were copied or lost.
        require(marked == 1 && total == 4, "Single marking duplicates or loses labels");
        require(JarLabelItem.mark(player, InteractionHand.MAIN_HAND, slot, "ignis", true) &&
                player.m_21205_().m_41613_() == 3, "Bulk labeling failed");
        // (slot + 1) % 9 always names a different hotbar slot; for example, slot 8 becomes 0.
        require(!JarLabelItem.mark(player, InteractionHand.MAIN_HAND, (slot + 1) % 9, "aer", true), "Changed selected slot accepted");
        require(!JarLabelItem.mark(player, InteractionHand.MAIN_HAND, slot, "missing:aspect", true), "Unknown aspect accepted");
        player.m_143403_(GameType.SURVIVAL);
        require(!JarLabelItem.mark(player, InteractionHand.MAIN_HAND, slot, "alienis", true), "Undiscovered aspect accepted");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        require(!JarLabelItem.mark(player, InteractionHand.MAIN_HAND, slot, "aqua", true), "Non-label item modified");
        player.m_146870_();
    }

    /**
     * Runs once per server tick in the END phase and does nothing while no run is pending.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pending == null) return;
        var check = pending;
        var elapsed = event.getServer().m_129921_() - check.start();
        try {
            if (check.level().m_7702_(check.chest()) instanceof HungryChestBlockEntity chest && chest.lid > 0) sawChestOpen = true;
            // The lid must have been seen open by tick 4, since one open tick at any point in
            // ticks 0–4 is enough; a failure here ends the run early through the catch.
            if (elapsed == 4) require(sawChestOpen, "Chest did not animate automation insertion");
            // From tick 100 on, the final checks run once, because restore() clears pending.
            if (elapsed < 100) return;
            require(check.level().m_7702_(check.node()) instanceof AuraNodeBlockEntity node && node.aspects().amount(TCAspects.catalog().require("aqua")) == 37, "Flowing water destroyed/cleared node");
            require(check.level().m_7702_(check.chest()) instanceof HungryChestBlockEntity chest && chest.lid == 0 && chest.m_8020_(0).m_41613_() == 4, "Chest did not close or lost items");
            VelleNix.LOGGER.info("0919_1 PASSED: 100 real server ticks; water flow/node persistence, bucket waterlogging, chest automation animation, label transactions/security, eight shard aspects, tube extension and repeat hint packet.");
            restore();
        } catch (RuntimeException e) {
            VelleNix.LOGGER.error("0919_1 FAILED", e);
            restore();
        }
    }

    /**
     * Clears pending before cleanup, so later ticks stop at the null check even if cleanup throws.
     */
    private static void restore() {
        var check = pending;
        pending = null;
        if (check != null) {
            if (check.level().m_7702_(check.chest()) instanceof HungryChestBlockEntity chest) chest.m_6211_();
            check.backups().forEach(backup -> backup.restore(true, false));
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        restore();
        lastData = null;
        lastSession = null;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
