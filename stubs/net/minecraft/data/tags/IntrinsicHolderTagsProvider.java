// Stand-in for Minecraft's net.minecraft.data.tags.IntrinsicHolderTagsProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
    private final Function<T, ResourceKey<T>> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider, Function<T, ResourceKey<T>> keyExtractor) {
        super(output, registryKey, lookupProvider);
        this.keyExtractor = keyExtractor;
    }
    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider, Function<T, ResourceKey<T>> keyExtractor, String modId, ExistingFileHelper existingFileHelper) {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    protected IntrinsicTagAppender<T> m_206424_(TagKey<T> tag) { return new IntrinsicTagAppender<>(m_236451_(tag), keyExtractor, modId); }

    public static class IntrinsicTagAppender<T> extends TagsProvider.TagAppender<T> {
        private final Function<T, ResourceKey<T>> keyExtractor;
        IntrinsicTagAppender(List<JsonElement> entries, Function<T, ResourceKey<T>> keyExtractor, String modId) {
            super(entries, modId);
            this.keyExtractor = keyExtractor;
        }
        @Override public IntrinsicTagAppender<T> m_206428_(TagKey<T> tag) { super.m_206428_(tag); return this; }
        @Override public IntrinsicTagAppender<T> m_176839_(ResourceLocation id) { super.m_176839_(id); return this; }
        public IntrinsicTagAppender<T> m_255245_(T value) { entries.add(new JsonPrimitive(keyExtractor.apply(value).m_135782_().toString())); return this; }
        @SafeVarargs
        public final IntrinsicTagAppender<T> m_255179_(T... values) { for (T value : values) m_255245_(value); return this; }
    }
}
