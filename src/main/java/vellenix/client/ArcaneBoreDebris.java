/*
 * Client-side debris from blocks the bore digs out. spawn gates on distance and chance, then
 * builds a particle at a random point inside the source block that carries that block's texture
 * and tint. Each tick the particle is pushed out of solid blocks, moved with drag and steered
 * towards the target. It dies when its lifetime runs out or it enters the target's block. Its
 * lifetime grows with the starting distance.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Debris of an excavated block, drawn with that block's particle texture and pulled towards a target point.
public class ArcaneBoreDebris extends TextureSheetParticle {
  private final Vec3 target;
  private final float px;
  private final float py;

  // Starts at a random point inside source and homes in on target.
  protected ArcaneBoreDebris(ClientLevel level, BlockPos source, Vec3 target, BlockState state) {
    super(level,
        source.m_123341_() + level.f_46441_.m_188501_(),
        source.m_123342_() + level.f_46441_.m_188501_(),
        source.m_123343_() + level.f_46441_.m_188501_());
    this.target = target;
    this.f_107219_ = true;
    // The quad size ends up between 0.04 and 0.07.
    this.f_107663_ = 0.1f * (this.f_107223_.m_188501_() * 0.3f + 0.4f);
    // use the block's own particle texture
    this.m_108337_(Minecraft.m_91087_().m_91289_().m_110907_().m_110882_(state));
    
    Minecraft mc = Minecraft.m_91087_();
    // One face in six is picked at random. For one particular block the other five faces skip
    // tinting, and for any other block the face has no effect.
    int face = this.f_107223_.m_188503_(6);
    int support = state.m_60713_(Blocks.f_50440_)
        && face != 1 ? 0xFFFFFF
            : mc.m_91298_().m_92577_(state, level, source, 0);
    // -1 from the colour lookup means the block has no tint, so white is used.
    if (support == -1) support = 0xFFFFFF; // no tint
    this.f_107227_ = 0.6f * (support >> 16 & 255) / 255.0f;
    this.f_107228_ = 0.6f * (support >> 8 & 255) / 255.0f;
    this.f_107229_ = 0.6f * (support & 255) / 255.0f;
    // random offset of the small texture cut-out within the sprite
    this.px = this.f_107223_.m_188501_() * 3.0f;
    this.py = this.f_107223_.m_188501_() * 3.0f;
    // travel is at least 1, because the random bound below must be positive.
    int travel = Math.max(1, (int) (target.m_82554_(
        new Vec3(this.f_107212_, this.f_107213_, this.f_107214_)) * 3));
    // lifetime scales with the distance to the target
    this.f_107225_ = travel / 2 + this.f_107223_.m_188503_(travel);
    this.f_107215_ = (float) this.f_107223_.m_188583_() * 0.01f;
    this.f_107216_ = (float) this.f_107223_.m_188583_() * 0.01f;
    this.f_107217_ = (float) this.f_107223_.m_188583_() * 0.01f;
  }

  // Emits one debris particle, or occasionally sparkles instead, when the camera is close enough.
  public static void spawn(Level world, BlockPos source, BlockPos target, BlockState state) {
    if (world instanceof ClientLevel level) {
      // Air blocks produce nothing.
      if (state.m_60795_()) return;
      Minecraft mc = Minecraft.m_91087_();
      Entity renderEntity = mc.m_91288_();
      // The spawn range is 64 blocks with fancy graphics and 32 otherwise, measured from the
      // camera entity as a squared distance.
      final int renderRange = Minecraft.m_91405_() ? 64 : 32;
      if (renderEntity == null || renderEntity.m_20238_(Vec3.m_82512_(source)) > renderRange * renderRange) return;
      // About one call in ten makes sparkles instead of debris.
      if (level.f_46441_.m_188503_(10) == 0) {
        ArcaneBoreSparkles.add(level, source, target, state);
      } else {
        mc.f_91061_.m_107344_(
            new ArcaneBoreDebris(level, source, Vec3.m_82512_(target), state));
      }
    }
  }

  // Debris burst size for the current particle setting.
  public static int burstCount() {
    // Callers can use this as the number of spawn calls per burst, so the minimal particle setting
    // gives none.
    return switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
      case MINIMAL -> 0;
      case DECREASED -> 10;
      default -> 20;
    };
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107429_;
  }
  @Override protected float m_5970_() { return this.f_108321_.m_118367_(this.px * 4.0f); }
  @Override protected float m_5952_() { return this.f_108321_.m_118367_((this.px + 1.0f) * 4.0f); }
  @Override protected float m_5951_() { return this.f_108321_.m_118393_(this.py * 4.0f); }
  @Override protected float m_5950_() { return this.f_108321_.m_118393_((this.py + 1.0f) * 4.0f); }

  // Homes in on the target until the lifetime runs out or the target block is reached.
  @Override
  public void m_5989_() {
    // The previous position is saved for interpolation between frames.
    this.f_107209_ = this.f_107212_;
    this.f_107210_ = this.f_107213_;
    this.f_107211_ = this.f_107214_;

    // The age goes up even on the tick that ends the particle.
    if (this.f_107224_++ < this.f_107225_ && // age isnt finished, has not reached target
      !BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_).equals(BlockPos.m_274446_(this.target)))
    {
      escape();
      // escape may first replace the velocity so that the move carries the particle out of a solid
      // block.
      m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
      this.f_107215_ *= 0.985;
      this.f_107216_ *= 0.985;
      this.f_107217_ *= 0.985;

      Vec3 d = this.target.m_82492_(this.f_107212_, this.f_107213_, this.f_107214_);
      double distTarget = d.m_82553_();
      
      // proceed to target
      if (distTarget < 1.0E-8) {
        // Removing the particle here avoids dividing by a zero distance.
        m_107274_(); return;
      }

      double pull = 0.3;
      if (distTarget < 4.0) {
        // Within 4 blocks the quad shrinks by 10% each tick, so the debris seems to fade into the
        // target.
        this.f_107663_ *= 0.9f;
        pull = 0.6;// snatch faster as you get closer
      }
      
      // A unit vector towards the target, scaled by pull, is added each tick, and each axis is
      // clamped to ±0.35. Example: a target straight above gives vy 0 → 0.3, and then 0.6 is
      // clamped to 0.35.
      this.f_107215_ = Mth.m_14036_((float) (this.f_107215_ + (d.f_82479_ / distTarget) * pull), 
                              -0.35f, 0.35f);
      this.f_107216_ = Mth.m_14036_((float) (this.f_107216_ + (d.f_82480_ / distTarget) * pull), 
                              -0.35f, 0.35f);
      this.f_107217_ = Mth.m_14036_((float) (this.f_107217_ + (d.f_82481_ / distTarget) * pull), 
                              -0.35f, 0.35f);
    } else {
      m_107274_();
    }
  }

  // When stuck inside a solid block, pushes the particle out through the nearest open face.
  private void escape() {
    BlockPos src = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
    // This acts only when the particle's block is not empty and the test on its bounding box is
    // false.
    if (!this.f_107208_.m_46859_(src) && !this.f_107208_.m_46855_(m_107277_())) {
      Direction nearest = null;
      double dist = 9999.0;
      for (Direction side : new Direction[]{
          Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
        BlockPos next = src.m_121945_(side);
        // A neighbour that fails the state test counts as an open face.
        if (!this.f_107208_.m_8055_(next).m_60804_(this.f_107208_, next)) {
          double offset = switch (side.m_122434_()) {
            case X -> this.f_107212_ - src.m_123341_();
            case Y -> this.f_107213_ - src.m_123342_();
            case Z -> this.f_107214_ - src.m_123343_();
          };
          // per is the distance from the particle to that face inside the block. For example, an
          // x-offset of 0.2 gives 0.2 to the west face and 0.8 to the east face.
          double per = side.m_122421_() == Direction.AxisDirection.POSITIVE ? 1 - offset : offset;
          // On a tie, the earlier face in the WEST, EAST, DOWN, UP, NORTH, SOUTH order wins.
          if (per < dist) {
            dist = per;
            nearest = side;
          }
        }
      }
      // speed is between 0.025 and 0.075, and jitter lies strictly between -0.1 and 0.1.
      float speed = this.f_107223_.m_188501_() * 0.05f + 0.025f;
      float jitter = (this.f_107223_.m_188501_() - this.f_107223_.m_188501_()) * 0.1f;
      // With no open neighbour the velocity stays as it was.
      if (nearest != null) {
        this.f_107215_ = nearest.m_122434_() == Direction.Axis.X ? nearest.m_122429_() * speed : jitter;
        this.f_107216_ = nearest.m_122434_() == Direction.Axis.Y ? nearest.m_122430_() * speed : jitter;
        this.f_107217_ = nearest.m_122434_() == Direction.Axis.Z ? nearest.m_122431_() * speed : jitter;
      }
    }
  }

}
