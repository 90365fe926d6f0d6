// Stand-in for Minecraft's net.minecraft.data.tags.TagsProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.tags;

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
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput f_254716_;
    protected final ResourceKey<? extends Registry<T>> f_254736_;
    protected final CompletableFuture<HolderLookup.Provider> f_254747_;
    protected final Map<ResourceLocation, List<ResourceLocation>> f_126543_ = new LinkedHashMap<>();
    protected final String modId;
    protected final ExistingFileHelper existingFileHelper;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this(output, registryKey, lookupProvider, "vanilla", null);
    }
    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        this.f_254716_ = output; this.f_254736_ = registryKey; this.f_254747_ = lookupProvider; this.modId = modId; this.existingFileHelper = existingFileHelper;
    }

    protected abstract void m_6577_(HolderLookup.Provider provider);

    protected List<ResourceLocation> m_236451_(TagKey<T> tag) { return f_126543_.computeIfAbsent(tag.f_203868_(), key -> new ArrayList<>()); }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) { return f_254747_.thenAccept(this::m_6577_); }

    @Override
    public String m_6055_() { return "Tags for " + f_254736_; }

    public static class TagAppender<T> {
        protected final List<ResourceLocation> entries;
        protected final String modId;
        protected TagAppender(List<ResourceLocation> entries, String modId) { this.entries = entries; this.modId = modId; }
        public TagAppender<T> m_176839_(ResourceLocation id) { entries.add(id); return this; }
        public TagAppender<T> m_206428_(TagKey<T> tag) { entries.add(tag.f_203868_()); return this; }
    }
}
