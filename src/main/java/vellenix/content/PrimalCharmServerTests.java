/*
 * A game test for the primal charm's inventory tick that steers its random roll by reseeding the
 * level's random source. It finds seeds whose first roll under 20000 equals 42, 0 and 20. It then
 * checks four things: the clue branch grants the @FOCUSPRIMAL marker once and strips the old blurb
 * tag, and a known clue or completed FOCUSPRIMAL leaves the knowledge revision unchanged. Roll 20
 * spawns nothing and roll 0 spawns one primal orb of value 1, and the charm stack is never used
 * up.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PrimalCharmServerTests {

    /**
     * Tries seeds 0 to 999999 and returns the first whose first roll under 20000 equals the
     * target, so reseeding with it later reproduces that roll. An AssertionError is thrown when no
     * such seed exists.
     */
    private static long seed(GameTestHelper test, int roll) {
        // This is the level's own random source, so the search reseeds it; each charm call below
        // reseeds it again first.
        RandomSource random = test.m_177100_().f_46441_;
        for (long seed = 0; seed < 1_000_000; seed += 1) {
            random.m_188584_(seed);
            if (random.m_188503_(20_000) == roll) return seed;
        }
        throw new AssertionError("No deterministic charm seed found");
    }

    @GameTest(template = "wand_test_empty")
    public static void primalCharmClueAndOrbBranches(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        var area = new AABB(pos).m_82400_(2.0);
        var player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "CharmTest"));
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Makes sure a knowledge record exists for the fake player, so the snapshot below has one
        // to return.
        KnowledgeSavedData store = KnowledgeSavedData.get(level.m_7654_());
        store.ensure(player.m_20148_(), uuid -> 0);
        Item item = TCItems.PRIMAL_CHARM.get();
        ItemStack stack = new ItemStack(item);
        // The tick must remove blurb, while custom must survive as a check that the rest of the
        // NBT is untouched.
        stack.m_41784_().m_128359_("blurb", "old hint");
        stack.m_41784_().m_128359_("custom", "preserve");
        // All seeds are found before the branches run because the search itself reseeds the level
        // random.
        long clueSeed = seed(test, 42);
        long orbSeed = seed(test, 0);
        long nothingSeed = seed(test, 20);

        try {
            /* Roll 42 selects the research clue branch; it must not grant
             * FOCUSPRIMAL itself. */
            level.f_46441_.m_188584_(clueSeed);
            // Calls the item's inventory tick for slot 12 with selected false, matching a carried
            // charm that is not selected.
            item.m_6883_(stack, level, player, 12, false);
            PlayerKnowledge knowledge = store.snapshot(player.m_20148_()).orElseThrow();
            test.m_246336_(knowledge.researchMarkers().contains("@FOCUSPRIMAL")
                            && !knowledge.researchMarkers().contains("FOCUSPRIMAL"),
                    "Carried unselected charm grants the clue, not the completed focus research");
            test.m_246336_(!stack.m_41783_().m_128441_("blurb")
                            && stack.m_41783_().m_128461_("custom").equals("preserve"),
                    "Old transient blurb is removed without erasing unrelated NBT");
            test.m_246336_(level.m_45976_(AspectOrbEntity.class, area).isEmpty(),
                    "Clue branch does not also spawn an orb");

            // An unchanged revision after the second clue roll is taken to mean nothing was
            // granted or announced.
            long revision = store.revision(player.m_20148_());
            level.f_46441_.m_188584_(clueSeed);
            item.m_6883_(stack, level, player, 12, false);
            test.m_246336_(store.revision(player.m_20148_()) == revision,
                    "Known clue suppresses repeated grants and notification branch");

            // Marks FOCUSPRIMAL complete through the progression catalog, so the next clue roll
            // has to be suppressed.
            store.update(player.m_20148_(), uuid -> 0,
                    state -> ResearchCatalogs.progression()
                            .completeTrusted(state, "FOCUSPRIMAL", false));
            revision = store.revision(player.m_20148_());
            level.f_46441_.m_188584_(clueSeed);
            item.m_6883_(stack, level, player, 12, false);
            test.m_246336_(store.revision(player.m_20148_()) == revision,
                    "Completed focus suppresses the clue branch");

            // Roll 20 must spawn no orb, and the area is still empty because the clue branch
            // spawned none.
            level.f_46441_.m_188584_(nothingSeed);
            item.m_6883_(stack, level, player, 12, false);
            test.m_246336_(level.m_45976_(AspectOrbEntity.class, area).isEmpty(),
                    "Roll twenty is outside the orb interval");

            // Roll 0 must still spawn exactly one orb even though FOCUSPRIMAL is now complete.
            level.f_46441_.m_188584_(orbSeed);
            item.m_6883_(stack, level, player, 12, false);
            List<AspectOrbEntity> orbs = level.m_45976_(AspectOrbEntity.class, area);
            test.m_246336_(orbs.size() == 1 && orbs.get(0).value() == 1
                            && orbs.get(0).aspect().isPrimal(),
                    "Actual inventory callback spawns one primal vis orb even after focus completion");
            test.m_246336_(stack.m_41613_() == 1,
                    "Neither random branch consumes the charm");
        } finally {
            // Removes any orbs even when an assertion throws, so none are left behind in the test
            // area.
            level.m_45976_(AspectOrbEntity.class, area)
                    .forEach(Entity::m_146870_);
        }

        // Logs the result and marks the test as passed only after every check and the cleanup have
        // run.
        VelleNix.LOGGER.info("Primal charm PASS: clue-and-orb-branches");
        test.m_177412_();
    }
}
