/*
 * Holds static helpers for a levitator block: shiftDown forwards Screen.m_96638_, and sparkle
 * passes one randomised point above a block to ClientFocusEffects.levitatorSparkle. The private
 * constructor keeps the class from being instantiated.
 */
package vellenix.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Levitator shift-resistance and client particle helpers. */
public class LevitatorEffects {
    private LevitatorEffects() {
    }

    public static boolean shiftDown() {
        return Screen.m_96638_();
    }

    public static void sparkle(Level level, BlockPos pos, RandomSource random) {
        // x and z each land in [0.2, 0.8) within the block, so a random value of 0.5 gives pos x +
        // 0.5. y is always one block above pos.
        ClientFocusEffects.levitatorSparkle(level, new Vec3(
                pos.m_123341_() + 0.2f + random.m_188501_() * 0.6f,
                pos.m_123342_() + 1,
                pos.m_123343_() + 0.2f + random.m_188501_() * 0.6f));
    }
}
