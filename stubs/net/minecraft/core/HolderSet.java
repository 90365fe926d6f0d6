// Stand-in for Minecraft's net.minecraft.core.HolderSet: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
Stream<Holder<T>> m_203614_();
class Direct<T> implements HolderSet<T> {
    protected final List<Holder<T>> contents;
    @SuppressWarnings("unchecked") public Direct(List<? extends Holder<T>> contents) { this.contents = (List<Holder<T>>) contents; }
    public Stream<Holder<T>> m_203614_() { return contents.stream(); }
    public java.util.Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
class Named<T> extends Direct<T> {
    private final TagKey<T> key;
    /**
     * The key is stored but nothing reads it back, whereas Minecraft's Named returns it from
     * key().
     */
    public Named(TagKey<T> key, List<? extends Holder<T>> contents) { super(contents); this.key = key; }
}
}
