/*
 * Builds one 16x16 chunk cell of the eldritch maze in the world, with its floor reference at y 50.
 * generate checks that it runs on the server thread in the maze dimension, then hands this placer
 * to the EldritchRoomGeometry builder picked by the cell's feature code. The builder calls back
 * through place, loot and the query methods, while the placer records every written position and
 * the candidate urn, decoration and crab-spawner positions it rolled. After the geometry, decorate
 * turns candidates into blocks, finishShapes refreshes block shapes around every change, and a key
 * room (feature 6) then gets its tablet and guardians.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import vellenix.content.EldritchRoomGeometry.Material;

public class EldritchMazePlacer implements EldritchRoomGeometry.Environment
{
    private final ServerLevel level;
    private final int originX;
    private final int originZ;
    /**
     * Layout cell being built; its feature code picks the room builder and changes the stone,
     * crust and crab rolls.
     */
    private final EldritchMazeLayout.Cell cell;
    /**
     * Candidate positions filled during place and consumed by decorate; an AIR or door material
     * placed later at the same spot removes them again.
     */
    private final List<BlockPos> urns = new ArrayList<>();
    private final List<BlockPos> decorations = new ArrayList<>();
    private final List<BlockPos> crabs = new ArrayList<>();
    /**
     * Every position written through write, in write order, so finishShapes can revisit it and its
     * neighbours.
     */
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    private EldritchMazePlacer(ServerLevel level, int cx, int cz, EldritchMazeLayout.Cell cell)
    {
        this.level = level;
        this.originX = cx * 16;
        this.originZ = cz * 16;
        this.cell = cell;
    }

    /**
     * Throws IllegalStateException before touching the world if called off the server thread or
     * outside the maze dimension.
     */
    public static void generate(ServerLevel level, int cx, int cz, EldritchMazeLayout.Cell cell)
    {
        if (!level.m_7654_().m_18695_() || !EldritchMazeSavedData.isMazeDimension(level.m_46472_()))
            throw new IllegalStateException("Wrong maze placement context");

        var placer = new EldritchMazePlacer(level, cx, cz, cell);
        var random = roomRandom(level.m_7328_(), cx, cz);
        // Features 2 to 5 share the boss-quarter builder, and any unlisted code falls through to a
        // plain passage.
        switch (cell.feature())
        {
        case 1 -> EldritchRoomGeometry.entrance(placer, cell);
        case 2, 3, 4, 5 ->
            EldritchRoomGeometry.bossQuarter(placer, cell);
        case 6 -> EldritchRoomGeometry.keyRoom(placer, cell);
        case 7 -> EldritchRoomGeometry.nest(placer, cell, random);
        case 8 -> EldritchRoomGeometry.library(placer, cell);
        default -> {
            // nextInt(1) returns 0 but still advances the room random by one draw before passage
            // uses it.
            random.nextInt(1);
            EldritchRoomGeometry.passage(placer, cell, random);
        }
        }
        // decorate runs before finishShapes so blocks it writes are also in changed and get their
        // shapes refreshed; the key encounter comes last, once the room exists.
        placer.decorate();
        placer.finishShapes();
        if (cell.feature() == 6)
            placer.keyEncounter();
    }

    /**
     * Derives a per-cell seed from the world seed and chunk coordinates, so the same cell always
     * rolls the same layout randomness. The + binds tighter than ^, so the seed is (x*cx + z*cz)
     * XOR worldSeed; for cell (0, 0) that is just worldSeed.
     */
    static Random roomRandom(long worldSeed, int cx, int cz)
    {
        var random = new Random(worldSeed);
        long x = random.nextLong() >> 3;
        long z = random.nextLong() >> 3;
        random.setSeed(x * cx + z * cz ^ worldSeed);
        return random;
    }

    /**
     * Maps room-local coordinates to world coordinates, for example cell cx 2 with local (5, 3, 0)
     * gives x 37, y 53.
     */
    private BlockPos position(int x, int y, int z)
    {
        return new BlockPos(originX + x, 50 + y, originZ + z);
    }

    private void write(BlockPos pos, BlockState state)
    {
        // Refuses positions outside the world border or build height instead of writing partially.
        if (!level.m_6857_().m_61937_(pos) || level.m_151570_(pos))
            throw new IllegalArgumentException("Room outside world bounds");
        // An identical state is not rewritten, yet its position is still recorded below so
        // finishShapes revisits it.
        var current = level.m_8055_(pos);
        // 2 | 16: send to clients, defer neighbour shape updates to finishShapes
        if (!current.equals(state) && !level.m_7731_(pos, state, 2 | 16))
            throw new IllegalStateException("Failed maze block write at " + pos);
        changed.add(pos.m_7949_());
    }

    @Override
    public void place(int x, int y, int z, Material material, Direction facing)
    {
        var pos = position(x, y, z);
        var current = level.m_8055_(pos);
        // BEDROCK_IF_AIR only fills empty space and leaves any existing block untouched.
        if (material == Material.BEDROCK_IF_AIR && !current.m_60795_())
            return;
        // In a nest (feature 7) about one stone in three becomes crust, using the level random
        // rather than the room random.
        if (material == Material.STONE && cell.feature() == 7 && level.f_46441_.m_188503_(3) == 0)
            material = Material.CRUST;
        // Stone-like materials never overwrite a VOID block already placed.
        if ((material == Material.STONE || material == Material.CRUST || material == Material.ROCK ||
                material == Material.NONSPAWNING_STONE || material == Material.TRAPPED_STONE)
                && current.m_60713_(TCEldritch.VOID.get()))
            return;

        // Carving a position to air or a door drops any candidate queued there, so decorate does
        // not later fill an opening.
        if (material == Material.AIR || material == Material.DOOR_FRAME || material == Material.DOOR_LOCK)
        {
            urns.remove(pos);
            decorations.remove(pos);
            crabs.remove(pos);
        }

        BlockState state = switch (material)
        {
        case BEDROCK_IF_AIR -> Blocks.f_50752_.m_49966_();
        case STONE -> stone(pos);
        case CRUST -> crust(pos);
        case VOID -> TCEldritch.VOID.get().m_49966_();
        case AIR -> Blocks.f_50016_.m_49966_();
        case ROCK -> TCEldritch.ROCK.get().m_49966_();
        case NONSPAWNING_STONE -> TCEldritch.NONSPAWNING_STONE.get().m_49966_();
        case TRAPPED_STONE -> TCEldritch.TRAP.get().m_49966_();
        case STAIR, URN_STAIR, INVERTED_STAIR -> TCEldritch.STAIRS.get().m_49966_()
            .m_61124_(StairBlock.f_56841_, facing)
            .m_61124_(StairBlock.f_56842_, material == Material.INVERTED_STAIR ? Half.TOP : Half.BOTTOM);
        case SLAB, UPPER_SLAB -> TCEldritch.SLAB.get().m_49966_()
            .m_61124_(SlabBlock.f_56353_, material == Material.UPPER_SLAB ? SlabType.TOP : SlabType.BOTTOM);
        case ALTAR -> TCEldritch.CAP.get().m_49966_();
        case PORTAL -> TCEldritch.PORTAL.get().m_49966_();
        case OBELISK_BASE -> TCEldritch.OBELISK.get().m_49966_();
        case OBELISK_SEGMENT -> TCEldritch.OBELISK_SEGMENT.get().m_49966_();
        case PEDESTAL_STONE -> TCEldritch.PEDESTAL_STONE.get().m_49966_();
        case GLYPHED_STONE -> TCEldritch.GLYPHED_STONE.get().m_49966_();
        case GLOWING_STONE -> TCEldritch.GLOWING_STONE.get().m_49966_();
        case CRYSTAL -> TCEldritch.CRYSTAL.get().m_49966_().m_61124_(EldritchCrystalBlock.FACING, facing);
        case DOOR_FRAME -> TCEldritch.DOOR_FRAME.get().m_49966_();
        case DOOR_LOCK -> TCEldritch.LOCK.get().m_49966_().m_61124_(EldritchLockBlock.FACING, facing);
        case DOOR_BARRIER -> TCEldritch.DOOR_BARRIER.get().m_49966_();
        case WEB -> Blocks.f_50033_.m_49966_();
        case MIND_SPIDER_SPAWNER -> Blocks.f_50085_.m_49966_();
        case TAINT_FIBRES, TAINT_GRASS -> TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_()
            .m_61124_(TaintFibreBlock.VARIANT, material == Material.TAINT_GRASS ? 1 : 0), level, pos);
        };

        // About one URN_STAIR in two hundred becomes an urn candidate; decorate later swaps it for
        // pedestal stone with loot on top if the space above is empty.
        if (material == Material.URN_STAIR && level.f_46441_.m_188501_() < 0.005D)
            urns.add(pos);
        write(pos, state);
        // The spawner's block entity only exists after write, so the mind spider type is set
        // afterwards.
        if (material == Material.MIND_SPIDER_SPAWNER && level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)
            spawner.m_252803_(TCEntities.MIND_SPIDER.get(), level.f_46441_);
    }

    /**
     * One stone in 25 becomes a candidate. In a nest it is a crab candidate; elsewhere 1 in 50 of
     * those are crab rolls, but crabs are kept only for features 0 and 7, so in other rooms they
     * fall back to decorations.
     */
    private BlockState stone(BlockPos pos)
    {
        if (level.f_46441_.m_188503_(25) == 0)
        {
            var crab = cell.feature() == 7 || level.f_46441_.m_188503_(50) == 0;
            if (crab && (cell.feature() == 0 || cell.feature() == 7))
                crabs.add(pos);
            else
                decorations.add(pos);
        }
        return TCEldritch.STONE.get().m_49966_();
    }

    /**
     * Returns glowing stone for 1 in 25 crust blocks without queuing anything. Otherwise 1 in 25
     * is rolled as a crab: certain in feature 7, a coin flip or 1 in 25 in feature 12, 1 in 25
     * elsewhere; it is kept only for features 0, 7 and 12, and other rolls are dropped, never
     * decorations.
     */
    private BlockState crust(BlockPos pos)
    {
        if (level.f_46441_.m_188503_(25) == 0)
            return TCEldritch.GLOWING_STONE.get().m_49966_();
        if (level.f_46441_.m_188503_(25) == 0)
        {
            var crab = cell.feature() == 7 ||
                cell.feature() == 12 && level.f_46441_.m_188499_() ||
                level.f_46441_.m_188503_(25) == 0;
            if (crab && (cell.feature() == 0 ||
                cell.feature() == 7 ||
                cell.feature() == 12))
                crabs.add(pos);
        }
        return TCEldritch.CRUST.get().m_49966_();
    }

    @Override
    public boolean isAir(int x, int y, int z)
    {
        return level.m_46859_(position(x, y, z));
    }

    /**
     * True for air and for blocks the maze itself lays down, so crust never replaces devices, loot
     * or other placed features.
     */
    @Override
    public boolean canCrustReplace(int x, int y, int z)
    {
        var state = level.m_8055_(position(x, y, z));
        return state.m_60795_() || state.m_60713_(TCEldritch.STONE.get()) ||
            state.m_60713_(TCEldritch.ROCK.get()) || state.m_60713_(TCEldritch.NONSPAWNING_STONE.get()) ||
            state.m_60713_(TCEldritch.CRUST.get()) || state.m_60713_(TCEldritch.PEDESTAL_STONE.get()) ||
            state.m_60713_(TCEldritch.STAIRS.get());
    }

    /**
     * Checks all six neighbours with the block state's solidity test at that position.
     */
    @Override
    public boolean adjacentToSolid(int x, int y, int z)
    {
        var pos = position(x, y, z);
        for (var side : Direction.values())
        {
            var neighbour = pos.m_121945_(side);
            if (level.m_8055_(neighbour).m_60804_(level, neighbour))
                return true;
        }
        return false;
    }

    @Override
    public void taintBiome(int x, int z)
    {
        WorldBiomeChanges.changeColumn(level, position(x, 0, z), TCBiomes.TAINTED_LAND);
    }

    /**
     * Writes straight through write, so loot blocks are also included in the shape pass.
     */
    @Override
    public void loot(int x, int y, int z, boolean crate, int rarity)
    {
        write(position(x, y, z), TCEldritch.loot(crate, rarity).m_49966_());
    }

    /**
     * True if any of the six neighbours is a block TCEldritch classes as a device.
     */
    private boolean adjacentDevice(BlockPos pos)
    {
        for (var side : Direction.values())
            if (TCEldritch.isDevice(level.m_8055_(pos.m_121945_(side)).m_60734_()))
                return true;
        return false;
    }

    /**
     * Counts empty neighbours, 0 to 6; decorate uses it to find blocks facing open space.
     */
    private int exposed(BlockPos pos)
    {
        int count = 0;
        for (var side : Direction.values())
            if (level.m_46859_(pos.m_121945_(side)))
                ++count;
        return count;
    }

    /**
     * True when some side opens onto non-solid space while the opposite neighbour is bedrock or
     * VOID.
     */
    private boolean bedrockShowing(BlockPos pos)
    {
        for (var side : Direction.values())
        {
            var front = pos.m_121945_(side);
            var back = pos.m_121945_(side.m_122424_());
            var behind = level.m_8055_(back);
            if (!level.m_8055_(front).m_60804_(level, front) &&
                    (behind.m_60713_(Blocks.f_50752_) || behind.m_60713_(TCEldritch.VOID.get())))
                return true;
        }
        return false;
    }

    private void decorate()
    {
        // An urn is skipped if the block above it is not empty. The loot rarity roll gives 2 below
        // 0.025, 1 below 0.1, else 0, so about 2.5%, 7.5% and 90%.
        for (var pos : urns)
        {
            if (!level.m_46859_(pos.m_7494_()))
                continue;
            write(pos, TCEldritch.PEDESTAL_STONE.get().m_49966_());
            float roll = level.f_46441_.m_188501_();
            write(pos.m_7494_(), TCEldritch.loot(false,
                roll < 0.025F ? 2 : roll < 0.1F ? 1 : 0).m_49966_());
        }
        for (var pos : decorations)
        {
            // Skips buried blocks (count 0), blocks with bedrock showing unless exactly one face
            // is exposed, and blocks beside a device.
            int count = exposed(pos);
            if (count == 0 || count != 1 && bedrockShowing(pos) || adjacentDevice(pos))
                continue;
            // Two in three become glowing stone; of the rest, 7 in 8 glyphed stone and 1 in 8 a
            // trap, giving 7/24 and 1/24 overall.
            var selected = level.f_46441_.m_188503_(3) != 0 ? TCEldritch.GLOWING_STONE.get() :
                level.f_46441_.m_188503_(8) != 0 ? TCEldritch.GLYPHED_STONE.get() : TCEldritch.TRAP.get();
            write(pos, selected.m_49966_());
            // One glowing stone in 12 also gets a crystal on its first empty side in Direction
            // order, facing away from the stone.
            if (selected == TCEldritch.GLOWING_STONE.get() && level.f_46441_.m_188503_(12) == 0)
                for (var side : Direction.values())
                    if (level.m_46859_(pos.m_121945_(side)))
                    {
                        write(pos.m_121945_(side), TCEldritch.CRYSTAL.get().m_49966_()
                            .m_61124_(EldritchCrystalBlock.FACING, side));
                        break;
                    }
        }
        for (var pos : crabs)
        {
            // Crab spawners need exactly one exposed face, which then becomes the spawner's
            // facing.
            if (exposed(pos) != 1 || adjacentDevice(pos))
                continue;
            write(pos, TCEldritch.CRAB_SPAWNER.get().m_49966_());
            if (level.m_7702_(pos) instanceof EldritchCrabSpawnerBlockEntity spawner)
                for (var side : Direction.values())
                    if (level.m_46859_(pos.m_121945_(side)))
                    {
                        spawner.setFacing(side);
                        break;
                    }
        }
    }

    private void finishShapes()
    {
        // LinkedHashSet removes duplicates while keeping write order; neighbours are added only
        // when inside build height and loaded.
        var affected = new LinkedHashSet<>(changed);
        for (var pos : changed)
            for (var side : Direction.values())
            {
                var neighbour = pos.m_121945_(side);
                if (!level.m_151570_(neighbour) && level.m_46805_(neighbour))
                    affected.add(neighbour);
            }
        for (var pos : affected)
        {
            var state = level.m_8055_(pos);
            // Each state is recomputed from its neighbours and rewritten only if it changed, with
            // the same flags write uses.
            var updated = Block.m_49931_(state, level, pos);
            if (!updated.equals(state) && !level.m_7731_(pos, updated, 2 | 16))
                throw new IllegalStateException("Failed maze shape update at " + pos);
        }
    }

    private void keyEncounter()
    {
        // All entities are created and positioned first, then added together, so a failed spawn
        // can be rolled back.
        var entities = new ArrayList<Entity>();
        var item = TCEntities.PERMANENT_ITEM.get().m_20615_(level);
        if (item == null)
            throw new IllegalStateException("Missing permanent item entity");
        // The tablet item sits at the cell centre, 3.5 blocks above the floor reference, with its
        // velocity zeroed.
        item.m_6034_(originX + 8.5D, 53.5D, originZ + 8.5D);
        item.m_32045_(TCEldritch.RUNED_TABLET.get().m_7968_());
        item.m_20256_(Vec3.f_82478_);
        entities.add(item);
        // Guardian count is 4 on hard, 3 on normal and 2 otherwise.
        int count = 2 + (level.m_46791_() == Difficulty.HARD ? 2 :
            level.m_46791_() == Difficulty.NORMAL ? 1 : 0);
        for (int i = 0; i < count; ++i)
        {
            var guardian = TCEntities.ELDRITCH_GUARDIAN.get().m_20615_(level);
            if (guardian == null)
                throw new IllegalStateException("Missing guardian entity");
            // Each horizontal offset is (1 to 3) times (-1, 0 or 1), so -3 to 3 blocks from the
            // centre, and 0 when the second roll is 1.
            guardian.m_6034_(originX + 8.5D + (1 + level.f_46441_.m_188503_(3)) *
                (level.f_46441_.m_188503_(3) - 1), 52.0D,
                originZ + 8.5D + (1 + level.f_46441_.m_188503_(3)) * (level.f_46441_.m_188503_(3) - 1));
            guardian.m_6518_(level, level.m_6436_(guardian.m_20183_()), MobSpawnType.STRUCTURE, null, null);
            // Each guardian is kept within 16 blocks of the room centre at local (8, 2, 8).
            guardian.m_21446_(position(8, 2, 8), 16);
            // Only on hard (count 4) is the first guardian made a champion.
            if (i == 0 && count >= 4)
                ChampionMobs.make(guardian, true);
            entities.add(guardian);
        }
        try
        {
            for (var entity : entities)
                if (!level.m_7967_(entity))
                    throw new IllegalStateException("Failed to place key-room encounter");
        }
        catch (RuntimeException failure)
        {
            for (var entity : entities)
                entity.m_146870_();
            throw failure;
        }
    }

}
