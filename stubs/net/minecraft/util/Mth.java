// Stand-in for Minecraft's net.minecraft.util.Mth: only what this mod calls, with plain bodies.
package net.minecraft.util;

public class Mth {
    public static final float f_14135_ = (float) Math.PI / 180F;
    /**
     * Exact Math.sin and Math.cos; Minecraft reads both from a lookup table, so results differ
     * slightly.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    public static int floor(double v) { return m_14107_(v); }
    public static int ceil(double v) { return m_14165_(v); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int clamp(int v, int min, int max) { return m_14045_(v, min, max); }
    public static float clamp(float v, float min, float max) { return m_14036_(v, min, max); }
    public static double clamp(double v, double min, double max) { return m_14008_(v, min, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    public static float m_14177_(float v) { float f = v % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    /**
     * Exact Math.atan2; Minecraft approximates it, so angles may differ slightly.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14148_(float from, float to, float max) { float d = m_14177_(to - from); if (d > max) d = max; if (d < -max) d = -max; return from + d; }
    public static float rotateIfNecessary(float from, float to, float max) { return m_14148_(from, to, max); }
    public static double m_14116_(double v) { return Math.sqrt(v); }
    /**
     * A sector index below 0 (hue -0.2 gives -1) takes the last case; Minecraft throws
     * IllegalArgumentException.
     */
    public static int m_14169_(float h, float s, float v) { int i = (int) (h * 6.0F) % 6; float f = h * 6.0F - (float) Math.floor(h * 6.0F); float p = v * (1.0F - s), q = v * (1.0F - f * s), t = v * (1.0F - (1.0F - f) * s); float r, g, b; switch (i) { case 0: r = v; g = t; b = p; break; case 1: r = q; g = v; b = p; break; case 2: r = p; g = v; b = t; break; case 3: r = p; g = q; b = v; break; case 4: r = t; g = p; b = v; break; default: r = v; g = p; b = q; } return m_14045_((int) (r * 255.0F), 0, 255) << 16 | m_14045_((int) (g * 255.0F), 0, 255) << 8 | m_14045_((int) (b * 255.0F), 0, 255); }
}
