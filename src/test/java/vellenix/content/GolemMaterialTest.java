package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Golem bodies are saved as their legacy GolemType byte (an unknown byte loads as the default wood body) and carry what their body allows. */
class GolemMaterialTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void savedBodyByteRoundTripsAndUnknownBytesLoadAsWood() {
        for (GolemMaterial material : GolemMaterial.values()) {
            CompoundTag saved = new CompoundTag();
            new GolemConfiguration(material, false).save(saved);
            assertEquals(material, GolemConfiguration.load(saved).material());
        }
        CompoundTag legacy = new CompoundTag();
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
        assertTrue(gather.m_8036_());
        gather.m_8056_();
        gather.m_8037_();
        gather.m_8041_();
        assertEquals(4, golem.carried().m_41613_());
        assertEquals(5, drop.m_32055_().m_41613_());
    }
}
