// Stand-in for Minecraft's net.minecraft.tags.TagKey: only what this mod calls, with plain bodies.
package net.minecraft.tags;

public record TagKey<T>(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, net.minecraft.resources.ResourceLocation location) {
    /**
     * Makes a fresh key per call, unlike Minecraft, which interns them; compare with equals.
     */
    public static <T> TagKey<T> m_203882_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, net.minecraft.resources.ResourceLocation location) { return new TagKey<>(registry, location); }
    public static <T> TagKey<T> create(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, net.minecraft.resources.ResourceLocation location) { return m_203882_(registry, location); }
    public net.minecraft.resources.ResourceLocation f_203868_() { return location; }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
