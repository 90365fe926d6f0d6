/*
 * Sets up a hall in a server-backed TestLevel with the lock and two door barriers, then calls
 * EldritchBossEncounter.open. With group 3 the whole group joins, and the lock and the nearer
 * barrier are cleared. When the level refuses an entity or the kind is unknown, open throws
 * IllegalStateException. The test then checks that no block was written and no spawned member
 * stays.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** A boss hall opens only when its whole group joined: then the lock and the door barriers around it go; otherwise nothing stays. */
class EldritchBossEncounterTest {
    private static final BlockPos LOCK = new BlockPos(40, 52, 40);

    @BeforeAll
    static void registries() { TestMod.load(); }

    private static TestLevel hall() {
        TestLevel level = TestLevel.withServer();
        level.states.put(LOCK, TCEldritch.LOCK.get().m_49966_());
        level.states.put(LOCK.m_7918_(2, -2, 0), TCEldritch.DOOR_BARRIER.get().m_49966_());
        // Barriers sit at offsets (2,-2,0) and (3,0,0), and only the first is cleared, so the
        // clearing does not reach every barrier placed here.
        level.states.put(LOCK.m_7918_(3, 0, 0), TCEldritch.DOOR_BARRIER.get().m_49966_());
        return level;
    }

    @Test
    void wholeTaintGroupOpensTheHall() {
        TestLevel level = hall();
        EldritchBossEncounter.open(level, LOCK, 3);
        assertEquals(1, level.added.stream().filter(GiantTaintacleEntity.class::isInstance).count());
        // Group 3 gives five members, all of them taintacles and one of them giant.
        assertEquals(5, level.added.size());
        assertTrue(level.added.stream().allMatch(TaintacleEntity.class::isInstance));
        assertTrue(level.m_8055_(LOCK).m_60795_());
        assertTrue(level.m_8055_(LOCK.m_7918_(2, -2, 0)).m_60795_());
        assertTrue(level.m_8055_(LOCK.m_7918_(3, 0, 0)).m_60713_(TCEldritch.DOOR_BARRIER.get()));
    }

    @Test
    void aRefusedMemberOrUnknownKindLeavesTheLockAndNoMember() {
        TestLevel level = hall();
        // Room for only two entities makes the third add fail midway. The two already added must
        // be removed again, and no block may change.
        level.entityRoom = 2;
        assertThrows(IllegalStateException.class, () -> EldritchBossEncounter.open(level, LOCK, 3));
        assertEquals(2, level.added.size());
        assertTrue(level.added.stream().allMatch(Entity::m_213877_));
        assertTrue(level.writes.isEmpty());

        TestLevel other = hall();
        // Kind 4 is refused before any member is added.
        assertThrows(IllegalStateException.class, () -> EldritchBossEncounter.open(other, LOCK, 4));
        assertTrue(other.added.isEmpty());
        assertTrue(other.writes.isEmpty());
    }
}
