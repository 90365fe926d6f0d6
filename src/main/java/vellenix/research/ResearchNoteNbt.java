/*
 * Converts research notes to and from NBT compounds: write stores the note fields plus one
 * compound per cell with byte coordinates and type, and read validates that layout before building
 * a note. read rejects the whole note on the first bad row, unknown aspect or failed constructor
 * check, reporting one problem string and keeping no partial cells. A null source gives an empty
 * note with no problems, which callers can tell apart from a rejection.
 */
package vellenix.research;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import vellenix.aspect.AspectCatalog;

/**
 * Bounded NBT codec for immutable research notes. It never accepts more than
 * one 61-cell board and never accepts unknown aspect tags.
 */
public class ResearchNoteNbt {
    /**
     * Parsed note plus rejection reasons. A rejected note contains no partially
     * accepted cells.
     */
    public record ReadResult(Optional<ResearchNote> note, List<String> problems) {
        public ReadResult {
            problems = List.copyOf(problems);
        }
    }

    private ResearchNoteNbt() {
    }

    /** Writes all note-level and per-position cell fields. */
    public static void write(CompoundTag target, ResearchNote note) {
        // Field names here must match the keys read back in read, since read looks them up by the
        // same strings.
        target.m_128359_("key", note.key());
        target.m_128405_("color", note.color());
        target.m_128379_("complete", note.complete());
        target.m_128405_("copies", note.copies());
        ListTag grid = new ListTag();
        note.grid().forEach((hex, cell) -> {
            CompoundTag row = new CompoundTag();
            row.m_128344_("hexq", (byte) hex.q());
            row.m_128344_("hexr", (byte) hex.r());
            // Coordinates and type are stored as byte tags because read only accepts byte-typed
            // (id 1) fields for them.
            row.m_128344_("type", (byte) cell.type());
            // A cell with no aspect writes no "aspect" key, and read turns the resulting empty
            // string back into null.
            if (cell.aspect() != null) row.m_128359_("aspect", cell.aspect());
            grid.add(row);
        });
        target.m_128365_("hexgrid", grid);
    }

    /** Parses a note from NBT, rejecting malformed grids. */
    public static ReadResult read(CompoundTag source, AspectCatalog aspects) {
        if (source == null) return new ReadResult(Optional.empty(), List.of());
        // Compound list (10) holding byte fields (1)
        if (source.m_128441_("hexgrid")
                && (!(source.m_128423_("hexgrid") instanceof ListTag values)
                || !values.isEmpty() && values.m_7264_() != 10)) {
            // A missing "hexgrid" key passes this check; only a present value of the wrong shape
            // is rejected.
            return invalid("Invalid hexgrid list");
        }
        ListTag rows = source.m_128437_("hexgrid", 10);
        // 61 is the cell count of a radius-4 disk, 1 + 3·4·5.
        if (rows.size() > 61) return invalid("Oversized research grid");
        // A later row with the same position overwrites an earlier one in both maps.
        Map<String, ResearchHex> positions = new HashMap<>();
        Map<ResearchHex, ResearchNote.Cell> cells = new HashMap<>();
        for (int index = 0; index < rows.size(); index++) {
            CompoundTag row = rows.m_128728_(index);
            if (!row.m_128425_("hexq", 1) || !row.m_128425_("hexr", 1)
                    || !row.m_128425_("type", 1)) return invalid("Invalid cell fields at " + index);
            ResearchHex hex = new ResearchHex(row.m_128445_("hexq"), row.m_128445_("hexr"));
            String aspect = row.m_128461_("aspect");
            if (!aspect.isEmpty() && aspects.find(aspect).isEmpty()) {
                return invalid("Unknown aspect at " + index);
            }
            try {
                // The Cell constructor's own checks, such as an invalid type, surface as an
                // IllegalArgumentException caught below.
                ResearchNote.Cell cell = new ResearchNote.Cell(row.m_128445_("type"), aspect.isEmpty() ? null : aspect);
                positions.put(hex.legacyKey(), hex);
                cells.put(hex, cell);
            } catch (IllegalArgumentException failure) {
                return invalid("Invalid cell at " + index);
            }
        }
        Map<ResearchHex, ResearchNote.Cell> grid = new LinkedHashMap<>();
        // Grid order follows the HashMap iteration of positions, not the row order in the list.
        positions.values().forEach(hex -> grid.put(hex, cells.get(hex)));
        try {
            return new ReadResult(Optional.of(new ResearchNote(
                    source.m_128461_("key"),
                    source.m_128451_("color"),
                    source.m_128471_("complete"),
                    source.m_128451_("copies"),
                    grid)), List.of());
        } catch (IllegalArgumentException failure) {
            // Note-level validation failures are reported using the constructor's exception
            // message.
            return invalid(failure.getMessage());
        }
    }

    private static ReadResult invalid(String reason) {
        return new ReadResult(Optional.empty(), List.of(reason));
    }
}
