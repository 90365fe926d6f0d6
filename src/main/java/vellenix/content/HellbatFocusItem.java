/*
 * Implements the hellbat focus. Its costs, upgrade menus per rank and research gate on vampire
 * bats feed the wand framework. Casting runs only on the server. It finds a living target along
 * the view line, spends the wand's vis, spawns a FireBatEntity near the caster's head and sets it
 * on the target with the potency and upgrade flags taken from the wand. A sound marks whether the
 * spawn succeeded.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

/**
 * Summons one fire bat at the living thing the caster looks at (within 32 blocks, never another
 * fire bat, players only with PvP on). Bombs, devil and vampire bats come from upgrades.
 */
public class HellbatFocusItem extends WandFocusItem {
    @Override public String sortingPrefix() { return "BH"; }
    @Override public String ornamentTexture() { return "focus_hellbat_orn"; }
    /**
     * The colour is fixed and does not depend on the focus stack.
     */
    @Override public int color(ItemStack focus) { return 0xD2401A; }

    @Override
    public Map<Aspect, Integer> costs(ItemStack focus) {
        var catalog = TCAspects.catalog();
        // Each cast costs 200 ignis, 100 aer and 100 perditio. catalog.require is expected to find
        // all three aspects.
        return Map.of(catalog.require("ignis"), 200, catalog.require("aer"), 100, catalog.require("perditio"), 100);
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
        // Every rank from 1 to 5 offers frugal and potency. Rank 3 adds bombs and devil bats, rank
        // 5 adds vampire bats, and any other rank offers nothing.
        return switch (rank) {
            case 1, 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.BAT_BOMBS, FocusUpgrade.DEVIL_BATS);
            case 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.VAMPIRE_BATS);
            default -> List.of();
        };
    }

    /** Vampire bats need their own research, VAMPBAT. */
    @Override
    public boolean canApplyUpgrade(ItemStack focus, Player wizard, FocusUpgrade upgrade, int rank) {
        // Any upgrade other than vampire bats is always allowed. Vampire bats need a ServerPlayer
        // whose knowledge snapshot holds the VAMPBAT marker, and a missing snapshot counts as
        // false.
        return upgrade != FocusUpgrade.VAMPIRE_BATS || wizard instanceof ServerPlayer player
                && KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.researchMarkers().contains("VAMPBAT")).orElse(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player player, InteractionHand hand,
                                                   BlockHitResult at) {
        // The client returns early without casting. The same path handles a wand that is not a
        // CastingWandItem, with the side flag passed into the result.
        if (level.f_46443_ || !(wand.m_41720_() instanceof CastingWandItem casting))
            return InteractionResultHolder.m_19092_(wand, level.f_46443_);
        // PvP is read from the server and counts as off when there is none, so players are then
        // excluded as targets.
        boolean pvp = player.m_20194_() != null && player.m_20194_().m_129799_();
        Entity target = FocusTargeting.pointed(player, 0.0, 32.0, 1.0, entity -> entity instanceof LivingEntity
                && entity.m_6084_() && !(entity instanceof FireBatEntity) && (pvp || !(entity instanceof Player)));
        // With no target, the method returns before any vis is spent or sound is played.
        if (target == null) return InteractionResultHolder.m_19098_(wand);
        // The cost is read from the wand, as the old focus did, and is spent even if the bat is
        // refused by the world.
        if (!casting.consumeForPlayer(wand, player, costs(wand), false, false, true)) {
            // A failed payment plays the failure sound and spawns nothing.
            feedback(level, player, false);
            return InteractionResultHolder.m_19098_(wand);
        }
        FireBatEntity bat = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
        // The bat starts about half the caster's height plus 0.2 plus its own height above the
        // feet, 0.5 blocks along the look vector, and 0.16 blocks toward negative x.
        Vec3 spawn = player.m_20182_().m_82520_(-0.16, player.m_20206_() / 2.0F + 0.2 + bat.m_20206_(), 0)
                .m_82549_(player.m_20154_().m_82490_(0.5));
        bat.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), 0.0F);
        // Potency is cast to int, so any fraction is dropped. Each upgrade flag is true when its
        // level on the wand is above 0.
        bat.summon(player, (LivingEntity) target, (int) casting.focusPotency(wand, player),
                casting.focusUpgrade(wand, FocusUpgrade.BAT_BOMBS) > 0, casting.focusUpgrade(wand, FocusUpgrade.DEVIL_BATS) > 0,
                casting.focusUpgrade(wand, FocusUpgrade.VAMPIRE_BATS) > 0);
        // The sound reflects whether the level accepted the new entity.
        feedback(level, player, level.m_7967_(bat));
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(wand);
    }

    private static void feedback(Level level, Player player, boolean success) {
        // The pitch varies between 1.0 and 1.1 from the level's random.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                success ? TCSounds.ICE.get() : TCSounds.WAND_FAIL.get(), SoundSource.PLAYERS, 0.4F,
                1.0F + level.f_46441_.m_188501_() * 0.1F);
    }
}
