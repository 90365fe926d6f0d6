package vellenix.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

/**
 * Seals an aura node into a jar. The node must sit in the middle layer of a 3x3x4 glass box
 * whose top layer is wooden slabs; origin is the box corner on the node's layer.
 */
public class NodeJarCapture {
    /**
     * Utility holder; not instantiated.
     */
    private NodeJarCapture() {
    }

    /** Wand use on a node inside the box: needs NODEJAR research and 75 of each primal. */
    public static InteractionResult form(ItemStack wand, UseOnContext context) {
        // Returns PASS rather than FAIL whenever the click is not a sealing attempt, so other
        // handlers can still act on it.
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        if (!level.m_8055_(clicked).m_60713_(TCArcane.AURA_NODE.get())
                || !(level.m_7702_(clicked) instanceof AuraNodeBlockEntity node)
                || !(context.m_43723_() instanceof ServerPlayer player))
            return InteractionResult.PASS;
        // The clicked node is the box's (1, 0, 1) cell, so the corner lies one step back on x and
        // z in the same layer.
        BlockPos origin = clicked.m_7918_(-1, 0, -1);
        if (!matches(level, origin))
            return InteractionResult.PASS;
        // A player with no stored knowledge counts as lacking the research.
        if (!KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_())
                .map(k -> k.researchMarkers().contains("NODEJAR")).orElse(false))
            return InteractionResult.PASS;
        // Permission is checked on every cell of the 3x3x4 box, from one layer below the node up
        // to the slab layer, before anything is paid or changed.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(0, -1, 0), origin.m_7918_(2, 2, 2)))
            if (!level.m_7966_(player, pos) || !player.m_36204_(pos, context.m_43719_(), wand))
                return InteractionResult.FAIL;
        LinkedHashMap<Aspect, Integer> costs = new LinkedHashMap<>();
        for (Aspect primal : TCAspects.catalog().primals())
            costs.put(primal, 75);
        CastingWandItem casting = (CastingWandItem) wand.m_41720_();
        // The last flag is false here; convert passes the same costs again with it true, as its
        // final step, after every block is written.
        if (!casting.consumeForPlayer(wand, player, costs, true, true, false))
            return InteractionResult.PASS;
        // Sealing may cost the node one step of quality.
        AuraNodeModifier modifier = level.f_46441_.m_188503_(3) == 0
                ? NodeJarData.degraded(node.permanentModifier()) : node.permanentModifier();
        // Built before any block changes, because convert replaces the node entity these values
        // are read from.
        NodeJarData captured = new NodeJarData(node.portableCharge(), node.permanentType(), modifier, node.nodeId());
        // Writes use flag 3; convert's rollback uses flag 2 instead.
        if (!convert(level, origin, captured,
                () -> casting.consumeForPlayer(wand, player, costs, true, true, true),
                (pos, state) -> level.m_7731_(pos, state, 3)))
            return InteractionResult.FAIL;
        level.m_5594_(null, clicked, TCSounds.WAND.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        return InteractionResult.SUCCESS;
    }

    /**
     * Clears the 35 shell blocks, then turns the node into a jar holding captured; pay runs last.
     * Any failed write, failed payment or exception restores every block in reverse order and
     * the node's complete saved data.
     */
    static boolean convert(Level level, BlockPos origin, NodeJarData captured, BooleanSupplier pay,
                           BiPredicate<BlockPos, BlockState> write) {
        // Checked again because convert casts the centre entity to a node without testing it.
        if (!matches(level, origin))
            return false;
        BlockPos center = origin.m_7918_(1, 0, 1);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(center);
        // Taken before anything changes, so a rollback can rebuild the node exactly.
        CompoundTag nodeData = node.m_187482_();
        LinkedHashMap<BlockPos, BlockState> before = new LinkedHashMap<>();
        for (BlockPos pos : box(origin))
            if (!pos.equals(center)) before.put(pos, level.m_8055_(pos));
        // The centre is inserted last: it becomes the jar only after the 35 shell blocks are
        // cleared, and it is the first block restored.
        before.put(center, level.m_8055_(center));
        boolean committed = false;
        try {
            for (BlockPos pos : before.keySet()) {
                BlockState state = pos.equals(center) ? TCArcane.NODE_JAR.get().m_49966_() : Blocks.f_50016_.m_49966_();
                // Block states are shared instances, so a reference comparison shows whether the
                // write really took effect, even when write reported success.
                if (!write.test(pos, state) || level.m_8055_(pos) != state)
                    return false;
            }
            if (!(level.m_7702_(center) instanceof NodeJarBlockEntity jar))
                return false;
            jar.configure(captured);
            if (!pay.getAsBoolean())
                return false;
            committed = true;
        } finally {
            if (!committed) {
                var positions = new ArrayList<>(before.keySet());
                // Reverse order restores the node first, then the shell from the bottom layer up
                // to the slabs.
                for (int i = positions.size() - 1; i >= 0; --i) {
                    var pos = positions.get(i);
                    var state = before.get(pos);
                    // Positions that already hold their old state are left untouched.
                    if (level.m_8055_(pos) != state)
                        level.m_7731_(pos, state, 2);
                    if (level.m_8055_(pos) != state)
                        throw new IllegalStateException("Cannot restore node jar structure at " + pos);
                }
                // A replaced node comes back as a fresh entity, which takes the saved data whole.
                if (level.m_7702_(center) != node && level.m_7702_(center) instanceof AuraNodeBlockEntity restored)
                    restored.m_142466_(nodeData);
            }
        }
        return true;
    }

    /** Wooden slabs on top, glass in the three layers below, an aura node in the middle. */
    static boolean matches(Level level, BlockPos origin) {
        BlockPos center = origin.m_7918_(1, 0, 1);
        for (BlockPos pos : box(origin)) {
            // Fails for a position outside the world's height range or in a chunk that is not
            // loaded.
            if (level.m_151570_(pos) || !level.m_46805_(pos))
                return false;
            BlockState state = level.m_8055_(pos);
            if (pos.equals(center)) {
                if (!state.m_60713_(TCArcane.AURA_NODE.get()) || !(level.m_7702_(pos) instanceof AuraNodeBlockEntity))
                    return false;
            } else if (!(pos.m_123342_() == origin.m_123342_() + 2 ? state.m_204336_(BlockTags.f_13097_) : state.m_60713_(Blocks.f_50058_)))
                return false;
        }
        return true;
    }

    // Top layer first, then downwards.
    private static List<BlockPos> box(BlockPos origin) {
        List<BlockPos> positions = new ArrayList<>();
        // y runs 2, 1, 0, -1: four layers of nine cells, 36 positions including the centre.
        for (int y = 2; y >= -1; --y)
            for (int x = 0; x < 3; ++x)
                for (int z = 0; z < 3; ++z)
                    positions.add(origin.m_7918_(x, y, z));
        return positions;
    }
}
