/*
 * Two game tests check that a traveling trunk follows its owner into another dimension, and that
 * guard conditions stop such a transfer. The first places a fake owner far out in the nether and a
 * loaded, tracked trunk in the test level. It waits for the destination area to become active,
 * posts a dimension-change event and checks what arrives. The second builds trunks that are each
 * blocked by a different condition and checks that nothing moves or is lost. Each test removes
 * everything it created whether it passes or fails.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TravelingTrunkDimensionServerTests {
    /**
     * The longer timeout leaves room to wait for the far nether area to load before the checks
     * run.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 200)
    public static void trunkFollowsAcrossDimensionWithInventory(GameTestHelper test) {
        ServerLevel overworld = test.m_177100_();
        ServerLevel nether = overworld.m_7654_().m_129880_(Level.f_46429_);
        BlockPos safe = new BlockPos(24_700, 160, 8_000);
        ChunkPos chunk = new ChunkPos(safe);
        // Recorded first so cleanup only unforces the chunk when this test was the one that forced
        // it.
        boolean wasForced = nether.m_8902_().contains(chunk.m_45588_());
        GameProfile profile = new GameProfile(UUID.randomUUID(), "TrunkDimension");
        // The owner is created in the nether, which makes the nether the destination and the test
        // level the source.
        FakePlayer owner = new FakePlayer(nether, profile);
        owner.m_146884_(Vec3.m_82512_(safe));
        TravelingTrunkEntity trunk = (TravelingTrunkEntity) ((EntityType<?>) TCEntities.TRAVELING_TRUNK.get()).m_20615_(overworld);
        trunk.m_146884_(Vec3.m_82512_(test.m_177449_(new BlockPos(3, 2, 3))));
        trunk.ownerName(profile.getName());
        trunk.upgrade(1);
        // A nonzero anger is set so the later check can show that anger resets to 0 on transfer.
        trunk.anger(123);
        trunk.m_21557_(true);
        // Slots 0 and 35 are filled so the check covers both ends of the inventory; with rows()
        // expected to be 4, slot 35 sits past the first row.
        trunk.inventory.m_6836_(0, new ItemStack(Items.f_42415_, 13));
        trunk.inventory.m_6836_(35, new ItemStack(Items.f_42417_, 17));
        overworld.m_7967_(trunk);
        // Kept because the copy in the nether is expected to carry the same UUID.
        UUID id = trunk.m_20148_();
        TravelingTrunkFollowers.track(trunk);
        // Shared teardown: it discards the source trunk, any nether entity under the trunk's UUID,
        // and the owner, and it unforces the chunk only if it was not forced before.
        Runnable cleanup = () -> {
            trunk.m_146870_();
            Entity active = nether.m_8791_(id);
            if (active != null) active.m_146870_();
            owner.m_146870_();
            if (!wasForced) nether.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        };
        // If setup throws before the sequence is scheduled, the catch runs cleanup and rethrows;
        // once scheduled, the finally inside the sequence runs it instead.
        try {
            nether.m_8834_(owner);
            nether.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
            // Waits until the destination section is active, then runs the transfer checks once.
            test.m_177425_()
                    .m_177552_(() -> test.m_246336_(nether.m_143340_(safe), "Destination entity section becomes active"))
                    .m_177562_(() -> {
                        try {
                            // The change event is posted directly; the owner is never moved, so
                            // only the event handler can move the trunk.
                            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(owner, overworld.m_46472_(), nether.m_46472_()));
                            test.m_246336_(trunk.m_213877_() && overworld.m_8791_(id) == null, "Source trunk is removed during actual dimension transfer");
                            TravelingTrunkEntity copy = (TravelingTrunkEntity) nether.m_8791_(id);
                            test.m_246336_(copy != null && copy.ownerName().equals(profile.getName()), "Destination has one trunk with the same UUID and owner");
                            // Expected spot is the owner's position raised by 0.25 on Y, with a
                            // distance tolerance of 0.001.
                            test.m_246336_(copy.m_20182_().m_82554_(owner.m_20182_().m_82520_(0.0, 0.25, 0.0)) < 0.001, "Follower arrives at owner plus quarter-block Y");
                            test.m_246336_(copy.upgrade() == 1 && copy.rows() == 4
                                            && copy.anger() == 0 && copy.inventory.m_8020_(0).m_41613_() == 13
                                            && copy.inventory.m_8020_(35).m_41613_() == 17,
                                    "Transfer preserves upgrade and every inventory row; transient anger resets");
                            test.m_246336_(copy.m_20092_(), "Transfer keeps legacy portal cooldown");
                            // A later login must not spawn a second copy: the UUID lookup must
                            // still return the same object.
                            TravelingTrunkFollowers.login(new PlayerEvent.PlayerLoggedInEvent(owner));
                            test.m_246336_(nether.m_8791_(id) == copy, "Repeated lifecycle event cannot duplicate transported inventory");
                            VelleNix.LOGGER.info("Trunk dimension PASS: actual-transfer-and-inventory");
                        } finally {
                            cleanup.run();
                        }
                    })
                    .m_177543_();
        } catch (RuntimeException exception) {
            cleanup.run();
            throw exception;
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void trunkTransferGuardsAndLifecycle(GameTestHelper test) {
        ServerLevel overworld = test.m_177100_();
        ServerLevel nether = overworld.m_7654_().m_129880_(Level.f_46429_);
        FakePlayer owner = new FakePlayer(nether, new GameProfile(UUID.randomUUID(), "TrunkGuards"));
        nether.m_8834_(owner);
        ArrayList<TravelingTrunkEntity> trunks = new ArrayList<>();
        try {
            // Each trunk is blocked by one condition: trunk 0 is set to stay, trunk 1 gets the
            // call whose flag the cooldown check reads, and trunk 2 is never tracked.
            for (int i = 0; i < 3; i++) {
                TravelingTrunkEntity trunk = (TravelingTrunkEntity) ((EntityType<?>) TCEntities.TRAVELING_TRUNK.get()).m_20615_(overworld);
                trunk.m_146884_(Vec3.m_82512_(test.m_177449_(new BlockPos(3, 2, 3))));
                trunk.ownerName(owner.m_36316_().getName());
                trunk.m_21557_(true);
                trunk.inventory.m_6836_(35, new ItemStack(Items.f_42616_, 7));
                overworld.m_7967_(trunk);
                trunks.add(trunk);
                if (i == 0) trunk.stay(true);
                if (i == 1) trunk.m_20091_();
                if (i != 2) TravelingTrunkFollowers.track(trunk);
            }
            // After the respawn event, all three trunks must still be in the overworld, not
            // removed, and still hold 7 items in slot 35.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(owner, false));
            for (TravelingTrunkEntity trunk : trunks) {
                test.m_246336_(!trunk.m_213877_() && trunk.m_9236_() == overworld && trunk.inventory.m_8020_(35).m_41613_() == 7,
                        "Stay, cooldown and unobserved owner links block transfer without losing inventory");
            }
            // Trunk 0 was refused because of stay, yet the lifecycle must still have set its
            // cooldown.
            test.m_246336_(trunks.get(0).m_20092_(), "Legacy lifecycle still sets cooldown before a stay refusal");
            // Never added to a level, and no player has its owner name, so the transfer finds no
            // destination owner.
            TravelingTrunkEntity absent = (TravelingTrunkEntity) ((EntityType<?>) TCEntities.TRAVELING_TRUNK.get()).m_20615_(overworld);
            absent.ownerName("AbsentTrunkOwner");
            test.m_246336_(absent.m_5489_(nether) == null && !absent.m_213877_(), "Missing destination owner leaves source intact");
            // Moving trunk 2 into the level it is already in must return null.
            test.m_246336_(trunks.get(2).m_5489_(overworld) == null, "Same-dimension transfer is ignored");
            VelleNix.LOGGER.info("Trunk dimension PASS: guards-and-lifecycle");
            test.m_177412_();
        } finally {
            // Runs even when an assertion throws, so no trunk or fake owner is left behind.
            trunks.forEach(Entity::m_146870_);
            owner.m_146870_();
        }
    }
}
