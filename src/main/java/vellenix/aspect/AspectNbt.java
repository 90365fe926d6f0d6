/*
 * Writes an AspectAmounts bag into NBT as a list of tag and amount rows, then reads it back
 * against a catalog. Reading judges each row on its own: bad, unknown or overflowing rows are
 * skipped and described in the problems list, while the rest still load.
 */
package vellenix.aspect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Strict NBT encoding for aspect amounts.
 *
 * <p>Amounts are stored as a compound list of {@code key}/{@code amount} entries
 * under a label, {@code Aspects} by default. Callers may choose a different label
 * without changing the entry encoding.</p>
 */
public class AspectNbt {
    public static final String DEFAULT_LABEL = "Aspects";

    /**
     * amounts holds every row that decoded; problems is an unmodifiable copy.
     */
    public record ReadResult(AspectAmounts amounts, List<String> problems) {
        public ReadResult {
            problems = List.copyOf(problems);
        }
    }

    private AspectNbt() {
    }

    public static void write(CompoundTag target, AspectAmounts amounts) {
        write(target, DEFAULT_LABEL, amounts);
    }

    public static void write(CompoundTag target, String label, AspectAmounts amounts) {
        var rows = new ListTag();
        // Rows follow the bag's insertion order, which reading restores.
        amounts.view().forEach((aspect, amount) -> {
            var row = new CompoundTag();
            row.m_128359_("key", aspect.tag());
            row.m_128405_("amount", amount);
            rows.add(row);
        });
        target.m_128365_(label, rows);
    }

    public static ReadResult read(CompoundTag source, AspectCatalog catalog) {
        return read(source, DEFAULT_LABEL, catalog);
    }

    public static ReadResult read(CompoundTag source, String label, AspectCatalog catalog) {
        var amounts = new AspectAmounts();
        var problems = new ArrayList<String>();
        // A missing label is not an error: empty amounts and no problems.
        if (!source.m_128441_(label))
            return new ReadResult(amounts, problems);
        // 10 = compound, 8 = string, 3 = int
        if (!(source.m_128423_(label) instanceof ListTag rows) || !rows.isEmpty() && rows.m_7264_() != 10) {
            return new ReadResult(amounts, List.of("Expected a compound list at " + label));
        }
        for (int index = 0; index < rows.size(); ++index) {
            var row = rows.m_128728_(index);
            // A row with a missing or wrongly typed key or amount is skipped on its own.
            if (!row.m_128425_("key", 8) || !row.m_128425_("amount", 3)) {
                problems.add("Invalid key or amount at " + index);
                continue;
            }
            var aspect = catalog.find(row.m_128461_("key"));
            if (aspect.isEmpty()) {
                problems.add("Unknown aspect at " + index + ": " + row.m_128461_("key"));
                continue;
            }
            try {
                // Duplicate keys are summed, so rows ignis 5 and ignis 3 read as 8; an overflowing
                // row is dropped and the earlier total kept.
                amounts.add(aspect.get(), row.m_128451_("amount"));
            } catch (ArithmeticException overflow) {
                problems.add("Quantity overflow at " + index);
            }
        }
        return new ReadResult(amounts, problems);
    }
}
