// Stand-in for Minecraft's net.minecraft.locale.Language: only what this mod calls, with plain bodies.
package net.minecraft.locale;

import java.util.Map;

public abstract class Language {
    /**
     * Starts with an empty table, so every key falls back to itself; Minecraft instead loads the
     * built-in English table here.
     */
    private static volatile Language instance = m_128118_(Map.of());
    public abstract String m_118919_(String key, String fallback);
    public abstract boolean m_6722_(String key);
    public String m_6834_(String key) { return m_118919_(key, key); }
    public String getOrDefault(String key) { return m_6834_(key); }
    public boolean has(String key) { return m_6722_(key); }
    public static Language m_128107_() { return instance; }
    public static Language getInstance() { return m_128107_(); }
    public static void m_128114_(Language language) { instance = language; }
    public static Language m_128118_(Map<String, String> entries) { return new Language() { public String m_118919_(String key, String fallback) { return entries.getOrDefault(key, fallback); } public boolean m_6722_(String key) { return entries.containsKey(key); } }; }
}
