/*
 * Keeps timed HUD notices and aspect flights in two lists. add and fly append entries stamped from
 * a caller-given time. The query methods drop entries whose expiry has passed, then return
 * unmodifiable copies. notices also pushes the expiry of every entry after the first stored one to
 * time + lifetime, so only the head counts down.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

/** Tracks the timing of HUD notices and aspect flights. */
public class NotificationTimeline {
  public record Notice(String text, String aspect, int color, long created, long expires) {}
  public record Flight(String aspect, float x, float y, long created, long expires) {}

  private List<Notice> notices = new ArrayList<>();
  private final List<Flight> flights = new ArrayList<>();

  public void clear() {
    notices.clear();
    flights.clear();
  }

  /**
   * With lifetime 400 at time 1000, the notice starts at 1100 and expires at 1400, or at 1600 when
   * the list was empty.
   */
  public void add(String text, String aspect, int color, long time, int lifetime) {
    long extra = notices.isEmpty() ? lifetime / 2L : 0L;
    notices.add(new Notice(text, aspect, color, time + lifetime / 4L, time + lifetime + extra));
  }

  public void fly(String aspect, float x, float y, long time) {
    flights.add(new Flight(aspect, x, y, time, time + 1_500L));
  }

  public List<Notice> notices(long time, int lifetime) {
    ArrayList<Notice> kept = new ArrayList<>();
    for (int i = 0; i < notices.size(); i++) {
      Notice value = notices.get(i);
      if (value.expires() < time) continue;
      kept.add(i == 0 ? value : new Notice(value.text(), value.aspect(), value.color(), value.created(), time + lifetime));
    }
    notices = kept;
    return List.copyOf(notices);
  }

  public List<Flight> flights(long time) {
    flights.removeIf(value -> value.expires() < time);
    return List.copyOf(flights);
  }
}
