/*
 * Carries a dimension id, an origin point, a duration and a sound flag. The constructor checks
 * them, and decode builds through it, so received data meets the same rules.
 */
package vellenix.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record ScanEffectPacket(ResourceLocation dimension, Vec3 origin, int duration, boolean tickSound) {
  public ScanEffectPacket {
    Objects.requireNonNull(dimension); Objects.requireNonNull(origin);
    // Each coordinate must be finite, so NaN or infinity is rejected, and duration must lie
    // between 0 and 715_827_882 inclusive.
    if (!Double.isFinite(origin.f_82479_) || !Double.isFinite(origin.f_82480_) || !Double.isFinite(origin.f_82481_)
        || duration < 0 || duration > 715_827_882)
      throw new IllegalArgumentException("Invalid rune sample");
  }

  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130085_(dimension);
    buffer.writeDouble(origin.f_82479_).writeDouble(origin.f_82480_).writeDouble(origin.f_82481_);
    buffer.m_130130_(duration).writeBoolean(tickSound);
  }

  public static ScanEffectPacket decode(FriendlyByteBuf buffer) {
    ScanEffectPacket packet = new ScanEffectPacket(buffer.m_130281_(), new Vec3(buffer.readDouble(),
        buffer.readDouble(), buffer.readDouble()), buffer.m_130242_(), buffer.readBoolean());
    // Leftover bytes mean the sender wrote more than this layout holds, so the packet is refused.
    if (buffer.isReadable()) throw new IllegalArgumentException("Trailing rune sample data");
    return packet;
  }
}
