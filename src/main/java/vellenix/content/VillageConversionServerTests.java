/*
 * Turns one villager per trade role into a zombie villager with lethal zombie damage, starts the
 * golden apple cure with a fake player, and checks that profession and offers survive each stage
 * and a save and reload. The first loop stores each villager's offer tag in expectedOffers and its
 * zombie in zombies at the same index. The scheduled sequence afterwards reads both lists by that
 * index to find and check each cured villager.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/** All-profession guarded zombie-cure regression. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VillageConversionServerTests {
    /**
     * Difficulty is raised to hard for the infection loop, where vanilla zombie kills always
     * convert villagers, and the finally block restores it even when a check throws. Each cure
     * timer is then cut to 1 so conversions finish within the 180-tick limit instead of taking
     * minutes.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 180)
    public static void villageInfectionAndGoldenAppleCure(final GameTestHelper test) {
        final ServerLevel level = test.m_177100_();
        final FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        final ArrayList<ZombieVillager> zombies = new ArrayList<>();
        final ArrayList<CompoundTag> expectedOffers = new ArrayList<>();
        final LegacyVillagerTrades.Role[] roles = LegacyVillagerTrades.Role.values();
        final Difficulty previousDifficulty = level.m_46791_();

        try {
            level.m_7654_().m_129827_(Difficulty.HARD, true);
            for (int index = 0; index < roles.length; index++) {
                // Each role gets its own spot, three blocks apart along x, so the one-block search
                // boxes around the villagers never overlap.
                final BlockPos villagerPos = test.m_177449_(new BlockPos(2 + index * 3, 3, 3));
                Villager villager = TCVillagers.create(roles[index], level);
                villager.m_6027_(villagerPos.m_123341_() + 0.5d, villagerPos.m_123342_(),
                    villagerPos.m_123343_() + 0.5d);
                villager.m_21557_(true);
                villager.m_20242_(true);
                MerchantOffers offers = villager.m_6616_();
                offers.get(0).m_45374_();
                // The offer tag is captured after the call on the first offer, so later
                // comparisons include whatever that call left in the offer.
                CompoundTag offerTag = offers.m_45388_();
                expectedOffers.add(offerTag);
                level.m_7967_(villager);

                // The zombie serves only as the damage source at the villager's position and is
                // never added to the level.
                final Zombie attacker = EntityType.f_20501_.m_20615_(level);
                attacker.m_20219_(villager.m_20182_());
                // Damage of 1000 is far above a villager's health, so the hit kills it and, on
                // hard difficulty, replaces it with exactly one zombie villager within one block.
                test.m_246336_(villager.m_6469_(level.m_269111_().m_269333_(attacker), 1000.0f),
                    "Lethal zombie damage accepted");
                final List<ZombieVillager> converted = level.m_45976_(
                    ZombieVillager.class, new AABB(villagerPos).m_82400_(1.0d));
                test.m_246336_(converted.size() == 1 && villager.m_213877_(),
                    "Actual infection replaces original villager");
                final ZombieVillager zombie = converted.get(0);
                zombie.m_21557_(true);
                zombie.m_20242_(true);
                test.m_246336_(zombie.m_7141_().m_35571_()
                        == villager.m_7141_().m_35571_(),
                    "Profession survives infection");
                // The cure needs weakness on the zombie, and holding two apples lets the check see
                // the interaction consume exactly one.
                zombie.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200));
                ItemStack heldApples = new ItemStack(Items.f_42436_, 2);
                player.m_21008_(InteractionHand.MAIN_HAND, heldApples);
                test.m_246336_(zombie.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_()
                        && zombie.m_34408_() && heldApples.m_41613_() == 1,
                    "Weakness and real apple interaction start cure");

                // The saved tag must show a cure delay between 3600 and 6000 ticks and the same
                // offers recorded before infection.
                final CompoundTag storage = zombie.m_20240_(new CompoundTag());
                test.m_246336_(storage.m_128451_("ConversionTime") >= 3600
                        && storage.m_128451_("ConversionTime") <= 6000,
                    "Vanilla cure delay was started");
                test.m_246336_(storage.m_128469_("Offers").equals(expectedOffers.get(index)),
                    "Trade payload survives infection and save");
                // Writing ConversionTime 1 back into the tag and loading it cuts the running cure
                // down to one tick.
                storage.m_128405_("ConversionTime", 1);
                zombie.m_20258_(storage);
                zombies.add(zombie);
            }
        } finally {
            level.m_7654_().m_129827_(previousDifficulty, true);
        }

        // The sequence first waits until every zombie has been removed by its finished cure, then
        // checks each spot once.
        test.m_177425_()
            .m_177552_(() -> test.m_246336_(zombies.stream().allMatch(ZombieVillager::m_213877_),
                "Cures finish through server ticks"))
            .m_177562_(() -> {
                for (int index = 0; index < roles.length; index++) {
                    final Vec3 zombiePos = zombies.get(index).m_20182_();
                    // The cured villager is searched for within one block of where its zombie last
                    // stood.
                    final List<Villager> cured = level.m_45976_(
                        Villager.class, new AABB(zombiePos, zombiePos).m_82400_(1.0d));
                    test.m_246336_(cured.size() == 1, "Exactly one cured villager");
                    Villager villager = cured.get(0);
                    test.m_246336_(TCVillagers.role(villager) == roles[index],
                        "Cure retains TC profession and merchant hooks");
                    test.m_246336_(villager.m_6616_().m_45388_().equals(expectedOffers.get(index)),
                        "Uses, prices and stock persist across cure");
                    test.m_246336_(villager.m_7826_() && villager.m_7141_().m_35576_() == 1,
                        "Cure keeps level and modern experience bar");
                    // Saving the cured villager and loading that tag into a fresh villager must
                    // restore the same role and offers.
                    CompoundTag storage = villager.m_20240_(new CompoundTag());
                    Villager restored = EntityType.f_20492_.m_20615_(level);
                    restored.m_20258_(storage);
                    test.m_246336_(TCVillagers.role(restored) == roles[index]
                            && restored.m_6616_().m_45388_().equals(expectedOffers.get(index)),
                        "Cured villager NBT restores profession and offers");
                    villager.m_146870_();
                }
                // The hand is emptied because the factory hands out the same fake player again for
                // this level, which would otherwise still hold the leftover apple.
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                VelleNix.LOGGER.info("Village conversion test passed: "
                    + "lethal infection, apple interaction, persisted cure, both professions and offers");
            })
            .m_177543_();
    }
}
