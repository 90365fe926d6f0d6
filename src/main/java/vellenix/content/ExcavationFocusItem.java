/*
 * Mines the block a player looks at, gradually, while a wand carrying this focus is kept in use.
 * Each usingTick gates on a non-final consumeForPlayer call, traces a ray of up to 10 blocks, and
 * adds work to a per-player Progress until the work reaches the block's hardness. It then charges
 * the costs with the last flag set and calls excavate, which computes drops with a tool that
 * carries the focus's Silk Touch and Treasure levels, may pass them through SpecialMining, and
 * removes the block; each Enlarge level repeats this on one neighbour in the same state. release
 * drops the player's Progress and clears the crack display and the beam.
 */
package vellenix.content;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.client.ContinuousFocusBeam;

/** Excavation focus: mines the targeted block over time while the wand is in use. */
public class ExcavationFocusItem extends WandFocusItem {
    /**
     * Blocks in this tag gain 0.25 plus 0.25 per potency of work each tick, while other blocks
     * gain 0.05 plus 0.1 per potency.
     */
    public static final TagKey<Block> FAST_MATERIAL = BlockTags.create(ResourceLocation.parse("thaumcraft:excavation_fast_material"));
    /**
     * target is the locked block and stays null until the first tick on a block; work is compared
     * against hardness; nextSound is a wall-clock millisecond before which the rumble stays
     * silent.
     */
    private static class Progress { BlockPos target; float work = 0; long nextSound; }

    /**
     * Guava's weakKeys compares keys by identity, and an entry can vanish once its player object
     * is no longer referenced elsewhere.
     */
    private final Map<Player, Progress> progress = new MapMaker().weakKeys().makeMap();

    /**
     * Any upgrade level above zero counts as having the upgrade.
     */
    private boolean has(ItemStack focus, FocusUpgrade upgrade) { return upgradeLevel(focus, upgrade.id) > 0; }
    @Override public String sortingPrefix() { return "BE"; }
    @Override public int color(ItemStack focus) { return 0x64006; }
    @Override public Map<Aspect, Integer> costs(ItemStack focus) {
        AspectCatalog c = TCAspects.catalog();
        // Silk Touch wins when both upgrades are present, because it is tested first.
        if (has(focus, FocusUpgrade.SILK_TOUCH) || has(focus, FocusUpgrade.DOWSING)) {
            // The map is rebuilt on each call from the upgrade this focus carries, so a shared
            // item instance never charges one focus the other upgrade's costs.
            if (has(focus, FocusUpgrade.SILK_TOUCH)) {
                return Map.of(c.require("aer"), 1, c.require("ignis"), 1, c.require("aqua"), 1, c.require("terra"), 16, c.require("ordo"), 1, c.require("perditio"), 1);
            } else {
                return Map.of(c.require("ignis"), 2, c.require("ordo"), 2, c.require("terra"), 15);
            }
        }
        return Map.of(c.require("terra"), 15);
    }
    @Override public boolean costPerTick(ItemStack focus) { return true; }
    @Override public Animation animation(ItemStack focus) { return Animation.CHARGE; }

    /** Rank 1 offers Treasure, 2 and 4 Enlarge, 3 Treasure and Dowsing, 5 Treasure and Silk Touch. */
    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        // Every listed rank offers Frugal and Potency, and any rank outside 1 to 5 gets an empty
        // list.
        return switch (rank) {
            case 1 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.TREASURE);
            case 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.TREASURE, FocusUpgrade.DOWSING);
            case 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.TREASURE, FocusUpgrade.SILK_TOUCH);
            default -> List.of(); };
    }
    @Override public InteractionResultHolder<ItemStack> cast(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        // Calls m_6672_ on the hand and returns the stack unchanged, ignoring hit because
        // usingTick traces its own target on every tick; this is why the tests pass null.
        player.m_6672_(hand); return InteractionResultHolder.m_19096_(stack);
    }
    public static BlockHitResult target(Player player) {
        // The ray runs 10 blocks from m_146892_ along m_20154_, stops at block collision shapes
        // and ignores fluids.
        Vec3 from = player.m_146892_(); Vec3 to = from.m_82549_(player.m_20154_().m_82490_(10.0));
        return player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }
    @Override public void usingTick(ItemStack stack, Player player, int count) {
        CastingWandItem wand = (CastingWandItem) stack.m_41720_();
        // When this non-final check fails, m_5810_ is called and nothing else happens on this
        // tick.
        if (!wand.consumeForPlayer(stack, player, costs(stack), false, false, false)) { player.m_5810_(); return; }
        Level level = player.m_9236_(); BlockHitResult hit = target(player);
        // On a miss the beam ends at the 10-block point, and the 2.0 versus 0.0 argument also
        // depends on whether a block was hit.
        if (level.f_46443_) ContinuousFocusBeam.update(player, hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : player.m_146892_().m_82549_(player.m_20154_().m_82490_(10.0)), 2, 0xFF66, hit.m_6662_() == HitResult.Type.BLOCK ? 2.0F : 0.0F, false);
        Progress state = progress.computeIfAbsent(player, ignored -> new Progress());
        // A miss or a refusal from m_7966_ clears progress and zeroes nextSound, so the rumble
        // plays at once when a valid block is targeted again.
        if (hit.m_6662_() != HitResult.Type.BLOCK || !level.m_7966_(player, hit.m_82425_())) { reset(player, state); state.nextSound = 0L; return; }
        BlockPos pos = hit.m_82425_(); BlockState block = level.m_8055_(pos); long now = System.currentTimeMillis();
        // The rumble is limited to once per 1200 ms per player: if it plays at 5000 it can next
        // play after 6200.
        if (!level.f_46443_ && state.nextSound < now) { level.m_5594_(null, pos, TCSounds.RUMBLE.get(), SoundSource.PLAYERS, 0.3F, 1F); state.nextSound = now + 1200L; }
        float hardness = block.m_60800_(level, pos);
        // A negative value from m_60800_ ends the tick here and leaves any current progress
        // untouched.
        if (hardness < 0) return;
        // The first tick on a new block only locks it as the target.
        if (!pos.equals(state.target)) { reset(player, state); state.target = pos.m_7949_(); return; }
        float potency = wand.focusPotency(stack, player);
        // For example, potency 1 gives 0.5 per tick on a fast block and 0.15 on any other block,
        // and Blocks.f_50080_ then triples the result.
        float speed = block.m_204336_(FAST_MATERIAL) ? 0.25F + potency * 0.25F : 0.05F + potency * 0.1F;
        if (block.m_60713_(Blocks.f_50080_)) speed *= 3;
        // The crack stage scales work over hardness into 0 to 9; work 1.5 on hardness 3 gives 4.5,
        // which truncates to 4, and zero hardness jumps straight to 9.
        if (level.f_46443_ && state.work > 0 && !block.m_60795_()) level.m_6801_(player.m_19879_(), pos, hardness == 0 ? 9 : (int) (state.work / hardness * 9F));
        // Work is added only after this test, so a block needs enough adds to reach its hardness
        // and then one more tick to break: hardness 3 at speed 1 takes three adds, and the fourth
        // tick breaks it.
        if (state.work < hardness) { state.work += speed; return; }
        // Breaking needs a ServerPlayer and a successful final-flag charge; if that charge fails
        // on the server, work stays at hardness and the next tick retries.
        if (player instanceof ServerPlayer serverPlayer && wand.consumeForPlayer(stack, player, costs(stack), false, false, true)) {
            if (excavate(serverPlayer, stack, pos, block)) {
                // The Enlarge level sets how many extra blocks are tried, and an iteration whose
                // non-final check fails is skipped without ending the loop.
                for (int extra = 0; extra < wand.focusUpgrade(stack, FocusUpgrade.ENLARGE); extra++) {
                    if (!wand.consumeForPlayer(stack, player, costs(stack), false, false, false)) continue;
                    ArrayList<Direction> faces = new ArrayList<>(List.of(Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
                    // Fisher-Yates shuffle driven by the level's random source.
                    for (int i = faces.size() - 1; i > 0; i--) Collections.swap(faces, i, level.f_46441_.m_188503_(i + 1));
                    // Enlarge breaks one matching neighbour per level, picked in random order.
                    for (Direction face : faces) {
                        BlockPos neighbour = pos.m_121945_(face);
                        // A neighbour qualifies only if it is in the same state as the original
                        // block, and the final-flag charge runs only after it actually breaks.
                        if (level.m_46805_(neighbour) && level.m_8055_(neighbour).equals(block) && excavate(serverPlayer, stack, neighbour, block)) {
                            wand.consumeForPlayer(stack, player, costs(stack), false, false, true); break;
                        }
                    }
                }
            }
            // The reset runs whether or not excavate succeeded, so the next tick has to lock a
            // target again.
            reset(player, state);
        } else if (level.f_46443_) state.work = 0;
    }
    private boolean excavate(ServerPlayer player, ItemStack wand, BlockPos pos, BlockState expected) {
        ServerLevel level = player.m_284548_();
        // Returns false with nothing changed if the block differs from expected, if m_7966_
        // refuses, or if m_36187_ objects for the player's current game mode.
        if (!level.m_46805_(pos) || !level.m_8055_(pos).equals(expected) || !level.m_7966_(player, pos) || player.m_36187_(level, pos, player.f_8941_.m_9290_())) return false;
        // A negative result from the Forge break event cancels the excavation.
        if (ForgeHooks.onBlockBreakEvent(level, player.f_8941_.m_9290_(), player, pos) < 0) return false;
        ItemStack focus = attached(wand); int fortune = upgradeLevel(focus, FocusUpgrade.TREASURE.id); boolean silk = has(focus, FocusUpgrade.SILK_TOUCH);
        // Drops are computed as if mined with a fresh Items.f_42390_ stack; Silk Touch adds
        // Enchantments.f_44985_ at level 1, and the Treasure level becomes Enchantments.f_44987_.
        ItemStack tool = new ItemStack(Items.f_42390_);
        if (silk) tool.m_41663_(Enchantments.f_44985_, 1);
        if (fortune > 0) tool.m_41663_(Enchantments.f_44987_, fortune);
        List<ItemStack> drops = Block.m_49874_(expected, level, pos, level.m_7702_(pos), player, tool);
        // Dowsing acts only when Silk Touch is absent.
        boolean dowsing = !silk && has(focus, FocusUpgrade.DOWSING);
        for (ItemStack drop : drops) {
            ItemStack result = dowsing ? SpecialMining.apply(drop, fortune, level.f_46441_) : drop;
            // The sound plays only when SpecialMining changed the item type of a drop.
            if (result.m_41720_() != drop.m_41720_()) level.m_5594_(null, pos, SoundEvents.f_11871_, SoundSource.BLOCKS, 0.2F, 0.7F + level.f_46441_.m_188501_() * 0.2F);
            Block.m_49840_(level, pos, result);
        }
        // Experience drops only without Silk Touch, with the Treasure level passed as the fortune
        // argument.
        if (!silk) expected.m_60734_().m_49805_(level, pos, expected.getExpDrop(level, level.f_46441_, pos, fortune, 0));
        // After the removal, event 2001 is sent with the state id of the expected block.
        level.m_7471_(pos, false); level.m_46796_(2001, pos, Block.m_49956_(expected)); return true;
    }
    /**
     * The crack display is cleared with -1 only on the f_46443_ side and only if a target was
     * locked; target and work are reset in every case.
     */
    private void reset(Player player, Progress state) { if (state.target != null && player.m_9236_().f_46443_) player.m_9236_().m_6801_(player.m_19879_(), state.target, -1); state.target = null; state.work = 0; }
    /**
     * release drops the player's entry from the map, so the next cast starts with no target
     * locked.
     */
    @Override public void release(ItemStack wand, Level level, Player player, int count) { Progress state = progress.remove(player); if (state != null) reset(player, state); if (level.f_46443_) ContinuousFocusBeam.release(player); }
}
