// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.language;

public class I18n {
    /**
     * Echoes the key and arguments instead of looking up a translation, as Minecraft does.
     */
    public static String m_118938_(String key, Object... args) { return args.length == 0 ? key : key + " " + java.util.Arrays.toString(args); }
    public static boolean m_118936_(String key) { return false; }
    public static String get(String key, Object... args) { return m_118938_(key, args); }
    public static boolean exists(String key) { return m_118936_(key); }
}
