// Stand-in for Forge's net.minecraftforge.registries.tags.ITag: only what this mod calls, with plain bodies.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface ITag<V> extends Iterable<V> {
    TagKey<V> getKey();
    boolean isEmpty();
    boolean contains(V value);
    Stream<V> stream();
}
