/*
 * Implements a wand focus with two modes. It either channels embers on every use tick or, with the
 * fireball upgrade, launches one explosive orb per cast. Upgrade levels read from the item stack
 * choose the aspect cost, cooldown, animation and projectile parameters, and the rank decides
 * which upgrades are offered. In channel mode, cast only starts item use. usingTick then pays each
 * tick, plays a loop sound at most every 500 ms, and spawns a potency-scaled number of embers.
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

/**
 * Fire focus with firebeam, fireball and Alchemist's Fire upgrades.
 */
public class FireFocusItem extends WandFocusItem {
    /**
     * A wall-clock time in milliseconds, held on the item object rather than the stack, that
     * throttles the fire loop sound.
     */
    private long nextSound;

    private boolean has(ItemStack stack, FocusUpgrade upgrade) {
        return upgradeLevel(stack, upgrade.id) > 0;
    }

    @Override public int color(ItemStack stack) { return 0xE55104; }
    @Override public String sortingPrefix() { return "AF"; }
    @Override
    public Map<Aspect, Integer> costs(ItemStack stack) {
        // Firebeam: 10 ignis and 3 ordo.
        AspectCatalog catalog = TCAspects.catalog();
        // Firebeam is checked before fireball, so a stack with both pays the firebeam cost.
        if (has(stack, FocusUpgrade.FIREBEAM)) return Map.of(catalog.require("ignis"), 10, catalog.require("ordo"), 3);
        // Fireball: 66 ignis and 33 perditio.
        if (has(stack, FocusUpgrade.FIREBALL)) return Map.of(catalog.require("ignis"), 66, catalog.require("perditio"), 33);
        // Without either upgrade, the cost is 10 ignis alone.
        return Map.of(catalog.require("ignis"), 10);
    }

    @Override public boolean costPerTick(ItemStack stack) { return true; }

    @Override
    public int cooldownMillis(ItemStack stack) { return has(stack, FocusUpgrade.FIREBALL) ? 1_000 : 0; }

    @Override
    public Animation animation(ItemStack stack) {
        return has(stack, FocusUpgrade.FIREBALL) ? Animation.WAVE : Animation.CHARGE;
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack stack, int rank) {
        // Fireball and firebeam are both offered at rank 3.
        return switch (rank) {
            case 1, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ALCHEMISTS_FIRE);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.FIREBALL, FocusUpgrade.FIREBEAM);
            // Ranks outside 1 to 5 offer no upgrades.
            default -> List.of();
        };
    }

    @Override
    public boolean canApplyUpgrade(ItemStack stack, Player player, FocusUpgrade upgrade, int targetRank) {
        // Alchemist's Fire is refused only when the stack already has both fireball and
        // Alchemist's Fire; any other upgrade is always allowed.
        return !(upgrade == FocusUpgrade.ALCHEMISTS_FIRE
                && has(stack, FocusUpgrade.FIREBALL)
                && has(stack, FocusUpgrade.ALCHEMISTS_FIRE));
    }

    /** With the fireball upgrade launches an explosive orb; otherwise starts channelling embers. */
    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player player, InteractionHand hand,
                                                    BlockHitResult interceptHit) {
        ItemStack focus = attached(wand);
        CastingWandItem casting = (CastingWandItem) wand.m_41720_();
        // In channel mode, cast just starts use and clears cooldowns, and the embers come from
        // usingTick.
        if (!has(focus, FocusUpgrade.FIREBALL)) {
            player.m_6672_(hand);
            WandCooldowns.clear(player);
            return InteractionResultHolder.m_19096_(wand);
        }
        // Fireball mode pays once per cast, and a failed payment ends the cast without spawning
        // anything.
        if (!casting.consumeForPlayer(wand, player, costs(wand), false, false, true)) {
            return InteractionResultHolder.m_19096_(wand);
        }
        if (!level.f_46443_) {
            // Strength grows 0.4 per point of potency; for example, potency 2 gives 1.8.
            ExplosiveOrbEntity orb = new ExplosiveOrbEntity(level, player,
                    1.0F + casting.focusPotency(wand, player) * 0.4F,
                    has(focus, FocusUpgrade.ALCHEMISTS_FIRE));
            level.m_7967_(FocusProjectiles.fromHand(orb, player, hand));
            // Level event 1018 plays the fireball shot sound at the shooter.
            level.m_46796_(1018, player.m_20183_(), 0);
        }
        return InteractionResultHolder.m_19096_(wand);
    }

    @Override
    public void usingTick(ItemStack wand, Player player, int remaining) {
        CastingWandItem casting = (CastingWandItem) wand.m_41720_();
        // This first call, with its last flag false, gates the tick: on failure the player stops
        // using the wand.
        if (!casting.consumeForPlayer(wand, player, costs(wand), false, false, false)) {
            player.m_5810_();
            return;
        }
        Level level = player.m_9236_();
        // The client stops here, so sound, payment and spawning happen on the server only.
        if (level.f_46443_) return;
        long now = System.currentTimeMillis();
        // At most one loop sound per 500 ms, whichever player triggers it.
        if (now > nextSound) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TCSounds.FIRE_LOOP.get(), SoundSource.PLAYERS, 0.33F, 2.0F);
            nextSound = now + 500;
        }
        // All embers spawned this tick share this one charge payment.
        if (!casting.consumeForPlayer(wand, player, costs(wand), false, false, true)) return;
        ItemStack focus = attached(wand);
        boolean beam = has(focus, FocusUpgrade.FIREBEAM);
        float potency = casting.focusPotency(wand, player);
        // The volley count comes from 2 + potency, turned into a whole number with the level's
        // random source.
        int volleyCount = FocusPotency.discrete(2.0F + potency, level.f_46441_);
        for (int volley = 0; volley < volleyCount; volley++) {
            // A beam ember gets 0.25, (2.5 + potency) × 1.5 and duration 30; for potency 1 that is
            // 5.25. A plain ember gets 15.0, 2 + potency and duration 20. Both pass the
            // Alchemist's Fire level.
            EmberEntity ember = new EmberEntity(level, player,
                    beam ? 0.25F : 15.0F, beam ? (2.5F + potency) * 1.5F : 2.0F + potency,
                    upgradeLevel(focus, FocusUpgrade.ALCHEMISTS_FIRE.id), beam ? 30 : 20);
            // Aim from the using hand, then advance one flight step right away.
            FocusProjectiles.fromHand(ember, player, player.m_7655_());
            // Moving the ember by one velocity step places it one flight step ahead of the hand
            // before it is added.
            ember.m_146884_(ember.m_20182_().m_82549_(ember.m_20184_()));
            level.m_7967_(ember);
        }
    }
}
