/*
 * Carries one frame of knowledge edits for an owner, tagged with a revision, a frame index, and
 * reset and last flags. Each edit names a field and a name and holds an optional int. A null value
 * is sent as a false presence flag with no int after it. Decoding accepts 0 to 128 edits and
 * rejects trailing bytes.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.research.sync.KnowledgeSnapshot;
import vellenix.research.sync.KnowledgeTransfer;

/** One bounded frame of knowledge edits. */
public record KnowledgePacket(KnowledgeTransfer.Frame frame) {
  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130077_(frame.owner()); buffer.m_130103_(frame.revision());
    buffer.m_130130_(frame.index()); buffer.writeBoolean(frame.reset()); buffer.writeBoolean(frame.last());
    buffer.m_130130_(frame.edits().size());
    for (var edit : frame.edits()) {
      // Each edit is written as the field enum, the name, and then the presence flag, with the int
      // only when the flag is true.
      buffer.m_130068_(edit.key().field()); buffer.m_130070_(edit.key().name()); buffer.writeBoolean(edit.value() != null);
      if (edit.value() != null) buffer.writeInt(edit.value());
    }
  }

  public static KnowledgePacket decode(FriendlyByteBuf buffer) {
    // The read order mirrors encode: owner, revision, index, the reset and last flags, then the
    // edit count.
    UUID owner = buffer.m_130259_(); long revision = buffer.m_130258_(); int index = buffer.m_130242_();
    boolean reset = buffer.readBoolean(); boolean last = buffer.readBoolean();
    int size = buffer.m_130242_();
    // A count outside 0 to 128 rejects the whole frame before any edit is read.
    if (size < 0 || size > 128) throw new IllegalArgumentException("Invalid knowledge edit count");
    var edits = new ArrayList<KnowledgeTransfer.Edit>();
    for (int i = 0; i < size; i++) {
      var key = new KnowledgeSnapshot.Key(buffer.m_130066_(KnowledgeSnapshot.Field.class), buffer.m_130277_());
      // A false flag yields a null value, so a removal-style edit round-trips as null rather than
      // as zero.
      edits.add(new KnowledgeTransfer.Edit(key, buffer.readBoolean() ? Integer.valueOf(buffer.readInt()) : null));
    }
    // Leftover bytes after the last edit mean the frame does not match this layout, so it is
    // rejected.
    if (buffer.isReadable()) throw new IllegalArgumentException("Trailing knowledge bytes");
    return new KnowledgePacket(new KnowledgeTransfer.Frame(owner, revision, index, reset, last, edits));
  }
}
