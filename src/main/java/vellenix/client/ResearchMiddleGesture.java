/*
 * Tells a middle-button drag from a click. Once the pointer gets more than 3 pixels from the press
 * point (squared distance over 9), dragged stays true.
 */
package vellenix.client;

public class ResearchMiddleGesture {
    private final double x;
    private final double y;
    private boolean dragged;

    public ResearchMiddleGesture(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public boolean moved(double mouseX, double mouseY) {
        dragged |= (mouseX - x) * (mouseX - x) + (mouseY - y) * (mouseY - y) > 9.0;
        return dragged;
    }

    public boolean click(double mouseX, double mouseY) {
        return !moved(mouseX, mouseY);
    }
}
