// Stand-in for Forge's net.minecraftforge.common.data.LanguageProvider: only what this mod calls; it writes the locale's language file.
package net.minecraftforge.common.data;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;
    public LanguageProvider(PackOutput output, String modid, String locale) { this.output = output; this.modid = modid; this.locale = locale; }
    protected abstract void addTranslations();
    // Writes the entries as the language file assets/<modid>/lang/<locale>.json.
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        addTranslations();
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        // Even with no entries this writes a file holding an empty object, while Forge's provider
        // writes nothing when no translation was added.
        return DataProvider.m_253162_(cache, json, output.m_245269_(PackOutput.Target.RESOURCE_PACK, "lang").m_245731_(new ResourceLocation(modid, locale)));
    }
    @Override public String m_6055_() { return "Languages: " + locale; }
    public void add(String key, String value) { if (data.put(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key); }
}
