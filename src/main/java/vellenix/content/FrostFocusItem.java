/*
 * Defines a wand focus that charges aspects from the wand and fires frost shards when used.
 * Upgrade levels stored on the focus choose one of three modes. Scattershot fires a random-sized
 * volley of weak, fragile shards. Ice Boulder fires one heavier shard that bounces more. Without
 * either, it throws a single mid-damage shard. The same upgrade checks pick the aspect cost and
 * the cooldown, and Scattershot is always tested first, so a focus carrying both upgrades costs,
 * cools down and fires as Scattershot.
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

/** Frost focus: ice shards, with scattershot and ice boulder variants. */
public class FrostFocusItem extends WandFocusItem {
    @Override
    public int color(ItemStack focus) {
        return 0x4F69CC;
    }

    @Override
    public String sortingPrefix() {
        return "BF";
    }

    /**
     * An upgrade counts as present only when its level on the focus is above zero.
     */
    private boolean has(ItemStack focus, FocusUpgrade upgrade) {
        return upgradeLevel(focus, upgrade.id) > 0;
    }

    @Override
    public Map<Aspect, Integer> costs(ItemStack focus) {
        AspectCatalog catalog = TCAspects.catalog();
        // Both variants raise aqua from 5 to 20 and add one aspect of their own. Because of the
        // order of these checks, Scattershot's cost wins when both upgrades are present.
        if (has(focus, FocusUpgrade.SCATTERSHOT)) {
            return Map.of(catalog.require("aqua"), 20, catalog.require("ignis"), 2,
                    catalog.require("perditio"), 2, catalog.require("aer"), 5);
        }
        if (has(focus, FocusUpgrade.ICE_BOULDER)) {
            return Map.of(catalog.require("aqua"), 20, catalog.require("ignis"), 2,
                    catalog.require("perditio"), 2, catalog.require("terra"), 5);
        }
        return Map.of(catalog.require("aqua"), 5, catalog.require("ignis"), 2,
                catalog.require("perditio"), 2);
    }

    @Override
    public int cooldownMillis(ItemStack focus) {
        return has(focus, FocusUpgrade.SCATTERSHOT) || has(focus, FocusUpgrade.ICE_BOULDER) ? 500 : 200;
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        // Ranks without a case, such as 0, negatives or anything above 5, offer nothing. The two
        // variant upgrades are offered only at rank 3.
        return switch (rank) {
            case 1, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                    FocusUpgrade.ALCHEMISTS_FROST);
            case 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                    FocusUpgrade.SCATTERSHOT, FocusUpgrade.ICE_BOULDER,
                    FocusUpgrade.ALCHEMISTS_FROST);
            default -> List.of();
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack stack, Level level, Player player,
                                                   InteractionHand hand, BlockHitResult hit) {
        var wand = (CastingWandItem) stack.getItem();
        ItemStack focus = attached(stack);
        // Aspects are spent and shards spawned only on the server, and only when the charge
        // succeeds. The client, and a failed charge, still swing the arm and report sided success.
        if (!level.isClientSide && wand.consumeForPlayer(stack, player, costs(stack),
                false, false, true)) {
            float potency = wand.focusPotency(stack, player);
            boolean scatter = has(focus, FocusUpgrade.SCATTERSHOT);
            // Excluding boulder whenever scatter is set matches the precedence used in costs and
            // cooldownMillis.
            boolean boulder = !scatter && has(focus, FocusUpgrade.ICE_BOULDER);
            // Scattershot's shard count comes from FocusPotency.discrete applied to 5 + 2 ×
            // potency, so potency 1 passes 7.0 along with the level random. The other modes always
            // fire exactly one shard.
            int count = scatter ? FocusPotency.discrete(5.0F + potency * 2.0F,
                    level.getRandom()) : 1;
            FrostShardEntity shard = null;
            for (int index = 0; index < count; ++index) {
                // Damage per shard is 1 for scatter, 4 + 2 × potency for boulder and 3 + 1.5 ×
                // potency otherwise, so potency 1 gives 6 and 4.5. Scatter shards are fragile with
                // dispersion 8; the rest use dispersion 1.
                shard = new FrostShardEntity(level, player, scatter ? 8 : 1,
                        scatter ? 1 : boulder ? 4 + potency * 2 : 3 + potency * 1.5F,
                        upgradeLevel(focus, FocusUpgrade.ALCHEMISTS_FROST.id), scatter, boulder);
                level.addFreshEntity(FocusProjectiles.fromHand(shard, player, hand));
            }
            // The sound plays once, at the last shard spawned; the null check covers a loop that
            // spawned no shards.
            if (shard != null) {
                level.playSound(null, shard.getX(), shard.getY(), shard.getZ(),
                        TCSounds.ICE.get(), SoundSource.PLAYERS, 0.4F,
                        1.0F + level.getRandom().nextFloat() * 0.1F);
            }
        }
        player.swing(hand);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
