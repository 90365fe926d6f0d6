/*
 * Scans the 17x17x17 cube around a position (4913 blocks) and returns marks holding an offset and
 * a value. The value is -10 or -5 for blocks whose fluid matches one of two fluid tags, or the
 * total aspect count for blocks in the forge:ores tag. The returned list cannot be modified, and
 * each Mark checks its own ranges when it is built.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.research.ScanTargetResolver;

public class ElementalProspecting {
    private static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.parse("forge:ores"));

    private ElementalProspecting() {}

    public static List<Mark> scan(ServerLevel level, BlockPos center) {
        ArrayList<Mark> marks = new ArrayList<>();
        for (int x = -8; x <= 8; x++) {
            for (int y = -8; y <= 8; y++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (level.m_151570_(pos) || !level.m_46805_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    // Blocks outside the height range, unloaded, air or of type Blocks.f_50752_
                    // are skipped.
                    if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)) {
                        continue;
                    }

                    // -1 means no mark. The fluid tests come first, so an ore block that holds
                    // fluid gets the fluid value.
                    int value = -1;
                    if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                        value = -10;
                    } else if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
                        value = -5;
                    } else if (state.m_204336_(ORES)) {
                        // An ore with no resolved scan target still gets a mark with value 0.
                        // toIntExact throws if the total is beyond int range.
                        value = ScanTargetResolver.block(level, pos).map(target -> Math.toIntExact(target.aspects().total()))
                                .orElse(0);
                    }
                    if (value != -1) {
                        marks.add(new Mark(x, y, z, value));
                    }
                }
            }
        }
        return List.copyOf(marks);
    }

    public record Mark(int x, int y, int z, int value) {
        public Mark {
            // Offsets must lie within ±8, and the value must be 0 or more, -5 or -10, which
            // matches what scan produces.
            if (Math.abs(x) > 8 || Math.abs(y) > 8 || Math.abs(z) > 8 || value < -10 || value < 0 && value != -10 && value != -5) {
                throw new IllegalArgumentException("Invalid prospecting mark");
            }
        }
    }
}
