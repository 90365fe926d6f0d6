/*
 * Tracks the selected column in a list laid out five entries per column. It remembers the browsing
 * column while search results are shown and restores it when the query finds nothing. It also
 * holds a picked entry that clears when picked again.
 */
package vellenix.research;

public class ResearchColumnSelection {
    private int remembered;
    private int selected;
    private boolean searching;
    private String picked;

    public ResearchColumnSelection(int current) {
        remembered = selected = Math.max(0, current);
    }

    public int selected() { return selected; }
    public int remembered() { return remembered; }
    public String picked() { return picked; }
    public void cancelPick() { picked = null; }
    public void pick(String entry) { picked = entry == null || entry.equals(picked) ? null : entry; }

    public static int lastColumn(int entries) {
        // With 12 entries, (12 + 4) / 5 - 1 = 2, so columns run 0 to 2; zero entries gives 0.
        return Math.max(0, (entries + 4) / 5 - 1);
    }

    public int windowStart(int entries) {
        // Keeps the selection third in a five-column window where possible. With selected 6 and 40
        // entries the last column is 7, so the window starts at min(4, 3) = 3.
        return Math.max(0, Math.min(selected - 2, lastColumn(entries) - 4));
    }

    public void clamp(int entries) {
        // An empty list leaves the selection untouched, so a briefly empty list does not reset it.
        if (entries == 0) return;
        selected = Math.max(0, Math.min(selected, lastColumn(entries)));
        if (!searching) remembered = selected;
    }

    public void move(int amount, int entries) {
        if (entries <= 0) return;
        selected += amount;
        clamp(entries);
    }

    public void queryChanged(boolean found, int entries) {
        searching = found;
        // A query with results starts at column 0; otherwise the remembered column comes back.
        selected = searching ? 0 : remembered;
        clamp(entries);
    }

    public int index(int slot, int entries) {
        int result = selected * 5 + slot;
        return slot < 0 || slot >= 5 || result >= entries ? -1 : result;
    }
}
