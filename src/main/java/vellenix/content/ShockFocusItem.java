/*
 * Defines a wand focus whose behaviour splits on its upgrades. With earth shock, a single cast
 * pays its cost once and fires a shock orb projectile. Otherwise the cast starts continuous use,
 * and usingTick pays the cost every tick to strike the entity the player points at. Chain
 * lightning raises that strike's damage and makes it hop between nearby living entities, while
 * enlarge adds hops or widens the orb. Cost, cooldown and animation come from the same upgrade
 * checks, with chain lightning taking precedence over earth shock.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;
import vellenix.network.FocusEffectPacket;

public class ShockFocusItem extends WandFocusItem {
    @Override public int color(ItemStack stack) { return 0x9FB3BF; }
    @Override public String sortingPrefix() { return "BL"; }

    /**
     * An upgrade counts as present at any level above zero.
     */
    private boolean upgraded(ItemStack stack, FocusUpgrade upgrade) {
        return upgradeLevel(stack, upgrade.id) > 0;
    }

    /**
     * Chain lightning is checked first, so a stack reporting both upgrades is charged 40 aer and
     * 10 aqua rather than the earth-shock price. With neither upgrade the cost is 25 aer.
     */
    @Override public Map<Aspect, Integer> costs(ItemStack stack) {
        var catalog = TCAspects.catalog();
        if (upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING)) {
            return Map.of(catalog.require("aer"), 40, catalog.require("aqua"), 10);
        }
        if (upgraded(stack, FocusUpgrade.EARTH_SHOCK)) {
            return Map.of(catalog.require("aer"), 75, catalog.require("terra"), 25);
        }
        return Map.of(catalog.require("aer"), 25);
    }

    @Override public int cooldownMillis(ItemStack stack) {
        return upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING) ? 500
            : upgraded(stack, FocusUpgrade.EARTH_SHOCK) ? 1000 : 250;
    }

    @Override public Animation animation(ItemStack stack) {
        return upgraded(stack, FocusUpgrade.EARTH_SHOCK) ? Animation.WAVE : Animation.CHARGE;
    }

    /**
     * Rank 3 is the only rank offering chain lightning or earth shock. Ranks 4 and 5 offer
     * enlarge, and any rank outside 1 to 5 offers nothing.
     */
    @Override public List<FocusUpgrade> upgradesForRank(ItemStack stack, int rank) {
        return switch (rank) {
            case 1, 2 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                FocusUpgrade.CHAIN_LIGHTNING, FocusUpgrade.EARTH_SHOCK);
            case 4, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                FocusUpgrade.ENLARGE);
            default -> List.of();
        };
    }

    /**
     * Only enlarge is gated, and it is refused until chain lightning or earth shock is present;
     * enlarge is read only by the chain hop count and the orb area. Every other upgrade is always
     * allowed.
     */
    @Override public boolean canApplyUpgrade(ItemStack stack, Player player,
                                             FocusUpgrade upgrade, int rank) {
        return upgrade != FocusUpgrade.ENLARGE
            || upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING)
            || upgraded(stack, FocusUpgrade.EARTH_SHOCK);
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wandStack, Level level,
                                                   Player player, InteractionHand hand, BlockHitResult ignored) {
        // The wand stack's item must be a CastingWandItem, otherwise this cast throws.
        CastingWandItem wand = (CastingWandItem) wandStack.m_41720_();
        ItemStack focus = attached(wandStack);
        if (upgraded(focus, FocusUpgrade.EARTH_SHOCK)) {
            if (wand.consumeForPlayer(wandStack, player, costs(wandStack),
                false, false, true)) {
                if (!level.f_46443_) {
                    // Orb area is 4 plus 2 per enlarge level, and damage is 5 plus 1.33 per
                    // potency point. For example, enlarge 1 and potency 3 give area 6 and damage
                    // 8.99.
                    ShockOrbEntity orb = new ShockOrbEntity(level, player,
                        4 + upgradeLevel(focus, FocusUpgrade.ENLARGE.id) * 2,
                        (float) (5 + wand.focusPotency(wandStack, player) * 1.33));
                    level.m_7967_(FocusProjectiles.fromHand(orb, player, hand));
                    // The difference of two unit-range floats, times 0.2, gives a pitch between
                    // 0.8 and 1.2 centred on 1.0.
                    level.m_6263_(null, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(),
                        TCSounds.ZAP.get(), SoundSource.PLAYERS, 1.0f,
                        1.0f + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2f);
                }
                player.m_6674_(hand);
            }
        } else {
            // Without earth shock the cast only starts item use, leaving the damage to usingTick,
            // and clears the player's wand cooldowns.
            player.m_6672_(hand);
            WandCooldowns.clear(player);
        }
        return InteractionResultHolder.m_19092_(wandStack, level.f_46443_);
    }

    @Override
    public void usingTick(ItemStack wandStack, Player player, int ignored) {
        CastingWandItem wand = (CastingWandItem) wandStack.m_41720_();
        // Each tick of use pays the full cost again. When the wand cannot pay, use stops before
        // any targeting.
        if (!wand.consumeForPlayer(wandStack, player, costs(wandStack), false, false, true)) {
            player.m_5810_();
            return;
        }
        Level level = player.m_9236_();
        Entity target = FocusTargeting.pointed(player, 0.0, 20.0, 1.1);
        // The client only draws the beam effect toward the target; sound and damage are handled on
        // the server.
        if (level.f_46443_) {
            ClientFocusEffects.shock(player, target);
            return;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            TCSounds.SHOCK.get(), SoundSource.PLAYERS, 0.25f, 1.0f);
        // A miss, a non-living target or a player that canDamage rejects ends the tick right after
        // the sound.
        if (!(target instanceof LivingEntity initialTarget) || !canDamage(player, initialTarget)) return;
        ItemStack focus = attached(wandStack);
        float potency = wand.focusPotency(wandStack, player);
        // Two hops per chain-lightning level. A nonzero chain also lifts the first hit's base
        // damage from 4 to 6, before potency is added.
        int chain = upgradeLevel(focus, FocusUpgrade.CHAIN_LIGHTNING.id) * 2;
        initialTarget.m_6469_(level.m_269111_().m_269075_(player),
            (chain > 0 ? 6 : 4) + potency);
        if (chain == 0) return;

        // Enlarge adds hops only after the first hit, so chain 1 with enlarge 1 gives 4 hops.
        chain += upgradeLevel(focus, FocusUpgrade.ENLARGE.id) * 2;
        // Entity ids of everything struck, seeded with the first target, so no entity is hit twice
        // within one tick's chain.
        HashSet<Integer> hit = new HashSet<>();
        hit.add(initialTarget.m_19879_());
        LivingEntity previous = initialTarget;
        // Each hop searches an 8-block box around the last struck entity and takes the nearest
        // eligible one by squared distance, which then becomes the new anchor. The chain stops
        // early when no candidate remains.
        while (chain-- > 0) {
            LivingEntity candidate = null;
            double nearest = Double.MAX_VALUE;
            Vec3 anchor = previous.m_20182_();
            for (LivingEntity nearby : level.m_45976_(LivingEntity.class,
                new AABB(anchor, anchor).m_82400_(8.0))) {
                if (nearby == player || hit.contains(nearby.m_19879_()) || !canDamage(player, nearby)) continue;
                double distance = nearby.m_20280_(previous);
                if (distance < nearest) {
                    candidate = nearby;
                    nearest = distance;
                }
            }
            if (candidate == null) break;
            FocusEffectPacket.lightning(level, previous, candidate);
            hit.add(candidate.m_19879_());
            // Chained hits deal a flat 4 plus potency whatever the chain level.
            candidate.m_6469_(level.m_269111_().m_269075_(player), 4.0f + potency);
            previous = candidate;
        }
    }

    /**
     * Non-player entities can always be hit. Players can be hit only when the player's server is
     * non-null and that server's flag check returns true.
     */
    private static boolean canDamage(Player player, LivingEntity target) {
        return !(target instanceof Player) || (player.m_20194_() != null
            && player.m_20194_().m_129799_());
    }
}
