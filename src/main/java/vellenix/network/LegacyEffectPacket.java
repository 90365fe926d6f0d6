/*
 * Describes one visual effect between two points in a dimension: style, color, scale, life, count,
 * spread and gravity. Encoding and decoding check nothing beyond the 32-character style limit.
 * valid() is the separate check, rejecting non-finite coordinates and parameters out of range.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Compact visual effect request; {@link #valid()} bounds its parameters. */
public record LegacyEffectPacket(
    ResourceLocation dimension, String style, Vec3 from, Vec3 to,
    int color, float scale, int life, int count, float spread, float gravity
) {
  public void encode(FriendlyByteBuf b) {
    b.m_130085_(this.dimension); b.m_130072_(this.style, 32);
    // Each point is sent as three doubles in component order, first from and then to; decode
    // rebuilds them in the same order.
    b.writeDouble(this.from.f_82479_); b.writeDouble(this.from.f_82480_); b.writeDouble(this.from.f_82481_);
    b.writeDouble(this.to.f_82479_); b.writeDouble(this.to.f_82480_); b.writeDouble(this.to.f_82481_);
    // Life and count are written with the same int method that decode reads them with.
    b.writeInt(this.color); b.writeFloat(this.scale); b.m_130130_(this.life); b.m_130130_(this.count);
    b.writeFloat(this.spread); b.writeFloat(this.gravity);
  }

  public static LegacyEffectPacket decode(FriendlyByteBuf b) {
    return new LegacyEffectPacket(b.m_130281_(), b.m_130136_(32), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
        new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readInt(), b.readFloat(), b.m_130242_(), b.m_130242_(),
        b.readFloat(), b.readFloat());
  }

  /**
   * Allowed ranges are scale in (0, 16], life 1 to 200, count 1 to 128, spread in [0, 16], and
   * gravity in [-4, 4]. The finite checks come first, so NaN never reaches a range comparison.
   * Color, style and dimension are not checked. Example: scale 0, life 201 or gravity -4.5 each
   * fail.
   */
  public boolean valid() {
    return finite(this.from) && finite(this.to) && Float.isFinite(this.scale) && this.scale>0 && this.scale<=16 &&
        this.life>0 && this.life<=200 && this.count>0 && this.count<=128 && Float.isFinite(this.spread) &&
        this.spread>=0 && this.spread<=16 && Float.isFinite(this.gravity) && Math.abs(this.gravity)<=4;
  }

  /**
   * True only when none of the three components is NaN or infinite.
   */
  private static boolean finite(Vec3 point) {
    return Double.isFinite(point.f_82479_) && Double.isFinite(point.f_82480_) && Double.isFinite(point.f_82481_);
  }
}
