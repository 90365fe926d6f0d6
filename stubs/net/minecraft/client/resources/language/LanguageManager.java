// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";
    /**
     * Always en_us here, unlike Minecraft, which returns the language the player chose.
     */
    public String m_264236_() { return selected; }
}
