/*
 * Tracks whether recipes, tags and resources have been reported since the last reset, and allows a
 * single start until retry clears the started flag.
 */
package vellenix.aspect.sync;

public class AspectPreparationGate {
    private boolean recipes;
    private boolean tags;
    private boolean resources;
    private boolean started;

    public void reset() {
        recipes = false;
        tags = false;
        resources = false;
        started = false;
    }

    public void recipes() {
        recipes = true;
    }

    public void tags() {
        tags = true;
    }

    public void resources() {
        resources = true;
    }

    public boolean inputsReady() {
        return recipes && tags && resources;
    }

    public boolean ready() {
        return inputsReady() && !started;
    }

    /**
     * Throws when an input is still missing or a start is already under way; reset clears all four
     * flags, while retry clears only the started flag.
     */
    public void start() {
        if (!ready()) throw new IllegalStateException("Aspect inputs are not ready");
        started = true;
    }

    public void retry() {
        started = false;
    }
}
