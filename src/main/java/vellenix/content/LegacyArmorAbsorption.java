/*
 * Splits incoming damage across armor pieces grouped by priority, highest first. Each group takes
 * a share of what is still left, in proportion to its pieces' ratios and limited by each piece's
 * maximum. Groups run in order until nothing is left or a group's ratios had to be normalized. The
 * result carries the leftover damage and a wear amount per slot.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Priority-grouped proportional armor absorption with per-piece caps, in damage scaled by 25. */
public class LegacyArmorAbsorption {
    public record Piece(int slot, int priority, double ratio, int maximum) {}
    public record Result(float remaining, Map<Integer, Integer> wear) {
        public Result { wear = Map.copyOf(wear); }
    }

    private LegacyArmorAbsorption() {}

    public static Result apply(float damage, List<Piece> input) {
        List<Piece> pieces = new ArrayList<>(input);
        // Higher priority sorts first; within one priority, the piece with the smaller threshold
        // comes first.
        pieces.sort((a, b) -> a.priority() != b.priority() ? b.priority() - a.priority()
                : (int) (threshold(a) - threshold(b)));
        // Worked in damage times 25: damage 4 becomes 100, and a maximum of 25 then caps a piece
        // at a ratio of 25 / 100 = .25.
        double remaining = damage * 25D;
        Map<Integer, Integer> wear = new LinkedHashMap<>();
        for (int start = 0; start < pieces.size() && remaining > 0;) {
            int end = start + 1;
            while (end < pieces.size() && pieces.get(end).priority() == pieces.get(start).priority()) end++;
            double[] ratios = pieces.subList(start, end).stream().mapToDouble(Piece::ratio).toArray();
            double absorbed = 0;
            boolean exhausted = false;
            for (int i = 0; i < ratios.length;) {
                double sum = Arrays.stream(ratios).sum();
                // The negated test also catches a NaN sum. Shares totalling more than 1 are
                // normalized from index i on, and the first piece whose normalized share tops its
                // cap is pinned to it; the loop then restarts after that piece with a fresh sum.
                if (!(sum <= 1)) {
                    // Normalizing mutates the shares, so a later pass sees a changed sum.
                    boolean overcap = false;
                    for (int j = i; j < ratios.length; j++) {
                        ratios[j] /= sum;
                        double cap = pieces.get(start + j).maximum() / remaining;
                        if (ratios[j] > cap) {
                            ratios[j] = cap;
                            i = j + 1;
                            overcap = true;
                            break;
                        }
                    }
                    if (overcap) continue;
                    exhausted = true;
                } else {
                    // Shares totalling 1 or less are only capped, never scaled up.
                    for (int j = i; j < ratios.length; j++) {
                        ratios[j] = Math.min(ratios[j], pieces.get(start + j).maximum() / remaining);
                    }
                }
                break;
            }
            for (int i = 0; i < ratios.length; i++) {
                double share = remaining * ratios[i];
                absorbed += ratios[i];
                // With 100 left and ratios .5 and .3 in one group, shares of 50 and 30 give wear 2
                // and 1, absorbed is .8, and 20 remains, returned as damage 0.8. Any positive
                // share wears at least 1, and a slot listed twice keeps the later value.
                if (share > 0) wear.put(pieces.get(start + i).slot(), Math.max(1, (int) (share / 25D)));
            }
            remaining -= remaining * absorbed;
            start = end;
            // A fully normalized group ends absorption for all lower priorities.
            if (exhausted) break;
        }
        return new Result((float) (remaining / 25D), wear);
    }

    private static double threshold(Piece piece) {
        // A zero ratio yields threshold 0 rather than dividing by zero.
        return piece.ratio() == 0 ? 0 : piece.maximum() * 100D / piece.ratio();
    }
}
