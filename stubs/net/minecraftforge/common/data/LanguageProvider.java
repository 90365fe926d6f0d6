// Stand-in for Forge's net.minecraftforge.common.data.LanguageProvider: only what this mod calls, with plain bodies.
package net.minecraftforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;
    public LanguageProvider(PackOutput output, String modid, String locale) { this.output = output; this.modid = modid; this.locale = locale; }
    protected abstract void addTranslations();
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { addTranslations(); return CompletableFuture.completedFuture(null); }
    @Override public String m_6055_() { return "Languages: " + locale; }
    public void add(String key, String value) { if (data.put(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key); }
}
