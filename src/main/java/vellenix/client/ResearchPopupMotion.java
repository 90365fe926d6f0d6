package vellenix.client;

public class ResearchPopupMotion {
    private ResearchPopupMotion() {
    }

    // Vertical slide over a 3 second popup: eases in near the start and out near the end, zero in between
    public static int offset(long elapsed) {
        var fraction = elapsed / 3000d;
        var distance = Math.max(0, 1 - Math.min(fraction * 2, 2 - fraction * 2) * 4);
        return -(int) (distance * distance * distance * distance * 36);
    }
}
