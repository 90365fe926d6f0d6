/*
 * Server reply listing the aspect icons to show for a hovered stack. It carries back the request
 * number it answers. Construction copies the list and rejects more than 128 icons. Decoding
 * applies the same bound, checks each icon, and rejects leftover bytes.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.research.InventoryAspectDisplay;

/** Bounded compact display row. */
public record InventoryAspectsReply(
    int request,
    List<InventoryAspectDisplay.Icon> icons
) {
  public InventoryAspectsReply {
    // The list is copied before the size check, so the bound applies to the stored list.
    // List.copyOf also throws if the list or any element is null.
    icons = List.copyOf(icons);
    if (icons.size() > 128) throw new IllegalArgumentException("Too many display aspects");
  }

  public void encode(FriendlyByteBuf buf) {
    buf.m_130130_(this.request); buf.m_130130_(this.icons.size());
    // Tags are limited to 64 characters, which matches the limit decode reads with.
    for (InventoryAspectDisplay.Icon icon : this.icons) { buf.m_130072_(icon.tag(), 64); buf.m_130130_(icon.amount()); }
  }

  public static InventoryAspectsReply decode(FriendlyByteBuf buf) {
    int token = buf.m_130242_(); int size = buf.m_130242_();
    if (size < 0 || size > 128) throw new IllegalArgumentException("Invalid display aspect count");
    var icons = new ArrayList<InventoryAspectDisplay.Icon>();
    for (int i = 0; i < size; i++) {
      String tag = buf.m_130136_(64); int amount = buf.m_130242_();
      // Amounts must be non-negative, and an empty tag is allowed only with amount zero, because
      // && binds tighter than ||. Example: ("", 0) passes, ("", 3) fails, and ("x", -1) fails.
      if (amount < 0 || tag.isEmpty() && amount != 0) throw new IllegalArgumentException("Invalid display amount");
      icons.add(new InventoryAspectDisplay.Icon(tag, amount));
    }
    // Unread bytes mean the frame does not match this layout, so the whole reply is rejected.
    if (buf.isReadable()) throw new IllegalArgumentException("Trailing aspect reply data");
    return new InventoryAspectsReply(token, icons);
  }
}
