/*
 * Kills wisps and fire bats with real fatal damage and checks what their death produces. The kill
 * helper captures drops through two temporary Forge listeners, one of which forces the looting
 * level. The test first turns the mob-loot rule on. It then checks the essence drop for every
 * catalogued aspect and confirms that an unknown aspect drops nothing. Next it checks gunpowder
 * counts for natural and summoned bats across looting levels and seeds. Finally it turns the rule
 * off to confirm both mobs drop nothing. A finally block puts the rule back to its saved value.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** Drives wisps and fire bats through their actual death/drop event. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NativeMobDeathServerTests {
    @GameTest(template = "wand_test_empty")
    public static void wispAndFireBatActualDeathLoot(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        GameRules.BooleanValue mobLoot = level.m_46469_().m_46170_(GameRules.f_46135_);
        // The starting value is saved so the finally block can put it back, even after a failed
        // check throws partway through.
        boolean restoreMobLoot = mobLoot.m_46223_();
        try {
            // Loot is forced on so the drop checks do not depend on the world's own rule setting.
            mobLoot.m_46246_(true, level.m_7654_());
            // Each aspect gets a fresh wisp, which must drop exactly one essence stack of count 1
            // holding two units of that aspect and nothing else.
            for (Aspect aspect : TCAspects.catalog().all()) {
                WispEntity wisp = TCEntities.WISP.get().m_20615_(level);
                wisp.setAspectTag(aspect.tag());
                List<ItemStack> drops = kill(test, wisp);
                test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(TCItems.WISP_ESSENCE.get())
                        && drops.get(0).m_41613_() == 1,
                        "One essence from actual wisp death: " + aspect.tag());
                // drops.get(0) is read only after the check above, which requires exactly one
                // drop.
                AspectAmounts stored = TCItems.WISP_ESSENCE.get().storedAspects(drops.get(0));
                test.m_246336_(stored.size() == 1 && stored.amount(aspect) == 2,
                        "The dropped essence retains exactly two units of its wisp aspect");
            }
            // A tag missing from the catalog must yield an empty drop list rather than an essence
            // with no aspect.
            WispEntity unknown = TCEntities.WISP.get().m_20615_(level);
            unknown.setAspectTag("missing_aspect");
            test.m_246336_(kill(test, unknown).isEmpty(), "Unknown wisp type does not manufacture an essence");

            // Both flags collect results from natural bats only. The final check needs at least
            // one run with any gunpowder and at least one looting run above the base maximum of 2.
            boolean ordinaryDrop = false;
            boolean lootingBonus = false;
            // The three loops run 4 looting levels, 32 seeds and 2 summoned states, so 256 bats
            // are killed.
            for (int looting = 0; looting <= 3; looting++)
                for (int seed = 0; seed < 32; seed++)
                    for (boolean summoned : new boolean[] { false, true }) {
                        FireBatEntity bat = TCEntities.FIRE_BAT.get().m_20615_(level);
                        CompoundTag tag = new CompoundTag();
                        // The summoned state enters through the bat's saved-data read: byte 2 for
                        // summoned, 0 for natural.
                        tag.m_128344_("BatFlags", (byte)(summoned ? 2 : 0));
                        bat.m_7378_(tag);
                        bat.m_21153_(bat.m_21233_());
                        // Seeding the bat's own random makes each of the 32 runs per looting level
                        // repeatable.
                        bat.m_217043_().m_188584_(seed);
                        List<ItemStack> all = kill(test, bat, looting);
                        // Only stacks of the item under test are counted. Any other drop is logged
                        // as a diagnostic but does not fail the test.
                        List<ItemStack> drops = all.stream().filter(s -> s.m_150930_(Items.f_42403_)).toList();
                        int count = drops.stream().mapToInt(ItemStack::m_41613_).sum();
                        if (all.size() != drops.size()) {
                            VelleNix.LOGGER.info("Fire bat external drop diagnostic: summoned={} drops={}", summoned, all);
                        }
                        // The total may not exceed 2 plus the looting level, so looting 3 allows
                        // at most 5. Every counted stack must also carry no tag.
                        test.m_246336_(drops.stream().allMatch(s -> s.m_150930_(Items.f_42403_) && !s.m_41782_())
                                        && count >= 0 && count <= 2 + looting,
                                "Fire bat native loot stacks retain the legacy total looting bound; looting="
                                        + looting + " seed=" + seed + " summoned=" + summoned
                                        + " drops=" + drops.stream()
                                        .map(s -> s.m_41739_(new CompoundTag()).toString()).toList());
                        if (summoned) {
                            test.m_246336_(drops.isEmpty(), "Summoned bats cannot yield gunpowder");
                        } else {
                            ordinaryDrop |= count > 0;
                            // A looting bonus counts only when the total beats the base cap. For
                            // example, looting 1 with 3 gunpowder sets the flag, but looting 1
                            // with 2 does not.
                            lootingBonus |= looting > 0 && count > 2;
                        }
                    }
            test.m_246336_(ordinaryDrop && lootingBonus,
                    "Actual death pipeline produces both ordinary gunpowder and looting bonuses");

            // With the rule off, a valid aspect wisp and an unflagged bat must both die with an
            // empty drop list.
            mobLoot.m_46246_(false, level.m_7654_());
            WispEntity disabledWisp = TCEntities.WISP.get().m_20615_(level);
            disabledWisp.setAspectTag("aer");
            test.m_246336_(kill(test, disabledWisp).isEmpty(), "doMobLoot suppresses wisp death drops");
            test.m_246336_(kill(test, TCEntities.FIRE_BAT.get().m_20615_(level)).isEmpty(),
                    "doMobLoot suppresses bat death drops");
        } finally {
            // Runs even when a check throws, so later tests see the world's original rule value.
            mobLoot.m_46246_(restoreMobLoot, level.m_7654_());
        }
        VelleNix.LOGGER.info("wispAndFireBatActualDeathLoot PASS: every aspect, invalid aspect, natural/summoned bats, looting 0-3, native stacks and doMobLoot");
        test.m_177412_();
    }

    /**
     * Uses looting level 0.
     */
    private static List<ItemStack> kill(GameTestHelper test, LivingEntity mob) {
        return kill(test, mob, 0);
    }

    /**
     * Both listeners match the event's entity to this exact mob, so other deaths in the level are
     * not touched. They are removed in the finally block, and the mob is discarded there too, even
     * when the damage check fails.
     */
    private static List<ItemStack> kill(GameTestHelper test, LivingEntity mob, int looting) {
        List<ItemStack> result = new ArrayList<>();
        Consumer<LivingDropsEvent> capture = event -> {
            if (event.getEntity() == mob) {
                // Each stack is copied into the result.
                for (ItemEntity item : event.getDrops()) result.add(item.m_32055_().m_41777_());
                // Cancelling the drop event stops the captured drops from spawning as item
                // entities, which keeps later kills from seeing them.
                event.setCanceled(true);
            }
        };
        Consumer<LootingLevelEvent> lootLevel = event -> {
            if (event.getEntity() == mob) event.setLootingLevel(looting);
        };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, capture);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, lootLevel);
        try {
            // The mob is moved to the centre of relative block (3,3,3) before it is hit.
            mob.m_20219_(test.m_177449_(new BlockPos(3, 3, 3)).m_252807_());
            // 10000 damage from a source built by the level's damage-source factory must be
            // accepted, and the mob must then report itself dead. This shows the death pipeline
            // really ran.
            test.m_246336_(mob.m_6469_(test.m_177100_().m_269111_().m_287172_(), 10000.0F)
                            && mob.m_21224_(),
                    "Actual fatal damage reaches the death pipeline");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(capture);
            MinecraftForge.EVENT_BUS.unregister(lootLevel);
            mob.m_146870_();
        }
        return result;
    }
}
