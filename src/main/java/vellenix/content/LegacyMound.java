/*
 * Builds a mound ruin from a fixed list of block writes read once from a CSV resource, then adds
 * random loot blocks, a chest and two spawners. load turns each row into an offset, a block state
 * and set-block flags. generate checks the height range and five sample points with
 * LegacySurfaceRuins.valid before placing everything, while generateStructure places only what
 * falls inside a given clip box. Loading runs in the static initializer, so a missing resource or
 * an unknown block name fails when the class is first initialized.
 */
package vellenix.content;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Mound structure loaded from a data file as block writes relative to its origin corner. */
public class LegacyMound {
    /**
     * flags is passed unchanged as the flags argument when the block is set.
     */
    public record Write(BlockPos offset, BlockState state, int flags) {}
    private static final List<Write> PLAN = load();

    private LegacyMound() {}

    public static List<Write> plan() {
        return PLAN;
    }

    private static List<Write> load() {
        try (var input = LegacyMound.class.getResourceAsStream("/data/thaumcraft/legacy_structures/mound.csv")) {
            var result = new ArrayList<Write>();
            for (String line : new String(Objects.requireNonNull(input).readAllBytes(), StandardCharsets.UTF_8)
                    .split("\n")) {
                if (line.isBlank()) continue;
                // Columns are x, y, z, block name, metadata and flags, and a row with fewer than
                // six fields throws.
                var fields = line.strip().split(",");
                int metadata = Integer.parseInt(fields[4]);
                var block = switch (fields[3]) {
                    case "air" -> Blocks.f_50016_;
                    case "cobblestone" -> Blocks.f_50652_;
                    case "mossy_cobblestone" -> Blocks.f_50079_;
                    case "dirt" -> Blocks.f_50493_;
                    case "grass" -> Blocks.f_50440_;
                    case "tallgrass" -> Blocks.f_50034_;
                    case "stone_stairs" -> Blocks.f_50157_;
                    case "ladder" -> Blocks.f_50155_;
                    case "iron_bars" -> Blocks.f_50183_;
                    // Metadata chooses between the two stone brick blocks only here; for other
                    // blocks it matters only to stairs and ladders.
                    case "stonebrick" -> metadata == 3 ? Blocks.f_50225_ : Blocks.f_50222_;
                    default -> throw new IllegalArgumentException(fields[3]);
                };
                var state = block.m_49966_();
                // The low two bits pick the facing and bit 4 picks the half. For example, metadata
                // 6 gives 6 & 3 = 2, which is south, and 6 & 4 = 4, which is the top half.
                if (block instanceof StairBlock) state = state
                        .m_61124_(StairBlock.f_56841_, switch (metadata & 3) {
                            case 0 -> Direction.EAST;
                            case 1 -> Direction.WEST;
                            case 2 -> Direction.SOUTH;
                            default -> Direction.NORTH;
                        }).m_61124_(StairBlock.f_56842_,
                                (metadata & 4) != 0 ? Half.TOP : Half.BOTTOM);
                // Ladder facing comes from Direction.m_122376_ applied to the full metadata value.
                if (block == Blocks.f_50155_) state = state
                        .m_61124_(LadderBlock.f_54337_, Direction.m_122376_(metadata));
                result.add(new Write(new BlockPos(Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]), Integer.parseInt(fields[2])), state, Integer.parseInt(fields[5])));
            }
            // The list is an immutable copy, so plan() can hand out the shared list directly.
            return List.copyOf(result);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static boolean generate(ServerLevel level, BlockPos origin, RandomSource random) {
        // The structure spans y - 1 to y + 18, and that range must fit inside the level's build
        // limits.
        if (origin.m_123342_() - 1 < level.m_141937_()
                || origin.m_123342_() + 18 >= level.m_151558_()) return false;
        // These are the center and four corners of the 19 by 19 footprint, each sampled nine
        // blocks above the origin; one failure aborts before anything is placed.
        for (int[] offset : new int[][]{{9, 9}, {0, 0}, {18, 0}, {18, 18}, {0, 18}})
            if (!LegacySurfaceRuins.valid(level, origin.m_7918_(offset[0], 9, offset[1]))) return false;
        // The clip box covers the footprint's x and z range over the whole level height, so only
        // writes outside the 19 by 19 footprint are dropped.
        generateStructure(level, origin, random, new BoundingBox(origin.m_123341_(),
                level.m_141937_(), origin.m_123343_(), origin.m_123341_() + 18,
                level.m_151558_() - 1, origin.m_123343_() + 18));
        return true;
    }

    /** Each block write is clipped to the box, while the loot rolls are drawn even for clipped positions. */
    public static void generateStructure(WorldGenLevel level, BlockPos origin, RandomSource random,
            BoundingBox clip) {
        for (var write : PLAN) {
            var target = origin.m_121955_(write.offset());
            if (clip.m_71051_(target)) level.m_7731_(target, write.state(), write.flags());
        }
        // Two loot blocks go at z 7 and 11. A roll below 0.1 gives rarity 2, below 0.33 gives
        // rarity 1, and anything else gives 0, so a roll of 0.2 gives rarity 1; 30% of them are
        // crates.
        for (int z : new int[]{7, 11}) {
            float roll = random.m_188501_();
            int rarity = roll < 0.1F ? 2 : roll < 0.33F ? 1 : 0;
            boolean crate = random.m_188501_() < 0.3F;
            var target = origin.m_7918_(9, 1, z);
            if (clip.m_71051_(target)) level.m_7731_(target,
                    TCEldritch.loot(crate, rarity).m_49966_(), 3);
        }
        var chest = origin.m_7918_(10, 1, 9);
        // All four chest values are drawn before the clip test, so the spawner calls receive the
        // random source at the same point in its sequence whether or not the chest is inside the
        // box.
        boolean trapped = random.m_188503_(3) == 0;
        long chestSeed = random.m_188505_();
        boolean deluxe = random.m_188503_(5) == 0;
        if (clip.m_71051_(chest)) {
            level.m_7731_(chest, (trapped ? Blocks.f_50325_ : Blocks.f_50087_).m_49966_(), 3);
            // The loot table is attached only if the placed block has a chest entity, and one roll
            // in five picks the double table.
            if (level.m_7702_(chest) instanceof ChestBlockEntity inventory)
                inventory.m_59626_(ResourceLocation.parse("thaumcraft:chests/"
                        + (deluxe ? "dungeon_double" : "dungeon")), chestSeed);
        }
        var floor = origin.m_7918_(10, -1, 9);
        // A trapped chest also sets a block two below itself, at y - 1.
        if (trapped && clip.m_71051_(floor)) level.m_7731_(floor,
                Blocks.f_50077_.m_49966_(), 3);
        // Spawners at z 4 and z 14 get different entity types, and each call also receives the
        // random source.
        for (int z : new int[]{4, 14}) {
            var target = origin.m_7918_(4, 5, z);
            if (clip.m_71051_(target)) LegacySurfaceRuins.spawner(
                    level, target, z == 4 ? EntityType.f_20524_ : EntityType.f_20501_, random);
        }
    }
}
