/*
 * Turns a browser link into coloured points running from the link's start toward its target, about
 * one every two pixels. Links that are not complete sway over time, fade toward the target and
 * grow more opaque along the way. Complete links stay still with fixed dim colours and fixed
 * alpha.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;

public class ResearchBrowserLines {
    public record Point(float x, float y, float red, float green, float blue, float alpha) { }

    private ResearchBrowserLines() { }

    public static List<Point> sample(ResearchBrowser.Link link, float ticks) {
        double deltaX = (double) link.x() - link.targetX();
        double deltaY = (double) link.y() - link.targetY();
        // A link shorter than two pixels gives zero steps and so no points.
        int steps = (int) (Math.hypot(deltaX, deltaY) / 2D);
        if (steps == 0) return List.of();
        boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
        boolean animate = link.state() != ResearchBrowser.LinkState.COMPLETE;
        float red = animate ? 0F : .1F;
        float green = animate ? link.state() == ResearchBrowser.LinkState.TARGET_COMPLETE ? 1F : 0F : .1F;
        float blue = animate ? link.state() == ResearchBrowser.LinkState.INCOMPLETE ? 1F : 0F
                : link.kind() == ResearchBrowser.LinkKind.SIBLING ? .2F : .1F;
        // The dominant axis moves twice its share per step, and the curve factor damps that
        // offset. With 10 steps, curve is 1 - 1/15 ≈ 0.933 and 0.933^10 ≈ 0.50, so twice the
        // distance times one half still ends near the target on that axis, bending the line.
        double stepX = deltaX / steps * (horizontal ? 2 : 1);
        double stepY = deltaY / steps * (horizontal ? 1 : 2);
        double curve = 1D - 1D / (steps * 1.5D);
        ArrayList<Point> result = new ArrayList<>(steps + 1);
        for (int index = 0; index <= steps; index++) {
            float progress = (float) index / steps;
            float fade = 1F - progress;
            // The sway shrinks with fade, so the start moves up to 5 pixels while the point at the
            // target stays fixed.
            float motionX = animate ? (float) Math.sin((ticks + index) / 7F) * 5F * fade : 0F;
            float motionY = animate ? (float) Math.sin((ticks + index) / 5F) * 5F * fade : 0F;
            double s = Math.pow(curve, index);
            float x = (float) (link.x() - stepX * index * (horizontal ? s : 1D)) + motionX;
            float y = (float) (link.y() - stepY * index * (horizontal ? 1D : s)) + motionY;
            float brightness = animate ? fade : 1F;
            // Animated alpha rises from 0 at the start to 0.6 at the target, while brightness
            // falls from full to 0.
            result.add(new Point(x, y, red * brightness, green * brightness, blue * brightness, animate ? .6F * progress : .6F));
        }
        return List.copyOf(result);
    }
}
