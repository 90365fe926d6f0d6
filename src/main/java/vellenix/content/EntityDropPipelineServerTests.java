/*
 * Game tests for how mob deaths produce the mod's extra drops on the server. The first test puts a
 * level-9 enchanted sword in a FakePlayer's hand, kills six zombie-like entity types one at a
 * time, and counts the zombie brains that land nearby. The second test builds drop lists by hand
 * and posts LivingDropsEvent on the Forge bus. It then checks the order and content of the
 * "thaumcraft" items added for a champion zombie, a villager, a brainy zombie and a plain zombie
 * with no player credit. Both tests end through passed, which logs a PASS line and closes the
 * test.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/** Server parity for ordered actual death and unified Forge drop events. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EntityDropPipelineServerTests {
    @GameTest(template = "wand_test_empty")
    public static void entityDropPipelineActualDeath(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 2, 3));
        FakePlayer player =
                new FakePlayer(level, new GameProfile(UUID.randomUUID(), "DropPipeline"));
        // Level 9 of the enchantment is on the killing weapon, yet the expected brain count below
        // stays at 0 or 1, so the brain reward must not grow with it.
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41663_(Enchantments.f_44982_, 9);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);

        // The raw (EntityType) cast lets the mod's inhabited zombie sit in the same list as the
        // vanilla Zombie subtypes.
        for (EntityType<? extends Zombie> type :
                List.of(EntityType.f_20501_, EntityType.f_20530_, EntityType.f_20531_,
                        (EntityType) TCEntities.INHABITED_ZOMBIE.get(), EntityType.f_20458_,
                        EntityType.f_20562_)) {
            LivingEntity mob = type.m_20615_(level);
            mob.m_20219_(Vec3.m_82539_(pos));
            level.m_7967_(mob);
            // The 1000 damage comes from a source tied to the player, so the mob goes through a
            // real death instead of being given a hand-made drop list.
            mob.m_6469_(level.m_269111_().m_269075_(player), 1000f);
            // The box is the block at pos grown by 4 on every side. Each iteration removes its
            // items at the end, so this list only holds the current mob's drops.
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class,
                    new AABB(pos).m_82400_(4.0));
            // Stack sizes are added up rather than entities counted, so one stack of two brains
            // fails the check just as two stacks would.
            int brains = drops.stream()
                    .filter(entity -> entity.m_32055_().m_150930_(TCItems.ZOMBIE_BRAIN.get()))
                    .mapToInt(entity -> entity.m_32055_().m_41613_()).sum();
            // Expected count: f_20458_, f_20562_ and INHABITED_ZOMBIE must drop no brain; the
            // other three types must drop exactly one.
            test.m_246336_(brains == (type == EntityType.f_20458_ || type == EntityType.f_20562_
                            || type == TCEntities.INHABITED_ZOMBIE.get() ? 0 : 1),
                    "Real death, looting and FakePlayer eligibility follow old mob identity: "
                            + type);
            // Drops, the mob and any AspectOrbEntity or EldritchCrabEntity left in the same box go
            // to m_146870_, so nothing carries into the next type's count.
            drops.forEach(Entity::m_146870_);
            mob.m_146870_();
            level.m_45976_(AspectOrbEntity.class, new AABB(pos).m_82400_(4.0))
                    .forEach(Entity::m_146870_);
            level.m_45976_(EldritchCrabEntity.class, new AABB(pos).m_82400_(4.0))
                    .forEach(Entity::m_146870_);
        }
        passed(test, "actual-death-looting-and-legacy-identity");
    }

    @GameTest(template = "wand_test_empty")
    public static void entityDropPipelineCombinedRewards(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 2, 3));

        // The zombie is made a BOLD champion, which is where the loot bag expected at reward index
        // 0 comes from.
        Zombie mob = EntityType.f_20501_.m_20615_(level);
        mob.m_20219_(Vec3.m_82539_(pos));
        ChampionMobs.make(mob, ChampionMobs.Kind.BOLD, false);
        ServerPlayer killer =
                new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(),
                        "CombinedLoot"));
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41663_(Enchantments.f_44982_, 9);
        killer.m_21008_(InteractionHand.MAIN_HAND, sword);
        // This gives the mob its credit to the killer, which the last check says ordinary material
        // rewards need.
        mob.m_6703_(killer);
        // The dissolve damage type is looked up in the level's registry and attributed to the
        // killer, which brings in the crystal branch.
        DamageSource dissolve =
                new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(LiquidDeathDrops.DISSOLVE), killer);
        int crystals = 0;
        // Crystals are random, so the loop samples 16 times and only the sum checked after the
        // loop must be above zero.
        for (int sample = 0; sample < 16; sample++) {
            ArrayList<ItemEntity> drops = new ArrayList<>();
            // A plain item stands for vanilla loot, and the checks below find it by identity (==),
            // not by equal contents.
            ItemEntity ordinary = new ItemEntity(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    new ItemStack(Items.f_42583_));
            drops.add(ordinary);
            // The event gets looting level 9 and the recently-hit flag set to true.
            MinecraftForge.EVENT_BUS
                    .post(new LivingDropsEvent(mob, dissolve, drops, 9, true));
            test.m_246336_(
                    drops.stream().filter(drop -> drop == ordinary).count() == 1L,
                    "Original drop survives exactly once");
            // ownRewards keeps the list order, so index 0 and index 1 are the first two items the
            // handlers appended.
            List<ItemEntity> rewards = ownRewards(drops);
            test.m_246336_(rewards.size() >= 2
                            && rewards.get(0).m_32055_().m_41720_() instanceof LootBagItem
                            && rewards.get(1).m_32055_()
                                    .m_150930_(TCItems.ZOMBIE_BRAIN.get())
                            && rewards.get(1).m_32055_().m_41613_() == 1,
                    "Champion bag precedes one brain before dissolution: "
                            + rewards.stream().map(drop -> drop.m_32055_().toString()).toList());
            // indexOf uses equals, so the original item must sit before the first thaumcraft
            // reward in the shared list.
            test.m_246336_(
                    drops.indexOf(ordinary) < drops.indexOf(rewards.get(0)),
                    "Original precedes TC rewards");
            test.m_246336_(rewards.stream().skip(2)
                            .allMatch(drop -> drop.m_32055_()
                                    .m_150930_(TCItems.ESSENCE_CRYSTAL.get())),
                    "Only dissolution crystals append after common material reward");
            // Everything after the bag and the brain counts as a crystal. For example, four
            // rewards add 2 to the total.
            crystals += rewards.size() - 2;
            // Experience orbs within 3 blocks are removed each sample so they don't pile up over
            // the 16 runs.
            level.m_45976_(ExperienceOrb.class, new AABB(pos).m_82400_(3.0))
                    .forEach(Entity::m_146870_);
        }
        test.m_246336_(crystals > 0,
                "Unified handler still produces dissolution crystals");

        Villager villager = EntityType.f_20492_.m_20615_(level);
        villager.m_20219_(Vec3.m_82539_(pos));
        ArrayList<ItemEntity> coins = new ArrayList<>();
        // Recently-hit is false here, so the coin must not depend on player credit.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(villager,
                level.m_269111_().m_269075_(killer), coins, 9, false));
        coins = new ArrayList<>(ownRewards(coins));
        // The coin's Y (m_20186_) must equal the villager's m_20188_ value, which the message
        // calls eye height.
        test.m_246336_(coins.size() == 1
                        && coins.get(0).m_32055_().m_150930_(TCItems.material(MaterialType.GOLD_COIN))
                        && coins.get(0).m_20186_() == villager.m_20188_(),
                "Villager coin branch needs no recent player credit and uses eye-height drop");

        BrainyZombieEntity brainy =
                TCEntities.BRAINY_ZOMBIE.get().m_20615_(level);
        ArrayList<ItemEntity> excluded = new ArrayList<>();
        // A brainy zombie with recently-hit true still gets no thaumcraft reward, because it
        // already has its own drops.
        MinecraftForge.EVENT_BUS
                .post(new LivingDropsEvent(brainy, level.m_269111_().m_269264_(), excluded, 9, true));
        test.m_246336_(ownRewards(excluded).isEmpty(),
                "Brainy zombie retains its own custom drops without a second generic brain reward");

        Zombie normal = EntityType.f_20501_.m_20615_(level);
        // This reuses the list from the brainy check. The assertion above found no thaumcraft
        // items in it, so any found next come from this event, which has recently-hit false.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(normal,
                level.m_269111_().m_269264_(), excluded, 9, false));
        test.m_246336_(ownRewards(excluded).isEmpty(),
                "Ordinary zombie material reward requires recent player credit");
        passed(test, "ordered-combined-rewards-and-exclusions");
    }

    /**
     * Keeps, in their original order, only the drops whose item registry key has the namespace
     * "thaumcraft".
     */
    private static List<ItemEntity> ownRewards(List<ItemEntity> drops) {
        return drops.stream()
                .filter(drop -> BuiltInRegistries.f_257033_.m_7981_(drop.m_32055_().m_41720_())
                        .m_135827_().equals("thaumcraft"))
                .toList();
    }

    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Entity drop pipeline PASS: {}", name);
        test.m_177412_();
    }
}
