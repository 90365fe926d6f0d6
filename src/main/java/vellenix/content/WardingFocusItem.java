package vellenix.content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * Wards blocks for the caster, paying for each block separately; casting on one's own ward
 * lifts it (and the connected wards of the selection) for free. Other players' wards are left
 * alone.
 */
public class WardingFocusItem extends ArchitectFocusItem {
    /** Per level and position, the wall-clock time before which another cast there is ignored. */
    private final Map<ServerLevel, Map<BlockPos, Long>> delays = new WeakHashMap<>();

    /**
     * The sorting prefix, ornament texture, white color and volume flag are fixed for every focus
     * stack.
     */
    @Override public String sortingPrefix() { return "BW"; }
    @Override public String ornamentTexture() { return "focus_warding_orn"; }
    @Override public int color(ItemStack focus) { return 0xFFFFFF; }
    @Override public boolean volume() { return true; }

    /** 3, plus one per enlargement. */
    @Override public int maximumArea(ItemStack focus) {
        // For example, two enlargements select up to 5. Enlargement can only be applied once the
        // architect upgrade is present.
        return 3 + upgradeLevel(focus, FocusUpgrade.ENLARGE.id);
    }

    /** Per protected block; restoring costs nothing. */
    @Override
    public Map<Aspect, Integer> costs(ItemStack focus) {
        var catalog = TCAspects.catalog();
        return Map.of(catalog.require("terra"), 25, catalog.require("ordo"), 25, catalog.require("aqua"), 10);
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        return switch (rank) {
            // Rank 3 is the only rank that offers the architect upgrade. Ranks outside 1 to 5
            // offer nothing.
            case 1, 2, 4, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE, FocusUpgrade.ARCHITECT);
            default -> List.of();
        };
    }

    /** Enlarging only makes sense once the focus selects areas. */
    @Override
    public boolean canApplyUpgrade(ItemStack focus, Player wizard, FocusUpgrade upgrade, int rank) {
        // Every other upgrade is always allowed.
        return upgrade != FocusUpgrade.ENLARGE || upgradeLevel(focus, FocusUpgrade.ARCHITECT.id) > 0;
    }

    /** A selection started on one's own ward gathers one's wards, otherwise wardable blocks. */
    @Override
    protected boolean eligible(Level level, BlockPos origin, BlockPos pos, Player player) {
        // The origin block decides the mode for the whole selection, so warding and lifting never
        // mix in one cast.
        if (level.m_7702_(origin) instanceof WardedBlockEntity)
            return level.m_7702_(pos) instanceof WardedBlockEntity ward && ward.ownedBy(player);
        BlockState state = level.m_8055_(pos);
        // Positions that already hold a block entity are refused, so an existing ward is never
        // wrapped in a second one.
        return !state.m_60795_() && !state.m_155947_() && level.m_7702_(pos) == null
                && state.m_60804_(level, pos) && level.m_7966_(player, pos);
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player wizard, InteractionHand hand,
                                                   BlockHitResult at) {
        // Client-side calls and casts that hit no block return the wand without doing anything.
        if (!(wizard instanceof ServerPlayer player) || at.m_6662_() != HitResult.Type.BLOCK)
            return InteractionResultHolder.m_19098_(wand);
        CastingWandItem casting = (CastingWandItem) wand.m_41720_();
        BlockPos target = at.m_82425_().m_7949_();
        // The WeakHashMap lets a level's delay map be dropped once nothing else references that
        // level.
        Map<BlockPos, Long> waiting = delays.computeIfAbsent(player.m_284548_(), key -> new HashMap<>());
        long now = System.currentTimeMillis();
        // Expired entries are pruned on every cast, so the map only holds pending positions.
        waiting.values().removeIf(until -> until <= now);
        // A second cast on the same block within 500 ms is ignored. The stamp is set even if that
        // cast ends up warding nothing.
        if (waiting.containsKey(target)) return InteractionResultHolder.m_19098_(wand);
        waiting.put(target, now + 500L);
        // A non-architect cast on a block that isn't eligible yields an empty list. Lifting then
        // restores nothing, and warding charges nothing.
        List<BlockPos> positions = architect(wand) ? blocks(wand, level, target, at.m_82434_(), player)
                : eligible(level, target, target, player) ? List.of(target) : List.of();
        // This test matches eligible's origin check, so lifting applies to the selection gathered
        // from the player's own wards.
        if (level.m_7702_(target) instanceof WardedBlockEntity) {
            for (BlockPos pos : positions)
                if (level.m_7702_(pos) instanceof WardedBlockEntity ward) level.m_46597_(pos, ward.original());
        } else {
            // The price is read once per cast and charged again for every block that gets warded.
            Map<Aspect, Integer> cost = costs(attached(wand));
            for (BlockPos pos : positions) {
                // Each block is checked for the full price first, so a shortfall stops without a
                // partial debit, and only a ward that was actually placed gets charged.
                if (!casting.consumeForPlayer(wand, player, cost, false, false, false)) break;
                if (WardedBlockEntity.protect(player, pos))
                    casting.consumeForPlayer(wand, player, cost, false, false, true);
            }
        }
        // Past the guards, the result is success even when no block changed.
        return InteractionResultHolder.m_19090_(wand);
    }
}
