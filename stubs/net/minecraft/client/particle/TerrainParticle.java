// Stand-in for Minecraft's net.minecraft.client.particle.TerrainParticle: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticle extends TextureSheetParticle {
    private final BlockPos pos;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state) { this(level, x, y, z, xd, yd, zd, state, new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))); }
    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state, BlockPos pos) {
        // Unlike Minecraft, sets no sprite from the block model and applies no block colour tint.
        super(level, x, y, z, xd, yd, zd);
        this.pos = pos;
        this.f_107226_ = 1.0F;
        this.f_107227_ = 0.6F; this.f_107228_ = 0.6F; this.f_107229_ = 0.6F;
        this.f_107663_ /= 2.0F;
    }

    @Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107429_; }
}
