/*
 * Checks the focus items' rules without casting. It covers aspect prices per cast, with and
 * without upgrades, the upgrade lists each hellbat rank offers, and the research that gates
 * vampire bats. It also checks how the area key packet steps the warding focus's stored radii and
 * axis, and where a primal orb's hit on a mob writes a block in a level whose every biome is
 * tainted. Registries load once for the class, and each test builds its own TestLevel, so no
 * block, player or knowledge state carries over between tests.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.network.WandAreaPacket;
import vellenix.research.KnowledgeSavedData;

/** The foci's own rules: prices, upgrade choices and gates, and the architect area the wand stores (casting needs a live world). */
class FociTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    /**
     * A server-backed level is needed because ServerPlayer and KnowledgeSavedData work through the
     * server, and the random UUID keeps each player's knowledge apart.
     */
    private static ServerPlayer player() {
        TestLevel level = TestLevel.withServer();
        return new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "caster"));
    }

    @Test
    void pricesPerCast() {
        AspectCatalog aspects = TCAspects.catalog();
        // An empty stack carries no upgrade, so these are the base prices.
        ItemStack none = ItemStack.f_41583_;
        assertEquals(Map.of(aspects.require("terra"), 25, aspects.require("ordo"), 25, aspects.require("aqua"), 10),
                TCItems.WARDING_FOCUS.get().costs(none));
        assertEquals(Map.of(aspects.require("ignis"), 200, aspects.require("aer"), 100, aspects.require("perditio"), 100),
                TCItems.HELLBAT_FOCUS.get().costs(none));
        assertEquals(Map.of(aspects.require("perditio"), 10, aspects.require("aer"), 10),
                TCItems.PORTABLE_HOLE_FOCUS.get().costs(none));
    }

    @Test
    void excavationPriceFollowsTheUpgradeOfTheFocusAtHand() {
        AspectCatalog aspects = TCAspects.catalog();
        ExcavationFocusItem focus = TCItems.EXCAVATION_FOCUS.get();
        ItemStack silk = new ItemStack(focus);
        // The price is read from the upgrade stored on the stack passed to costs, not from the
        // item alone, so one focus item gives two different maps below.
        focus.applyUpgrade(silk, FocusUpgrade.SILK_TOUCH, 5);
        ItemStack dowsing = new ItemStack(focus);
        focus.applyUpgrade(dowsing, FocusUpgrade.DOWSING, 3);
        assertEquals(Map.of(aspects.require("aer"), 1, aspects.require("ignis"), 1, aspects.require("aqua"), 1,
                aspects.require("terra"), 16, aspects.require("ordo"), 1, aspects.require("perditio"), 1), focus.costs(silk));
        assertEquals(Map.of(aspects.require("ignis"), 2, aspects.require("ordo"), 2, aspects.require("terra"), 15),
                focus.costs(dowsing));
    }

    @Test
    void hellbatRankChoicesAndTheVampireResearchGate() {
        HellbatFocusItem focus = TCItems.HELLBAT_FOCUS.get();
        ItemStack stack = new ItemStack(focus);
        // Rank 0 offers nothing, rank 4 only frugal and potency, rank 3 adds the two bat kinds,
        // and rank 5 adds vampire bats instead.
        assertEquals(List.of(), focus.availableUpgrades(stack, 0));
        assertEquals(List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY), focus.availableUpgrades(stack, 4));
        assertEquals(List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.BAT_BOMBS, FocusUpgrade.DEVIL_BATS),
                focus.availableUpgrades(stack, 3));
        assertEquals(List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.VAMPIRE_BATS), focus.availableUpgrades(stack, 5));
        ServerPlayer player = player();
        // Devil bats need no research, while vampire bats stay refused until the player has
        // remembered both FOCUSHELLBAT and VAMPBAT; FOCUSHELLBAT alone is not enough.
        assertTrue(focus.canApplyUpgrade(stack, player, FocusUpgrade.DEVIL_BATS, 3));
        assertFalse(focus.canApplyUpgrade(stack, player, FocusUpgrade.VAMPIRE_BATS, 5));
        KnowledgeSavedData knowledge = KnowledgeSavedData.get(player.f_8924_);
        knowledge.update(player.m_20148_(), ignored -> 0, owned -> owned.rememberResearch("FOCUSHELLBAT"));
        assertFalse(focus.canApplyUpgrade(stack, player, FocusUpgrade.VAMPIRE_BATS, 5));
        knowledge.update(player.m_20148_(), ignored -> 0, owned -> owned.rememberResearch("VAMPBAT"));
        assertTrue(focus.canApplyUpgrade(stack, player, FocusUpgrade.VAMPIRE_BATS, 5));
    }

    @Test
    void wardingAreaNeedsArchitectAndTheAreaKeyCyclesAndWraps() {
        WardingFocusItem focus = TCItems.WARDING_FOCUS.get();
        ServerPlayer player = player();
        CastingWandItem casting = (CastingWandItem) TCItems.CASTING_WAND.get();
        WandAreaPacket areaKey = new WandAreaPacket(InteractionHand.MAIN_HAND);

        ItemStack plain = new ItemStack(focus);
        // Enlarge is refused until the focus has the architect upgrade, and the area key changes
        // nothing on a wand whose focus lacks it, so the copied stack still matches.
        assertFalse(focus.canApplyUpgrade(plain, player, FocusUpgrade.ENLARGE, 3));
        ItemStack untouched = casting.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
        WandFocusItem.attach(untouched, plain);
        ItemStack before = untouched.m_41777_();
        player.m_21008_(InteractionHand.MAIN_HAND, untouched);
        areaKey.handle(player);
        assertTrue(ItemStack.m_41728_(untouched, before));

        ItemStack core = new ItemStack(focus);
        focus.applyUpgrade(core, FocusUpgrade.ARCHITECT, 2);
        assertTrue(focus.canApplyUpgrade(core, player, FocusUpgrade.ENLARGE, 3));
        // Two enlarge upgrades, at ranks 3 and 4, raise the maximum radius to 5, and a wand that
        // has never stored a radius reports that maximum.
        focus.applyUpgrade(core, FocusUpgrade.ENLARGE, 3);
        focus.applyUpgrade(core, FocusUpgrade.ENLARGE, 4);
        assertEquals(5, focus.maximumArea(core));
        ItemStack wand = casting.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
        WandFocusItem.attach(wand, core);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        assertEquals(5, focus.area(wand, 'z'));
        areaKey.handle(player); // all three radii step past the maximum to 0
        assertEquals(List.of(0, 0, 0), List.of(focus.area(wand, 'x'), focus.area(wand, 'y'), focus.area(wand, 'z')));
        // Sneaking while pressing the key moves the chosen axis instead of the radii; without
        // sneaking only the chosen axis's radius steps, here z from 0 to 1.
        player.m_20260_(true);
        areaKey.handle(player);
        areaKey.handle(player); // all -> x -> z
        player.m_20260_(false);
        assertEquals(2, focus.dimension(wand));
        areaKey.handle(player);
        assertEquals(List.of(0, 0, 1), List.of(focus.area(wand, 'x'), focus.area(wand, 'y'), focus.area(wand, 'z')));
        player.m_20260_(true);
        areaKey.handle(player);
        areaKey.handle(player); // z -> y -> all
        assertEquals(0, focus.dimension(wand));

        // Out-of-range stored values are clamped when read: radii to 0 through the maximum, so
        // MAX_VALUE gives 5 and MIN_VALUE gives 0, and the axis to 0 through 3, so 99 gives 3.
        wand.m_41784_().m_128405_("areax", Integer.MAX_VALUE);
        wand.m_41784_().m_128405_("areay", Integer.MIN_VALUE);
        wand.m_41784_().m_128405_("aread", 99);
        assertEquals(5, focus.area(wand, 'x'));
        assertEquals(0, focus.area(wand, 'y'));
        assertEquals(3, focus.dimension(wand));
    }

    @Test
    void aPrimalOrbThatHitsAMobGrowsItsNodeWhereItHit() {
        // In a tainted biome the other outcome, the taint burst, writes no block.
        TestLevel level = new TestLevel() {
            // Every position reports the tainted land biome.
            @Override public Holder<Biome> m_204166_(BlockPos pos) { return new Holder.Reference<>(TCBiomes.TAINTED_LAND, null); }
        };
        TaintSwarmEntity mob = TCEntities.TAINT_SWARM.get().m_20615_(level);
        mob.m_6034_(40.5, 70.0, -20.5);
        // About one orb in a hundred rolls a node, each with its own random.
        for (int i = 0; i < 5000 && level.writes.isEmpty(); i++) {
            // The loop stops at the first block write or after 5000 orbs.
            PrimalOrbEntity orb = TCEntities.PRIMAL_ORB.get().m_20615_(level);
            orb.m_6034_(40.5, 70.2, -21.5);
            orb.m_6532_(new EntityHitResult(mob));
        }
        // The node goes at the orb's block, the floor of (40.5, 70.2, -21.5), which is (40, 70,
        // -22), not at the mob's block (40, 70, -21).
        assertEquals(List.of(new BlockPos(40, 70, -22)), level.writes);
    }
}
