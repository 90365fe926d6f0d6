package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;

/**
 * Opens a boss hall once its lock has counted down: spawns the hall's boss group and, only when
 * every member joined the level, removes the lock and the door barriers around it.
 */
public final class EldritchBossEncounter {
    private EldritchBossEncounter() {
    }

    /**
     * Kind 0 golem, 1 warden, 2 cultist portal, 3 four taintacles around a giant one. A rejected
     * spawn discards the members already added and throws, leaving the lock for a retry.
     */
    public static void open(ServerLevel level, BlockPos lock, int kind) {
        // If no quarter-2 cell lies within one cell of the lock, spawns centre on the lock itself.
        BlockPos center = center(level, lock);
        List<Mob> spawned = new ArrayList<>();
        try {
            switch (kind) {
                case 0 -> spawn(level, TCEntities.ELDRITCH_GOLEM.get(), center, spawned);
                case 1 -> spawn(level, TCEntities.ELDRITCH_WARDEN.get(), center, spawned);
                case 2 -> spawn(level, TCEntities.CULTIST_PORTAL.get(), center, spawned);
                case 3 -> {
                    spawn(level, TCEntities.TAINTACLE_GIANT.get(), center, spawned);
                    for (int i = 0; i < 4; i++)
                        spawn(level, TCEntities.TAINTACLE.get(),
                                center.m_7918_(i < 2 ? -6 : 6, 0, i % 2 == 0 ? -6 : 6), spawned);
                }
                default -> throw new IllegalStateException("Unknown eldritch encounter " + kind);
            }
        } catch (IllegalStateException rejected) {
            spawned.forEach(Mob::m_146870_);
            throw rejected;
        }
        // This runs only after every spawn succeeded. Flag 3 notifies neighbours and sends the
        // change to clients.
        level.m_7731_(lock, Blocks.f_50016_.m_49966_(), 3);
        // This clears door barriers in the 5x5x5 cube centred on the lock, including both corners.
        for (BlockPos pos : BlockPos.m_121940_(lock.m_7918_(-2, -2, -2), lock.m_7918_(2, 2, 2)))
            if (level.m_8055_(pos).m_60713_(TCEldritch.DOOR_BARRIER.get()))
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    private static void spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos, List<Mob> spawned) {
        Mob mob = type.m_20615_(level);
        // The mob is centred on the block horizontally, stands at the block's base height, and
        // faces a random yaw in [0, 360).
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        // Spawn setup uses the difficulty at the spawn block and the EVENT spawn reason.
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        // This keeps the mob within 24 blocks of its spawn point.
        mob.m_21446_(pos, 24);
        // The mob is persistent, so it never despawns when players leave.
        mob.m_21530_();
        if (!level.m_7967_(mob)) throw new IllegalStateException("Eldritch encounter spawn rejected: " + type);
        spawned.add(mob);
    }

    /**
     * The hall's four quarters meet at the far corner of quarter 2; the lock sits in one of the
     * quarters, so quarter 2 is the lock's cell or one of its neighbours.
     */
    private static BlockPos center(ServerLevel level, BlockPos lock) {
        EldritchMazeSavedData data = EldritchMazeSavedData.get(level);
        // Shifting right by 4 floors to 16-block cells for negative coordinates too: x = -1 gives
        // cell -1, not 0.
        int cx = lock.m_123341_() >> 4, cz = lock.m_123343_() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                int x = cx + dx, z = cz + dz;
                if (data.cell(x, z).filter(cell -> cell.feature() == 2).isPresent())
                    return new BlockPos(x * 16 + 16, 52, z * 16 + 16);
            }
        return lock;
    }
}
