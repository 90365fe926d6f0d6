// Stand-in for Minecraft's net.minecraft.data.tags.TagsProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput f_254716_;
    protected final ResourceKey<? extends Registry<T>> f_254736_;
    protected final CompletableFuture<HolderLookup.Provider> f_254747_;
    // Each tag's entries as its file lists them: "id", "#tag" or {"id": ..., "required": false}.
    protected final Map<ResourceLocation, List<JsonElement>> f_126543_ = new LinkedHashMap<>();
    protected final String modId;
    protected final ExistingFileHelper existingFileHelper;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this(output, registryKey, lookupProvider, "vanilla", null);
    }
    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        this.f_254716_ = output; this.f_254736_ = registryKey; this.f_254747_ = lookupProvider; this.modId = modId; this.existingFileHelper = existingFileHelper;
    }

    protected abstract void m_6577_(HolderLookup.Provider provider);

    protected List<JsonElement> m_236451_(TagKey<T> tag) { return f_126543_.computeIfAbsent(tag.f_203868_(), key -> new ArrayList<>()); }

    // Each tag the provider gives is written to its registry's tag folder as {"values": [...]}.
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        // Writes each tag without checking that the listed ids exist, unlike Minecraft, which
        // fails the run on missing required references.
        return f_254747_.thenCompose(lookup -> {
            m_6577_(lookup);
            PackOutput.PathProvider paths = f_254716_.m_245269_(PackOutput.Target.DATA_PACK, TagManager.m_203918_(f_254736_));
            List<CompletableFuture<?>> writes = new ArrayList<>();
            f_126543_.forEach((id, entries) -> {
                JsonArray values = new JsonArray();
                entries.forEach(values::add);
                JsonObject json = new JsonObject();
                json.add("values", values);
                writes.add(DataProvider.m_253162_(output, json, paths.m_245731_(id)));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    /**
     * Builds the name from the key's own toString, whereas Minecraft uses only the registry
     * location.
     */
    @Override
    public String m_6055_() { return "Tags for " + f_254736_; }

    public static class TagAppender<T> {
        protected final List<JsonElement> entries;
        protected final String modId;
        protected TagAppender(List<JsonElement> entries, String modId) { this.entries = entries; this.modId = modId; }
        public TagAppender<T> m_176839_(ResourceLocation id) {
            JsonObject optional = new JsonObject();
            optional.addProperty("id", id.toString());
            optional.addProperty("required", false);
            entries.add(optional);
            return this;
        }
        public TagAppender<T> m_206428_(TagKey<T> tag) { entries.add(new JsonPrimitive("#" + tag.f_203868_())); return this; }
    }
}
