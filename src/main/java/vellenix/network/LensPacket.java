/*
 * Snapshot of what a lens shows: a dimension, a name, a list of aspect amounts, and details text.
 * The compact constructor requires non-null dimension, name and details, and passes both
 * components through m_6881_. It also copies the aspect list and allows at most 1024 aspects,
 * whose names must match a lowercase pattern of 1 to 64 characters. The name and details accessors
 * apply m_6881_ again on every read. Decoding enforces the same count bound and rejects trailing
 * bytes.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Bounded lens snapshot. */
public record LensPacket(
    ResourceLocation dimension, Component name, List<Value> aspects, Component details
) {
  /**
   * One aspect name with its amount; amounts are not range-checked anywhere here.
   */
  public record Value(String aspect, int amount) {}

  public LensPacket(ResourceLocation dimension, Component name, List<Value> aspects) {
    // Details default to Component.m_237119_() when not given.
    this(dimension, name, aspects, Component.m_237119_());
  }

  public LensPacket {
    dimension = Objects.requireNonNull(dimension); name = Objects.requireNonNull(name).m_6881_();
    details = Objects.requireNonNull(details).m_6881_(); aspects = List.copyOf(aspects);
    // Example: "minecraft:fire" passes, while "Fire" fails on the uppercase letter and an empty
    // name fails the length of 1 to 64.
    if (aspects.size()>1024 || aspects.stream().anyMatch(v->!v.aspect().matches("[a-z0-9_:./-]{1,64}")))
      throw new IllegalArgumentException("Invalid lens aspects");
  }

  @Override public Component name() { return name.m_6881_(); }
  @Override public Component details() { return details.m_6881_(); }

  public void encode(FriendlyByteBuf buffer) {
    // The order is dimension, name, count, the aspect pairs, then details; decode reads in this
    // same order.
    buffer.m_130085_(dimension).m_130083_(name).m_130130_(aspects.size());
    for (var value : aspects) buffer.m_130072_(value.aspect(), 64).writeInt(value.amount());
    buffer.m_130083_(details);
  }

  public static LensPacket decode(FriendlyByteBuf buffer) {
    ResourceLocation dimension = buffer.m_130281_(); Component name = buffer.m_130238_();
    int count = buffer.m_130242_();
    if (count<0 || count>1024) throw new IllegalArgumentException("Invalid lens aspect count");
    var aspects = new ArrayList<Value>(count);
    // Names read here pass through the constructor's pattern check again, so a malformed name
    // makes decoding throw.
    for (int i=0; i<count; i++) aspects.add(new Value(buffer.m_130136_(64), buffer.readInt()));
    Component details = buffer.m_130238_();
    // Leftover bytes mean the frame does not match this layout, so the snapshot is rejected.
    if (buffer.isReadable()) throw new IllegalArgumentException("Trailing lens data");
    return new LensPacket(dimension, name, aspects, details);
  }
}
