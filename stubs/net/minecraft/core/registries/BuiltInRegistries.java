// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: only what this mod calls, with plain bodies.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public class BuiltInRegistries {
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = new ForgeBacked<>(Registries.f_256747_, ForgeRegistries.BLOCKS);
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = new ForgeBacked<>(Registries.f_256913_, ForgeRegistries.ITEMS);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = new ForgeBacked<>(Registries.f_256939_, ForgeRegistries.ENTITY_TYPES);

    // The built-in registries share their contents with Forge's registries, as in Forge.
    private static final class ForgeBacked<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final IForgeRegistry<T> forge;
        ForgeBacked(ResourceKey<? extends Registry<T>> key, IForgeRegistry<T> forge) { this.key = key; this.forge = forge; }
        /**
         * The id argument is ignored; the holder comes only from the Forge registry's own lookup
         * by value.
         */
        private Holder.Reference<T> holder(ResourceLocation id, T value) { return ((ForgeRegistry<T>) forge).holder(value); }
        public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
        public ResourceLocation m_7981_(T value) { return forge.getKey(value); }
        public T m_7745_(ResourceLocation id) { return forge.getValue(id); }
        public T m_6246_(ResourceKey<T> id) { return id == null ? null : forge.getValue(id.m_135782_()); }
        public boolean m_7804_(ResourceLocation id) { return forge.containsKey(id); }
        public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) { return forge.containsKey(id.m_135782_()) ? Optional.of(holder(id.m_135782_(), forge.getValue(id.m_135782_()))) : Optional.empty(); }
        /**
         * A tag with no members gives an empty Optional here, while Minecraft's registry returns
         * the tag's set whenever the tag is known, even when it is empty.
         */
        public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { List<Holder<T>> values = forge.tags().getTag(tag).stream().<Holder<T>>map(v -> holder(forge.getKey(v), v)).toList(); return values.isEmpty() ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, values)); }
        public Stream<Holder.Reference<T>> m_203611_() { return forge.getKeys().stream().map(id -> holder(id, forge.getValue(id))); }
        public HolderLookup.RegistryLookup<T> m_255303_() { ForgeBacked<T> self = this; return new HolderLookup.RegistryLookup<T>() {
                public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { return self.m_203636_(k); }
            }; }
        public Iterator<T> iterator() { return forge.getValues().iterator(); }
        @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
    }
}
