/*
 * Builds one of two extra village buildings as a saved structure piece: a tall stone tower for the
 * wizard, a low house for anyone else. atEntrance sizes and orients the bounding box, and position
 * maps each local (x, y, z) into that box according to facing. Every block write goes through set,
 * which drops anything outside the chunk box passed in during generation. The world is filled
 * chunk by chunk, so each call rebuilds only its own slice, and the resident spawns only in the
 * chunk that holds the workstation. Role, facing and the desert flag are saved under the same keys
 * the tag constructor reads back.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The old village's wizard tower (arcane workbench, lit upper floor with a loot chest and a roof
 * hatch) and banker house (wand pedestal on a dirt floor). Local coordinates follow the old
 * village pieces: the entrance side is z = 0 and the four facings map x/z onto the world the old
 * way, mirroring included. Each building brings one resident bound to its workplace.
 */
public class LegacyVillagePiece extends StructurePiece {
    /**
     * Loot table id given to the upper-floor chest; the loot seed is drawn from the generation
     * random.
     */
    private static final ResourceLocation TOWER_CHEST = new ResourceLocation("thaumcraft", "chests/wizard_tower");
    private final LegacyVillagerTrades.Role role;
    private final Direction facing;
    /**
     * Not final because the structure sets it after atEntrance. It switches the materials to
     * sandstone and is saved with the piece.
     */
    private boolean desert;

    /**
     * Generation depth is 0. The box must already match facing, as atEntrance builds it.
     */
    private LegacyVillagePiece(LegacyVillagerTrades.Role role, Direction facing, BoundingBox box) {
        super(LegacyVillageStructures.PIECE.get(), 0, box);
        this.role = role;
        this.facing = facing;
    }

    /**
     * Rebuilds a saved piece from the keys the save method writes. An unknown role name makes
     * valueOf throw, and a missing Desert key reads as false.
     */
    public LegacyVillagePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(LegacyVillageStructures.PIECE.get(), tag);
        this.role = LegacyVillagerTrades.Role.valueOf(tag.m_128461_("Role"));
        this.facing = Direction.m_122407_(tag.m_128451_("Facing"));
        this.desert = tag.m_128471_("Desert");
    }

    /** A building whose entrance corner is at entrance, its floor at entrance's height. */
    public static LegacyVillagePiece atEntrance(LegacyVillagerTrades.Role role, BlockPos entrance, Direction facing,
                                                RandomSource random) {
        // Wizard buildings are 7 wide, 12 high and 7 deep; banker buildings are 7 wide, 6 high and
        // 6 deep.
        boolean tower = role == LegacyVillagerTrades.Role.WIZARD;
        int sx = 7, sy = tower ? 12 : 6, sz = tower ? 7 : 6;
        int x = entrance.m_123341_(), y = entrance.m_123342_(), z = entrance.m_123343_();
        // West and east swap the footprint so that local depth runs along world x. Example: a
        // west-facing tower with its entrance at (100, 64, 200) gets x 94..100, y 64..75, z
        // 200..206. North grows toward negative z from the entrance, and south or any other facing
        // uses the default box.
        BoundingBox box = switch (facing) {
            case WEST -> new BoundingBox(x - sz + 1, y, z, x, y + sy - 1, z + sx - 1);
            case NORTH -> new BoundingBox(x, y, z - sz + 1, x + sx - 1, y + sy - 1, z);
            case EAST -> new BoundingBox(x, y, z, x + sz - 1, y + sy - 1, z + sx - 1);
            default -> new BoundingBox(x, y, z, x + sx - 1, y + sy - 1, z + sz - 1);
        };
        return new LegacyVillagePiece(role, facing, box);
    }

    public LegacyVillagerTrades.Role role() {
        return role;
    }

    public void setDesert(boolean desert) {
        this.desert = desert;
    }

    /** The area other village pieces must keep clear of. */
    public BoundingBox collisionBounds() {
        // Just the piece's own bounding box, with no margin around it.
        return m_73547_();
    }

    /** Local building coordinates to the world. */
    public BlockPos position(int x, int y, int z) {
        // Local y is always added to the box's minimum y, while the horizontal mapping depends on
        // facing and counts from the box edge at the entrance. Example: a west-facing box with x
        // 94..100 and z 200..206 turns local (2, 1, 4) into (100 - 4, 65, 200 + 2) = (96, 65,
        // 202).
        BoundingBox box = m_73547_();
        int worldY = box.m_162396_() + y;
        return switch (facing) {
            case WEST -> new BlockPos(box.m_162399_() - z, worldY, box.m_162398_() + x);
            case NORTH -> new BlockPos(box.m_162395_() + x, worldY, box.m_162401_() - z);
            case EAST -> new BlockPos(box.m_162395_() + z, worldY, box.m_162398_() + x);
            default -> new BlockPos(box.m_162395_() + x, worldY, box.m_162398_() + z);
        };
    }

    public BlockPos workstation() {
        // These coordinates must match where tower and bank place their work blocks: (2, 1, 4) in
        // the tower and the pedestal at (3, 1, 4) in the house. The resident is bound to this
        // position.
        return role == LegacyVillagerTrades.Role.WIZARD ? position(2, 1, 4) : position(3, 1, 4);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // Facing is stored as its horizontal data value, which is what the tag constructor
        // decodes.
        tag.m_128359_("Role", role.name());
        tag.m_128405_("Facing", facing.m_122416_());
        tag.m_128379_("Desert", desert);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                          BoundingBox clip, ChunkPos chunk, BlockPos pivot) {
        // The builders run for every chunk the piece spans, and clip confines each run's writes to
        // the current chunk.
        if (role == LegacyVillagerTrades.Role.WIZARD) tower(level, random, clip);
        else bank(level, clip);
        // Home is an interior floor block: the middle of the tower, or a spot inside the house.
        BlockPos home = role == LegacyVillagerTrades.Role.WIZARD ? position(3, 1, 3) : position(2, 1, 2);
        // Only the chunk holding the workplace brings the resident, so it appears once.
        if (clip.m_71051_(workstation())) resident(level, home);
    }

    private void tower(WorldGenLevel level, RandomSource random, BoundingBox clip) {
        BlockState planks = planks(), cobble = cobble();
        // Order matters here. Floor and foundation go first, the wall loop then clears the inside,
        // and windows, floors, ladder and hatch overwrite the result, so each later step wins
        // where they overlap.
        fill(level, clip, 1, 0, 1, 5, 0, 5, planks);
        foundation(level, clip, 1, 1, 5, 5, cobble);
        // Nine levels of a 5 x 5 ring: blocks with x or z at 1 or 5 become stone wall, and the 3 x
        // 3 inside is cleared to air, wiping whatever terrain stood there.
        for (int y = 1; y <= 9; y++)
            for (int x = 1; x <= 5; x++)
                for (int z = 1; z <= 5; z++)
                    set(level, clip, x, y, z, x == 1 || x == 5 || z == 1 || z == 5 ? cobble : Blocks.f_50016_.m_49966_());
        // Entrance, windows and the upper floor with its light in the middle.
        fill(level, clip, 3, 1, 1, 3, 2, 1, Blocks.f_50016_.m_49966_());
        for (int y : new int[]{3, 7}) {
            set(level, clip, 1, y, 3, Blocks.f_50185_.m_49966_());
            set(level, clip, 5, y, 3, Blocks.f_50185_.m_49966_());
            set(level, clip, 3, y, 5, Blocks.f_50185_.m_49966_());
        }
        // The upper floor covers only the 3 x 3 inside at y 5. The ladder placed later replaces
        // its block at (4, 5, 3) so the ladder can be climbed through it.
        fill(level, clip, 2, 5, 2, 4, 5, 4, planks);
        set(level, clip, 3, 5, 3, Blocks.f_50141_.m_49966_());
        // The roof at y 10 spans the full 5 x 5; the hatch later replaces its block at (4, 10, 3).
        fill(level, clip, 1, 10, 1, 5, 10, 5, planks);
        // Battlements: ring blocks with an even x + z become stone. For example, corner (1, 1) is
        // solid and (1, 2) is a gap.
        for (int x = 1; x <= 5; x++)
            for (int z = 1; z <= 5; z++)
                if ((x == 1 || x == 5 || z == 1 || z == 5) && (x + z) % 2 == 0) set(level, clip, x, 11, z, cobble);
        // A ladder on the east wall climbs through both floors to a hatch in the roof; the old
        // hatch took the ladder's metadata, which leaves it open only for facings 0 and 2.
        for (int y = 1; y <= 9; y++)
            set(level, clip, 4, y, 3, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, world(Direction.WEST)));
        set(level, clip, 4, 10, 3, Blocks.f_50216_.m_49966_().m_61124_(TrapDoorBlock.f_57514_, facing.m_122416_() % 2 == 0));
        set(level, clip, 2, 1, 4, TCArcane.BLOCK.get().m_49966_());
        set(level, clip, 2, 6, 2, Blocks.f_50087_.m_49966_());
        // The loot table is set only when the chest lies in this chunk, because only then did set
        // place the chest here.
        BlockPos chest = position(2, 6, 2);
        if (clip.m_71051_(chest) && level.m_7702_(chest) instanceof RandomizableContainerBlockEntity container)
            container.m_59626_(TOWER_CHEST, random.m_188505_());
    }

    private void bank(WorldGenLevel level, BoundingBox clip) {
        BlockState planks = planks(), log = log(), cobble = cobble();
        // The stone layer first covers the full 7 x 6 footprint. Dirt then replaces its inner 5 x
        // 4, leaving a stone border.
        fill(level, clip, 0, 0, 0, 6, 0, 5, cobble);
        fill(level, clip, 1, 0, 1, 5, 0, 4, Blocks.f_50493_.m_49966_());
        foundation(level, clip, 0, 0, 6, 5, cobble);
        // Four levels of wall: logs at the four corners, planks on the rest of the ring, and air
        // inside.
        for (int y = 1; y <= 4; y++)
            for (int x = 0; x <= 6; x++)
                for (int z = 0; z <= 5; z++) {
                    boolean corner = (x == 0 || x == 6) && (z == 0 || z == 5);
                    boolean wall = x == 0 || x == 6 || z == 0 || z == 5;
                    set(level, clip, x, y, z, corner ? log : wall ? planks : Blocks.f_50016_.m_49966_());
                }
        // A two-high doorway in the middle of the entrance side.
        fill(level, clip, 3, 1, 0, 3, 2, 0, Blocks.f_50016_.m_49966_());
        set(level, clip, 0, 2, 2, Blocks.f_50185_.m_49966_());
        set(level, clip, 6, 2, 2, Blocks.f_50185_.m_49966_());
        set(level, clip, 3, 2, 5, Blocks.f_50185_.m_49966_());
        // A flat roof at y 5, the top layer of the 6-high box.
        fill(level, clip, 0, 5, 0, 6, 5, 5, planks);
        set(level, clip, 3, 1, 4, TCArcane.WAND_PEDESTAL.get().m_49966_());
    }

    // Desert villages swap the wood and cobblestone for sandstone; dirt stays.
    private BlockState planks() { return (desert ? Blocks.f_50064_ : Blocks.f_50705_).m_49966_(); }
    private BlockState cobble() { return (desert ? Blocks.f_50062_ : Blocks.f_50652_).m_49966_(); }
    /**
     * In the desert the corner posts use the same block as the desert stone.
     */
    private BlockState log() { return (desert ? Blocks.f_50062_ : Blocks.f_49999_).m_49966_(); }

    /**
     * Maps a local direction to the world by stepping one block from local (2, 0, 2) and checking
     * which horizontal neighbour it reaches. Example: with west facing, local west (x - 1) lands
     * on world z - 1, so north is returned. Up and down move nowhere horizontally, match no side
     * and come back unchanged.
     */
    private Direction world(Direction local) {
        BlockPos from = position(2, 0, 2), to = position(2 + local.m_122429_(), 0, 2 + local.m_122431_());
        for (Direction side : Direction.Plane.HORIZONTAL)
            if (from.m_121945_(side).equals(to)) return side;
        return local;
    }

    /**
     * Flag 2 sends the change to clients without triggering neighbour updates. Positions outside
     * clip are skipped silently.
     */
    private void set(WorldGenLevel level, BoundingBox clip, int x, int y, int z, BlockState state) {
        BlockPos pos = position(x, y, z);
        if (clip.m_71051_(pos)) level.m_7731_(pos, state, 2);
    }

    /**
     * The range is inclusive at both ends on every axis.
     */
    private void fill(WorldGenLevel level, BoundingBox clip, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    set(level, clip, x, y, z, state);
    }

    /** Fills the gap under the floor with stone, at most eight blocks down. */
    private void foundation(WorldGenLevel level, BoundingBox clip, int x0, int z0, int x1, int z1, BlockState state) {
        // Each column starts one block below the floor. It goes down while the block is inside
        // build height and inside this chunk and is air or replaceable, so it stops at the first
        // solid ground or after 8 blocks.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                BlockPos pos = position(x, -1, z);
                for (int depth = 0; depth < 8 && !level.m_151570_(pos) && clip.m_71051_(pos)
                        && (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()); depth++, pos = pos.m_7495_())
                    level.m_7731_(pos, state, 2);
            }
    }

    private void resident(WorldGenLevel level, BlockPos home) {
        // Creating the entity needs the real server level behind the generation level.
        ServerLevel server = level.m_6018_();
        Villager villager = TCVillagers.create(role, server);
        // Centred on the home block at floor height, with zero rotation.
        villager.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.0F, 0.0F);
        // Finishes setup as a structure spawn, using the local difficulty at home.
        villager.m_6518_(level, level.m_6436_(home), MobSpawnType.STRUCTURE, null, null);
        // Keeps the resident from despawning.
        villager.m_21530_();
        // VillageWorkstations turns this into the resident's claimed job site.
        villager.getPersistentData().m_128365_("TC4VillageWorkstation", NbtUtils.m_129224_(workstation()));
        level.m_47205_(villager);
    }
}
