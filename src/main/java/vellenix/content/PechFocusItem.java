/*
 * Provides a wand focus that fires a PechBlastEntity from the caster's hand when the wand can pay
 * the aspect cost. The focus stack's NIGHTSHADE level widens the cost from three aspects to six
 * and sets a flag on the blast. Potency and EXTEND are read through the wand, not the focus. Only
 * the server pays, spawns the entity and plays the sound; both sides swing the arm.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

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

public class PechFocusItem extends WandFocusItem {
    @Override public int color(ItemStack focus) { return 0x229944; }
    @Override public String sortingPrefix() { return "PP"; }
    @Override public String depthTexture() { return "focus_pech_depth"; }
    @Override public int cooldownMillis(ItemStack focus) { return 250; }

    @Override public Map<Aspect, Integer> costs(ItemStack focus) {
        AspectCatalog catalog = TCAspects.catalog();
        // Any NIGHTSHADE level above zero gives six aspects at 10 each, otherwise three at 10
        // each; Map.of makes either map immutable.
        return upgradeLevel(focus, FocusUpgrade.NIGHTSHADE.id) > 0
                ? Map.of(catalog.require("aer"), 10, catalog.require("ignis"), 10, catalog.require("terra"), 10,
                catalog.require("aqua"), 10, catalog.require("ordo"), 10, catalog.require("perditio"), 10)
                : Map.of(catalog.require("terra"), 10, catalog.require("aqua"), 10, catalog.require("perditio"), 10);
    }

    /**
     * Ranks 1 and 3 offer frugal and potency, ranks 2 and 4 add extend, and rank 5 offers
     * nightshade instead of extend; rank 0, negative ranks and ranks above 5 offer nothing.
     */
    @Override public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        return switch (rank) {
            case 1, 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.EXTEND);
            case 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.NIGHTSHADE);
            default -> List.of();
        };
    }

    @Override public InteractionResultHolder<ItemStack> cast(ItemStack stack, Level level, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The cast assumes the stack's item is a CastingWandItem; any other item makes this cast
        // throw.
        var wand = (CastingWandItem) stack.m_41720_();
        // The client skips payment and spawning, because the server does both.
        if (!level.f_46443_ && wand.consumeForPlayer(stack, player, costs(stack), false, false, true)) {
            // The nightshade flag reads the attached focus, while potency and extend are asked of
            // the wand.
            PechBlastEntity projectile = new PechBlastEntity(level, player, wand.focusPotency(stack, player),
                    wand.focusUpgrade(stack, FocusUpgrade.EXTEND),
                    upgradeLevel(attached(stack), FocusUpgrade.NIGHTSHADE.id) > 0);
            level.m_7967_(FocusProjectiles.fromHand(projectile, player, hand));
            // Pitch varies per cast from 1.0 up to just under 1.1.
            level.m_6263_(null, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), TCSounds.ICE.get(),
                    SoundSource.PLAYERS, 0.4F, 1.0F + level.f_46441_.m_188501_() * 0.1F);
        }
        player.m_6674_(hand);
        // The side-dependent result is returned whether or not the cost was paid.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
