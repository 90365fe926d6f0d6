/*
 * Works out the nine positions of a three-by-three shovel plane from a centre block, a clicked
 * face, the facing yaw and an orientation stored on the item. Placement moves that plane one block
 * out from the clicked face and keeps only cells that are loaded, inside build height and
 * replaceable.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Three-by-three shovel layouts over the [0, 2] orientation state. */
public class ElementalShovelLayout {
    private ElementalShovelLayout() {}

    /**
     * Stacks without a tag read as orientation 0.
     */
    public static int orientation(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128445_("or") : 0;
    }

    public static void orientation(ItemStack stack, int value) {
        // Stored modulo 3, so a value of 4 is saved as 1. A negative input stays negative under
        // Java's %, and plane treats any value other than 1 or 2 as 0.
        stack.m_41784_().m_128344_("or", (byte) (value % 3));
    }

    /** Three-by-three plane around the center for the given orientation, face and facing yaw. */
    public static List<BlockPos> plane(BlockPos center, Direction side, int orientation, float yaw) {
        ArrayList<BlockPos> offsets = new ArrayList<>(9);
        // The yaw is scaled to quarter turns and shifted by a half before being reduced to 0..3. A
        // yaw of 90 gives 1.5, which becomes 1. Parts 0 and 2 choose one horizontal axis, and
        // parts 1 and 3 choose the other.
        int yawPart = Mth.m_14107_(yaw * 4.0F / 360.0F + 0.5D) & 3;
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            int x = 0, y = 0, z = 0;
            // Orientation 1 keeps the plane vertical with b on y. A horizontal face sets the other
            // axis, and a top or bottom face uses the yaw part.
            if (orientation == 1) {
                y = b;
                if (side.m_122434_() == Direction.Axis.Y) {
                    if (yawPart == 0 || yawPart == 2) x = a;
                    else z = a;
                }
                else if (side.m_122434_() == Direction.Axis.Z) z = a;
                else x = a;
            } else if (orientation == 2) {
                if (side.m_122434_() == Direction.Axis.Y) {
                    y = b;
                    if (yawPart == 0 || yawPart == 2) z = a;
                    else x = a;
                } else {
                    z = b;
                    x = a;
                }
            } else if (side.m_122434_() == Direction.Axis.Y) {
                x = a;
                z = b;
            } else if (side.m_122434_() == Direction.Axis.Z) {
                x = a;
                y = b;
            } else {
                z = a;
                y = b;
            }
            offsets.add(center.m_7918_(x, y, z));
        }
        // Always nine entries, with the centre itself included at a = b = 0. The copy cannot be
        // changed.
        return List.copyOf(offsets);
    }

    /** Plane in front of the clicked face, limited to loaded replaceable positions. */
    public static List<BlockPos> placement(Level level, BlockPos clicked, Direction side, int orientation,
                                            float yaw) {
        // The plane is centred on the cell adjacent to the clicked face, not on the clicked block.
        return plane(clicked.m_121945_(side), side, orientation, yaw).stream()
                .filter(pos -> replaceable(level, pos))
                .toList();
    }

    public static boolean replaceable(Level level, BlockPos pos) {
        // Positions outside build height or in unloaded chunks are never replaceable, so no
        // placement touches them.
        if (level.m_151570_(pos) || !level.m_46805_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_60713_(Blocks.f_50191_) || state.m_60713_(Blocks.f_50034_)
                || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50036_)
                || state.m_60713_(Blocks.f_49990_) || state.m_247087_();
    }
}
