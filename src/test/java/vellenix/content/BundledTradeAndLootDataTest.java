/*
 * Starts the dedicated server so the bundled data pack loads. It then checks the wizard's trade
 * levels and that the pech, dungeon and golem fishing tables each yield something, before stopping
 * the server.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;
import vellenix.example.DedicatedServerStart;

/** The trade and loot files the mod's providers wrote, as the README's start loads them from the bundled data pack. */
class BundledTradeAndLootDataTest {
    @Test
    void theStartLoadsTheProvidersTradeAndLootFiles() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        // A fixed seed of 1 makes every draw repeat the same way on each run.
        RandomSource random = RandomSource.m_216335_(1);
        assertEquals(5, VillagerTradeData.definitions().get(ResourceLocation.parse("thaumcraft:wizard")).levels().size());
        // Professions 0 to 2 are each asked for a trade at level 5, and none may give an empty
        // stack.
        for (int profession = 0; profession < 3; profession++) assertFalse(PechTrades.select(profession, 5, random).m_41619_());
        assertFalse(PechTrades.dungeon(random).m_41619_());
        // Each of the three named fishing pools must yield a non-empty stack.
        for (String pool : new String[] {"junk", "treasure", "fish"}) assertFalse(GolemFishingLoot.select(pool, random).m_41619_());
        DedicatedServerStart.stop(server);
    }
}
