// Stand-in for Forge's net.minecraftforge.registries.tags.ITagManager: only what this mod calls, with plain bodies.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> extends Iterable<ITag<V>> {
    ITag<V> getTag(TagKey<V> name);
}
