// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelResourceLocation: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;
    /**
     * Keeps the variant's case as given; Minecraft lowercases it.
     */
    public ModelResourceLocation(String namespace, String path, String variant) { super(namespace, path); this.variant = variant; }
    public ModelResourceLocation(ResourceLocation location, String variant) { this(location.m_135827_(), location.m_135815_(), variant); }
    public String m_119448_() { return variant; }
    @Override public boolean equals(Object o) { return o instanceof ModelResourceLocation m && super.equals(o) && variant.equals(m.variant); }
    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }
    @Override public String toString() { return super.toString() + "#" + variant; }
}
