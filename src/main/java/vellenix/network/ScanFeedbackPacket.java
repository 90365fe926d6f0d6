/*
 * Turns a scan result into a bounded, flat form for the wire and back. from maps aspects to their
 * tags, using an empty string when no parent is missing, and the constructor applies the same
 * limits to built and decoded packets. decode reads fields in encode's order and turns a short
 * buffer into IllegalArgumentException, so callers face one exception type.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.aspect.Aspect;
import vellenix.research.ScanRules;

/** A compact, bounded projection of a scanning result. */
public record ScanFeedbackPacket(ScanRules.Status status, String missingParent, List<Reward> rewards) {
  /**
   * gained travels as a short; from narrows the source value with a cast.
   */
  public record Reward(String aspect, short gained, boolean discovery) {}

  public ScanFeedbackPacket {
    Objects.requireNonNull(status); Objects.requireNonNull(missingParent);
    // List.copyOf makes an unmodifiable copy and throws on null rewards, so later changes to the
    // caller's list cannot bypass the checks below.
    rewards = List.copyOf(rewards);
    if (rewards.size() > 1_024 || missingParent.length() > 64 || rewards.stream()
        .anyMatch(reward -> !reward.aspect().matches("[a-z0-9_:./-]{1,64}")))
      throw new IllegalArgumentException("Invalid scan feedback");
    if (status != ScanRules.Status.SUCCESS && !rewards.isEmpty())
      throw new IllegalArgumentException("Rejected scan cannot reward");
    // missingParent must be non-empty exactly when status is MISSING_PARENT; for example, SUCCESS
    // with "x" throws.
    if ((status == ScanRules.Status.MISSING_PARENT) != !missingParent.isEmpty())
      throw new IllegalArgumentException("Invalid missing parent");
  }

  public static ScanFeedbackPacket from(ScanRules.Result result) {
    return new ScanFeedbackPacket(result.status(),
        result.missingParent().map(Aspect::tag).orElse(""),
        result.rewards().stream().map(reward -> new Reward(reward.aspect().tag(),
            (short) reward.gained(), reward.discovery())).toList());
  }

  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130068_(status).m_130072_(missingParent, 64).m_130130_(rewards.size());
    for (Reward reward : rewards)
      buffer.m_130072_(reward.aspect(), 64).writeShort(reward.gained()).writeBoolean(reward.discovery());
  }

  public static ScanFeedbackPacket decode(FriendlyByteBuf buffer) {
    try {
      ScanRules.Status status = buffer.m_130066_(ScanRules.Status.class);
      String missing = buffer.m_130136_(64);
      int count = buffer.m_130242_();
      // The count is checked before the list is sized, so a large value cannot force a big
      // allocation.
      if (count < 0 || count > 1_024) throw new IllegalArgumentException("Invalid reward count");
      ArrayList<Reward> rewards = new ArrayList<>(count);
      for (int i = 0; i < count; i++) rewards.add(new Reward(buffer.m_130136_(64),
          buffer.readShort(), buffer.readBoolean()));
      if (buffer.isReadable()) throw new IllegalArgumentException("Trailing scan feedback");
      return new ScanFeedbackPacket(status, missing, rewards);
    } catch (IndexOutOfBoundsException truncated) {
      throw new IllegalArgumentException("Truncated scan feedback", truncated);
    }
  }
}
