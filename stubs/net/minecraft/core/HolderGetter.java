// Stand-in for Minecraft's net.minecraft.core.HolderGetter: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderGetter<T> {
Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
