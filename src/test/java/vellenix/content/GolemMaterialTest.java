package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Golem bodies are saved as their legacy GolemType byte (an unknown byte loads as the default wood body) and carry what their body allows. */
class GolemMaterialTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void savedBodyByteRoundTripsAndUnknownBytesLoadAsWood() {
        // Every material must save and load back as itself.
        for (GolemMaterial material : GolemMaterial.values()) {
            CompoundTag saved = new CompoundTag();
            new GolemConfiguration(material, false).save(saved);
            assertEquals(material, GolemConfiguration.load(saved).material());
        }
        CompoundTag legacy = new CompoundTag();
        // The same tag is reused, and each put replaces the last byte. Neither 8 nor -1 names a
        // body, so both fall back to wood.
        for (byte unknown : new byte[] {8, -1}) {
            legacy.m_128344_("GolemType", unknown);
            assertEquals(GolemMaterial.WOOD, GolemConfiguration.load(legacy).material());
        }
    }

    // As the gather game test: one pass of the gather goal takes 4 of a drop of 9, the wood body's carry limit.
    @Test
    void woodGolemGathersFourOfNine() {
        TestLevel level = new TestLevel();
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        BlockPos pos = new BlockPos(3, 3, 3);
        // The golem, its home and the drop share one spot, so a single pass of the goal can pick
        // up without travelling.
        golem.m_7678_(3.5D, 3, 3.5D, 0F, 0F);
        GolemConfiguration configuration = new GolemConfiguration(GolemMaterial.WOOD, true);
        configuration.installCore(GolemCoreType.GATHER);
        golem.state().configure(configuration);
        golem.state().home(pos, Direction.UP);
        golem.refreshConfiguration();
        ItemEntity drop = new ItemEntity(level, 3.5D, 3, 3.5D, new ItemStack(Items.f_42415_, 9));
        drop.m_32061_();
        level.m_7967_(drop);
        GolemGatherGoal gather = new GolemGatherGoal(golem);
        // One run through the goal's four calls moves 4 items into the golem and leaves 5 on the
        // ground.
        assertTrue(gather.m_8036_());
        gather.m_8056_();
        gather.m_8037_();
        gather.m_8041_();
        assertEquals(4, golem.carried().m_41613_());
        assertEquals(5, drop.m_32055_().m_41613_());
    }

    // Installing a guard core again replaces its two target goals instead of adding two more.
    @Test
    void reinstalledGuardKeepsOneSetOfTargetGoals() {
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(new TestLevel());
        GolemConfiguration configuration = new GolemConfiguration(GolemMaterial.WOOD, true);
        configuration.installCore(GolemCoreType.GUARD);
        golem.state().configure(configuration);
        golem.refreshConfiguration();
        // Refreshing twice is the point: the second refresh must replace the guard's two target
        // goals, not add another pair.
        golem.refreshConfiguration();
        assertEquals(2, golem.f_21346_.m_148105_().size());
    }

    // A cookie fed to a golem gives it speed on the server, which runs its movement.
    @Test
    void cookieSpeedsGolemUpOnTheServer() {
        TestLevel level = new TestLevel();
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "feeder"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42572_));
        golem.m_6071_(player, InteractionHand.MAIN_HAND);
        assertNotNull(golem.m_21124_(MobEffects.f_19596_));
    }

    // Once the golem has left the marked chest's range, the travel check fails instead of keeping the chest chosen earlier and walking to the origin.
    @Test
    void emptyTravelFailsOutOfRangeAfterAnEarlierPass() {
        TestLevel level = new TestLevel();
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        GolemConfiguration configuration = new GolemConfiguration(GolemMaterial.WOOD, true);
        configuration.installCore(GolemCoreType.EMPTY);
        golem.state().configure(configuration);
        BlockPos chest = new BlockPos(20, 3, 20);
        level.add(new ChestBlockEntity(chest, Blocks.f_50016_.m_49966_()));
        // The marker names the chest's position in this level's dimension.
        golem.markers().replace(List.of(new GolemMarker(chest, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
        golem.carried(new ItemStack(Items.f_42415_));
        GolemEmptyTravelGoal travel = new GolemEmptyTravelGoal(golem);
        // 3 blocks from the chest the check passes. Moved 80 blocks away on each axis, it must
        // fail even though it passed before.
        golem.m_7678_(20.5D, 3, 23.5D, 0F, 0F);
        assertTrue(travel.m_8036_());
        golem.m_7678_(100.5D, 3, 100.5D, 0F, 0F);
        assertFalse(travel.m_8036_());
    }
}
