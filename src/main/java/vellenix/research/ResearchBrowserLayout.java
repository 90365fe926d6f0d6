/*
 * Sizes the research browser window, either fixed or filling the screen minus margins. From that
 * size it derives the viewport, how many 24-pixel tab rows fit, and where each tab sits in two
 * side columns.
 */
package vellenix.research;

public record ResearchBrowserLayout(int width, int height) {
    public static final ResearchBrowserLayout NORMAL = new ResearchBrowserLayout(256, 230);

    public static ResearchBrowserLayout of(int screenWidth, int screenHeight, boolean maximum) {
        return maximum
                ? new ResearchBrowserLayout(Math.max(96, screenWidth - 64), Math.max(72, screenHeight - 16))
                : NORMAL;
    }

    public int viewportWidth() { return width - 32; }
    public int viewportHeight() { return height - 34; }
    public int rows() { return Math.max(1, (height - 14) / 24); }
    public int tabsPerPage() { return rows() * 2; }
    /**
     * Indices below rows() sit at x -24, left of the window; later ones start at x width, past the
     * right edge, and reuse the same rows.
     */
    public int tabX(int index) { return index >= rows() ? width : -24; }
    public int tabY(int index) { return index % rows() * 24; }
}
