// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.TreeFeature: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }
    /**
     * Both methods give false for any input here, while Minecraft's read the level and place a
     * tree.
     */
    public static boolean m_67272_(LevelSimulatedReader level, BlockPos pos) { return false; }
    public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> context) { return false; }
}
