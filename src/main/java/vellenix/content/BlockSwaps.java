/*
 * Swaps blocks for a trade focus through a per-level work queue rather than all at once. enqueue
 * checks the target and the block, then records an Entry for the player's wand slot and plays a
 * wand sound. At the end of each server level tick, process takes entries in FIFO order until one
 * swap succeeds or 4096 entries have been taken. swap re-checks the player, wand, focus, block and
 * Forge events, charges the focus cost, places the target block and hands over the old block's
 * drops. It then queues matching, exposed neighbours with one less life, so a swap spreads across
 * a connected patch over several ticks.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.FocusEffectPacket;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class BlockSwaps {
    /**
     * Holds one queue per server level with pending work; the entry is removed once its queue runs
     * empty, and also when its level unloads.
     */
    private static final Map<ServerLevel, Queue> QUEUES = new WeakHashMap<>();

    private BlockSwaps() {
    }

    /** True if any loaded neighbour of pos is not a redstone conductor. */
    public static boolean exposed(Level level, BlockPos pos) {
        // All six faces are tested; an unloaded neighbour never makes the block count as exposed.
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.m_121945_(direction);
            if (level.m_46805_(next) && !level.m_8055_(next).m_60804_(level, next)) return true;
        }
        return false;
    }

    /** Queues a swap of the block at pos for the player's trade focus. */
    public static void enqueue(ServerPlayer player, InteractionHand hand, BlockPos pos, ItemStack target, int life) {
        ServerLevel level = player.m_284548_();
        // Unloaded positions and targets that are not block items are ignored silently, with no
        // sound.
        if (!level.m_46805_(pos) || !(target.m_41720_() instanceof BlockItem item)) return;
        BlockState state = level.m_8055_(pos);
        // A block already of the target's block type is not queued, since swapping it would change
        // nothing.
        if (!eligible(level, pos, state) || state.m_60713_(item.m_40614_())) return;
        // 40 is the offhand inventory slot
        int slot = hand == InteractionHand.OFF_HAND ? 40 : player.m_150109_().f_35977_;
        // Only a one-item sample is queued, so the duplicate check in Queue.add and the material
        // search compare item and tags, never count.
        ItemStack sample = target.m_41777_();
        sample.m_41764_(1);
        // The sound below plays even when Queue.add discards this entry as a duplicate or because
        // the queue is full.
        QUEUES.computeIfAbsent(level, ignored -> new Queue())
                .add(new Entry(player.m_20148_(), slot, pos.m_7949_(), state, sample, life));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                TCSounds.WAND.get(), SoundSource.PLAYERS, 0.25F, 1.0F);
    }

    /**
     * Rejects air, blocks with a block entity in their state or in the level, blocks with negative
     * destroy speed, and thaumcraft blocks whose path starts with "taint".
     */
    private static boolean eligible(Level level, BlockPos pos, BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return !state.m_60795_() && !state.m_155947_() && level.m_7702_(pos) == null
                && state.m_60800_(level, pos) >= 0F
                && !(id.m_135827_().equals("thaumcraft") && id.m_135815_().startsWith("taint"));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) QUEUES.remove(level);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per tick and only on the server side, after the level has ticked.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            // Each entry's player is looked up by UUID at processing time; a player who has left
            // gives null, which swap rejects.
            process(level, id -> level.m_7654_().m_6846_().m_11259_(id));
        }
    }

    /** Works through queued entries, stopping after the first successful swap or 4096 attempts. */
    static void process(ServerLevel level, Function<UUID, ServerPlayer> players) {
        Queue queue = QUEUES.get(level);
        if (queue == null) return;
        // The counter includes failed entries, and each one is dropped for good; for example, ten
        // entries that all fail are used up in a single tick, and then the queue is removed.
        for (int skipped = 0; skipped < 4096; skipped++) {
            Entry entry = queue.next();
            if (entry == null) {
                QUEUES.remove(level);
                return;
            }
            if (swap(level, queue, entry, players.apply(entry.player))) return;
        }
    }

    private static boolean swap(ServerLevel level, Queue queue, Entry entry, ServerPlayer player) {
        // The owner must still be online in this level, alive, not a spectator, and the position
        // must be loaded.
        if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_() || !level.m_46805_(entry.pos)) return false;
        ItemStack wandStack = player.m_150109_().m_8020_(entry.slot);
        // The wand must still be in the recorded slot with a trade focus attached, so moving or
        // swapping it voids the rest of that player's queued swaps.
        if (!(wandStack.m_41720_() instanceof CastingWandItem wand)) return false;
        ItemStack focusStack = WandFocusItem.attached(wandStack);
        if (!(focusStack.m_41720_() instanceof TradeFocusItem focus)) return false;
        BlockState state = level.m_8055_(entry.pos);
        // The block must still equal the exact state it had when queued and still be eligible, and
        // the player must be allowed to interact with and act on it.
        if (!state.equals(entry.source) || !eligible(level, entry.pos, state)
                || !level.m_7966_(player, entry.pos) || player.m_36187_(level, entry.pos, player.f_8941_.m_9290_())) return false;
        InteractionHand hand = entry.slot == 40 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // The synthetic hit sits at the block's centre on the up face; it is used for the Forge
        // right-click event and for the placement context.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(entry.pos), Direction.UP, entry.pos, false);
        if (ForgeHooks.onRightClickBlock(player, hand, entry.pos, hit).isCanceled()) return false;
        int materialSlot = -1;
        // Takes the first of the 36 main inventory slots that holds a non-empty stack of the
        // target item.
        for (int i = 0; i < 36; i++) if (player.m_150109_().m_8020_(i).m_150930_(entry.target.m_41720_())
                && !player.m_150109_().m_8020_(i).m_41619_()) { materialSlot = i; break; }
        // Creative players need no material, so materialSlot can stay -1; it is read only on the
        // non-creative path.
        if (materialSlot < 0 && !player.m_7500_()) return false;
        // This first cost call comes before any change to the world; the same costs are charged
        // again later with the last flag true, only for non-creative players and only after the
        // block is placed.
        if (!wand.consumeForPlayer(wandStack, player, focus.costs(focusStack), false, false, false)) return false;
        if (!(entry.target.m_41720_() instanceof BlockItem target)) return false;
        // The context's position is fixed to entry.pos and m_7058_ returns true, so the placement
        // state is worked out for the swapped position itself rather than the block above the up
        // face.
        BlockPlaceContext context = new BlockPlaceContext(player, hand, entry.target, hit) {
            @Override public BlockPos m_8083_() { return entry.pos; }
            @Override public boolean m_7058_() { return true; }
        };
        BlockState replacement = target.m_40614_().m_5573_(context);
        // Null states, states that carry a block entity, or a state equal to the current one end
        // the attempt before anything is changed.
        if (replacement == null || replacement.m_155947_() || replacement.equals(state)) return false;
        // Forge reports a cancelled break as a negative result.
        if (ForgeHooks.onBlockBreakEvent(level, player.f_8941_.m_9290_(), player, entry.pos) < 0) return false;
        int fortune = focus.upgradeLevel(focusStack, FocusUpgrade.TREASURE.id);
        boolean silk = focus.upgradeLevel(focusStack, FocusUpgrade.SILK_TOUCH.id) > 0;
        // Drops come from a fresh tool stack carrying the focus upgrades: the treasure level
        // becomes an enchantment of that level, and any silk touch level adds its enchantment at
        // level 1.
        ItemStack tool = new ItemStack(Items.f_42390_);
        if (fortune > 0) tool.m_41663_(Enchantments.f_44987_, fortune);
        if (silk) tool.m_41663_(Enchantments.f_44985_, 1);
        // Drops are computed from the old state before it is overwritten; creative players get
        // none.
        List<ItemStack> drops = player.m_7500_() ? List.of()
                : Block.m_49874_(state, level, entry.pos, null, player, tool);
        // If setting the block fails, no material or final cost is taken.
        if (!level.m_46597_(entry.pos, replacement)) return false;
        target.m_40614_().m_6402_(level, entry.pos, replacement, player, entry.target);
        if (!player.m_7500_()) {
            player.m_150109_().m_8020_(materialSlot).m_41774_(1);
            wand.consumeForPlayer(wandStack, player, focus.costs(focusStack), false, false, true);
            for (ItemStack drop : drops)
                if (!player.m_150109_().m_36054_(drop)) Block.m_49840_(level, entry.pos, drop);
            player.m_150109_().m_6596_();
        }
        level.m_46796_(2001, entry.pos, Block.m_49956_(state));
        FocusEffectPacket.blockSparkle(level, entry.pos, 0xC0C0FF);
        // While life is above zero, each of the 26 surrounding positions that still holds the
        // original source state and is exposed is queued with life minus one; an entry with life 2
        // can therefore reach blocks two steps from the first one, and life-0 entries swap without
        // spreading.
        if (entry.life > 0) for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            if (x != 0 || y != 0 || z != 0) {
                BlockPos next = entry.pos.m_7918_(x, y, z);
                if (level.m_46805_(next) && level.m_8055_(next).equals(entry.source) && exposed(level, next)) {
                    queue.add(new Entry(entry.player, entry.slot, next, entry.source, entry.target, entry.life - 1));
                }
            }
        }
        // A success ends this tick's processing, which limits the spread to one block per level
        // per tick.
        return true;
    }

    /**
     * Keeps a FIFO of keys plus the current entry for each key, so there is at most one live entry
     * per player and position.
     */
    private static class Queue {
        final ArrayDeque<Key> pending = new ArrayDeque<>();
        final Map<Key, Entry> scheduled = new HashMap<>();

        void add(Entry entry) {
            Key key = new Key(entry.player, entry.pos);
            Entry previous = scheduled.get(key);
            if (previous != null) {
                // For a duplicate key the newer entry replaces the old one only if slot, source
                // state and target match and its life is longer, for example life 3 over life 1;
                // it keeps the old queue position, and otherwise the newcomer is ignored.
                if (previous.slot == entry.slot && previous.source.equals(entry.source)
                        && ItemStack.m_150942_(previous.target, entry.target) && entry.life > previous.life) scheduled.put(key, entry);
                return;
            }
            // Once 16384 keys are pending, new keys are dropped without notice.
            if (pending.size() < 16384) {
                scheduled.put(key, entry);
                pending.add(key);
            }
        }

        Entry next() {
            Key key = pending.poll();
            // Returns null when the queue is empty; a key's entry is removed as it is taken, so
            // the same player and position can be queued again.
            return key == null ? null : scheduled.remove(key);
        }
    }

    private record Key(UUID player, BlockPos pos) {}
    private record Entry(UUID player, int slot, BlockPos pos, BlockState source, ItemStack target, int life) {}
}
