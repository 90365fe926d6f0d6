/*
 * Saves each entity's tag, edits fields in it, and loads it back to check what the entity keeps.
 * The swarm stores only two flag bits, and the spore clamps its size to 1..10 while carrying its
 * growth count across a save. The taintacle's spawn check passes on taint soil in a level where
 * every position reports the tainted land biome.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** What the taint swarm and spore keep in their saved data, and where a taintacle may spawn (their flight, strikes and bursts need a live world). */
class TaintEntitiesTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void swarmKeepsTwoFlagBitsAndClearingSummonedClearsBoth() {
        TaintSwarmEntity swarm = TCEntities.TAINT_SWARM.get().m_20615_(new TestLevel());
        CompoundTag old = swarm.m_20240_(new CompoundTag());
        // Loading 0x7F keeps only the two low bits, so the swarm then saves 3 and counts as
        // summoned.
        old.m_128344_("Flags", (byte) 0x7F);
        swarm.m_20258_(old);
        assertTrue(swarm.summoned());
        assertEquals(3, swarm.m_20240_(new CompoundTag()).m_128445_("Flags"));
        swarm.summoned(false);
        // Clearing summoned saves 0, so one flag clears both kept bits.
        assertEquals(0, swarm.m_20240_(new CompoundTag()).m_128445_("Flags"));
    }

    @Test
    void sporeSizeIsClampedAndGrowthCarriesAcrossASave() {
        TestLevel level = new TestLevel();
        TaintSporeEntity spore = TCEntities.TAINT_SPORE.get().m_20615_(level);
        CompoundTag saved = spore.m_20240_(new CompoundTag());
        saved.m_128405_("SporeSize", 7);
        // Growth 1199 leaves the spore one tick short of growing. The first activity after the
        // reload keeps size 7, which shows the saved count carried over.
        saved.m_128405_("Growth", 1199);
        spore.m_20258_(saved);
        TaintSporeEntity reloaded = TCEntities.TAINT_SPORE.get().m_20615_(level);
        reloaded.m_20258_(spore.m_20240_(new CompoundTag()));
        reloaded.sporeActivity();
        assertEquals(7, reloaded.sporeSize());
        reloaded.sporeActivity(); // the 1201st tick grows it one step
        assertEquals(8, reloaded.sporeSize());
        // Out-of-range sizes are clamped on load: 40 becomes 10.
        saved.m_128405_("SporeSize", 40);
        reloaded.m_20258_(saved);
        assertEquals(10, reloaded.sporeSize());
        // 0 comes up to the lower bound of 1.
        saved.m_128405_("SporeSize", 0);
        reloaded.m_20258_(saved);
        assertEquals(1, reloaded.sporeSize());
    }

    @Test
    void taintacleMaySpawnStandingOnTaintSoilInATaintedBiome() {
        TestLevel level = new TestLevel() {
            // The biome lookup reports tainted land at every position.
            @Override public Holder<Biome> m_204166_(BlockPos pos) { return new Holder.Reference<>(TCBiomes.TAINTED_LAND, null); }
        };
        TaintacleEntity taintacle = TCEntities.TAINTACLE.get().m_20615_(level);
        // Taint soil goes directly under the block the taintacle stands in.
        level.states.put(taintacle.m_20183_().m_7495_(), TCArcane.TAINT_SOIL.get().m_49966_());
        assertTrue(taintacle.m_5545_(level, MobSpawnType.NATURAL));
    }
}
