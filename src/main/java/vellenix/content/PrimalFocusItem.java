/*
 * Defines a wand focus that fires a primal orb and charges a cost in six aspects that changes over
 * time. The cost map is rebuilt from a time-seeded random source on every call, so the costs shown
 * and charged only agree within the same 200 ms window. Casting requires the stack to be a casting
 * wand. The orb seeks targets only if the wand has the SEEKER upgrade. It is spawned, with a
 * sound, only on the server and only when the wand's consumption succeeds.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

public class PrimalFocusItem extends WandFocusItem {
    @Override
    public int color(ItemStack focus) {
        return 0xA5A1C1;
    }

    @Override
    public String sortingPrefix() {
        return "FP";
    }

    @Override
    public String depthTexture() {
        return "focus_primal_depth";
    }

    @Override
    public int cooldownMillis(ItemStack focus) {
        return 500;
    }

    @Override
    public Map<Aspect, Integer> costs(ItemStack focus) {
        // The seed changes every 200 ms, so calls within one window return the same costs; each
        // aspect costs 50 plus 50 times a draw from 0 to 4, giving 50 to 250 (a draw of 3 costs
        // 200).
        Random random = new Random(System.currentTimeMillis() / 200);
        // LinkedHashMap keeps the aspect order aqua, aer, terra, ignis, ordo, perditio, which also
        // fixes which random draw each aspect receives.
        LinkedHashMap<Aspect, Integer> result = new LinkedHashMap<>();
        AspectCatalog aspects = TCAspects.catalog();
        for (String tag : List.of("aqua", "aer", "terra", "ignis", "ordo", "perditio")) {
            result.put(aspects.require(tag), 50 + random.nextInt(5) * 50);
        }
        return result;
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        // Rank 3 offers FRUGAL and SEEKER, ranks 1, 2, 4 and 5 offer only FRUGAL, and any other
        // rank offers nothing.
        return rank == 3
                ? List.of(FocusUpgrade.FRUGAL, FocusUpgrade.SEEKER)
                : rank >= 1 && rank <= 5 ? List.of(FocusUpgrade.FRUGAL) : List.of();
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack stack, Level level, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Precondition: the stack's item must be a CastingWandItem, or this cast throws.
        CastingWandItem wand = (CastingWandItem) stack.m_41720_();
        PrimalOrbEntity orb = FocusProjectiles.fromHand(
                new PrimalOrbEntity(level, player, wand.focusUpgrade(stack, FocusUpgrade.SEEKER) > 0),
                player, hand);
        // The orb is built on both sides but only added to the level on the server, after costs
        // for the current 200 ms window are consumed.
        if (!level.f_46443_
                && wand.consumeForPlayer(stack, player, costs(stack), false, false, true)) {
            level.m_7967_(orb);
            level.m_5594_(null, orb.m_20183_(), TCSounds.ICE.get(), SoundSource.PLAYERS,
                    0.3F, 0.8F + level.f_46441_.m_188501_() * 0.1F);
        }
        // The hand swings on both sides whether or not the wand paid.
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
