package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Golem bodies are saved as their legacy GolemType byte; an unknown byte loads as the default wood body. */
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
}
