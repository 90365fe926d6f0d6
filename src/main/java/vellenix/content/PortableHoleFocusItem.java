/*
 * Wand focus that, when cast on a block face on the server, pays 10 perditio and 10 aer and hands
 * the hit position and face to PortableHoleBlockEntity.open, which swaps blocks for timed holes
 * running inward from that face. blacklisted joins a block tag with the server config list. open
 * checks it for every block of the tunnel, and cast also checks the clicked block before paying,
 * so a blacklisted target costs nothing.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/**
 * Opens a temporary tunnel into the clicked face, up to 33 blocks deep (more with enlarge); the
 * blocks come back when the holes close.
 */
public class PortableHoleFocusItem extends WandFocusItem {
    /** Blocks the hole never passes through, in addition to the configured list. */
    public static final TagKey<Block> BLACKLIST = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("thaumcraft", "portable_hole_blacklist"));
    /** Ticks an opened block stays open. */
    private static final int DURATION = 120;

    @Override public String sortingPrefix() { return "BP"; }
    @Override public int color(ItemStack focus) { return 0x071F2F; }

    @Override
    public Map<Aspect, Integer> costs(ItemStack focus) {
        var catalog = TCAspects.catalog();
        // The cost is the same for every stack; the focus argument is not read.
        return Map.of(catalog.require("perditio"), 10, catalog.require("aer"), 10);
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        return switch (rank) {
            // Ranks 1 to 5 each offer the same two upgrades, and any other rank, including 0,
            // offers none.
            case 1, 2, 3, 4, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE);
            default -> List.of();
        };
    }

    /** Blacklisted by tag or by the server config. */
    static boolean blacklisted(BlockState state) {
        // Config entries are compared with the block's registry id written as a namespace:path
        // string.
        return state.m_204336_(BLACKLIST) || TCConfig.SERVER.portableHoleBlacklist.get()
                .contains(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player player, InteractionHand hand,
                                                   BlockHitResult at) {
        if (level.f_46443_ || at.m_6662_() != HitResult.Type.BLOCK)
            return InteractionResultHolder.m_19092_(wand, level.f_46443_);
        CastingWandItem casting = (CastingWandItem) wand.m_41720_();
        BlockPos start = at.m_82425_();
        // Both checks run before any block changes, so a blacklisted or unpaid cast leaves the
        // world untouched and returns fail.
        if (blacklisted(level.m_8055_(start)) || !casting.consumeForPlayer(wand, player, costs(wand), false, false, true))
            return InteractionResultHolder.m_19098_(wand);
        // The face's direction index lets open step against the face normal, into the block. Depth
        // is 33 plus 8 per enlarge level, so two levels give 49 blocks, each held open for
        // DURATION ticks.
        PortableHoleBlockEntity.open(player, start, at.m_82434_().m_122411_(),
                33 + 8 * casting.focusUpgrade(wand, FocusUpgrade.ENLARGE), DURATION);
        // The sound plays even when open returns false, for example when a break event refuses the
        // first block.
        level.m_6263_(null, start.m_123341_() + 0.5, start.m_123342_() + 0.5, start.m_123343_() + 0.5,
                TCSounds.ZAP.get(), SoundSource.PLAYERS, 0.5F, 1.0F + level.f_46441_.m_188501_() * 0.1F);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(wand);
    }
}
