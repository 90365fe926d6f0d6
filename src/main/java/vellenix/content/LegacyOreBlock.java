/*
 * Ore block numbered 0 to 7: 0 is cinnabar, 7 is amber, and 1 to 6 are infused stone for the
 * ShardType at index metadata - 1. The number selects its registry path, forge ore tag, experience
 * drop and client hit particles, and the protected constructor lets subclasses supply other
 * properties.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;

import vellenix.client.ClientFocusEffects;

public class LegacyOreBlock extends Block {
    private final int metadata;
    public LegacyOreBlock(int metadata) { this(metadata, BlockBehaviour.Properties.m_284310_().m_60913_(1.5f, 5.0f).m_60918_(SoundType.f_56742_).m_60999_()); }

    protected LegacyOreBlock(int metadata, BlockBehaviour.Properties properties) { super(properties); this.metadata = metadata; }

    public int metadata() { return metadata; }

    public static String path(int metadata) { return LegacyOreNames.path(metadata); }

    /**
     * For example, metadata 3 gives forge:ores/infused_ followed by the material of ShardType
     * index 2.
     */
    public static String tag(int metadata) { return "forge:ores/" + (metadata == 0 ? "cinnabar" : metadata == 7 ? "amber" : "infused_" + ShardType.values()[metadata - 1].material()); }

    @Override
    public int getExpDrop(BlockState state, LevelReader level, RandomSource random, BlockPos pos, int fortune, int silkTouch) {
        // Silk touch or cinnabar give 0 experience. Other ores draw 0 to 3, and amber adds 1 to
        // make it 1 to 4.
        return silkTouch > 0 || metadata == 0 ? 0 : random.m_188503_(4) + (metadata == 7 ? 1 : 0);
    }

    @Override public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
        consumer.accept(new IClientBlockExtensions() {
            @Override public boolean addHitEffects(BlockState state, Level level, HitResult hit, ParticleEngine engine) {
                // Only metadata 1 to 5 add focus particles, and returning false keeps the default
                // hit particles as well.
                if (metadata > 0 && metadata < 6 && hit instanceof BlockHitResult blockHit)
                    ClientFocusEffects.infusedOreHit(level, blockHit.m_82425_(), ShardType.values()[metadata - 1]);
                return false;
            }
        });
    }
}
